/*
 * Runs the barcode camera view and its presenter through the fragment lifecycle, and turns the
 * presenter's navigation events into permission requests, the app settings screen or a finished
 * activity. The configuration must be set before onCreateView, which pushes every parameter onto
 * the presenter and view through the helper. onStart creates the success beep when configured,
 * binds the navigator to the current activity and resumes the presenter. onStop pauses the
 * presenter and then unbinds. The permission dialog's answer comes back in
 * onRequestPermissionsResult and goes to the presenter as granted or denied.
 */
package io.gallero.sdk.ui.view.barcode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes.actionNode
import io.gallero.sdk.ui.utils.navigator.Nodes.anyOf
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeCameraConfigurationHelper
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfigurationParams
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import javax.inject.Inject

/**
 * The barcode camera screen part that an app puts in its own activity (which implements
 * HasComponent<SDKUIComponent>). Its navigator ends that activity with the app's result: RESULT_OK
 * with the scanned barcodes and the saved image's path, RESULT_CANCELED on cancel,
 * [RESULT_SNAPPING_TIMEOUT] on the auto-cancel timeout, [RESULT_LICENSE_INVALID] on a refused
 * licence.
 */
open class InternalBarcodeCameraFragment : BaseFragment(), Navigable {

    /**
     * Must be injected before onCreateView, which hands it to the configuration helper.
     */
    @Inject
    lateinit var barcodeCameraPresenter: BarcodeCameraPresenter

    /**
     * Given to the presenter again on every onStart.
     */
    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    /**
     * Assigned in onCreateView from the inflated layout, so it cannot be read before the view
     * exists.
     */
    lateinit var barcodeCameraView: BarcodeCameraView

    /**
     * Holds the map from setConfiguration, which is read by onCreateView and by onStart for the
     * beep setting.
     */
    private val configurationHelper = BarcodeCameraConfigurationHelper()

    /**
     * Created only when the beep is configured and freed in onDestroy, so it lives across stop and
     * start; while it is null, a scan makes no sound.
     */
    private var toneGenerator: ToneGenerator? = null

    /**
     * Each node matches one presenter event and acts on the activity bound in onStart. Three nodes
     * end the activity with a result code, two handle the camera permission, and the last returns
     * a scanned barcode.
     */
    private val navigator = NodeNavigator<Activity>(listOf(
            actionNode(anyOf(listOf(BarcodeCameraPresenter.NAVIGATE_CANCEL_SNAPPING))) { activity, _ ->
                finishWithResult(activity, Activity.RESULT_CANCELED, null)
            },
            actionNode(anyOf(listOf(BarcodeCameraPresenter.NAVIGATE_SNAPPING_TIMEOUT))) { activity, _ ->
                finishWithResult(activity, RESULT_SNAPPING_TIMEOUT, null)
            },
            actionNode(anyOf(listOf(BarcodeCameraPresenter.NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ ->
                finishWithResult(activity, RESULT_LICENSE_INVALID, null)
            },
            // Unasked, or asked with "don't ask again": the request; after a plain refusal, the panel's button.
            actionNode(anyOf(listOf(BarcodeCameraPresenter.NAVIGATE_REQUEST_CAMERA_PERMISSION))) { activity, _ ->
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    // The answer comes back in onRequestPermissionsResult under
                    // PERMISSIONS_REQUEST_CAMERA. When a rationale is due, this node does nothing.
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
                }
            },
            // A rationale due means the system dialog can still come; else only the settings help.
            actionNode(anyOf(listOf(BarcodeCameraPresenter.NAVIGATE_CAMERA_PERMISSION_SETTINGS))) { activity, _ ->
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
                } else {
                    // Opens this app's system details page through a "package:" URI built from the
                    // activity's package name. No permission result comes back from there to this
                    // fragment.
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts(PACKAGE_SCHEME, activity.packageName, null)))
                }
            },
            actionNode({ it is BarcodeCameraPresenter.BarcodeScanned }) { activity, event ->
                val scanned = event as BarcodeCameraPresenter.BarcodeScanned
                // The beep starts before the activity finishes. With no tone generator, nothing
                // plays.
                toneGenerator?.startTone(ToneGenerator.TONE_PROP_BEEP)
                // The result is copied without its preview frame, so the frame does not travel in
                // the Intent; the two image paths carry the saved pictures.
                finishWithResult(activity, Activity.RESULT_OK, Intent()
                        .putExtra(SCANNED_BARCODE_EXTRA, scanned.result.copy(previewFrame = null))
                        .putExtra(SCANNED_BARCODE_IMAGE_PATH_EXTRA, scanned.barcodeImagePath)
                        .putExtra(SCANNED_BARCODE_PREVIEW_FRAME_PATH_EXTRA, scanned.barcodePreviewFramePath))
            }
    ))

    /**
     * Returns the same navigator that onStart binds and onStop unbinds.
     */
    override fun getNavigator(): Navigator = navigator

    /** Keeps the configuration that onCreateView applies (see BarcodeScannerConfigurationParams). */
    fun setConfiguration(configuration: Map<String, Any>) {
        // A call after the view is built only takes effect the next time a view is created, or for
        // the beep at an onStart where no tone exists yet.
        configurationHelper.setConfiguration(configuration)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gallero_sdk_fragment_barcode_camera, container, false)
        barcodeCameraView = view.findViewById(R.id.barcodeCameraView)
        // Every parameter is offered, in enum declaration order, and the helper applies each one
        // to the presenter, the view or the activity.
        BarcodeScannerConfigurationParams.values().forEach {
            configurationHelper.applyConfigurationValue(it, barcodeCameraPresenter, barcodeCameraView, requireActivity())
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // A tone made earlier is kept, so only one generator exists until onDestroy.
        if (configurationHelper.isPlaySuccessBeep() && toneGenerator == null) {
            toneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
        }
        // When the fragment has no activity, the navigator stays unbound.
        activity?.let { navigator.bind(it) }
        // pause() lets the use case go, so each resume gets it again.
        barcodeCameraPresenter.checkCameraPermissionUseCase = checkCameraPermissionUseCase
        // Runs after bind, so events that resume raises can reach the activity.
        barcodeCameraPresenter.resume(barcodeCameraView)
    }

    override fun onStop() {
        super.onStop()
        // The presenter pauses first, while the navigator is still bound.
        barcodeCameraPresenter.pause()
        navigator.unbind()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the generator's audio resources; setting it to null makes any later beep call do
        // nothing.
        toneGenerator?.release()
        toneGenerator = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            // An empty grant array, as on an interrupted request, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeCameraPresenter.cameraPermissionGranted()
            } else {
                barcodeCameraPresenter.cameraPermissionDenied()
            }
        }
    }

    private fun finishWithResult(activity: Activity, resultCode: Int, data: Intent?) {
        // The result has to be set before finish so that it is delivered to the caller.
        activity.setResult(resultCode, data)
        activity.finish()
    }

    companion object {
        /** The BarcodeScanningResult (Parcelable) of a RESULT_OK, without the preview frame (see its path). */
        const val SCANNED_BARCODE_EXTRA = "SCANNED_BARCODE_EXTRA"
        /** The path of the picture taken after the find (BarcodeImageGenerationType.CAPTURED_IMAGE). */
        const val SCANNED_BARCODE_IMAGE_PATH_EXTRA = "SCANNED_BARCODE_IMAGE_PATH_EXTRA"
        /** The path of the saved preview frame (BarcodeImageGenerationType.VIDEO_FRAME). */
        const val SCANNED_BARCODE_PREVIEW_FRAME_PATH_EXTRA = "SCANNED_BARCODE_PREVIEW_FRAME_PATH_EXTRA"
        /**
         * The same code as DocumentScannerActivity.RESULT_LICENSE_INVALID.
         */
        const val RESULT_LICENSE_INVALID = 501
        const val RESULT_SNAPPING_TIMEOUT = Activity.RESULT_FIRST_USER
        /**
         * Compared in onRequestPermissionsResult; answers with any other code are ignored.
         */
        const val PERMISSIONS_REQUEST_CAMERA = 2726
        /**
         * The URI scheme of the settings intent.
         */
        private const val PACKAGE_SCHEME = "package"
    }
}
