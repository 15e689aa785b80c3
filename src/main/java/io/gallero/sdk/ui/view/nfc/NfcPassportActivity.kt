package io.gallero.sdk.ui.view.nfc

import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.nfc.configuration.NfcPassportConfiguration

/**
 * Reads a passport: its MRZ by camera, then its chip over NFC. Start it with [newIntent]; it gives
 * back an [io.gallero.sdk.ui.view.nfc.entity.NfcPassportScanningResult] under
 * [EXTRACTED_FIELDS_EXTRA]. While it is in front, NFC runs in reader mode and every tag found goes
 * to the chip presenter.
 */
class NfcPassportActivity : AppCompatActivity(), HasComponent<SDKUIComponent> {

    companion object {
        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        private const val FRAGMENT_TAG = "NfcPassportFragment"

        const val EXTRACTED_FIELDS_EXTRA = "extractedFields"

        /** Result code used when the SDK license is invalid. */
        const val RESULT_LICENSE_INVALID = 501

        /**
         * Passport chips use ISO 14443 type A or B; the NDEF check is skipped because no NDEF data
         * is read from them.
         */
        private const val READER_FLAGS =
            NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK

        @JvmStatic
        fun newIntent(context: Context, configuration: NfcPassportConfiguration): Intent =
            Intent(context, NfcPassportActivity::class.java).apply {
                val bundle = Bundle()
                // Every entry goes in as Serializable; the fragment receives this bundle as its
                // arguments.
                for ((key, value) in configuration.nfcPassportConfiguration) bundle.putSerializable(key, value)
                putExtra(CUSTOM_CONFIGURATION, bundle)
            }
    }

    /**
     * Built on first use, once per activity instance; a recreated activity builds a new component.
     */
    private val sdkUIComponent: SDKUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .rXModule(RXModule())
            .sdkComponent(GalleroSDK(application).sdkComponent)
            .build()
    }

    override fun getComponent(): SDKUIComponent = sdkUIComponent

    private val fragment: NfcPassportFragment?
        get() = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as NfcPassportFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a first creation: after a recreation the manager restores the fragment, and
        // adding again would put a second one under the same tag.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, NfcPassportFragment.newInstance(intent.getBundleExtra(CUSTOM_CONFIGURATION) ?: Bundle()), FRAGMENT_TAG)
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reader mode only holds while the activity is in front, so it is enabled on every resume.
        // A device without NFC has no adapter and skips it.
        NfcAdapter.getDefaultAdapter(this)?.enableReaderMode(this, { tag -> fragment?.nfcPassportPresenter?.processNfcTag(tag) }, READER_FLAGS, null)
    }

    override fun onPause() {
        super.onPause()
        NfcAdapter.getDefaultAdapter(this)?.disableReaderMode(this)
    }

    /** A step back on the chip steps; at the MRZ step the screen ends cancelled. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // True from the presenter means it took the step back; false, or no fragment yet, falls
        // through to the default, which ends the activity.
        if (fragment?.nfcPassportPresenter?.back() != true) super.onBackPressed()
    }
}
