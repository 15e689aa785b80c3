/*
 * Pairs a machine-readable-zone recognition result with the step's captured and video-frame pages
 * in a parcelable data class.
 */
package io.gallero.sdk.ui.entity.workflow

import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.persistence.Page

import kotlinx.parcelize.Parcelize

/**
 * Only step is required; mrzResult and both pages default to null.
 */
@Parcelize
data class MachineReadableZoneWorkflowStepResult(
        override val step: WorkflowStep,
        override var capturedPage: Page? = null,
        override var videoFramePage: Page? = null,
        val mrzResult: MRZRecognitionResult? = null) : BasicWorkflowStepResult(step)
