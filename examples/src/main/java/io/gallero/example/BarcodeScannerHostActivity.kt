package io.gallero.example

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeImageGenerationType
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfigurationParams
import java.io.Serializable

/**
 * The app's own activity around the SDK's barcode camera fragment: it hands the fragment the SDK's
 * UI component, and the fragment ends it with its result (the scanned codes and the saved preview
 * frame's path, a cancel, the timeout or the licence-invalid code), which goes back to the caller.
 */
class BarcodeScannerHostActivity : AppCompatActivity(), HasComponent<SDKUIComponent> {

    /**
     * Built on first use and then reused, so every getComponent call hands out the same component.
     */
    private val sdkUIComponent: SDKUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .rXModule(RXModule())
            .sdkComponent(GalleroSDK(application).sdkComponent)
            .build()
    }

    /**
     * The barcode fragment reaches the SDK's UI component through this HasComponent host.
     */
    override fun getComponent(): SDKUIComponent = sdkUIComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is retained, so only the first creation adds it.
        if (savedInstanceState == null) {
            // Only QR and EAN-13 codes are reported; 30 is passed to the fragment as the
            // auto-cancel timeout, in the unit the fragment reads it in.
            val configuration = mapOf<String, Serializable?>(
                BarcodeScannerConfigurationParams.BARCODE_FORMATS_FILTER.key to arrayListOf(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13),
                BarcodeScannerConfigurationParams.BARCODE_IMAGE_GENERATION_TYPE.key to BarcodeImageGenerationType.VIDEO_FRAME,
                BarcodeScannerConfigurationParams.AUTO_CANCEL_TIMEOUT.key to 30,
                BarcodeScannerConfigurationParams.FINDER_TEXT_HINT.key to "Hold a QR or EAN-13 code in the frame"
            )
            // The fragment fills the activity's content view, so no layout file is needed.
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, BarcodeCameraFragment.newInstance(configuration))
                .commit()
        }
    }
}
