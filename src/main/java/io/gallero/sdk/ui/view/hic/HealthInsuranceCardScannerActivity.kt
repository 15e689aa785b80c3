/*
 * Builds the launch intent for the card scanner activity and supplies that activity's dependency
 * component and scanner fragment. newIntent copies every entry of the configuration map into a
 * Bundle stored under one extra key. createFragment receives the configuration map and hands it to
 * the fragment factory.
 */
package io.gallero.sdk.ui.view.hic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.hic.configuration.HealthInsuranceCardScannerConfiguration
import java.io.Serializable

/**
 * Delegates functionality to HealthInsurance card scanner fragment [BaseHealthInsuranceCardCameraFragment]
 *
 *
 * Use [newIntent]
 * with specified [HealthInsuranceCardScannerConfiguration].
 * */
class HealthInsuranceCardScannerActivity : BaseHealthInsuranceCardScannerActivity(), HasComponent<SDKUIComponent> {

    companion object {
        /**
         * The intent extra key under which newIntent stores the configuration Bundle.
         */
        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

        /** Result code used when the SDK license is invalid. */
        const val RESULT_LICENSE_INVALID = 501

        const val EXTRACTED_FIELDS_EXTRA = "extractedFields"

        @JvmStatic
        fun newIntent(context: Context, scannerConfiguration: HealthInsuranceCardScannerConfiguration): Intent {
            val intent = Intent(context, HealthInsuranceCardScannerActivity::class.java)
            val bundle = Bundle()
            scannerConfiguration.hicCameraConfiguration.entries.forEach {
                bundle.putSerializable(it.key, it.value)
            }
            intent.putExtra(CUSTOM_CONFIGURATION, bundle)
            return intent
        }
    }

    /**
     * Built on the first getComponent call and then reused for the life of this activity instance.
     * It pulls the SDK component from a GalleroSDK created with the application.
     */
    private val sdkUIComponent: SDKUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .rXModule(RXModule())
            .sdkComponent(GalleroSDK(application).sdkComponent)
            .build()
    }

    override fun getComponent() = sdkUIComponent

    /**
     * Each call returns a new fragment instance built from the given configuration map.
     */
    override fun createFragment(scannerConfiguration: Map<String, Serializable>): BaseHealthInsuranceCardCameraFragment {
        return HealthInsuranceCardCameraFragment.newInstance(scannerConfiguration)
    }
}
