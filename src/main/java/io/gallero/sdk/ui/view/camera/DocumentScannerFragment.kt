/*
 * Builds a DocumentScannerPresenter from the activity's DI component and reads the custom
 * configuration bundle from its arguments. In onCreateView it inflates the scanner view and pushes
 * each configured value onto the presenter, the view or the contour detector. retainInstance keeps
 * this fragment, and with it the presenter and its snapped pages, across activity recreation,
 * while the view is rebuilt and handed to the presenter at each onStart. The navigator is bound
 * from onStart to onStop and maps presenter events to DocumentScannerActivity.finishWithResult or
 * a camera permission request. The permission answer returns through onRequestPermissionsResult.
 */
package io.gallero.sdk.ui.view.camera

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.gallero.sdk.R
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes.actionNode
import io.gallero.sdk.ui.utils.navigator.Nodes.anyOf
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.camera.DocumentScannerPresenter.Companion.NAVIGATE_CANCEL_LICENSE_INVALID
import io.gallero.sdk.ui.view.camera.DocumentScannerPresenter.Companion.NAVIGATE_CANCEL_SNAPPING
import io.gallero.sdk.ui.view.camera.DocumentScannerPresenter.Companion.NAVIGATE_REQUEST_CAMERA_PERMISSION
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams.*
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.interactor.SaveCameraFrameUseCase
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase

/** The document scanner's fragment: builds the presenter, applies the configuration, hosts the view. */
class DocumentScannerFragment : BaseFragment(), Navigable {

    init {
        // A retained fragment is not created again on recreation, so onCreate, and with it the
        // presenter, runs only once.
        retainInstance = true
    }

    /**
     * Created once in onCreate and survives view recreation together with its pages.
     */
    internal lateinit var presenter: DocumentScannerPresenter
    /**
     * Replaced by each onCreateView; onStart resumes the presenter with the current one.
     */
    lateinit var documentScannerView: DocumentScannerView
    /**
     * An empty Bundle when no arguments came, so every parameter is skipped and the defaults
     * stand.
     */
    private lateinit var configuration: Bundle

    /**
     * PagesSnapped is matched by its type and returns its pages with RESULT_OK. The string events
     * cancel, cancel for the licence, or ask for the camera permission, which this fragment
     * requests with no rationale check.
     */
    private val navigator = NodeNavigator<DocumentScannerActivity>(listOf(
        actionNode({ it is DocumentScannerPresenter.PagesSnapped }) { activity, event ->
            activity.finishWithResult(Activity.RESULT_OK, (event as DocumentScannerPresenter.PagesSnapped).pages)
        },
        actionNode(anyOf(listOf(NAVIGATE_CANCEL_SNAPPING))) { activity, _ -> activity.finishWithResult(Activity.RESULT_CANCELED, emptyList()) },
        actionNode(anyOf(listOf(NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ ->
            activity.finishWithResult(DocumentScannerActivity.RESULT_LICENSE_INVALID, emptyList())
        },
        actionNode(anyOf(listOf(NAVIGATE_REQUEST_CAMERA_PERMISSION))) { _, _ ->
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
        }
    ))

    /**
     * Returns the navigator that onStart binds and onStop unbinds.
     */
    override fun getNavigator(): Navigator = navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs an activity that implements HasComponent, which is checked by a cast in
        // BaseFragment.
        val component = getSDKUIComponent(SDKUIComponent::class.java)
        // Both save use cases write through the component's draft pages repository; the presenter
        // later moves those drafts with the page storage processor.
        presenter = DocumentScannerPresenter(CheckCameraPermissionUseCase(component.context()),
            SaveTakenPictureUseCase(component.draftPagesRepository()), SaveCameraFrameUseCase(component.draftPagesRepository()),
            component.pageProcessor(), component.pageStorageProcessor(), navigator,
            component.provideBackgroundTaskScheduler(), component.provideUiScheduler())
        // This is the bundle that DocumentScannerActivity.newIntent placed under
        // CUSTOM_CONFIGURATION.
        configuration = arguments?.getBundle(CUSTOM_CONFIGURATION) ?: Bundle()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root must be a DocumentScannerView, or the cast throws.
        documentScannerView = inflater.inflate(R.layout.gallero_sdk_fragment_document_scanner, container, false) as DocumentScannerView
        val contourDetector = getSDKUIComponent(SDKUIComponent::class.java).contourDetector()
        // The same detector object is configured here and then given to the view, so the accepted
        // scores apply to its detection.
        applyConfiguration(documentScannerView, contourDetector)
        documentScannerView.setContourDetector(contourDetector)
        return documentScannerView
    }

    override fun onStart() {
        super.onStart()
        // Bound before resume so that a permission request raised during resume reaches the
        // activity; requireActivity throws when the fragment is detached.
        navigator.bind(requireActivity())
        presenter.resume(documentScannerView)
    }

    override fun onStop() {
        super.onStop()
        // The presenter pauses first, while the navigator is still bound.
        presenter.pause()
        navigator.unbind()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != PERMISSIONS_REQUEST_CAMERA) return
        // A missing first result, as on an interrupted request, is null, which does not equal
        // PERMISSION_GRANTED, so it counts as a denial.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) presenter.cameraPermissionGranted()
        else presenter.cameraPermissionDenied()
    }

    /**
     * Walks every parameter and applies only the keys found in the bundle, casting each value to
     * the type its target takes; a value of another type throws ClassCastException. For example, a
     * bundle holding only FLASH_ENABLED with true sets presenter.flashEnabled and leaves every
     * other setting at its default, and the top bar still gets the two resource colours.
     */
    private fun applyConfiguration(view: DocumentScannerView, contourDetector: ContourDetector) {
        fun text(id: Int) = view.findViewById<TextView>(id)
        // The value is a "hidden" flag: true gives GONE, and false gives VISIBLE.
        fun show(id: Int, hidden: Any) {
            view.findViewById<View>(id).visibility = if (hidden as Boolean) View.GONE else View.VISIBLE
        }
        // These defaults may be replaced in the loop. Both colours are applied together after it,
        // because setTopBarButtonColors takes the pair.
        var activeColor = requireContext().getColor(R.color.gallero_sdk_colorAccent)
        var inactiveColor = requireContext().getColor(R.color.gallero_sdk_camera_tool_button_color_inactive)
        for (param in DocumentScannerConfigurationParams.values()) {
            // A key that is missing, or that holds null, skips this parameter.
            val value = configuration.getSerializable(param.key) ?: continue
            when (param) {
                IMAGE_FILTER_TYPE -> presenter.imageFilterType = value as ImageFilterType
                // It must be stored as a Long; an Int in the bundle fails the cast.
                DELAY_AFTER_FOCUS_COMPLETE_MS -> view.galleroCameraView.delayAfterFocusCompleteMs = value as Long
                AUTO_SNAPPING_ENABLED -> presenter.autoSnappingEnabled = value as Boolean
                FLASH_ENABLED -> presenter.flashEnabled = value as Boolean
                MULTI_PAGE_ENABLED -> presenter.multiPageEnabled = value as Boolean
                // Copied to the presenter, where 0 or less sets no page limit.
                MAX_NUMBER_OF_PAGES -> presenter.maxNumberOfPages = value as Int
                AUTO_SNAPPING_SENSITIVITY -> view.autoSnappingSensitivity = value as Float
                CAMERA_PREVIEW_MODE -> view.setCameraPreviewMode(value as CameraPreviewMode)
                ORIENTATION_LOCK_MODE -> view.setCameraOrientationMode(value as CameraOrientationMode)
                CAMERA_MODULE -> view.setCameraModule(value as CameraModule)
                IGNORE_BAD_ASPECT_RATIO -> view.setIgnoreBadAspectRatio(value as Boolean)
                // Scores are Doubles, and they go to the contour detector, not to the view.
                ACCEPTED_ANGLE_SCORE -> contourDetector.setAcceptedAngleScore(value as Double)
                ACCEPTED_SIZE_SCORE -> contourDetector.setAcceptedSizeScore(value as Double)
                IMAGE_SCALE -> presenter.imageScale = value as Float
                DOCUMENT_IMAGE_SIZE_LIMIT -> presenter.documentImageSizeLimit = value as PageStorageProcessor.Configuration.Size
                POLYGON_COLOR -> view.polygonView.setStrokeColor(value as Int)
                POLYGON_COLOR_OK -> view.polygonView.setStrokeColorOK(value as Int)
                POLYGON_LINE_WIDTH -> view.polygonView.setStrokeWidth(value as Int)
                POLYGON_PROGRESS_LINE_WIDTH -> view.polygonView.setAutoSnappingProgressStrokeWidth(value as Int)
                POLYGON_PROGRESS_ENABLED -> view.polygonView.autoSnapProgressEnabled = value as Boolean
                POLYGON_PROGRESS_COLOR -> view.polygonView.setAutoSnappingProgressStrokeColor(value as Int)
                POLYGON_CORNER_RADIUS -> view.polygonView.setCornerRadius(value as Int)
                POLYGON_BACKGROUND_COLOR -> view.polygonView.setFillColor(value as Int)
                POLYGON_BACKGROUND_COLOR_OK -> view.polygonView.setFillColorOK(value as Int)
                POLYGON_DRAW_SHADOWS -> view.polygonView.setDrawShadows(value as Boolean)
                SHUTTER_BUTTON_AUTO_OUTER_COLOR -> view.shutterButton.setShutterButtonAutoOuterColor(value as Int)
                SHUTTER_BUTTON_AUTO_INNER_COLOR -> view.shutterButton.setShutterButtonAutoInnerColor(value as Int)
                SHUTTER_BUTTON_MANUAL_OUTER_COLOR -> view.shutterButton.setShutterButtonManualOuterColor(value as Int)
                SHUTTER_BUTTON_MANUAL_INNER_COLOR -> view.shutterButton.setShutterButtonManualInnerColor(value as Int)
                SHUTTER_SOUND_ENABLED -> presenter.shutterSoundEnabled = value as Boolean
                // The hint's background tint is set, not its background, so the hint keeps its
                // drawable's shape.
                USER_GUIDANCE_BACKGROUND_COLOR -> text(R.id.userGuidanceHint).backgroundTintList = ColorStateList.valueOf(value as Int)
                USER_GUIDANCE_TEXT_COLOR -> text(R.id.userGuidanceHint).setTextColor(value as Int)
                TOP_BAR_BACKGROUND_COLOR -> view.findViewById<View>(R.id.cameraTopToolbar).setBackgroundColor(value as Int)
                // Only remembered here; it is applied after the loop.
                TOP_BAR_BUTTONS_ACTIVE_COLOR -> activeColor = value as Int
                TOP_BAR_BUTTONS_INACTIVE_COLOR -> inactiveColor = value as Int
                BOTTOM_BAR_BACKGROUND_COLOR -> view.findViewById<View>(R.id.cameraBottomBar).setBackgroundColor(value as Int)
                // One colour is given to both the cancel and the page counter buttons.
                BOTTOM_BAR_BUTTONS_COLOR -> listOf(R.id.cancelBtn, R.id.pageCounterBtn).forEach { text(it).setTextColor(value as Int) }
                CAMERA_BACKGROUND_COLOR -> view.galleroCameraView.setBackgroundColor(value as Int)
                MULTI_PAGE_BUTTON_HIDDEN -> show(R.id.multiPageBtn, value)
                FLASH_BUTTON_HIDDEN -> show(R.id.flashBtn, value)
                AUTO_SNAPPING_BUTTON_HIDDEN -> show(R.id.autoSnapBtn, value)
                SHUTTER_BUTTON_HIDDEN -> show(R.id.shutterBtn, value)
                CANCEL_BUTTON_TITLE -> text(R.id.cancelBtn).text = value as String
                PAGE_COUNTER_BUTTON_TITLE -> view.pageCounterTitle = value as String
                // Both the OK and OK_OFF_CENTER results show this same hint.
                TEXT_HINT_OK -> listOf(DetectionResult.OK, DetectionResult.OK_OFF_CENTER).forEach { view.hints[it] = value as String }
                TEXT_HINT_TOO_SMALL -> view.hints[DetectionResult.OK_BUT_TOO_SMALL] = value as String
                TEXT_HINT_BAD_ANGLES -> view.hints[DetectionResult.OK_BUT_BAD_ANGLES] = value as String
                TEXT_HINT_BAD_ASPECT_RATIO -> view.hints[DetectionResult.OK_BUT_BAD_ASPECT_RATIO] = value as String
                TEXT_HINT_NOTHING_DETECTED -> view.hints[DetectionResult.ERROR_NOTHING_DETECTED] = value as String
                TEXT_HINT_TOO_NOISY -> view.hints[DetectionResult.ERROR_TOO_NOISY] = value as String
                TEXT_HINT_TOO_DARK -> view.hints[DetectionResult.ERROR_TOO_DARK] = value as String
                MULTI_PAGE_BUTTON_TITLE -> text(R.id.multiPageBtn).text = value as String
                FLASH_BUTTON_TITLE -> text(R.id.flashBtn).text = value as String
                AUTO_SNAPPING_BUTTON_TITLE -> text(R.id.autoSnapBtn).text = value as String
                ENABLE_CAMERA_EXPLANATION_TEXT -> text(R.id.camera_permission_description).text = value as String
                ENABLE_CAMERA_BUTTON_TITLE -> text(R.id.enableCameraBtn).text = value as String
                // One flag covers all six text buttons.
                USE_BUTTONS_ALL_CAPS -> listOf(R.id.cancelBtn, R.id.pageCounterBtn, R.id.flashBtn, R.id.autoSnapBtn, R.id.multiPageBtn,
                    R.id.enableCameraBtn).forEach { text(it).isAllCaps = value as Boolean }
            }
        }
        // Runs once, with the configured colours or the defaults.
        view.setTopBarButtonColors(activeColor, inactiveColor)
    }

    companion object {
        /**
         * The key of the configuration bundle inside the arguments, shared with
         * DocumentScannerActivity.newIntent.
         */
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        /**
         * Compared in onRequestPermissionsResult; answers with any other code are ignored.
         */
        private const val PERMISSIONS_REQUEST_CAMERA = 2727
    }
}
