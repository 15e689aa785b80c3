/*
 * Carries a disability-certificate recognition result with the step's captured and video-frame
 * pages, as a parcelable workflow step result.
 */
package io.gallero.sdk.ui.entity.workflow

import io.gallero.dcscanner.model.DisabilityCertificateRecognizerResultInfo
import io.gallero.sdk.persistence.Page

import kotlinx.parcelize.Parcelize

/**
 * Only step is required, so pages set later go into the var properties.
 */
@Parcelize
data class DisabilityCertificateWorkflowStepResult(
        override val step: WorkflowStep,
        override var capturedPage: Page? = null,
        override var videoFramePage: Page? = null,
        val disabilityCertificateResult: DisabilityCertificateRecognizerResultInfo? = null) : BasicWorkflowStepResult(step)
