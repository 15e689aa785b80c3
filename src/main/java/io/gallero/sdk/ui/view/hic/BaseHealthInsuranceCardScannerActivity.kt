/*
 * Base activity for the health insurance card screen. On first creation it turns the start
 * intent's configuration Bundle into a map and adds the fragment under a fixed tag. Its public
 * methods are the targets of the fragment's navigator: each one sets a result code and finishes,
 * opens the app's settings page, or passes a permission request on to the fragment.
 */
package io.gallero.sdk.ui.view.hic

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import java.io.Serializable

/**
 * Hosts the health insurance card camera fragment made by [createFragment] from the configuration
 * in the start intent, and ends the screen with its result.
 */
abstract class BaseHealthInsuranceCardScannerActivity : AppCompatActivity() {

    abstract fun createFragment(scannerConfiguration: Map<String, Serializable>): BaseHealthInsuranceCardCameraFragment

    /**
     * Looked up by tag on every access, so it also finds a fragment the system restored after
     * recreation. It is null until the add transaction commits.
     */
    private val fragment: BaseHealthInsuranceCardCameraFragment?
        get() = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as BaseHealthInsuranceCardCameraFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checking for the tagged fragment, instead of savedInstanceState, keeps a restored
        // fragment from being added a second time.
        if (fragment == null) {
            val params = intent.getBundleExtra(CUSTOM_CONFIGURATION)
            // Keys with null values are dropped, and a missing Bundle gives an empty map.
            val configuration = params?.keySet()?.mapNotNull { key -> params.getSerializable(key)?.let { key to it } }?.toMap()
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, createFragment(configuration ?: emptyMap()), FRAGMENT_TAG)
                .commit()
        }
    }

    fun onCancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun onCancelScanningLicenseInvalid() {
        setResult(HealthInsuranceCardScannerActivity.RESULT_LICENSE_INVALID)
        finish()
    }

    fun requestCameraPermission() {
        fragment?.requestCameraPermission()
    }

    fun openPermissionSettings() {
        // Opens the system app-details screen for this package, where the user can grant the
        // camera permission.
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(PACKAGE_SCHEME, packageName, null)))
    }

    fun finishWithResult(result: HealthInsuranceCardRecognitionResult) {
        setResult(Activity.RESULT_OK, Intent().putExtra(HealthInsuranceCardScannerActivity.EXTRACTED_FIELDS_EXTRA, result))
        finish()
    }

    private companion object {
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        const val PACKAGE_SCHEME = "package"
        const val FRAGMENT_TAG = "HealthInsuranceCardCameraFragment"
    }
}
