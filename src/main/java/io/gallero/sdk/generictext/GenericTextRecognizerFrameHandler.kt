package io.gallero.sdk.generictext

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.LicensedFrameHandler
import io.gallero.sdk.ui.camera.IGalleroCameraView

/**
 * Runs the generic text recogniser on the finder area of each preview frame, behind the licence
 * check.
 */
class GenericTextRecognizerFrameHandler(private val recognizer: GenericTextRecognizer) :
    LicensedFrameHandler<GenericTextRecognitionResult>() {

    /**
     * Locks on the recognizer, so handlers or callers sharing one recognizer never run it on two
     * frames at once.
     */
    override fun recognize(previewFrame: FrameHandler.Frame): GenericTextRecognitionResult =
        synchronized(recognizer) {
            // finderRect may be null; the result's boxes are then fractions of the whole upright
            // frame.
            recognizer.recognize(previewFrame.frame, previewFrame.width, previewFrame.height,
                previewFrame.frameOrientation, previewFrame.finderRect)
        }

    fun interface ResultHandler : BaseResultHandler<GenericTextRecognitionResult, SdkLicenseError>

    /**
     * Every attach makes a new handler, so attaching twice adds two handlers to the view.
     */
    companion object {
        /** Adds a new handler running [recognizer] to the camera view. */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, recognizer: GenericTextRecognizer): GenericTextRecognizerFrameHandler =
            GenericTextRecognizerFrameHandler(recognizer).also { cameraView.addFrameHandler(it) }
    }
}
