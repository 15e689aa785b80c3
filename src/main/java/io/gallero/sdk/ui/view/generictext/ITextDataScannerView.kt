/*
 * Declares the contract for a camera view that scans generic text. Callers hand it a camera
 * module, an orientation mode and a listener. The view reports permission outcomes, scan results
 * and cancel, flash and permission-activation taps back through the listener. Its State groups Rx
 * processors for camera events, permission, flash and the current step.
 */
package io.gallero.sdk.ui.view.generictext

import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.generictext.GenericTextRecognitionResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep

interface ITextDataScannerView : StatelessView<ITextDataScannerView.State> {

    fun setCameraModule(cameraModule: CameraModule)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setListener(listener: Listener)

    interface Listener {
        fun cameraPermissionDenied()
        fun cameraPermissionGranted()
        fun genericTextScanned(result: FrameHandlerResult<GenericTextRecognitionResult, SdkLicenseError>)
        fun onCancelClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()

        companion object {
            // Every callback returns Unit and does nothing, so this object can be passed wherever
            // a Listener is required but no reaction is wanted.
            val NULL = object : Listener {
                override fun cameraPermissionDenied() = Unit
                override fun cameraPermissionGranted() = Unit
                override fun genericTextScanned(result: FrameHandlerResult<GenericTextRecognitionResult, SdkLicenseError>) =
                    Unit

                override fun onCancelClicked() = Unit
                override fun onFlashClicked() = Unit
                override fun onActivateCameraPermission() = Unit
            }
        }
    }

    /**
     * The PublishProcessors deliver open and close signals only to subscribers already attached.
     * The BehaviorProcessors replay their latest value to each new subscriber. Permission and
     * flash start as false. currentStep has no default, so its subscribers receive nothing until a
     * step is pushed.
     */
    data class State(
        val cameraOpened: PublishProcessor<Signal> = PublishProcessor.create(),
        val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create(),
        val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
        val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
        val currentStep: BehaviorProcessor<TextDataScannerStep> = BehaviorProcessor.create()
    ) {
        companion object {
            // A fresh state with new processors on every access
            val DEFAULT: State
                get() = State()
        }
    }
}
