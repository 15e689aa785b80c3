/*
 * Hosts the barcode camera screen. newInstance packs the caller's configuration map into the
 * fragment arguments. onCreate builds the Dagger component, injects the fragment and hands the
 * recognised configuration keys to setConfiguration. onCreateView then gives the inflated camera
 * view a barcode detector. The configuration is read only from the arguments, so it takes effect
 * only when passed through newInstance.
 */
package io.gallero.sdk.ui.view.barcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.di.components.BarcodeCameraComponent
import io.gallero.sdk.ui.di.components.DaggerBarcodeCameraComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.BarcodeModule
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfigurationParams
import java.io.Serializable
import java.util.HashMap

class BarcodeCameraFragment : InternalBarcodeCameraFragment() {

    companion object {

        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

        fun newInstance(scannerConfiguration: Map<String, Serializable?>): BarcodeCameraFragment {

            val fragment = BarcodeCameraFragment()
            val args = Bundle()

            // Entries go into one inner bundle, not straight into the arguments, so onCreate can
            // read them back as a group under CUSTOM_CONFIGURATION.
            val customConfiguration = Bundle().apply {
                scannerConfiguration.forEach { (key: String, value: Serializable?) ->
                    putSerializable(key, value)
                }
            }

            args.apply {
                putBundle(CUSTOM_CONFIGURATION, customConfiguration)
            }

            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var barcodeCameraComponent: BarcodeCameraComponent

    init {
        // Keeps this instance, and the component built in onCreate, across configuration changes
        // instead of recreating them.
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each creation gets a new BarcodeScanningSession, and NavigatorModule receives this
        // fragment. inject must run after build and before any injected member is used.
        val component = DaggerBarcodeCameraComponent.builder()
                .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
                .navigatorModule(NavigatorModule(this))
                .barcodeModule(BarcodeModule(BarcodeScanningSession()))
                .build()

        barcodeCameraComponent = component
        barcodeCameraComponent.inject(this)

        arguments?.getBundle(CUSTOM_CONFIGURATION)?.let {
            val map: HashMap<String, Serializable> = HashMap()
            // Only keys that match a BarcodeScannerConfigurationParams entry are copied, and any
            // other key is dropped. A matching key stored with a null value is dropped as well, so
            // its default stays.
            BarcodeScannerConfigurationParams.values().filter { value -> it.containsKey(value.key) }
                    .forEach { params -> it.getSerializable(params.key)?.let { value -> map[params.key] = value } }
            setConfiguration(map)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        // context!! throws if the fragment is not attached. The detector is created from the
        // application context.
        val detector = GalleroSDK(context!!.applicationContext).barcodeDetector()

        // If the layout has no view with this id, no detector is set and the root view is returned
        // unchanged.
        rootView?.findViewById<BarcodeCameraView>(R.id.barcodeCameraView)?.let { barcodeCameraView ->
            barcodeCameraView.setBarcodeDetector(detector)
        }

        return rootView
    }
}
