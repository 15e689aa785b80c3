/*
 * Hosts the text scanner screen and builds its dependency graph. newIntent copies the
 * configuration map into a Bundle under the CUSTOM_CONFIGURATION extra. It also starts the shared
 * TextDataScannerSession with the one given step, which the fragment reads later. createFragment
 * turns a configuration map into a TextDataScannerFragment.
 */
package io.gallero.sdk.ui.view.generictext

import android.content.Context
import android.content.Intent
import android.os.Bundle

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.generictext.configuration.TextDataScannerConfiguration
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerSession
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep

import java.io.Serializable

class TextDataScannerActivity : BaseTextDataScannerActivity(), HasComponent<SDKUIComponent> {

    companion object {
        const val RESULT_LICENSE_INVALID = 501
        const val EXTRACTED_FIELDS_EXTRA = "extractedFields"
        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

        @JvmStatic
        fun newIntent(
            context: Context,
            scannerConfiguration: TextDataScannerConfiguration,
            step: TextDataScannerStep
        ): Intent {
            val intent = Intent(context, TextDataScannerActivity::class.java)
            val bundle = Bundle()

            // Each entry becomes its own serializable key in the bundle, so a configuration with
            // three entries yields three bundle keys.
            for ((key, value) in scannerConfiguration.dataScannerConfiguration) {
                bundle.putSerializable(key, value)
            }

            // The session is set up while the intent is being built, before the activity exists.
            // TextDataScannerFragment.onCreate reads the first step from it, so calling this
            // method is what supplies the step.
            TextDataScannerSession.initSession(listOf(step))
            intent.putExtra(CUSTOM_CONFIGURATION, bundle)

            return intent
        }
    }

    /**
     * The graph is built on the first getComponent call and reused after that. It pairs a fresh
     * RXModule with the SDK component of a GalleroSDK created from the application.
     */
    private val sdkUIComponent: SDKUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .rXModule(RXModule())
            .sdkComponent(GalleroSDK(application).sdkComponent)
            .build()
    }

    override fun getComponent(): SDKUIComponent = sdkUIComponent

    /**
     * The map is repacked into fragment arguments by newInstance rather than passed as an object.
     */
    override fun createFragment(scannerConfiguration: Map<String, Serializable>): BaseTextDataScannerFragment =
        TextDataScannerFragment.newInstance(scannerConfiguration)
}
