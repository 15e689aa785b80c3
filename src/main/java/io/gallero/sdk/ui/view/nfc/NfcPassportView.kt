/*
 * Shows the chip steps as an overlay whose whole content comes from one INfcPassportView.State,
 * made of a step observable and an NFC state observable. updateState subscribes to both on the
 * main thread, and any emission from either redraws the whole view through render. render reads
 * the current values of both and the current Configuration, so configuration changes appear at the
 * next emission. Back and retry clicks go to the listener, which is Listener.NULL until
 * setListener is called.
 */
package io.gallero.sdk.ui.view.nfc

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import io.gallero.sdk.ui.nfc.R
import io.gallero.sdk.ui.view.nfc.INfcPassportView.NfcScanStep
import io.gallero.sdk.ui.view.nfc.interactor.NfcState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The chip steps of the passport screen: hidden while the MRZ is scanned, then a top bar with a
 * back button and the step's message, progress while the chip is read, and retry after a failure
 * or while the device's NFC is missing or off.
 */
class NfcPassportView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), INfcPassportView {

    /** Colours and texts of the view, from the screen's configuration; shown on the next state change. */
    class Configuration(context: Context) {
        var toolbarColor = ContextCompat.getColor(context, R.color.gallero_sdk_colorPrimary)
        var toolbarButtonColor = ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)
        var progressBarColor = ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)
        var buttonsAllCaps = true
        var scanPassportTitle: String = context.getString(R.string.nfc_scan_passport_title)
        var downloadDataTitle: String = context.getString(R.string.nfc_hold_over_the_chip)
        var downloadingDataTitle: String = context.getString(R.string.nfc_downloading_data)
        var downloadErrorTitle: String = context.getString(R.string.nfc_download_error)
        var authErrorTitle: String = context.getString(R.string.nfc_auth_error)
        var chipDisabledErrorTitle: String = context.getString(R.string.nfc_chip_disabled_error)
        var noChipErrorTitle: String = context.getString(R.string.nfc_no_chip_error)
        var retryButtonTitle: String = context.getString(R.string.nfc_retry)
    }

    /**
     * Public and mutable, so the configuration helper can change the colours and texts; render
     * reads them each time it runs.
     */
    val configuration = Configuration(context)

    /**
     * Holds DEFAULT until the presenter's first updateState.
     */
    private var state = INfcPassportView.State.DEFAULT
    private var listener = INfcPassportView.Listener.NULL
    private val subscriptions = CompositeDisposable()

    init {
        LayoutInflater.from(context).inflate(R.layout.gallero_sdk_nfc_passport_view, this, true)
        findViewById<TextView>(R.id.nfc_back_button).setOnClickListener { listener.backPressed() }
        findViewById<Button>(R.id.nfc_retry_button).setOnClickListener { listener.retryClicked() }
    }

    override fun setListener(listener: INfcPassportView.Listener) {
        this.listener = listener
    }

    /** The presenter changes the state from background threads; it is shown on the main thread. */
    override fun updateState(newState: INfcPassportView.State) {
        state = newState
        // Drops the previous state's subscriptions, so only the newest state's emissions redraw
        // the view.
        subscriptions.clear()
        subscriptions.add(state.step.observeOn(AndroidSchedulers.mainThread()).subscribe { render() })
        subscriptions.add(state.nfcState.observeOn(AndroidSchedulers.mainThread()).subscribe { render() })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detaching, the view redraws nothing until updateState is called again.
        subscriptions.clear()
    }

    private fun render() {
        // A step with no value yet counts as MRZ, which keeps the overlay hidden.
        val step = state.step.value ?: NfcScanStep.MRZ
        // True when the device has no NFC or NFC is switched off; this decides whether the retry
        // button shows in the non-error steps.
        val nfcOff = state.nfcState.value.let { it == NfcState.NO_HARDWARE || it == NfcState.DISABLED }
        // Hidden during the MRZ step so the camera underneath stays visible.
        visibility = if (step == NfcScanStep.MRZ) View.GONE else View.VISIBLE
        findViewById<View>(R.id.nfc_top_bar).setBackgroundColor(configuration.toolbarColor)
        findViewById<TextView>(R.id.nfc_title).text = configuration.scanPassportTitle
        // Loading, download error and auth error have fixed texts. Any other step depends on the
        // NFC state: for example, a step outside those three with NFC DISABLED shows
        // chipDisabledErrorTitle, and READY or no value shows downloadDataTitle.
        findViewById<TextView>(R.id.nfc_message).text = when (step) {
            NfcScanStep.LOADING_DATA -> configuration.downloadingDataTitle
            NfcScanStep.ERROR -> configuration.downloadErrorTitle
            NfcScanStep.AUTH_ERROR -> configuration.authErrorTitle
            else -> when (state.nfcState.value) {
                NfcState.NO_HARDWARE -> configuration.noChipErrorTitle
                NfcState.DISABLED -> configuration.chipDisabledErrorTitle
                else -> configuration.downloadDataTitle
            }
        }
        findViewById<ProgressBar>(R.id.nfc_progress).apply {
            // The progress spinner shows only while the chip data is loading.
            visibility = if (step == NfcScanStep.LOADING_DATA) View.VISIBLE else View.GONE
            indeterminateTintList = ColorStateList.valueOf(configuration.progressBarColor)
        }
        findViewById<TextView>(R.id.nfc_back_button).apply {
            setTextColor(configuration.toolbarButtonColor)
            isAllCaps = configuration.buttonsAllCaps
        }
        findViewById<Button>(R.id.nfc_retry_button).apply {
            text = configuration.retryButtonTitle
            setTextColor(configuration.toolbarButtonColor)
            isAllCaps = configuration.buttonsAllCaps
            // Retry shows after either error, or whenever NFC is missing or off. For example, the
            // hold-over-chip step with NO_HARDWARE shows noChipErrorTitle together with retry.
            visibility = if (step == NfcScanStep.ERROR || step == NfcScanStep.AUTH_ERROR || nfcOff) View.VISIBLE else View.GONE
        }
    }
}
