package io.gallero.sdk.contourdetector

import android.graphics.PointF
import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.core.contourdetector.PageAspectRatio
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.camera.IGalleroCameraView

/**
 * Runs the contour detector on each preview frame and hands the detected page to its result
 * handlers, or a licence error when the licence check refuses.
 */
class ContourDetectorFrameHandler(private val contourDetector: ContourDetector) : FrameHandler {
    /**
     * Ordered set: handlers run in the order added, and one added twice runs once.
     */
    private val handlers = LinkedHashSet<ResultHandler>()

    /**
     * Shares the lock with notifying, so adding a handler during a frame waits for that frame's
     * handlers.
     */
    fun addResultHandler(handler: ResultHandler): Unit = synchronized(handlers) { handlers.add(handler) }

    override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
        if (!SapSingleton.getInstance().checkLicenseStatus(SdkFeature.NoSdkFeature)) {
            notifyHandlers(FrameHandlerResult.Failure(SdkLicenseError()))
            // Unlike LicensedFrameHandler, a refused licence never stops the frame, whatever the
            // handlers return.
            return false
        }
        return detect(previewFrame)
    }

    /** The work after a passed licence check. Returns true when a handler stops the frame. */
    internal fun detect(previewFrame: FrameHandler.Frame): Boolean {
        // Locked on the detector because polygonF and requiredAspectRatios are read after
        // detect(). This keeps them matched to this frame when several handlers share one
        // detector.
        val detectedFrame = synchronized(contourDetector) {
            val result = contourDetector.detect(previewFrame.frame, previewFrame.width, previewFrame.height)
            // The size is of the frame as delivered, before the clockwise turn by
            // frameOrientation.
            DetectedFrame(result, contourDetector.polygonF, previewFrame.width, previewFrame.height,
                previewFrame.frameOrientation, contourDetector.requiredAspectRatios)
        }
        // Handlers run outside the detector lock, so a slow handler does not hold up detection
        // elsewhere.
        return notifyHandlers(FrameHandlerResult.Success(detectedFrame))
    }

    /** Every handler gets the result; true when any of them stops the frame. */
    private fun notifyHandlers(result: FrameHandlerResult<DetectedFrame, SdkLicenseError>): Boolean =
        synchronized(handlers) { handlers.fold(false) { stop, handler -> handler.handle(result) or stop } }

    /**
     * A frame's detection: the page polygon in fractions of the frame (clockwise from the top left,
     * empty when none), the frame's size and clockwise turn, and the aspect ratios looked for.
     */
    class DetectedFrame(
        val detectionResult: DetectionResult,
        val polygon: List<PointF>,
        val frameWidth: Int,
        val frameHeight: Int,
        val frameOrientation: Int,
        val requiredPageAspectRatios: List<PageAspectRatio>?
    )

    /**
     * A fun interface, so a Kotlin lambda can be passed to addResultHandler.
     */
    fun interface ResultHandler : BaseResultHandler<DetectedFrame, SdkLicenseError>

    /**
     * attach returns the new handler so result handlers can be added to it. Each call adds another
     * frame handler to the view.
     */
    companion object {
        /** Adds a new handler running [contourDetector] to the camera view. */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, contourDetector: ContourDetector): ContourDetectorFrameHandler =
            ContourDetectorFrameHandler(contourDetector).also { cameraView.addFrameHandler(it) }
    }
}
