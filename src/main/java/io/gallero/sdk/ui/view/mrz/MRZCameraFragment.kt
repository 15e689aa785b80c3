/*
 * MRZ camera fragment for MRZScannerActivity. newInstance packs the configuration into arguments.
 * onCreate builds a component from the SDK UI component, a navigator module for this fragment and
 * a new MrzScanningSession, then injects the fragment.
 */
package io.gallero.sdk.ui.view.mrz

import android.os.Bundle
import io.gallero.sdk.ui.di.components.DaggerMRZCameraComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.MRZModule
import io.gallero.sdk.ui.di.modules.NavigatorModule
import java.io.Serializable

/** The MRZ camera fragment of MRZScannerActivity: its own component, with a session of its own. */
class MRZCameraFragment : BaseMRZCameraFragment() {

    companion object {
        /** Each configuration entry goes into a nested bundle under CUSTOM_CONFIGURATION. */
        @JvmStatic
        fun newInstance(scannerConfiguration: Map<String, Serializable>): MRZCameraFragment =
            MRZCameraFragment().apply {
                val customConfiguration = Bundle()
                scannerConfiguration.forEach { (key, value) -> customConfiguration.putSerializable(key, value) }
                // The base class reads the settings back from the nested bundle under
                // CUSTOM_CONFIGURATION.
                arguments = Bundle().apply { putBundle(CUSTOM_CONFIGURATION, customConfiguration) }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the injected fields are set when the base
        // class's onCreate runs. Each onCreate creates a fresh session.
        DaggerMRZCameraComponent.builder()
            .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
            .navigatorModule(NavigatorModule(this))
            .mRZModule(MRZModule(MrzScanningSession()))
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
    }
}
