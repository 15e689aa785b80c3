/*
 * Fragment that builds a TextDataScannerComponent on creation and injects itself from it. It then
 * gives the presenter the first step of the shared session, or closes the host activity if the
 * session has no steps. It invalidates the session when destroyed.
 */
package io.gallero.sdk.ui.view.generictext

import android.os.Bundle

import io.gallero.sdk.ui.di.components.DaggerTextDataScannerComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.components.TextDataScannerComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerSession

import java.io.Serializable

class TextDataScannerFragment : BaseTextDataScannerFragment() {

    private lateinit var textDataScannerComponent: TextDataScannerComponent

    companion object {
        fun newInstance(scannerConfiguration: Map<String, Serializable>): TextDataScannerFragment {
            val args = Bundle()
            val customConfigurationBundle = Bundle()

            // The configuration is nested as an inner Bundle under CUSTOM_CONFIGURATION inside the
            // fragment arguments, not stored as top-level argument keys.
            for ((argName, value) in scannerConfiguration) {
                customConfigurationBundle.putSerializable(argName, value)
            }

            args.putBundle(CUSTOM_CONFIGURATION, customConfigurationBundle)
            val fragment = TextDataScannerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        textDataScannerComponent = DaggerTextDataScannerComponent.builder()
                .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
                .navigatorModule(NavigatorModule(this))
                .build()
        // Injection has to run before the step lookup below, since textDataScannerPresenter is
        // only used after this call.
        textDataScannerComponent.inject(this)

        // Only the first step is used. With an empty session, for example after invalidate, the
        // host activity finishes instead.
        val step = TextDataScannerSession.steps.firstOrNull()
        if (step != null) {
            textDataScannerPresenter.setStep(step)
        } else {
            activity?.finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // This runs on every destroy, including when the system recreates the fragment.
        TextDataScannerSession.invalidate()
    }

}
