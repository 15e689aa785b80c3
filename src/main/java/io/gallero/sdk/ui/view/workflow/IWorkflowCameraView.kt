package io.gallero.sdk.ui.view.workflow

import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.entity.workflow.WorkflowStepError
import io.gallero.sdk.ui.entity.workflow.WorkflowStepResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler

/**
 * The view holds no state of its own; it reflects whatever State it is bound to, and user actions
 * come back through the Listener.
 */
interface IWorkflowCameraView : StatelessView<IWorkflowCameraView.State> {

    /**
     * Replaces any earlier listener; callbacks only ever reach the most recent one.
     */
    fun setListener(listener: Listener)
    fun setCameraModule(cameraModule: CameraModule)
    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode)
    fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean)
    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    interface Listener {

        /**
         * Called when camera starts preview and the UI is already shown on top of it
         */
        fun onCameraOpened()

        /**
         * Called after each new input frame processing with the detected frame data as an input.
         */
        fun onNewDetectionResult(detectedFrameData: WorkflowFrameHandler.DetectedFrameData)

        /**
         * Called when page snapped
         */
        fun pageSnapped(image: ByteArray, imageOrientation: Int)

        /**
         * Called when flash button activation requested
         */
        fun onFlashClicked()

        /**
         * Called when cancel button was activated
         */
        fun onCancelClicked()

        /**
         * Called to activate camera permission
         */
        fun onActivateCameraPermission()

        /**
         * Called when camera permission was granted by the user
         */
        fun cameraPermissionGranted()

        /**
         * Called when camera permission was denied by the user
         */
        fun cameraPermissionDenied()

        fun onErrorDialogClosed()

        fun onLicenseInvalid()

        /**
         * Empty camera view listener implementation that supresses all events.
         */
        companion object {
            // Lets a holder of a Listener skip null checks: every callback is a no-op, so events
            // sent before a real listener is set are dropped rather than queued.
            val NULL = object : Listener {
                override fun onCameraOpened() {}
                override fun onNewDetectionResult(detectedFrameData: WorkflowFrameHandler.DetectedFrameData) {}
                override fun pageSnapped(image: ByteArray, imageOrientation: Int) {}
                override fun onFlashClicked() {}
                override fun onCancelClicked() {}
                override fun onActivateCameraPermission() {}
                override fun cameraPermissionGranted() {}
                override fun cameraPermissionDenied() {}
                override fun onErrorDialogClosed() {}
                override fun onLicenseInvalid() {}
            }
        }
    }

    /**
     * Represents the current visual state of the UI
     */
    data class State(
            val cameraOpened: PublishProcessor<Signal> = PublishProcessor.create(),
            val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create(),
            val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
            val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
            val shutterSoundEnabled: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(true),
            val pictureProcessing: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
            val currentStep: BehaviorProcessor<WorkflowStep> = BehaviorProcessor.create(),
            val workflowResult: BehaviorProcessor<WorkflowStepResult> =  BehaviorProcessor.create(),
            val workflowStepError: PublishProcessor<WorkflowStepError> = PublishProcessor.create(),
            val errorProcessing: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
    ) {
        companion object {
            /**
             * The getter builds a new State on every read, so each caller gets its own fresh
             * processors; caching one instance would share streams and their retained values
             * between views.
             */
            val DEFAULT: State
                get() = State()
        }
    }
}
