/*
 * Sets up and runs the text data scanner screen as a retained fragment. onCreate copies the known
 * configuration keys from the arguments into a helper. onCreateView makes the view, hooks the
 * recogniser into it, and lets the helper apply every parameter to the presenter, view, recogniser
 * and activity. onStart binds the navigator to the activity before resuming the presenter, and
 * onStop pauses the presenter before unbinding. Events given to the navigator are matched against
 * a list of nodes and turned into calls on the activity, and the camera permission answer is
 * passed back to the presenter.
 */
package io.gallero.sdk.ui.view.generictext

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import io.gallero.sdk.generictext.GenericTextRecognizer
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes.actionNode
import io.gallero.sdk.ui.utils.navigator.Nodes.anyOf
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.generictext.configuration.TextDataScannerConfigurationHelper
import io.gallero.sdk.ui.view.generictext.configuration.TextDataScannerConfigurationParams
import javax.inject.Inject

/**
 * Base of the text data scanner's fragment: reads the configuration from its arguments, shows a
 * TextDataScannerView configured by it, drives the view through the presenter, and takes the
 * presenter's navigation events to the hosting BaseTextDataScannerActivity.
 */
abstract class BaseTextDataScannerFragment : BaseFragment(), Navigable {

    // Kept across configuration changes, together with the session step it was given.
    init {
        retainInstance = true
    }

    @Inject
    lateinit var textDataScannerPresenter: TextDataScannerPresenter

    @Inject
    lateinit var genericTextRecognizer: GenericTextRecognizer

    /**
     * Bound in onStart and unbound in onStop, so it always points at whichever activity currently
     * hosts the retained fragment.
     */
    private val navigator = TextDataScannerNavigator()

    override fun getNavigator(): Navigator = navigator

    private val configurationHelper = TextDataScannerConfigurationHelper()

    private lateinit var textDataScannerView: TextDataScannerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, or no bundle under CUSTOM_CONFIGURATION, setConfiguration isn't
        // called and the helper keeps what it already holds; a parameter missing from the bundle
        // is skipped by mapNotNull.
        val customParams = arguments?.getBundle(CUSTOM_CONFIGURATION) ?: return
        // Only the known keys are kept.
        configurationHelper.setConfiguration(TextDataScannerConfigurationParams.values()
            .mapNotNull { param -> customParams.getSerializable(param.key)?.let { param.key to it } }
            .toMap())
    }

    /**
     * A new view is made on each call, so after a configuration change the retained presenter and
     * recogniser are hooked to a fresh view and every parameter is applied again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        textDataScannerView = TextDataScannerView(inflater.context, null)
        textDataScannerView.setGenericTextRecognizer(genericTextRecognizer)
        // Runs after the recogniser is set, once for each parameter value in declaration order.
        TextDataScannerConfigurationParams.values().forEach {
            configurationHelper.applyConfigurationValue(it, textDataScannerPresenter, textDataScannerView,
                genericTextRecognizer, requireActivity())
        }
        return textDataScannerView
    }

    override fun onStart() {
        super.onStart()
        // If the fragment has no activity, the navigator stays unbound but the presenter is still
        // resumed.
        activity?.let { navigator.bind(it) }
        // Binding happens first, so navigation sent through this navigator while the presenter
        // resumes already has an activity to act on.
        textDataScannerPresenter.resume(textDataScannerView)
    }

    override fun onStop() {
        super.onStop()
        // The reverse of onStart: pause the presenter first, then unbind.
        textDataScannerPresenter.pause()
        navigator.unbind()
    }

    fun requestCameraPermission() {
        requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != PERMISSIONS_REQUEST_CAMERA) return
        // Looks for CAMERA at any index, and getOrNull guards against a results array shorter than
        // the permissions; an empty answer, as when the request is interrupted, counts as denied.
        val granted = permissions.indices.any {
            permissions[it] == Manifest.permission.CAMERA && grantResults.getOrNull(it) == PackageManager.PERMISSION_GRANTED
        }
        if (granted) textDataScannerPresenter.cameraPermissionGranted() else textDataScannerPresenter.cameraPermissionDenied()
    }

    /**
     * String events are matched by value and the scanned event by type; the event is cast back
     * before its result goes to finishWithResult.
     */
    private class TextDataScannerNavigator : NodeNavigator<BaseTextDataScannerActivity>(
        listOf(
            actionNode(anyOf(listOf(TextDataScannerPresenter.NAVIGATE_CANCEL_SNAPPING))) { activity, _ ->
                activity.onCancelScanning()
            },
            actionNode(anyOf(listOf(TextDataScannerPresenter.NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ ->
                activity.onCancelScanningLicenseInvalid()
            },
            // Asks again while the system still shows its dialog, else sends the user to the settings.
            actionNode(anyOf(listOf(TextDataScannerPresenter.NAVIGATE_CAMERA_PERMISSION_SETTINGS))) { activity, _ ->
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    activity.requestCameraPermission()
                } else {
                    activity.openPermissionSettings()
                }
            },
            // Unasked, or asked with "don't ask again": the request; after a plain refusal, the panel's button.
            actionNode(anyOf(listOf(TextDataScannerPresenter.NAVIGATE_REQUEST_CAMERA_PERMISSION))) { activity, _ ->
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    activity.requestCameraPermission()
                }
            },
            actionNode({ it is TextDataScannerPresenter.TextDataScanned }) { activity, event ->
                activity.finishWithResult((event as TextDataScannerPresenter.TextDataScanned).result)
            }
        )
    )

    companion object {
        // The argument key whose bundle onCreate reads the configuration from.
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        // The request code that onRequestPermissionsResult checks; answers with any other code are
        // ignored.
        const val PERMISSIONS_REQUEST_CAMERA = 2727
    }
}
