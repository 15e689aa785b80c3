/*
 * Runs the ID card scanning screen inside a fragment. onCreate builds the field list presenter and
 * the camera presenter from the SDK UI component, hands the list presenter to the camera
 * presenter, and loads the caller's settings from the arguments into the configuration helper.
 * onCreateView inflates the layout and applies every setting to both presenters and both views, so
 * it depends on onCreate having run first. Between onStart and onStop the navigator is bound to
 * the activity. Events the presenters raise can finish the activity, set its result or ask for the
 * camera permission, whose answer goes back to the camera presenter.
 */
package io.gallero.sdk.ui.view.idcard

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.idcard.R
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes.actionNode
import io.gallero.sdk.ui.utils.navigator.Nodes.anyOf
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.idcard.configuration.IdCardConfigurationHelper
import io.gallero.sdk.ui.view.idcard.configuration.IdCardScannerConfigurationParams
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListPresenter
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListView
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import java.io.Serializable

/** The ID card screen: the camera with the list of the fields read so far over it. */
class IdCardScannerFragment : BaseFragment() {

    /**
     * Set in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var idCardCameraPresenter: IdCardCameraPresenter
    lateinit var idCardFieldListPresenter: IdCardFieldListPresenter
    /**
     * Set in onCreateView from the inflated layout, so it is only usable once the view exists.
     */
    private lateinit var idCardFieldListView: IdCardFieldListView
    private lateinit var idCardCameraView: IdCardCameraView
    /**
     * Holds the settings read in onCreate until onCreateView applies them to the presenters and
     * views.
     */
    private val configurationHelper = IdCardConfigurationHelper()

    /**
     * Each node pairs a matcher for a navigation event with an action on the bound activity.
     * Cancelling finishes without setResult, so the caller sees Android's default RESULT_CANCELED.
     */
    private val navigator = NodeNavigator<Activity>(listOf(
        actionNode(anyOf(listOf(IdCardCameraPresenter.NAVIGATE_CANCEL_SNAPPING))) { activity, _ -> activity.finish() },
        actionNode(anyOf(listOf(IdCardCameraPresenter.NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ ->
            activity.setResult(IdCardScannerActivity.RESULT_LICENSE_INVALID)
            // setResult comes before finish so the caller receives RESULT_LICENSE_INVALID.
            activity.finish()
        },
        actionNode(anyOf(listOf(IdCardCameraPresenter.NAVIGATE_REQUEST_CAMERA_PERMISSION))) { _, _ ->
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
        },
        actionNode({ it is IdCardFieldListPresenter.IdCardScanned }) { activity, event ->
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(IdCardScannerActivity.EXTRACTED_FIELDS_EXTRA,
                (event as IdCardFieldListPresenter.IdCardScanned).result))
            // The caller receives RESULT_OK, with the scanned result under EXTRACTED_FIELDS_EXTRA
            // in the intent.
            activity.finish()
        }
    ))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = getSDKUIComponent(SDKUIComponent::class.java)
        // The list presenter is built first because the camera presenter takes it as its last
        // argument.
        idCardFieldListPresenter = IdCardFieldListPresenter(navigator, component.idCardFileStorage(),
            component.provideBackgroundTaskScheduler(), component.provideUiScheduler())
        idCardCameraPresenter = IdCardCameraPresenter(CheckCameraPermissionUseCase(component.context()), navigator,
            component.idCardScanner(), idCardFieldListPresenter)
        // With no arguments, or no nested bundle, an empty bundle is used, so no setting is passed
        // on.
        val customParams = arguments?.getBundle(CUSTOM_CONFIGURATION) ?: Bundle()
        // Only keys of known IdCardScannerConfigurationParams are read, and other keys in the
        // bundle are ignored. The !! throws if a known key holds null.
        configurationHelper.setConfiguration(IdCardScannerConfigurationParams.values()
            .filter { customParams.containsKey(it.key) }
            .associate { it.key to customParams.getSerializable(it.key)!! })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.gallero_sdk_fragment_idcard, container, false)
        idCardCameraView = view.findViewById(R.id.idCardCameraView)
        idCardFieldListView = view.findViewById(R.id.idCardFieldListView)
        // Runs for every parameter, whether set or not, and only once both views exist.
        IdCardScannerConfigurationParams.values().forEach {
            configurationHelper.applyConfigurationValue(it, idCardCameraPresenter, idCardFieldListPresenter,
                idCardCameraView, idCardFieldListView, requireActivity())
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The navigator is bound before the presenters resume and unbound only after they pause,
        // so an activity is attached for as long as they run.
        navigator.bind(requireActivity())
        idCardFieldListPresenter.resume(idCardFieldListView)
        // The list presenter resumes before the camera presenter that feeds it and pauses after
        // it.
        idCardCameraPresenter.resume(idCardCameraView)
    }

    override fun onStop() {
        super.onStop()
        idCardCameraPresenter.pause()
        idCardFieldListPresenter.pause()
        navigator.unbind()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only this screen's request code counts. A denied answer, or an empty grant array from a
        // cancelled dialog (firstOrNull gives null), does nothing here.
        if (requestCode == PERMISSIONS_REQUEST_CAMERA && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            idCardCameraPresenter.cameraPermissionGranted()
        }
    }

    /** Collapses the field details; false when they are already collapsed. */
    fun onBackPressed(): Boolean = idCardFieldListView.onBackPressed()

    companion object {
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        // Request code sent by the permission navigation node and matched in
        // onRequestPermissionsResult.
        private const val PERMISSIONS_REQUEST_CAMERA = 2727

        // Each entry is put into a nested bundle under CUSTOM_CONFIGURATION, which onCreate reads
        // back.
        fun newInstance(scannerConfiguration: Map<String, Serializable>): IdCardScannerFragment =
            IdCardScannerFragment().apply {
                arguments = Bundle().apply {
                    putBundle(CUSTOM_CONFIGURATION, Bundle().apply {
                        for ((key, value) in scannerConfiguration) putSerializable(key, value)
                    })
                }
            }
    }
}
