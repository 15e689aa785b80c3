package io.gallero.sdk.ui.view.generictext

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import io.gallero.sdk.generictext.GenericTextRecognitionResult
import java.io.Serializable

/**
 * Hosts the text data scanner's fragment, made by [createFragment] from the configuration extra,
 * and ends the screen with its results: RESULT_OK with the read text under "extractedFields",
 * RESULT_CANCELED on cancel, 501 when the licence is invalid.
 */
abstract class BaseTextDataScannerActivity : AppCompatActivity() {

    /**
     * Receives only the Serializable entries of the configuration extra.
     */
    abstract fun createFragment(scannerConfiguration: Map<String, Serializable>): BaseTextDataScannerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained fragment comes back by itself after a configuration change.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            val bundle = intent.getBundleExtra(CUSTOM_CONFIGURATION) ?: Bundle()
            // getSerializable gives null for missing or non-Serializable values, so those keys are
            // dropped. A missing extra gives an empty map.
            val configuration = bundle.keySet().mapNotNull { key -> bundle.getSerializable(key)?.let { key to it } }.toMap()
            // commitNow, so the fragment can already be found by its tag when onCreate returns.
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, createFragment(configuration), FRAGMENT_TAG)
                .commitNow()
        }
    }

    private val fragment: BaseTextDataScannerFragment?
        get() = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as BaseTextDataScannerFragment?

    fun onCancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun onCancelScanningLicenseInvalid() {
        // 501 is this screen's own code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
        setResult(RESULT_LICENSE_INVALID)
        finish()
    }

    fun requestCameraPermission() {
        // Does nothing when no fragment with the tag is attached.
        fragment?.requestCameraPermission()
    }

    fun openPermissionSettings() {
        // A "package:<name>" URI opens this app's own details page in the system settings.
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(PACKAGE_SCHEME, packageName, null)))
    }

    fun finishWithResult(result: GenericTextRecognitionResult) {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRACTED_FIELDS_EXTRA, result))
        finish()
    }

    private companion object {
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        const val PACKAGE_SCHEME = "package"
        const val EXTRACTED_FIELDS_EXTRA = "extractedFields"
        const val RESULT_LICENSE_INVALID = 501
        const val FRAGMENT_TAG = "TextDataScannerFragmentTAG"
    }
}
