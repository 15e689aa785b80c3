package io.gallero.sdk.hicscanner

import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.LicensedFrameHandler
import io.gallero.sdk.ui.camera.IGalleroCameraView

/**
 * Runs the health insurance card scanner on each preview frame, behind the licence check.
 */
class HealthInsuranceCardScannerFrameHandler(private val scanner: HealthInsuranceCardScanner) :
    LicensedFrameHandler<HealthInsuranceCardRecognitionResult>() {

    /**
     * Locks on the scanner so one shared scanner never handles two frames at once; no finder is
     * passed, so the whole frame is read.
     */
    override fun recognize(previewFrame: FrameHandler.Frame): HealthInsuranceCardRecognitionResult =
        synchronized(scanner) {
            scanner.recognize(previewFrame.frame, previewFrame.width, previewFrame.height, previewFrame.frameOrientation)
        }

    fun interface ResultHandler : BaseResultHandler<HealthInsuranceCardRecognitionResult, SdkLicenseError>

    /**
     * Every attach makes a new handler; attaching twice adds two to the view.
     */
    companion object {
        /** Adds a new handler running [scanner] to the camera view. */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, scanner: HealthInsuranceCardScanner): HealthInsuranceCardScannerFrameHandler =
            HealthInsuranceCardScannerFrameHandler(scanner).also { cameraView.addFrameHandler(it) }
    }
}
