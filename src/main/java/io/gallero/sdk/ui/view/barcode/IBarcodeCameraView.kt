/*
 * Defines the contract for a barcode camera view: setters hand it a camera module, orientation
 * mode, detector, format filter and detector type, and a Listener receives camera, permission,
 * capture and scan events. Through StatelessView the view is typed on State, a bundle of Rx
 * processors for camera open and close signals and for flags covering frame stopping, permission
 * and flash.
 */
package io.gallero.sdk.ui.view.barcode

import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.barcode.BarcodeDetectorType
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

interface IBarcodeCameraView : StatelessView<IBarcodeCameraView.State> {

    fun setListener(listener: Listener)
    fun setCameraModule(cameraModule: CameraModule)
    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)
    fun setBarcodeDetector(galleroBarcodeDetector: GalleroBarcodeDetector)
    fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>)
    fun setDetectorType(type: BarcodeDetectorType)

    interface Listener {
        fun onCancelClicked()
        fun cameraPermissionGranted()
        fun cameraPermissionDenied()
        // The image bytes come with a separate integer orientation value.
        fun pageSnapped(image: ByteArray, imageOrientation: Int)
        fun onCameraOpened()
        fun barcodeScanned(result: FrameHandlerResult<BarcodeScanningResult, SdkLicenseError>)
        fun onFlashClicked()
        fun onActivateCameraPermission()
        fun setAutoCancelTimeout(timeoutInSeconds: Int)
        fun setAutoStopOnSuccess(enabled: Boolean)

        companion object {
            // No-op listener used when none is set
            val NULL = object : Listener {
                override fun onCancelClicked() {}
                override fun cameraPermissionGranted() {}
                override fun cameraPermissionDenied() {}
                override fun onCameraOpened() {}
                override fun pageSnapped(image: ByteArray, imageOrientation: Int) {}
                override fun barcodeScanned(result: FrameHandlerResult<BarcodeScanningResult, SdkLicenseError>) {}
                override fun onFlashClicked() {}
                override fun onActivateCameraPermission() {}
                override fun setAutoCancelTimeout(timeoutInSeconds: Int) {}
                override fun setAutoStopOnSuccess(enabled: Boolean) {}
            }
        }
    }

    /**
     * Each new State gets its own processors by default. The two PublishProcessors deliver signals
     * only to subscribers present when they emit. The three BehaviorProcessors start at false and
     * replay their latest value to each new subscriber.
     */
    data class State (
        val cameraOpened: PublishProcessor<Signal> = PublishProcessor.create(),
        val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create(),
        val stopNewFrames: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
        val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
        val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
    ) {
        /**
         * Because every read builds a new State, two reads never share processors, and an emission
         * on one is not seen by subscribers of the other.
         */
        companion object {
            // A fresh state with new processors on every access
            val DEFAULT: State
                get() = State()
        }
    }
}
