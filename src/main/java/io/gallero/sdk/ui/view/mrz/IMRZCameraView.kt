/*
 * Contract between the MRZ camera presenter and its view. The presenter drives the view through
 * the setters and a State of reactive processors. The view reports clicks, scan results,
 * permission answers and camera opening through Listener. NULL ignores every call and stands in
 * when no listener is attached. In State, camera opened and closed events reach only current
 * subscribers. Permission and flash replay their latest value to new subscribers, and permission
 * has no value until one is pushed.
 */
package io.gallero.sdk.ui.view.mrz

import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor

/** The MRZ camera screen's view, as its presenter sees it. */
interface IMRZCameraView : StatelessView<IMRZCameraView.State> {

    fun setListener(listener: Listener)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setCameraModule(cameraModule: CameraModule)

    /** What the view reports to its presenter. */
    interface Listener {
        fun onCancelClicked()

        fun onFlashClicked()

        fun onActivateCameraPermission()

        // Called with each frame handler result, typed with the recognition result and
        // SdkLicenseError.
        fun mrzCodeScanned(result: FrameHandlerResult<MRZRecognitionResult, SdkLicenseError>)

        fun cameraPermissionGranted()

        fun cameraPermissionDenied()

        fun onCameraOpened()

        companion object {
            // @JvmField exposes NULL to Java as a static field with no getter.
            @JvmField
            val NULL: Listener = object : Listener {
                override fun onCancelClicked() {}
                override fun onFlashClicked() {}
                override fun onActivateCameraPermission() {}
                override fun mrzCodeScanned(result: FrameHandlerResult<MRZRecognitionResult, SdkLicenseError>) {}
                override fun cameraPermissionGranted() {}
                override fun cameraPermissionDenied() {}
                override fun onCameraOpened() {}
            }
        }
    }

    /** The screen's state: camera events, whether the camera may be used, and the flash (off at first). */
    data class State(
        val cameraOpened: PublishProcessor<Signal> = PublishProcessor.create(),
        val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create(),
        val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.create(),
        val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
    ) {
        companion object {
            /** A new state of its own on each read. */
            @JvmStatic
            val DEFAULT: State
                get() = State()
        }
    }
}
