/*
 * Defines the contract for a camera screen that renders an ICameraView.State. Setters configure
 * the camera module, preview mode, aspect-ratio handling and orientation mode. A single Listener
 * receives user actions such as snapping, flash and multi-page toggles, plus permission and
 * license callbacks. The State's Rx processors carry camera events and toggle values to whoever
 * subscribes.
 */
package io.gallero.sdk.ui.view.camera

import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

interface ICameraView : StatelessView<ICameraView.State> {

    fun setCameraModule(cameraModule: CameraModule)

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode)

    fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setListener(listener: Listener)

    interface Listener {

        // events
        fun onCancelClicked()
        fun pageSnapped(image: ByteArray, imageOrientation: Int)
        fun onMultiPageClicked()
        fun onAutoSnappingClicked()
        fun onFlashClicked()
        fun onCameraOpened()

        // callbacks
        fun onActivateCameraPermission()
        fun onLicenseInvalid()
        fun cameraPermissionDenied()
        fun cameraPermissionGranted()
        fun onSavePagesClicked()

        companion object {
            // A no-op Listener that can be held in place of null, so callers invoke events without
            // null checks.
            val NULL: Listener = object : Listener {
                override fun onCancelClicked() {}
                override fun pageSnapped(image: ByteArray, imageOrientation: Int) {}
                override fun onMultiPageClicked() {}
                override fun onAutoSnappingClicked() {}
                override fun onFlashClicked() {}
                override fun onCameraOpened() {}
                override fun onActivateCameraPermission() {}
                override fun onLicenseInvalid() {}
                override fun cameraPermissionDenied() {}
                override fun cameraPermissionGranted() {}
                override fun onSavePagesClicked() {}
            }
        }
    }

    /**
     * PublishProcessors emit only to current subscribers, so a camera signal sent before
     * subscribing is lost. BehaviorProcessors hand each new subscriber their latest value,
     * starting from the defaults below: auto-snapping and shutter sound true, count 0, the rest
     * false. snappedPages is a plain list, so changes to it are not pushed to subscribers.
     */
    data class State(
        val cameraOpened: PublishProcessor<Signal> = PublishProcessor.create(),
        val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create(),
        val snappedPages: List<Page> = arrayListOf(),
        val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
        val autoSnapping: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(true),
        val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault<Boolean>(false),
        val shutterSoundEnabled: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault<Boolean>(true),
        val pictureProcessing: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault<Boolean>(false),
        val multiPage: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault<Boolean>(false),
        val snappedPagesCount: BehaviorProcessor<Int> = BehaviorProcessor.createDefault<Int>(0),
        val showStartupMessage: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault<Boolean>(false)
    ) {
        companion object {
            /**
             * A getter, not a stored value, so each access builds a new State with its own
             * processors rather than sharing one instance between callers.
             */
            val DEFAULT: State
                get() {
                    return State()
                }
        }
    }
}
