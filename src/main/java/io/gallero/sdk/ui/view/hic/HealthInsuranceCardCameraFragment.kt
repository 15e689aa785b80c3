/*
 * Concrete camera fragment. In onCreate, after the base class has parsed its configuration, it
 * builds the presenter from a camera permission check and the base navigator, and takes the
 * scanner from the component. Both lateinit fields are therefore set before the base onCreateView
 * reads them.
 */
package io.gallero.sdk.ui.view.hic

import android.os.Bundle
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import java.io.Serializable

/** The health insurance card camera fragment, wired from the hosting activity's SDKUIComponent. */
class HealthInsuranceCardCameraFragment : BaseHealthInsuranceCardCameraFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = getSDKUIComponent(SDKUIComponent::class.java)
        hicCameraPresenter = HealthInsuranceCardCameraPresenter(CheckCameraPermissionUseCase(component.context()), getNavigator())
        hicScanner = component.hicScanner()
    }

    companion object {
        /** A fragment with the given configuration (keys of HealthInsuranceCardScannerConfigurationParams). */
        @JvmStatic
        fun newInstance(configuration: Map<String, Serializable>): HealthInsuranceCardCameraFragment =
            HealthInsuranceCardCameraFragment().apply {
                val params = Bundle()
                // Each map entry becomes one Serializable in the nested Bundle, which the base
                // onCreate reads back by key.
                configuration.forEach { (key, value) -> params.putSerializable(key, value) }
                arguments = Bundle().apply { putBundle(CUSTOM_CONFIGURATION, params) }
            }
    }
}
