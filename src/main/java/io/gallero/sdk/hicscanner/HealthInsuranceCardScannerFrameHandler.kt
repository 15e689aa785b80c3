package io.gallero.sdk.hicscanner

import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.camera.IGalleroCameraView

/**
 * Runs the health insurance card scanner on each preview frame and hands its result to the result
 * handlers, or a licence error when the licence check refuses.
 */
class HealthInsuranceCardScannerFrameHandler(private val scanner: HealthInsuranceCardScanner) : FrameHandler {
    private val handlers = LinkedHashSet<ResultHandler>()

    fun addResultHandler(handler: ResultHandler): Unit = synchronized(handlers) { handlers.add(handler) }

    override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
        if (!SapSingleton.getInstance().checkLicenseStatus(SdkFeature.NoSdkFeature)) {
            return notifyHandlers(FrameHandlerResult.Failure(SdkLicenseError()))
        }
        val result = synchronized(scanner) {
            scanner.recognize(previewFrame.frame, previewFrame.width, previewFrame.height, previewFrame.frameOrientation)
        }
        return notifyHandlers(FrameHandlerResult.Success(result))
    }

    /** Every handler gets the result; true when any of them stops the frame. */
    private fun notifyHandlers(result: FrameHandlerResult<HealthInsuranceCardRecognitionResult, SdkLicenseError>): Boolean =
        synchronized(handlers) { handlers.fold(false) { stop, handler -> handler.handle(result) or stop } }

    fun interface ResultHandler : BaseResultHandler<HealthInsuranceCardRecognitionResult, SdkLicenseError>

    companion object {
        /** Adds a new handler running [scanner] to the camera view. */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, scanner: HealthInsuranceCardScanner): HealthInsuranceCardScannerFrameHandler =
            HealthInsuranceCardScannerFrameHandler(scanner).also { cameraView.addFrameHandler(it) }
    }
}
