/*
 * Builds the workflow camera screen. onCreate reads the configuration from the arguments, keeping
 * only keys that match a WorkflowScannerConfigurationParams entry, and creates the scanners
 * factory and the presenter. onCreateView creates a fresh view, gives it the same factory and
 * applies each setting to the presenter, the view or a child view. onStart binds the navigator and
 * resumes the presenter, and onStop undoes both in reverse. The presenter reports through the
 * navigator, whose nodes finish the activity or ask for the camera permission, and the permission
 * answer goes back to the presenter.
 */
package io.gallero.sdk.ui.view.workflow

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.PolygonView
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.camera.ShutterButton
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.entity.workflow.Workflow
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes.actionNode
import io.gallero.sdk.ui.utils.navigator.Nodes.anyOf
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.interactor.SaveCameraFrameUseCase
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams.*
import io.gallero.sdk.ui.workflow.R
import java.io.Serializable

/** Shows the workflow camera and runs the workflow's presenter; its navigator ends the screen. */
class WorkflowScannerFragment : BaseFragment(), Navigable {

    /**
     * A retained instance keeps its presenter and configuration across activity recreation.
     * onCreate is not called again, but onCreateView is, so the view is rebuilt and every setting
     * is applied anew.
     */
    init {
        retainInstance = true
    }

    /**
     * Created once in onCreate; with retainInstance it outlives each rebuilt view.
     */
    lateinit var presenter: WorkflowCameraPresenter
    lateinit var workflowCameraView: WorkflowCameraView
    private lateinit var workflowScannersFactory: WorkflowScannersFactory
    /**
     * Empty when the arguments hold no configuration bundle; otherwise it holds only known keys,
     * in the enum's declaration order.
     */
    private var configuration: Map<String, Serializable> = emptyMap()
    /**
     * Set while the settings are applied in onCreateView, which runs before onStart reads it.
     */
    private var successBeepEnabled = false
    /**
     * Created in onStart only when the beep is enabled, so the finished node plays no beep while
     * this is null; released in onDestroy.
     */
    private var toneGenerator: ToneGenerator? = null

    /**
     * Each node pairs a test on a presenter event with an action that receives the activity bound
     * in onStart.
     */
    private val navigator = NodeNavigator<WorkflowScannerActivity>(listOf(
        actionNode({ it is WorkflowCameraPresenter.WorkflowFinished }) { activity, event ->
            toneGenerator?.startTone(ToneGenerator.TONE_PROP_BEEP)
            // No result code is passed, so a finished workflow returns RESULT_OK.
            activity.finishWithResult((event as WorkflowCameraPresenter.WorkflowFinished).results)
        },
        actionNode({ it is WorkflowCameraPresenter.WorkflowCancelled }) { activity, event ->
            activity.finishWithResult((event as WorkflowCameraPresenter.WorkflowCancelled).results, Activity.RESULT_CANCELED)
        },
        actionNode(anyOf(listOf(WorkflowCameraPresenter.NAVIGATE_CANCEL_SNAPPING))) { activity, _ ->
            activity.finishWithResult(Activity.RESULT_CANCELED)
        },
        actionNode(anyOf(listOf(WorkflowCameraPresenter.NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ ->
            activity.finishWithResult(WorkflowScannerActivity.RESULT_LICENSE_INVALID)
        },
        actionNode(anyOf(listOf(WorkflowCameraPresenter.NAVIGATE_REQUEST_CAMERA_PERMISSION))) { _, _ ->
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
        }
    ))

    override fun getNavigator(): Navigator = navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws unless the fragment was made with arguments, as newInstance does.
        val arguments = requireArguments()
        // Bundle keys that match no configuration entry are dropped here, and a key with a null
        // value throws.
        arguments.getBundle(CUSTOM_CONFIGURATION)?.let { bundle ->
            configuration = WorkflowScannerConfigurationParams.values().map { it.key }.filter { bundle.containsKey(it) }
                .associateWith { bundle.getSerializable(it)!! }
        }
        // A score missing from the configuration is passed as null; a value that is present but
        // not a Double throws ClassCastException.
        workflowScannersFactory = WorkflowScannersFactory(requireContext(),
            configuration[ACCEPTED_ANGLE_SCORE.key] as Double?, configuration[ACCEPTED_SIZE_SCORE.key] as Double?)
        val component = getSDKUIComponent(SDKUIComponent::class.java)
        // The workflow argument must be present. Passing the navigator lets the presenter's events
        // reach the nodes above.
        presenter = WorkflowCameraPresenter(
            arguments.getParcelable(WORKFLOW)!!,
            navigator,
            CheckCameraPermissionUseCase(component.context()),
            SaveTakenPictureUseCase(component.draftPagesRepository()),
            SaveCameraFrameUseCase(component.draftPagesRepository()),
            component.pageStorageProcessor(),
            component.provideBackgroundTaskScheduler(),
            component.provideUiScheduler()
        )
        // The presenter and the view (see onCreateView) share this one factory, which was built
        // with the accepted scores.
        presenter.workflowScannersFactory = workflowScannersFactory
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        workflowCameraView = WorkflowCameraView(inflater.context, null)
        workflowCameraView.setWorkflowScannersFactory(workflowScannersFactory)
        // Every configuration key matches an entry, because onCreate filtered them, so each value
        // is applied. The presenter fields set here are set again whenever the view is rebuilt.
        configuration.forEach { (key, value) -> WorkflowScannerConfigurationParams.values().find { it.key == key }?.let { apply(it, value) } }
        return workflowCameraView
    }

    /** Applies one configuration value to the presenter, the view or one of its parts. */
    private fun apply(param: WorkflowScannerConfigurationParams, value: Serializable) {
        // All the child views are looked up on each call, whatever the parameter.
        val view = workflowCameraView
        fun <T : View> find(id: Int) = view.findViewById<T>(id)
        val polygon = find<PolygonView>(R.id.polygonView)
        val shutter = find<ShutterButton>(R.id.shutterButton)
        val finder = find<FinderOverlayView>(R.id.finder_overlay)
        val hint = view.userGuidanceTexts
        // Each branch casts the value to the type it needs. A value of another type, such as a
        // Double for IMAGE_SCALE, throws ClassCastException.
        when (param) {
            FLASH_ENABLED -> presenter.flashEnabled = value as Boolean
            // Only the sign matters here: 0.4f turns auto snapping on, and 0f or less turns it
            // off.
            AUTO_SNAPPING_SENSITIVITY -> view.autoSnappingEnabled = value as Float > 0f
            DELAY_AFTER_FOCUS_COMPLETE_MS -> view.cameraView.delayAfterFocusCompleteMs = value as Long
            CAMERA_PREVIEW_MODE -> view.setCameraPreviewMode(value as CameraPreviewMode)
            ORIENTATION_LOCK_MODE -> view.setCameraOrientationMode(value as CameraOrientationMode)
            CAMERA_MODULE -> view.setCameraModule(value as CameraModule)
            IGNORE_BAD_ASPECT_RATIO -> view.setIgnoreBadAspectRatio(value as Boolean)
            ACCEPTED_ANGLE_SCORE, ACCEPTED_SIZE_SCORE -> Unit // given to the scanners factory
            IMAGE_SCALE -> presenter.imageScale = value as Float
            DOCUMENT_IMAGE_SIZE_LIMIT -> presenter.documentImageSizeLimit = value as PageStorageProcessor.Configuration.Size
            SUCCESS_BEEP_ENABLED -> successBeepEnabled = value as Boolean
            CLEANUP_ON_CANCEL -> presenter.cleanupOnCancel = value as Boolean
            POLYGON_COLOR -> polygon.setStrokeColor(value as Int)
            POLYGON_COLOR_OK -> polygon.setStrokeColorOK(value as Int)
            POLYGON_LINE_WIDTH -> polygon.setStrokeWidth(value as Int)
            POLYGON_CORNER_RADIUS -> polygon.setCornerRadius(value as Int)
            POLYGON_BACKGROUND_COLOR -> polygon.setFillColor(value as Int)
            POLYGON_BACKGROUND_COLOR_OK -> polygon.setFillColorOK(value as Int)
            POLYGON_DRAW_SHADOWS -> polygon.setDrawShadows(value as Boolean)
            POLYGON_PROGRESS_LINE_WIDTH -> polygon.setAutoSnappingProgressStrokeWidth(value as Int)
            POLYGON_PROGRESS_ENABLED -> polygon.autoSnapProgressEnabled = value as Boolean
            POLYGON_PROGRESS_COLOR -> polygon.setAutoSnappingProgressStrokeColor(value as Int)
            SHUTTER_BUTTON_AUTO_OUTER_COLOR -> shutter.setShutterButtonAutoOuterColor(value as Int)
            SHUTTER_BUTTON_AUTO_INNER_COLOR -> shutter.setShutterButtonAutoInnerColor(value as Int)
            SHUTTER_BUTTON_MANUAL_OUTER_COLOR -> shutter.setShutterButtonManualOuterColor(value as Int)
            SHUTTER_BUTTON_MANUAL_INNER_COLOR -> shutter.setShutterButtonManualInnerColor(value as Int)
            SHUTTER_SOUND_ENABLED -> presenter.shutterSoundEnabled = value as Boolean
            // Tinting keeps the view's own background drawable and recolours it.
            USER_GUIDANCE_BACKGROUND_COLOR -> find<View>(R.id.userGuidance).backgroundTintList = ColorStateList.valueOf(value as Int)
            USER_GUIDANCE_TEXT_COLOR -> find<TextView>(R.id.userGuidance).setTextColor(value as Int)
            FINDER_LINE_COLOR -> finder.setStrokeColor(value as Int)
            FINDER_BACKGROUND_COLOR -> finder.setOverlayColor(value as Int)
            TITLE_TEXT_COLOR -> find<TextView>(R.id.stepTitle).setTextColor(value as Int)
            MESSAGE_TEXT_COLOR -> find<TextView>(R.id.stepMessage).setTextColor(value as Int)
            TOP_BAR_BACKGROUND_COLOR -> find<View>(R.id.cameraTopToolbar).setBackgroundColor(value as Int)
            // The active colour is stored on the view and is also set at once on the cancel
            // button's text.
            TOP_BAR_BUTTONS_ACTIVE_COLOR -> {
                view.buttonsActiveColor = value as Int
                find<TextView>(R.id.cancelBtn).setTextColor(value)
            }
            TOP_BAR_BUTTONS_INACTIVE_COLOR -> view.buttonsInactiveColor = value as Int
            BOTTOM_BAR_BACKGROUND_COLOR -> find<View>(R.id.bottomBar).setBackgroundColor(value as Int)
            CAMERA_BACKGROUND_COLOR -> view.setBackgroundColor(value as Int)
            HINT_BACKGROUND_COLOR -> find<View>(R.id.stepBox).backgroundTintList = ColorStateList.valueOf(value as Int)
            // mutate() lets the radius change without touching other views that share the
            // drawable's state. The background must be a GradientDrawable or the cast throws, and
            // the Int is used as a pixel radius in float.
            HINT_CORNER_RADIUS -> (find<View>(R.id.stepBox).background.mutate() as GradientDrawable).cornerRadius = (value as Int).toFloat()
            // true hides the flash button, and GONE also frees its space.
            FLASH_BUTTON_HIDDEN -> find<View>(R.id.flashBtn).visibility = if (value as Boolean) View.GONE else View.VISIBLE
            CANCEL_BUTTON_TITLE -> find<TextView>(R.id.cancelBtn).text = value as String
            // Each TEXT_HINT entry sets the guidance text for one detection result.
            TEXT_HINT_OK -> hint[DetectionResult.OK] = value as String
            TEXT_HINT_TOO_SMALL -> hint[DetectionResult.OK_BUT_TOO_SMALL] = value as String
            TEXT_HINT_BAD_ANGLES -> hint[DetectionResult.OK_BUT_BAD_ANGLES] = value as String
            TEXT_HINT_BAD_ASPECT_RATIO -> hint[DetectionResult.OK_BUT_BAD_ASPECT_RATIO] = value as String
            TEXT_HINT_OFF_CENTER -> hint[DetectionResult.OK_OFF_CENTER] = value as String
            TEXT_HINT_NOTHING_DETECTED -> hint[DetectionResult.ERROR_NOTHING_DETECTED] = value as String
            TEXT_HINT_TOO_NOISY -> hint[DetectionResult.ERROR_TOO_NOISY] = value as String
            TEXT_HINT_TOO_DARK -> hint[DetectionResult.ERROR_TOO_DARK] = value as String
            ENABLE_CAMERA_EXPLANATION_TEXT -> find<TextView>(R.id.camera_permission_description).text = value as String
            ENABLE_CAMERA_BUTTON_TITLE -> find<TextView>(R.id.enableCameraBtn).text = value as String
            // One flag sets all caps on the cancel, flash and enable-camera buttons together.
            USE_BUTTONS_ALL_CAPS -> listOf(R.id.cancelBtn, R.id.flashBtn, R.id.enableCameraBtn)
                .forEach { find<TextView>(it).isAllCaps = value as Boolean }
        }
    }

    override fun onStart() {
        super.onStart()
        // A generator kept from an earlier start is reused. A new one plays on the notification
        // stream at full volume.
        if (successBeepEnabled && toneGenerator == null) {
            toneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
        }
        // Binding first gives the navigator an activity before the presenter resumes with the
        // current view.
        navigator.bind(requireActivity())
        presenter.resume(workflowCameraView)
    }

    override fun onStop() {
        super.onStop()
        // Pausing before unbinding mirrors onStart in reverse.
        presenter.pause()
        navigator.unbind()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs once, at final destruction, because a retained fragment skips onDestroy on
        // recreation; release frees the generator's resources.
        toneGenerator?.release()
        toneGenerator = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Answers to other permission requests are ignored.
        if (requestCode != PERMISSIONS_REQUEST_CAMERA) return
        // An empty result array, as from an interrupted request, counts as denied.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) presenter.cameraPermissionGranted()
        else presenter.cameraPermissionDenied()
    }

    companion object {
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        const val WORKFLOW = "WORKFLOW"
        /**
         * Matches the camera permission request with its answer in onRequestPermissionsResult.
         */
        private const val PERMISSIONS_REQUEST_CAMERA = 2729

        @JvmStatic
        fun newInstance(workflow: Workflow, configuration: Map<String, Serializable>) = WorkflowScannerFragment().apply {
            // The configuration map is copied into a nested bundle under CUSTOM_CONFIGURATION,
            // which onCreate reads back.
            arguments = Bundle().apply {
                putParcelable(WORKFLOW, workflow)
                putBundle(CUSTOM_CONFIGURATION, Bundle().apply { configuration.forEach { (key, value) -> putSerializable(key, value) } })
            }
        }
    }
}
