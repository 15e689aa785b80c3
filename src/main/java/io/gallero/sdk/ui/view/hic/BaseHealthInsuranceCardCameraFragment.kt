/*
 * Shows the health insurance card camera and applies optional settings to it. onCreate reads the
 * configuration Bundle from the fragment arguments. onCreateView inflates the layout, links the
 * scanner to the camera view, resets the scanner's validation type and then applies each stored
 * value. onStart binds the navigator, resumes the presenter and follows its flash state, and
 * onStop undoes these steps. Presenter navigation events reach the hosting
 * BaseHealthInsuranceCardScannerActivity through the private NodeNavigator subclass.
 */
package io.gallero.sdk.ui.view.hic

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import io.gallero.hicscanner.HealthInsuranceCardValidationType
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.ehic.R
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes.actionNode
import io.gallero.sdk.ui.utils.navigator.Nodes.anyOf
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardCameraPresenter.Companion.NAVIGATE_CAMERA_PERMISSION_SETTINGS
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardCameraPresenter.Companion.NAVIGATE_CANCEL_LICENSE_INVALID
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardCameraPresenter.Companion.NAVIGATE_CANCEL_SNAPPING
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardCameraPresenter.Companion.NAVIGATE_REQUEST_CAMERA_PERMISSION
import io.gallero.sdk.ui.view.hic.configuration.HealthInsuranceCardScannerConfigurationParams
import io.gallero.sdk.ui.view.hic.configuration.HealthInsuranceCardScannerConfigurationParams.*
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.Serializable

/** Base fragment showing the camera preview for the health insurance card scanner. */
abstract class BaseHealthInsuranceCardCameraFragment : BaseFragment(), Navigable {

    /**
     * Keeps this instance, with its presenter, scanner and parsed configuration, across a
     * configuration change such as rotation. For the retained instance, onCreate does not run
     * again, but onCreateView does.
     */
    init {
        retainInstance = true
    }

    /** Set by the subclass in onCreate, before the view is made. */
    lateinit var hicCameraPresenter: HealthInsuranceCardCameraPresenter

    /**
     * Must be set before onCreateView, which hands it to the camera view and writes its validation
     * type. An unset lateinit throws at that point.
     */
    lateinit var hicScanner: HealthInsuranceCardScanner

    /**
     * Assigned in onCreateView. applyConfigurationValue, onStart and the flash subscription all
     * read it, so none of them may run before the view exists.
     */
    lateinit var hicCameraView: HealthInsuranceCardCameraView

    /**
     * One navigator per fragment instance, bound to the activity in onStart and unbound in onStop.
     */
    private val navigator = HealthInsuranceCardCameraNavigator()

    override fun getNavigator(): Navigator = navigator

    /**
     * Held so that onStop can dispose it; each onStart replaces it with a new subscription.
     */
    private var flashSubscription: Disposable? = null

    /** Values by HealthInsuranceCardScannerConfigurationParams key. */
    private var configuration: Map<String, Serializable> = emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Iterates the enum rather than the Bundle's keys. Keys outside
        // HealthInsuranceCardScannerConfigurationParams are dropped, and a key whose value is null
        // gets no entry. With no Bundle at all, configuration stays empty.
        arguments?.getBundle(CUSTOM_CONFIGURATION)?.let { params ->
            configuration = HealthInsuranceCardScannerConfigurationParams.values()
                .mapNotNull { param -> params.getSerializable(param.key)?.let { param.key to it } }
                .toMap()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.gallero_sdk_fragment_hic_camera, container, false)
        hicCameraView = view.findViewById(R.id.hicCameraView)
        // The camera view gets the same scanner object whose validation type is set just below.
        hicCameraView.setHicScanner(hicScanner)
        // The scanner is the process's one: a screen without a validation type of its own gets the default.
        hicScanner.validationType = HealthInsuranceCardValidationType.NONE
        // Runs after the NONE default, so a VALIDATION_TYPE entry overrides it. Values are applied
        // in enum declaration order, once for each key that is present.
        HealthInsuranceCardScannerConfigurationParams.values().forEach { param ->
            configuration[param.key]?.let { applyConfigurationValue(param, it) }
        }
        return view
    }

    /**
     * Casts each value to the type its param implies; a value of any other type throws
     * ClassCastException. Some params touch several views, such as the top bar, the permission
     * view and both buttons.
     */
    private fun applyConfigurationValue(param: HealthInsuranceCardScannerConfigurationParams, value: Any) {
        // Reads the lateinit once, so every branch below works on the view created in
        // onCreateView.
        val view = hicCameraView
        when (param) {
            FLASH_ENABLED -> hicCameraPresenter.setFlashEnabled(value as Boolean)
            VALIDATION_TYPE -> hicScanner.validationType = value as HealthInsuranceCardValidationType
            ORIENTATION_LOCK_MODE -> view.setCameraOrientationMode(value as CameraOrientationMode)
            CAMERA_MODULE -> view.setCameraModule(value as CameraModule)
            TOP_BAR_BACKGROUND_COLOR -> {
                val color = value as Int
                // The top bar colour is also given to the window's status bar. If the fragment has
                // no activity, only the toolbar and the permission view change.
                activity?.window?.statusBarColor = color
                view.findViewById<Toolbar>(R.id.cameraTopToolbar).setBackgroundColor(color)
                view.findViewById<View>(R.id.cameraPermissionView).setBackgroundColor(color)
            }
            TOP_BAR_BUTTONS_COLOR -> {
                val color = value as Int
                // One colour tints the flash icon, the cancel text, and the permission view's
                // text, button and icon.
                view.findViewById<CheckableImageButton>(R.id.flash_icon).setColorFilter(color)
                view.findViewById<TextView>(R.id.cancelBtn).setTextColor(color)
                view.findViewById<TextView>(R.id.camera_permission_description).setTextColor(color)
                view.findViewById<Button>(R.id.enableCameraBtn).setTextColor(color)
                view.findViewById<ImageView>(R.id.camera_permission_icon).setColorFilter(color)
            }
            CAMERA_OVERLAY_COLOR -> view.findViewById<FinderOverlayView>(R.id.finder_overlay).setOverlayColor(value as Int)
            FINDER_LINE_WIDTH -> view.findViewById<FinderOverlayView>(R.id.finder_overlay).setStrokeWidth(value as Int)
            FINDER_LINE_COLOR -> view.findViewById<FinderOverlayView>(R.id.finder_overlay).setStrokeColor(value as Int)
            FINDER_TEXT_HINT_COLOR -> view.findViewById<TextView>(R.id.finder_description).setTextColor(value as Int)
            CANCEL_BUTTON_TITLE -> view.findViewById<TextView>(R.id.cancelBtn).text = value as String
            // The hint also stands for any detection status without its own text.
            FINDER_TEXT_HINT -> {
                view.findViewById<TextView>(R.id.finder_description).text = value as String
                view.detectionStatusDefaultText = value
            }
            ENABLE_CAMERA_EXPLANATION_TEXT -> view.findViewById<TextView>(R.id.camera_permission_description).text = value as String
            ENABLE_CAMERA_BUTTON_TITLE -> view.findViewById<Button>(R.id.enableCameraBtn).text = value as String
            DETECTION_STATUS_FAILED_DETECTION_TEXT -> view.detectionStatusFailedDetectionText = value as String
            DETECTION_STATUS_FAILED_VALIDATION_TEXT -> view.detectionStatusFailedValidationText = value as String
            DETECTION_STATUS_SUCCESS_TEXT -> view.detectionStatusSuccessText = value as String
            USE_BUTTONS_ALL_CAPS -> {
                view.findViewById<Button>(R.id.enableCameraBtn).isAllCaps = value as Boolean
                // value was smart-cast to Boolean by the cast on the line above, so no second cast
                // is needed.
                view.findViewById<TextView>(R.id.cancelBtn).isAllCaps = value
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Bound before the presenter resumes, so navigation events sent during resume, such as the
        // camera permission request, go to the bound activity.
        activity?.let { navigator.bind(it) }
        // The presenter creates its state on the first resume, so state is read only after this
        // call.
        hicCameraPresenter.resume(hicCameraView)
        // The view shows and sets the flash from the state once its camera is open.
        flashSubscription = hicCameraPresenter.state?.flash
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { hicCameraView.updateFlashState(it) }
    }

    override fun onStop() {
        super.onStop()
        // Tears down in the reverse order of onStart: first the subscription, then the presenter,
        // then the navigator.
        flashSubscription?.dispose()
        hicCameraPresenter.pause()
        navigator.unbind()
    }

    fun requestCameraPermission() {
        // Fragment.requestPermissions sends the answer to this fragment's
        // onRequestPermissionsResult under the same request code.
        requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Answers to any other request code are ignored here.
        if (requestCode != PERMISSIONS_REQUEST_CAMERA) return
        // permissions and grantResults are parallel arrays, so the CAMERA entry is found by index.
        // Empty arrays, as when the request is interrupted, count as denied.
        val granted = permissions.indices.any {
            permissions[it] == Manifest.permission.CAMERA && grantResults[it] == PackageManager.PERMISSION_GRANTED
        }
        if (granted) hicCameraPresenter.cameraPermissionGranted() else hicCameraPresenter.cameraPermissionDenied()
    }

    /** Maps the presenter's navigation events to the hosting activity. */
    private class HealthInsuranceCardCameraNavigator : NodeNavigator<BaseHealthInsuranceCardScannerActivity>(
        listOf(
            actionNode(anyOf(listOf(NAVIGATE_CANCEL_SNAPPING))) { activity, _ -> activity.onCancelScanning() },
            actionNode(anyOf(listOf(NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ ->
                activity.onCancelScanningLicenseInvalid()
            },
            // Asks again while the system may still show its dialog, else sends the user to the settings.
            actionNode(anyOf(listOf(NAVIGATE_CAMERA_PERMISSION_SETTINGS))) { activity, _ ->
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    // Goes through the activity, which forwards the request to this fragment's
                    // requestCameraPermission.
                    activity.requestCameraPermission()
                } else {
                    activity.openPermissionSettings()
                }
            },
            actionNode(anyOf(listOf(NAVIGATE_REQUEST_CAMERA_PERMISSION))) { activity, _ -> activity.requestCameraPermission() },
            actionNode({ it is HealthInsuranceCardCameraPresenter.HealthInsuranceCardScanned }) { activity, event ->
                activity.finishWithResult((event as HealthInsuranceCardCameraPresenter.HealthInsuranceCardScanned).result)
            }
        )
    )

    companion object {
        // Argument key of the nested configuration Bundle.
        // HealthInsuranceCardCameraFragment.newInstance writes it and onCreate reads it.
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

        /** Request code matched in onRequestPermissionsResult. */
        const val PERMISSIONS_REQUEST_CAMERA = 2726
    }
}
