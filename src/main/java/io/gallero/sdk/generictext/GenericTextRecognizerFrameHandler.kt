package io.gallero.sdk.generictext

import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.camera.IGalleroCameraView

/**
 * Runs the generic text recogniser on the finder area of each preview frame and hands the result
 * to its result handlers, or a licence error when the licence check refuses.
 */
class GenericTextRecognizerFrameHandler(private val recognizer: GenericTextRecognizer) : FrameHandler {
    private val handlers = LinkedHashSet<ResultHandler>()

    fun addResultHandler(handler: ResultHandler): Unit = synchronized(handlers) { handlers.add(handler) }

    override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
        if (!SapSingleton.getInstance().checkLicenseStatus(SdkFeature.NoSdkFeature)) {
            return notifyHandlers(FrameHandlerResult.Failure(SdkLicenseError()))
        }
        val result = synchronized(recognizer) {
            recognizer.recognize(previewFrame.frame, previewFrame.width, previewFrame.height,
                previewFrame.frameOrientation, previewFrame.finderRect)
        }
        return notifyHandlers(FrameHandlerResult.Success(result))
    }

    /** Every handler gets the result; true when any of them stops the frame. */
    private fun notifyHandlers(result: FrameHandlerResult<GenericTextRecognitionResult, SdkLicenseError>): Boolean =
        synchronized(handlers) { handlers.fold(false) { stop, handler -> handler.handle(result) or stop } }

    fun interface ResultHandler {
        fun handle(result: FrameHandlerResult<GenericTextRecognitionResult, SdkLicenseError>): Boolean
    }

    companion object {
        /** Adds a new handler running [recognizer] to the camera view. */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, recognizer: GenericTextRecognizer): GenericTextRecognizerFrameHandler =
            GenericTextRecognizerFrameHandler(recognizer).also { cameraView.addFrameHandler(it) }
    }
}
