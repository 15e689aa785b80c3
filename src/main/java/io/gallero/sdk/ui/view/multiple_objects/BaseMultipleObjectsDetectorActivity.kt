/*
 * Hosts the multiple objects detector's fragment and turns what the fragment reports into activity
 * results. On first creation it collects the intent's configuration bundle into a map and places
 * the fragment from createFragment in the content view. While the fragment's navigator is bound,
 * it calls the finishing methods, the permission request and the settings page.
 */
package io.gallero.sdk.ui.view.multiple_objects

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import io.gallero.sdk.persistence.Page
import java.io.Serializable

/**
 * Base activity of the multiple objects detector screen: hands the configuration of its intent to
 * the fragment of [createFragment] and ends with what the fragment's navigator tells it.
 */
abstract class BaseMultipleObjectsDetectorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after recreation the fragment manager restores the fragment
        // under FRAGMENT_TAG, and a new replace would discard it.
        if (savedInstanceState == null) {
            val bundle = intent.getBundleExtra(MULTIPLE_OBJECTS_DETECTOR_CUSTOM_CONFIGURATION)
            // Entries whose value is null are dropped; with no bundle the chain gives null, and
            // orEmpty then passes an empty map.
            val configuration = bundle?.keySet()?.mapNotNull { key -> bundle.getSerializable(key)?.let { key to it } }?.toMap()
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, createFragment(configuration.orEmpty()), FRAGMENT_TAG)
                .commit()
        }
    }

    abstract fun createFragment(scannerConfiguration: Map<String, Serializable>): BaseMultipleObjectsDetectorFragment

    fun onCancelSnapping() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun onCancelLicenseInvalid() {
        setResult(MultipleObjectsDetectorActivity.RESULT_LICENSE_INVALID)
        finish()
    }

    /** The pages go back as a Parcelable array under SNAPPED_OBJECTS_EXTRA. */
    fun finishWithResult(snappedObjects: List<Page>) {
        setResult(Activity.RESULT_OK, Intent().putExtra(SNAPPED_OBJECTS_EXTRA, snappedObjects.toTypedArray()))
        finish()
    }

    /**
     * Does nothing when no fragment of this type is found under FRAGMENT_TAG.
     */
    fun requestCameraPermission() {
        (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? BaseMultipleObjectsDetectorFragment)?.requestCameraPermission()
    }

    /**
     * Opens this app's page in the system settings, where the user can still turn a permission on.
     */
    fun openPermissionSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }

    private companion object {
        const val MULTIPLE_OBJECTS_DETECTOR_CUSTOM_CONFIGURATION = "MULTIPLE_OBJECTS_DETECTOR_CUSTOM_CONFIGURATION"
        const val SNAPPED_OBJECTS_EXTRA = "SNAPPED_OBJECTS_EXTRA"
        const val FRAGMENT_TAG = "MultipleObjectsDetectorFragment"
    }
}
