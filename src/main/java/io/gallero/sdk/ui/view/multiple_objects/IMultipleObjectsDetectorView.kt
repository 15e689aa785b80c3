/*
 * Defines the contract for a stateless camera view that detects multiple objects. The host
 * configures it through the setters, hears camera, permission, license and button events through
 * Listener, and drives it with a State made of RxJava processors. The publish processors carry
 * one-off camera open and close signals. The behavior processors hold current values with
 * defaults, so a new subscriber at once receives the latest flag or count. NULL is a listener
 * whose callbacks do nothing.
 */
package io.gallero.sdk.ui.view.multiple_objects

import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.gallero.multipleobjectsscanner.MultipleObjectsDetector
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

interface IMultipleObjectsDetectorView : StatelessView<IMultipleObjectsDetectorView.State> {
    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)
    fun setCameraModule(cameraModule: CameraModule)
    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode)
    fun setListener(listener: Listener)
    fun setMultipleObjectsDetectorParams(params: MultipleObjectsDetector.Params)
    fun setSaveButtonFormat(format: String)

    interface Listener {
        fun cameraPermissionGranted()
        fun cameraPermissionDenied()
        fun onFlashClicked()
        fun onCameraOpened()
        fun imageSnapped(image: ByteArray, imageOrientation: Int)
        fun onBatchModeClicked()
        fun onSaveClicked()
        fun onCancelClicked()
        fun onActivateCameraPermission()
        fun onLicenseInvalid()
    }

    /**
     * Because State is a data class, copy() is shallow: a copied State shares the same processors
     * and the same snappedObjects list as the original, so a value pushed through one reaches
     * subscribers of both.
     */
    data class State(
            val cameraOpened: PublishProcessor<Signal> = PublishProcessor.create(),
            val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create(),
            val snappedObjects: MutableList<Page> = arrayListOf(),
            val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
            val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
            val shutterSoundEnabled: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(true),
            val pictureProcessing: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
            val batch: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
            val snappedObjectsCount: BehaviorProcessor<Int> = BehaviorProcessor.createDefault(0)
    ) {
        /**
         * Each read builds new processors, so subscribers attached to one DEFAULT never see values
         * pushed into another.
         */
        companion object {
            // A fresh state on every access
            val DEFAULT: State
                get() = State()
        }
    }

    companion object {
        /**
         * Every method body is empty, so events sent to NULL are dropped without effect.
         */
        val NULL: Listener = object : Listener {
            override fun cameraPermissionGranted() {}
            override fun cameraPermissionDenied() {}
            override fun onFlashClicked() {}
            override fun onCameraOpened() {}
            override fun imageSnapped(image: ByteArray, imageOrientation: Int) {}
            override fun onBatchModeClicked() {}
            override fun onSaveClicked() {}
            override fun onCancelClicked() {}
            override fun onActivateCameraPermission() {}
            override fun onLicenseInvalid() {}
        }
    }
}
