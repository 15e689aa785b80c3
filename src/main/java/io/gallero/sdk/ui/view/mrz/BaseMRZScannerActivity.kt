package io.gallero.sdk.ui.view.mrz

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import io.gallero.mrzscanner.model.MRZRecognitionResult
import java.io.Serializable

/**
 * Hosts the MRZ camera fragment that [createFragment] makes from the configuration in the start
 * intent, and ends the screen with what the fragment's navigator asks for.
 */
abstract class BaseMRZScannerActivity : AppCompatActivity() {

    /**
     * Called only when no fragment with TAG is present yet.
     */
    abstract fun createFragment(scannerConfiguration: Map<String, Serializable>): BaseMRZCameraFragment

    /**
     * Looked up by tag on each read. While it is null, the calls below that use it do nothing.
     */
    private val fragment: BaseMRZCameraFragment?
        get() = supportFragmentManager.findFragmentByTag(BaseMRZCameraFragment.TAG) as BaseMRZCameraFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained fragment comes back by itself after a configuration change.
        if (fragment == null) {
            // A missing bundle gives an empty configuration, and keys whose value is null are
            // dropped.
            val bundle = intent.getBundleExtra(BaseMRZCameraFragment.CUSTOM_CONFIGURATION)
            val configuration = bundle?.keySet()?.mapNotNull { key -> bundle.getSerializable(key)?.let { key to it } }
            // commitNow makes the fragment findable by tag as soon as onCreate returns.
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, createFragment(configuration?.toMap() ?: emptyMap()), BaseMRZCameraFragment.TAG)
                .commitNow()
        }
    }

    fun onCancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Ends the screen with RESULT_LICENSE_INVALID.
     */
    fun onCancelScanninLicenseInvalid() {
        setResult(MRZScannerActivity.RESULT_LICENSE_INVALID)
        finish()
    }

    fun requestCameraPermission() {
        fragment?.requestCameraPermission()
    }

    fun openPermissionSettings() {
        // Opens this app's settings page through a "package:" URI built from packageName.
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(PACKAGE_SCHEME, packageName, null)))
    }

    /** Ends the screen with RESULT_OK and the result under "extractedFields" (after the beep, if on). */
    fun finishWithResult(mrzRecognitionResult: MRZRecognitionResult) {
        fragment?.finishWithResult(mrzRecognitionResult)
    }

    private companion object {
        const val PACKAGE_SCHEME = "package"
    }
}
