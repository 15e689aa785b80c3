/*
 * Activity that hosts the ID card scanner fragment and provides it with the SDKUIComponent.
 * newIntent copies the configuration map into a Bundle extra. On first creation, onCreate turns
 * that Bundle back into a map and adds the fragment under a fixed tag. A back press goes to that
 * fragment first, and the activity handles it only when the fragment does not.
 */
package io.gallero.sdk.ui.view.idcard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.idcard.configuration.IdCardScannerConfiguration
import java.io.Serializable

/**
 * Hosts [IdCardScannerFragment]. Start it with [newIntent]; on submit it gives back an
 * [io.gallero.sdk.ui.view.idcard.entity.IdCardScanningResult] under [EXTRACTED_FIELDS_EXTRA].
 */
class IdCardScannerActivity : AppCompatActivity(), HasComponent<SDKUIComponent> {

    companion object {
        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        private const val FRAGMENT_TAG = "IdCardScannerFragment"

        const val EXTRACTED_FIELDS_EXTRA = "extractedFields"

        /** Result code used when the SDK license is invalid. */
        const val RESULT_LICENSE_INVALID = 501

        @JvmStatic
        fun newIntent(context: Context, scannerConfiguration: IdCardScannerConfiguration): Intent =
            Intent(context, IdCardScannerActivity::class.java).apply {
                val bundle = Bundle()
                for ((key, value) in scannerConfiguration.idCardCameraConfiguration) {
                    bundle.putSerializable(key, value)
                }
                putExtra(CUSTOM_CONFIGURATION, bundle)
            }
    }

    /**
     * Built on first use and kept for the activity's lifetime. The build creates a new GalleroSDK
     * object for the application.
     */
    private val sdkUIComponent: SDKUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .rXModule(RXModule())
            .sdkComponent(GalleroSDK(application).sdkComponent)
            .build()
    }

    override fun getComponent(): SDKUIComponent = sdkUIComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is null only on first creation; after recreation, the fragment
        // manager restores the fragment itself.
        if (savedInstanceState == null) {
            val bundle = intent.getBundleExtra(CUSTOM_CONFIGURATION) ?: Bundle()
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, createFragment(bundle.keySet().associateWith { bundle.getSerializable(it)!! }), FRAGMENT_TAG)
                .commit()
        }
    }

    fun createFragment(scannerConfiguration: Map<String, Serializable>): IdCardScannerFragment =
        IdCardScannerFragment.newInstance(scannerConfiguration)

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // fragment.onBackPressed returns true when it has consumed the press. false, or no
        // fragment, falls back to the default handling, which finishes the activity.
        val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as IdCardScannerFragment?
        if (fragment?.onBackPressed() != true) super.onBackPressed()
    }
}
