/*
 * Runs the passport screen, which first scans the MRZ with the camera and then reads the chip.
 * onCreate builds one Dagger component per fragment from the custom configuration and a new
 * MrzScanningSession, and takes both presenters and the camera permission check from it.
 * onCreateView finds the two views in the layout and applies the configuration to them. Between
 * onStart and onStop the presenters drive those views, and their navigation events go through the
 * NodeNavigator bound to the host activity. The navigator finishes the activity, with or without a
 * result, asks for the camera permission, opens the app's settings or plays a beep.
 */
package io.gallero.sdk.ui.view.nfc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.gallero.sdk.ui.di.components.DaggerNfcPassportComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.MRZModule
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.nfc.R
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes.actionNode
import io.gallero.sdk.ui.utils.navigator.Nodes.anyOf
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter
import io.gallero.sdk.ui.view.mrz.MRZCameraView
import io.gallero.sdk.ui.view.mrz.MrzScanningSession

/**
 * The passport screen: the MRZ camera, and over it the chip steps once an MRZ gave the chip key.
 * Both presenters share the component's one MrzScanningSession.
 */
class NfcPassportFragment : BaseFragment(), Navigable {

    /**
     * Public and lateinit: these are assigned in onCreate, so they must not be read before it
     * runs.
     */
    lateinit var mrzCameraPresenter: MRZCameraPresenter
    lateinit var nfcPassportPresenter: NfcPassportPresenter
    private lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase
    private lateinit var mrzCameraView: MRZCameraView
    private lateinit var nfcPassportView: NfcPassportView
    /**
     * Filled in onCreate from the arguments, then read in onCreateView and by the beep node when
     * an MRZ has been processed.
     */
    private val configHelper = NfcPassportConfigHelper()

    /**
     * Each node runs its action for the navigation events its predicate accepts, and gets the
     * activity bound in onStart.
     */
    private val navigator = NodeNavigator<Activity>(listOf(
        actionNode(anyOf(listOf(MRZCameraPresenter.NAVIGATE_CANCEL_SNAPPING))) { activity, _ -> activity.finish() },
        actionNode(anyOf(listOf(MRZCameraPresenter.NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ ->
            activity.setResult(NfcPassportActivity.RESULT_LICENSE_INVALID)
            // The result code is set before finish so that it reaches the caller.
            activity.finish()
        },
        actionNode(anyOf(listOf(MRZCameraPresenter.NAVIGATE_REQUEST_CAMERA_PERMISSION))) { _, _ ->
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
        },
        actionNode(anyOf(listOf(MRZCameraPresenter.NAVIGATE_CAMERA_PERMISSION_SETTINGS))) { activity, _ ->
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
        },
        actionNode({ it is NfcPassportPresenter.MrzProcessed }) { activity, _ ->
            if (configHelper.playSuccessBeep) MediaPlayer.create(activity, R.raw.bleep)?.apply {
                // Frees the player once the beep ends; when MediaPlayer.create returns null, the
                // safe call skips the beep.
                setOnCompletionListener { it.release() }
                start()
            }
        },
        actionNode({ it is NfcPassportPresenter.NfcScanned }) { activity, event ->
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(NfcPassportActivity.EXTRACTED_FIELDS_EXTRA,
                (event as NfcPassportPresenter.NfcScanned).nfcPassportData))
            // Finishes only after RESULT_OK and the chip data have been put in the result intent.
            activity.finish()
        }
    ))

    override fun getNavigator(): Navigator = navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no configuration bundle, an empty bundle is used, so every setting
        // keeps its default.
        val customParams = arguments?.getBundle(CUSTOM_CONFIGURATION) ?: Bundle()
        // Passes the bundle as a map from each key to its serializable value.
        configHelper.setConfiguration(customParams.keySet().associateWith { customParams.getSerializable(it) })
        // The component is built once per fragment instance. The callback class named in the
        // configuration must have a no-argument constructor, otherwise getDeclaredConstructor
        // throws; with no class named, the callback is null.
        val component = DaggerNfcPassportComponent.builder()
            .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
            .navigatorModule(NavigatorModule(this))
            .mRZModule(MRZModule(MrzScanningSession()))
            .passportPhotoSaveCallback(configHelper.getPassportPhotoSaveCallbackClass()?.getDeclaredConstructor()?.newInstance())
            .build()
        mrzCameraPresenter = component.mrzCameraPresenter()
        nfcPassportPresenter = component.nfcPassportPresenter()
        checkCameraPermissionUseCase = component.checkCameraPermissionUseCase()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.gallero_sdk_fragment_nfc_passport, container, false)
        mrzCameraView = view.findViewById(R.id.mrzCameraView)
        nfcPassportView = view.findViewById(R.id.nfcPassportView)
        mrzCameraView.setMrzScanner(getSDKUIComponent(SDKUIComponent::class.java).mrzScanner())
        // Every recognised MRZ goes on to the session; the chip presenter takes the first one in
        // its MRZ step, and again after a step back to it.
        mrzCameraView.singleCodeScanningMode = false
        // Runs once both views have been found, so the configuration reaches the presenters and
        // the views before the view is returned.
        configHelper.applyConfiguration(mrzCameraPresenter, nfcPassportPresenter, mrzCameraView, nfcPassportView, requireActivity())
        return view
    }

    override fun onStart() {
        super.onStart()
        // The navigator is bound before the presenters resume, so any navigation they trigger
        // while resuming has an activity to act on.
        navigator.bind(requireActivity())
        mrzCameraPresenter.checkCameraPermissionUseCase = checkCameraPermissionUseCase
        mrzCameraPresenter.resume(mrzCameraView)
        nfcPassportPresenter.resume(nfcPassportView)
    }

    override fun onStop() {
        super.onStop()
        // Pauses in the reverse order of onStart and unbinds the navigator last.
        nfcPassportPresenter.pause()
        mrzCameraPresenter.pause()
        navigator.unbind()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != PERMISSIONS_REQUEST_CAMERA) return
        // An empty grantResults, as from an interrupted request, gives null here and counts as
        // denied.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) mrzCameraPresenter.cameraPermissionGranted()
        else mrzCameraPresenter.cameraPermissionDenied()
    }

    companion object {
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        private const val PERMISSIONS_REQUEST_CAMERA = 2728

        /**
         * The configuration is nested under CUSTOM_CONFIGURATION, which onCreate reads back.
         */
        fun newInstance(customConfiguration: Bundle): NfcPassportFragment =
            NfcPassportFragment().apply { arguments = Bundle().apply { putBundle(CUSTOM_CONFIGURATION, customConfiguration) } }
    }
}
