package io.gallero.sdk.mrzscanner

import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.security.SapSingleton

/**
 * Runs the MRZ scanner on each preview frame (within the finder, when the camera has one) and hands
 * its result to the result handler, or a licence error when the licence check refuses.
 */
class MRZScannerFrameHandler : FrameHandler {
    /**
     * Must be set before the first enabled, licensed frame, or handleFrame throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mrzScanner: MRZScanner

    var resultHandler: ResultHandler? = null

    /**
     * Volatile so that a setEnabled call is seen by whichever thread handles frames.
     */
    @Volatile
    private var enabled = true

    /** A disabled handler leaves the frames alone. */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
        if (!enabled) return false
        // The licence is checked on every frame before any recognition; a refusal goes to the
        // handler as a Failure, and with no handler the frame is not stopped.
        if (!SapSingleton.getInstance().checkLicenseStatus(SdkFeature.MRZRecognition)) {
            return resultHandler?.handle(FrameHandlerResult.Failure(SdkLicenseError())) ?: false
        }
        return recognize(previewFrame)
    }

    /** The work after a passed licence check. Returns true when the result handler stops the frame. */
    private fun recognize(previewFrame: FrameHandler.Frame): Boolean {
        val result = with(previewFrame) {
            synchronized(mrzScanner) {
                // With a finder the finder-overlay variant reads only that area; without one, the
                // whole frame is read.
                finderRect?.let { mrzScanner.recognizeMRZWithFinderOverlay(frame, width, height, frameOrientation, it, true) }
                    ?: mrzScanner.recognizeMRZ(frame, width, height, frameOrientation)
            }
        } ?: return false
        return resultHandler?.handle(FrameHandlerResult.Success(result)) ?: false
    }

    fun interface ResultHandler : BaseResultHandler<MRZRecognitionResult, SdkLicenseError>
}
