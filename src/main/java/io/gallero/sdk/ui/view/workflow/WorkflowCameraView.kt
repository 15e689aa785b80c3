/*
 * Shows one camera preview for all steps of a workflow and passes every analysed frame's result to
 * the listener, which is the presenter. updateState subscribes to the presenter's state on the
 * main thread: the current step, picture processing, step errors, flash, shutter sound, camera
 * permission and camera close. The WorkflowFrameHandler attached to the camera runs only once a
 * step has been shown, while no picture is being processed and while no error dialog is open. For
 * a step that wants a captured page, handle runs on the frame thread, draws the detected polygon
 * and hint, and may take a picture by itself. snapPending blocks a second takePicture until the
 * picture arrives or the capture is cancelled.
 */
package io.gallero.sdk.ui.view.workflow

import android.app.AlertDialog
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.CameraTakePictureCallback
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.ui.PolygonView
import io.gallero.sdk.ui.camera.FinderAspectRatio
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.camera.ShutterButton
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler
import io.gallero.sdk.ui.workflow.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * One camera for all steps of a workflow: shows the current step, feeds its frames to a
 * [WorkflowFrameHandler] and hands the results on; for a step that wants a captured page it takes
 * the picture, by the shutter button or by itself once a page is detected.
 */
open class WorkflowCameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    IWorkflowCameraView, WorkflowFrameHandler.ResultHandler {

    /**
     * Public so that code outside this class can reach the camera view directly.
     */
    val cameraView: GalleroCameraView
    private val frameHandler: WorkflowFrameHandler
    private val polygonView: PolygonView
    private val userGuidance: TextView

    private var state = IWorkflowCameraView.State.DEFAULT
    private var listener = IWorkflowCameraView.Listener.NULL
    private val subscriptions = CompositeDisposable()

    /**
     * Set through setIgnoreBadAspectRatio; when true, OK_BUT_BAD_ASPECT_RATIO also counts as a
     * detected page for auto snapping.
     */
    private var ignoreBadAspectRatio = false
    /**
     * Becomes true with the first step shown and stays true, so frame handling never runs before a
     * step exists.
     */
    private var stepSet = false
    /**
     * Mirrors the state's pictureProcessing; it blocks both frame handling and takePicture.
     */
    private var processing = false
    /**
     * True while the step-error dialog is open; frame handling stops until it is dismissed.
     */
    private var errorShown = false
    /**
     * Read on the frame thread in handle, and written on the main thread and in the camera
     * callbacks.
     */
    @Volatile
    private var snapPending = false

    /** Whether a step that wants a captured page takes it once a page is detected. */
    var autoSnappingEnabled = true
        set(value) {
            field = value
            // The shutter button switches its look between automatic and manual snapping whenever
            // this changes.
            findViewById<ShutterButton>(R.id.shutterButton).run { if (value) showAutoButton() else showManualButton() }
        }

    /** Colours of the top bar's buttons: flash on, and cancel; flash off. */
    var buttonsActiveColor = 0
    /**
     * Both colours are set in init from resources; a new value shows on the flash button at the
     * next flash emission.
     */
    var buttonsInactiveColor = 0

    /** The hint shown for each detection result while a step waits for its page. */
    val userGuidanceTexts = mutableMapOf<DetectionResult, String>()

    init {
        LayoutInflater.from(context).inflate(R.layout.gallero_sdk_workflow_camera_view, this, true)
        cameraView = findViewById(R.id.galleroCameraView)
        polygonView = findViewById(R.id.polygonView)
        userGuidance = findViewById(R.id.userGuidance)
        buttonsActiveColor = ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)
        buttonsInactiveColor = ContextCompat.getColor(context, R.color.gallero_sdk_camera_tool_button_color_inactive)
        // HINTS.getValue throws for a DetectionResult without an entry, so HINTS must cover every
        // value of the enum.
        DetectionResult.values().forEach { userGuidanceTexts[it] = context.getString(HINTS.getValue(it)) }

        findViewById<View>(R.id.cancelBtn).setOnClickListener { listener.onCancelClicked() }
        findViewById<View>(R.id.flashBtn).setOnClickListener { listener.onFlashClicked() }
        findViewById<View>(R.id.enableCameraBtn).setOnClickListener { listener.onActivateCameraPermission() }
        // A manual shutter press passes through the same checks in takePicture as an automatic
        // snap.
        findViewById<View>(R.id.shutterButton).setOnClickListener { takePicture() }

        cameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        cameraView.setCameraOpenCallback { listener.onCameraOpened() }
        cameraView.addPictureCallback(object : BasePictureCallback {
            override fun onPictureTakenInternal(image: ByteArray, imageOrientation: Int, finderRect: List<PointF>) {
                // Cleared before the picture is handed on, so the next snap is allowed again.
                snapPending = false
                listener.pageSnapped(image, imageOrientation)
            }
        })
        cameraView.addTakePictureCallback(object : CameraTakePictureCallback {
            override fun onTakePictureCancelled() {
                snapPending = false
            }
        })
        frameHandler = WorkflowFrameHandler.attach(cameraView)
        // Stays disabled until showStep has given the handler a step.
        frameHandler.isEnabled = false
        frameHandler.addResultHandler(this)
    }

    fun setWorkflowScannersFactory(workflowScannersFactory: WorkflowScannersFactory) {
        frameHandler.setWorkflowScannersFactory(workflowScannersFactory)
    }

    override fun setListener(listener: IWorkflowCameraView.Listener) {
        this.listener = listener
    }

    override fun setCameraModule(cameraModule: CameraModule) = cameraView.setCameraModule(cameraModule)

    override fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) = cameraView.setPreviewMode(cameraPreviewMode)

    override fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean) {
        this.ignoreBadAspectRatio = ignoreBadAspectRatio
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> cameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> cameraView.lockToLandscape(true)
            else -> Unit
        }
    }

    /** Called on the camera's frame thread for each frame of the current step. */
    override fun handle(result: FrameHandlerResult<WorkflowFrameHandler.DetectedFrameData, SdkLicenseError>): Boolean {
        // A license failure stops frame handling and reports it, and the frame goes no further.
        if (result is FrameHandlerResult.Failure) {
            frameHandler.isEnabled = false
            listener.onLicenseInvalid()
            return false
        }
        val data = (result as FrameHandlerResult.Success).value
        val step = state.currentStep.value
        // Only steps that want a captured page draw the polygon and hint; drawing is posted to the
        // main thread because handle runs on the frame thread.
        if (step?.wantsCapturedPage == true) {
            post {
                polygonView.updatePolygon(data.detectionResult, data.frameOrientation, data.polygon)
                userGuidance.text = userGuidanceTexts[data.detectionResult]
            }
            val detected = data.detectionResult == DetectionResult.OK ||
                (ignoreBadAspectRatio && data.detectionResult == DetectionResult.OK_BUT_BAD_ASPECT_RATIO)
            // Several frames can post a snap before the first one runs, so takePicture checks
            // snapPending again on the main thread.
            if (autoSnappingEnabled && detected && !snapPending) post { takePicture() }
        }
        // Every successful frame result goes to the listener, including results from steps that do
        // not capture.
        listener.onNewDetectionResult(data)
        return false
    }

    private fun takePicture() {
        // Also refuses while a picture is being processed, or when the current step is missing or
        // does not want a captured page.
        if (snapPending || processing || state.currentStep.value?.wantsCapturedPage != true) return
        snapPending = true
        cameraView.takePicture(false)
    }

    override fun updateState(newState: IWorkflowCameraView.State) {
        // Stops listening to the old state before taking the new one.
        subscriptions.clear()
        state = newState
        val main = AndroidSchedulers.mainThread()
        subscriptions.addAll(
            newState.cameraPermissionGranted.observeOn(main).subscribe { granted ->
                if (granted) cameraView.onResume()
                findViewById<View>(R.id.cameraPermissionView).visibility = if (granted) View.GONE else View.VISIBLE
            },
            newState.cameraClosed.observeOn(main).subscribe { cameraView.onPause() },
            newState.flash.observeOn(main).subscribe { flash ->
                cameraView.useFlash(flash)
                findViewById<TextView>(R.id.flashBtn).setTextColor(if (flash) buttonsActiveColor else buttonsInactiveColor)
            },
            newState.shutterSoundEnabled.observeOn(main).subscribe { cameraView.setShutterSound(it) },
            newState.currentStep.observeOn(main).subscribe { showStep(it) },
            newState.pictureProcessing.observeOn(main).subscribe { processing = it; updateFrameHandler() },
            newState.workflowStepError.observeOn(main).subscribe { error ->
                errorShown = true
                updateFrameHandler()
                AlertDialog.Builder(context).setTitle(error.title).setMessage(error.message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener {
                        errorShown = false
                        updateFrameHandler()
                        listener.onErrorDialogClosed()
                    }
                    .show()
            }
        )
    }

    /**
     * Refreshes the step's texts, finder and capture controls, and clears any outline left from
     * the previous step.
     */
    private fun showStep(step: WorkflowStep) {
        findViewById<TextView>(R.id.stepTitle).text = step.title
        findViewById<TextView>(R.id.stepMessage).text = step.message
        findViewById<FinderOverlayView>(R.id.finder_overlay).run {
            requiredAspectRatios = step.requiredAspectRatios.map { FinderAspectRatio(it.width, it.height) }
            // A step with no required aspect ratios shows no finder.
            visibility = if (step.requiredAspectRatios.isEmpty()) View.GONE else View.VISIBLE
        }
        val capture = if (step.wantsCapturedPage) View.VISIBLE else View.GONE
        findViewById<View>(R.id.shutterButton).visibility = capture
        polygonView.visibility = capture
        userGuidance.visibility = capture
        polygonView.updatePolygon(DetectionResult.ERROR_NOTHING_DETECTED, 0, emptyList())
        // The handler gets the new step before it is enabled.
        frameHandler.workflowStep = step
        stepSet = true
        updateFrameHandler()
    }

    private fun updateFrameHandler() {
        // For example, after a step has been shown with no picture processing but an error dialog
        // open, the handler stays disabled until the dialog is dismissed.
        frameHandler.isEnabled = stepSet && !processing && !errorShown
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pauses the camera and drops the state subscriptions when the view leaves the window.
        cameraView.onPause()
        subscriptions.clear()
    }

    private companion object {
        /**
         * The resource for each detection result's hint, which init loads into userGuidanceTexts.
         */
        val HINTS = mapOf(
            DetectionResult.OK to R.string.workflow_hint_ok,
            DetectionResult.OK_BUT_TOO_SMALL to R.string.workflow_hint_too_small,
            DetectionResult.OK_BUT_BAD_ANGLES to R.string.workflow_hint_bad_angles,
            DetectionResult.OK_BUT_BAD_ASPECT_RATIO to R.string.workflow_hint_bad_aspect_ratio,
            DetectionResult.OK_OFF_CENTER to R.string.workflow_hint_off_center,
            DetectionResult.ERROR_NOTHING_DETECTED to R.string.workflow_hint_nothing_detected,
            DetectionResult.ERROR_TOO_DARK to R.string.workflow_hint_too_dark,
            DetectionResult.ERROR_TOO_NOISY to R.string.workflow_hint_too_noisy
        )
    }
}
