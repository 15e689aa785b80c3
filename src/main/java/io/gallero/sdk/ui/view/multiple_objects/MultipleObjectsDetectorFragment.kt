/*
 * Concrete fragment that adds dependency injection and argument packing to the base detector
 * fragment. onCreate builds a component from the host's SDK UI component and a NavigatorModule
 * bound to this fragment, then injects into it.
 */
package io.gallero.sdk.ui.view.multiple_objects

import android.os.Bundle

import io.gallero.sdk.ui.di.components.DaggerMultipleObjectsDetectorComponent
import io.gallero.sdk.ui.di.components.MultipleObjectsDetectorComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule

import java.io.Serializable

class MultipleObjectsDetectorFragment : BaseMultipleObjectsDetectorFragment() {

    private lateinit var component: MultipleObjectsDetectorComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component = DaggerMultipleObjectsDetectorComponent.builder()
                .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
                .navigatorModule(NavigatorModule(this))
                .build()

        // Injected members stay unset until this line runs, and component itself throws if read
        // before onCreate.
        component.inject(this)
    }

    companion object {
        fun newInstance(scannerConfiguration: Map<String, Serializable>): MultipleObjectsDetectorFragment =
                MultipleObjectsDetectorFragment().also {
                    // A map of "a" to x becomes arguments {CUSTOM_CONFIGURATION: {"a": x}}, one
                    // nested Bundle under a single key.
                    it.arguments = Bundle().apply {
                        putBundle(BaseMultipleObjectsDetectorFragment.CUSTOM_CONFIGURATION, Bundle().apply {
                            for ((key, value) in scannerConfiguration) {
                                putSerializable(key, value)
                            }
                        })
                    }
                }
    }
}
