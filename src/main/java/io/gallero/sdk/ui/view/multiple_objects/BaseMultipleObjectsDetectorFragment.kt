/*
 * Applies the detector screen's configuration and ties its presenter, view and hosting activity
 * together over the fragment's life. onCreate keeps the configuration entries from the arguments
 * by key. onCreateView builds the view, gives it the detector and applies each setting that is
 * present. onStart binds the navigator to the activity before resuming the presenter with the
 * view, and onStop undoes this in reverse. Camera permission answers go to the presenter, and the
 * presenter's navigation events reach the activity through the node navigator; the injected fields
 * must be set before onCreateView, which reads the detector and the presenter.
 */
package io.gallero.sdk.ui.view.multiple_objects

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import io.gallero.multipleobjectsscanner.MultipleObjectsDetector
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.ui.camera.ShutterButton
import io.gallero.sdk.ui.multipleobjects.R
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes.actionNode
import io.gallero.sdk.ui.utils.navigator.Nodes.anyOf
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.multiple_objects.MultipleObjectsDetectorPresenter.Companion.MULTIPLE_DETECTOR_NAVIGATE_CAMERA_PERMISSION_SETTINGS
import io.gallero.sdk.ui.view.multiple_objects.MultipleObjectsDetectorPresenter.Companion.MULTIPLE_DETECTOR_NAVIGATE_CANCEL_LICENSE_INVALID
import io.gallero.sdk.ui.view.multiple_objects.MultipleObjectsDetectorPresenter.Companion.MULTIPLE_DETECTOR_NAVIGATE_CANCEL_SNAPPING
import io.gallero.sdk.ui.view.multiple_objects.MultipleObjectsDetectorPresenter.Companion.MULTIPLE_DETECTOR_NAVIGATE_REQUEST_CAMERA_PERMISSION
import io.gallero.sdk.ui.view.multiple_objects.MultipleObjectsDetectorPresenter.Companion.SaveAndFinishSnapping
import io.gallero.sdk.ui.view.multiple_objects.configuration.MultipleObjectsDetectorConfiguration
import io.gallero.sdk.ui.view.multiple_objects.configuration.MultipleObjectsDetectorConfigurationParams
import io.gallero.sdk.ui.view.multiple_objects.configuration.MultipleObjectsDetectorConfigurationParams.*
import javax.inject.Inject

/**
 * Base fragment of the multiple objects detector screen: applies the configuration to its
 * presenter and view, and owns the navigator that turns the presenter's events into calls on the
 * hosting [BaseMultipleObjectsDetectorActivity]. Subclasses inject the fields in onCreate.
 */
abstract class BaseMultipleObjectsDetectorFragment : BaseFragment(), Navigable {

    /**
     * A retained instance outlives a configuration change: onCreate does not run again but
     * onCreateView does, so the new view is configured from the kept configuration map.
     */
    init {
        retainInstance = true
    }

    @Inject
    lateinit var multipleObjectsDetectorPresenter: MultipleObjectsDetectorPresenter

    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    @Inject
    lateinit var multipleObjectsDetector: MultipleObjectsDetector

    /**
     * Rebuilt on each onCreateView; reading it before the first one throws, since it is lateinit.
     */
    lateinit var multipleObjectsDetectorView: MultipleObjectsDetectorView

    /**
     * Bound to the activity only between onStart and onStop.
     */
    private val navigator = MultipleObjectsDetectorNavigator()

    override fun getNavigator(): Navigator = navigator

    /** The configuration's entries by key, from the arguments' "CUSTOM_CONFIGURATION" bundle. */
    private var configuration: Map<String, Any> = emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the keys of MultipleObjectsDetectorConfigurationParams are read, and null values
        // are skipped. Other keys in the bundle are ignored, and with no bundle the map stays
        // empty, so the view keeps its own defaults.
        arguments?.getBundle(CUSTOM_CONFIGURATION)?.let { bundle ->
            configuration = MultipleObjectsDetectorConfigurationParams.values()
                .mapNotNull { param -> bundle.getSerializable(param.key)?.let { param.key to it } }
                .toMap()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        multipleObjectsDetectorView = MultipleObjectsDetectorView(inflater.context, null)
        multipleObjectsDetectorView.setMultipleObjectsDetector(multipleObjectsDetector)
        applyConfiguration()
        return multipleObjectsDetectorView
    }

    /**
     * The cast is unchecked because T is erased. A value of the wrong type, say a String under
     * MAX_NUMBER_OF_OBJECTS, passes here and fails with a ClassCastException only where it is used
     * as an Int.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> value(param: MultipleObjectsDetectorConfigurationParams): T? = configuration[param.key] as T?

    private fun applyConfiguration() {
        val presenter = multipleObjectsDetectorPresenter
        val view = multipleObjectsDetectorView
        // Each setting is applied only when present, so an absent key leaves the presenter's or
        // the view's current value.
        value<Boolean>(FLASH_ENABLED)?.let(presenter::setFlashEnabled)
        value<Boolean>(BATCH_ENABLED)?.let(presenter::setBatchEnabled)
        value<Boolean>(SHUTTER_SOUND_ENABLED)?.let(presenter::setShutterSoundEnabled)
        value<Int>(MAX_NUMBER_OF_OBJECTS)?.let(presenter::setMaxScannedObjects)
        value<CameraOrientationMode>(ORIENTATION_LOCK_MODE)?.let(view::setCameraOrientationMode)
        value<CameraModule>(CAMERA_MODULE)?.let(view::setCameraModule)
        value<CameraPreviewMode>(CAMERA_PREVIEW_MODE)?.let(view::setCameraPreviewMode)
        // The detector is the process's one: without a range of this screen's own, the full range.
        view.setMultipleObjectsDetectorParams(value<MultipleObjectsDetectorConfiguration.AspectRatioRange>(DETECT_OBJECT_ASPECT_RATIO_RANGE)
            ?.let { MultipleObjectsDetector.Params(it.minimumAspectRatio, it.maximumAspectRatio) } ?: MultipleObjectsDetector.Params(0f, Float.MAX_VALUE))
        // As soon as the format is set, the view redraws the save button's text with its current
        // page count.
        value<String>(PAGE_COUNTER_BUTTON_TITLE_FORMAT)?.let(view::setSaveButtonFormat)

        val flash = view.findViewById<TextView>(R.id.flashBtn)
        val batch = view.findViewById<TextView>(R.id.batchBtn)
        val cancel = view.findViewById<TextView>(R.id.cancelBtn)
        val save = view.findViewById<TextView>(R.id.saveBtn)
        val enableCamera = view.findViewById<TextView>(R.id.enableCameraBtn)
        val shutter = view.findViewById<ShutterButton>(R.id.shutterBtn)
        value<Int>(TOP_BAR_BACKGROUND_COLOR)?.let { view.findViewById<View>(R.id.multipleObjectsTopBar).setBackgroundColor(it) }
        // Without configured colors, both fall back to the flash button's own text colors: its
        // selected one and its default. The 0 is returned only when no entry of that list matches
        // the selected state.
        val active = value<Int>(TOP_BAR_BUTTONS_ACTIVE_COLOR) ?: flash.textColors.getColorForState(intArrayOf(android.R.attr.state_selected), 0)
        val inactive = value<Int>(TOP_BAR_BUTTONS_INACTIVE_COLOR) ?: flash.textColors.defaultColor
        // The first matching state set wins. A selected button takes active, and any other takes
        // inactive, since the empty set matches every state. E.g. with flash on, the view selects
        // the flash button, so it shows the active color.
        ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(active, inactive)).let {
            flash.setTextColor(it)
            batch.setTextColor(it)
        }
        value<Int>(BOTTOM_BAR_BACKGROUND_COLOR)?.let { view.findViewById<View>(R.id.multipleObjectsBottomBar).setBackgroundColor(it) }
        // setTextColor with a single color replaces any color list, so cancel and save then show
        // this same color when disabled too.
        value<Int>(BOTTOM_BAR_BUTTONS_COLOR)?.let {
            cancel.setTextColor(it)
            save.setTextColor(it)
        }
        value<Int>(CAMERA_BACKGROUND_COLOR)?.let { view.findViewById<View>(R.id.multipleObjectsCameraView).setBackgroundColor(it) }
        value<Int>(SHUTTER_BUTTON_OUTER_COLOR)?.let(shutter::setShutterButtonManualOuterColor)
        value<Int>(SHUTTER_BUTTON_INNER_COLOR)?.let(shutter::setShutterButtonManualInnerColor)
        // true gives GONE, so the button also gives up its space; false sets it visible.
        value<Boolean>(FLASH_BUTTON_HIDDEN)?.let { flash.visibility = if (it) View.GONE else View.VISIBLE }
        value<Boolean>(BATCH_BUTTON_HIDDEN)?.let { batch.visibility = if (it) View.GONE else View.VISIBLE }
        value<String>(FLASH_BUTTON_TITLE)?.let { flash.text = it }
        value<String>(BATCH_BUTTON_TITLE)?.let { batch.text = it }
        value<String>(CANCEL_BUTTON_TITLE)?.let { cancel.text = it }
        value<String>(ENABLE_CAMERA_EXPLANATION_TEXT)?.let { view.findViewById<TextView>(R.id.camera_permission_description).text = it }
        value<String>(ENABLE_CAMERA_BUTTON_TITLE)?.let { enableCamera.text = it }
        // The shutter is not among these buttons, so its caps setting is untouched.
        value<Boolean>(USE_BUTTONS_ALL_CAPS)?.let { allCaps -> listOf(flash, batch, cancel, save, enableCamera).forEach { it.isAllCaps = allCaps } }
        // POLYGON_COLOR, POLYGON_LINE_WIDTH and POLYGON_BACKGROUND_COLOR: the screen draws no polygons.
    }

    /**
     * The navigator is bound before the presenter resumes, so it can pass on any navigation event
     * from then on. The fragment's injected permission use case is set on the presenter before
     * resume as well.
     */
    override fun onStart() {
        super.onStart()
        activity?.let { navigator.bind(it) }
        multipleObjectsDetectorPresenter.checkCameraPermissionUseCase = checkCameraPermissionUseCase
        multipleObjectsDetectorPresenter.resume(multipleObjectsDetectorView)
    }

    /**
     * Mirrors onStart: the presenter pauses while the navigator is still bound, and only then is
     * the activity let go.
     */
    override fun onStop() {
        super.onStop()
        multipleObjectsDetectorPresenter.pause()
        navigator.unbind()
    }

    fun requestCameraPermission() {
        // The answer comes back to onRequestPermissionsResult under PERMISSIONS_REQUEST_CAMERA.
        requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Answers to other request codes are left alone.
        if (requestCode != PERMISSIONS_REQUEST_CAMERA) return
        // An interrupted request delivers empty arrays, so indexOf gives -1 and the presenter
        // hears denied; getOrNull also covers a grantResults shorter than permissions.
        val camera = permissions.indexOf(Manifest.permission.CAMERA)
        if (camera >= 0 && grantResults.getOrNull(camera) == PackageManager.PERMISSION_GRANTED) {
            multipleObjectsDetectorPresenter.cameraPermissionGranted()
        } else {
            multipleObjectsDetectorPresenter.cameraPermissionDenied()
        }
    }

    /** Each node maps one of the presenter's events to a call on the hosting activity. */
    private class MultipleObjectsDetectorNavigator : NodeNavigator<BaseMultipleObjectsDetectorActivity>(listOf(
        actionNode(anyOf(listOf(MULTIPLE_DETECTOR_NAVIGATE_CANCEL_SNAPPING))) { activity, _ -> activity.onCancelSnapping() },
        actionNode(anyOf(listOf(MULTIPLE_DETECTOR_NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ -> activity.onCancelLicenseInvalid() },
        // With a rationale due the system dialog can still appear, else only the settings help.
        actionNode(anyOf(listOf(MULTIPLE_DETECTOR_NAVIGATE_CAMERA_PERMISSION_SETTINGS))) { activity, _ ->
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                activity.requestCameraPermission()
            } else {
                activity.openPermissionSettings()
            }
        },
        actionNode(anyOf(listOf(MULTIPLE_DETECTOR_NAVIGATE_REQUEST_CAMERA_PERMISSION))) { activity, _ ->
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                // With a rationale due, this event makes no request.
                activity.requestCameraPermission()
            }
        },
        actionNode({ it is SaveAndFinishSnapping }) { activity, event ->
            activity.finishWithResult((event as SaveAndFinishSnapping).snappedObjects)
        }
    ))

    companion object {
        // Key of the configuration bundle read from the arguments in onCreate.
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        // Tags the request from requestCameraPermission so that its answer can be told apart from
        // others.
        const val PERMISSIONS_REQUEST_CAMERA = 2727
    }
}
