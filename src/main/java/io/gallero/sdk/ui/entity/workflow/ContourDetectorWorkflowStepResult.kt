/*
 * Records a contour-detection step's output, the polygon, DetectionResult and score, with its
 * captured and video-frame pages, in a parcelable data class.
 */
package io.gallero.sdk.ui.entity.workflow

import android.graphics.PointF

import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.persistence.Page

import kotlinx.parcelize.Parcelize

/**
 * Defaults describe nothing detected: empty polygon, zero score.
 */
@Parcelize
data class ContourDetectorWorkflowStepResult(
        override val step: WorkflowStep,
        val polygon: List<PointF>? = emptyList(),
        val detectionResult: DetectionResult = DetectionResult.ERROR_NOTHING_DETECTED,
        val detectionScore: Double = 0.0,
        override var capturedPage: Page? = null,
        override var videoFramePage: Page? = null) : BasicWorkflowStepResult(step)
