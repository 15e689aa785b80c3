package io.gallero.sdk.ui.view.hic

import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/** A view for health insurance card scanning with the camera */
interface IHealthInsuranceCardCameraView : StatelessView<IHealthInsuranceCardCameraView.State> {

    /** Sets the camera module to use */
    fun setCameraModule(cameraModule: CameraModule)

    /** Set the camera orientation mode. */
    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    /**
     * Receives user and camera events from the view. Every callback returns Unit, so an
     * implementation can only react and cannot veto an event.
     */
    interface Listener {

        /** This callback is raised after the camera was opened. */
        fun onCameraOpened()

        /** This callback is raised if the health insurance card scan has been canceled. */
        fun onCancelClicked()

        /** This callback is raised on successful scanning. */
        fun healthInsuranceCardScanned(result: FrameHandlerResult<HealthInsuranceCardRecognitionResult, SdkLicenseError>)

        /** This callback is raised when the flash button is clicked in the cameraview */
        fun onFlashClicked()

        /** This callback is raised when the permission for the camera is granted */
        fun cameraPermissionGranted()

        /** This callback is raised when the permission for the camera is denied */
        fun cameraPermissionDenied()

        /** This callback is raised when the activateCameraPermission button is clicked from the permission fragment */
        fun onActivateCameraPermission()

        // NULL lets a view hold a non-null listener before setListener is called, so events raised
        // early are dropped instead of needing null checks.
        companion object {
            val NULL = object : Listener {
                override fun onCameraOpened() {}
                override fun onCancelClicked() {}
                override fun healthInsuranceCardScanned(result: FrameHandlerResult<HealthInsuranceCardRecognitionResult, SdkLicenseError>) {}
                override fun onFlashClicked() {}
                override fun cameraPermissionGranted() {}
                override fun cameraPermissionDenied() {}
                override fun onActivateCameraPermission() {}
            }
        }
    }

    /** Sets handler for view events. */
    fun setListener(listener: Listener)

    /**
     * Publish processors deliver camera open and close signals only to current subscribers, so a
     * subscriber attached after the event misses it. Behavior processors replay their latest value
     * to new subscribers and start as false, so permission and flash read as off until something
     * pushes true.
     */
    data class State(val cameraOpened: PublishProcessor<Signal> = PublishProcessor.create(),
                     val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create(),
                     val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
                     val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)) {

        // DEFAULT is a getter rather than a stored value, so two views never share processors and
        // events from one screen never leak into another.
        companion object {
            /** A fresh state with new processors on every access */
            val DEFAULT: State
                get() = State()
        }
    }
}
