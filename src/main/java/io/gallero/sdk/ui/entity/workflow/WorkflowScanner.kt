package io.gallero.sdk.ui.entity.workflow

import android.content.Context
import android.graphics.RectF
import io.gallero.sdk.camera.FrameHandler

/**
 * Scans for one [WorkflowStep]: on each preview frame, and on the taken picture of a step that
 * wants one. Custom scanners keep this public constructor (see WorkflowScannersFactory.addScanners).
 */
abstract class WorkflowScanner(val context: Context, val step: WorkflowStep) {

    /** The step's result found on [previewFrame], or null. */
    abstract fun scanOnCameraFrame(previewFrame: FrameHandler.Frame): WorkflowStepResult?

    /**
     * The step's result for a taken JPEG [image] that shows upright when turned by
     * [imageOrientation]; [finderRectF] is the finder in fractions of the upright image.
     */
    abstract fun scanOnCapturedImage(image: ByteArray, imageOrientation: Int, finderRectF: RectF?): WorkflowStepResult?
}
