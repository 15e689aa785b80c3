/*
 * Hosts DocumentScannerFragment full-screen and builds, on first request, the DI component that
 * the fragment fetches through HasComponent. newIntent packs the configuration into a Bundle under
 * CUSTOM_CONFIGURATION, and onCreate hands the intent's extras to the fragment as its arguments.
 * The fragment's navigator ends the screen through finishWithResult, and parseActivityResult reads
 * the pages back for the caller.
 */
package io.gallero.sdk.ui.view.camera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration

/**
 * The document scanner screen, working in [DocumentScannerFragment]. Start it with [newIntent]; it
 * ends with RESULT_OK and the snapped pages (kept in the page storage), RESULT_CANCELED, or
 * [RESULT_LICENSE_INVALID].
 */
class DocumentScannerActivity : AppCompatActivity(), HasComponent<SDKUIComponent> {

    companion object {
        const val SNAPPED_PAGE_EXTRA = "SNAPPED_PAGE_EXTRA"

        /** Result code when the SDK licence is invalid. */
        const val RESULT_LICENSE_INVALID = 501

        @JvmStatic
        fun newIntent(context: Context, scannerConfiguration: DocumentScannerConfiguration): Intent =
            Intent(context, DocumentScannerActivity::class.java).apply {
                val bundle = Bundle()
                // putSerializable needs every configuration value to be Serializable.
                for ((key, value) in scannerConfiguration.cameraConfiguration) {
                    bundle.putSerializable(key, value)
                }
                putExtra(DocumentScannerFragment.CUSTOM_CONFIGURATION, bundle)
            }

        /** The pages in a result of this screen. */
        @JvmStatic
        fun parseActivityResult(data: Intent?): List<Page> =
            data?.getParcelableArrayExtra(SNAPPED_PAGE_EXTRA)?.map { it as Page }.orEmpty()
    }

    /**
     * Built on the first getComponent call and kept for the life of this activity instance.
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
        // Only on first creation; after a recreation the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, DocumentScannerFragment().apply { arguments = intent.extras })
                .commit()
        }
    }

    fun finishWithResult(resultCode: Int, pages: List<Page>) {
        // The pages go as a Parcelable array to match getParcelableArrayExtra in
        // parseActivityResult. An empty list gives an empty array, which parses back to an empty
        // list.
        setResult(resultCode, Intent().putExtra(SNAPPED_PAGE_EXTRA, pages.toTypedArray<Parcelable>()))
        finish()
    }
}
