package io.gallero.sdk.ui.view.nfc

import io.gallero.sdk.nfcscanner.passport.PassportNfcKey
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.view.nfc.interactor.NfcState
import io.reactivex.processors.BehaviorProcessor

/** The passport chip screen's view, as its presenter sees it. */
interface INfcPassportView : StatelessView<INfcPassportView.State> {

    fun setListener(listener: Listener)

    /** The steps of reading a passport: its MRZ by camera, then its chip. */
    enum class NfcScanStep { MRZ, NFC_READY, LOADING_DATA, ERROR, AUTH_ERROR }

    /** What the view reports to its presenter. */
    interface Listener {
        fun retryClicked()

        /** A step back; true when the back press was taken. */
        fun back(): Boolean

        fun backPressed()

        /**
         * NULL is a listener whose methods do nothing; its back() answers false, so the back press
         * falls through to the caller's own handling.
         */
        companion object {
            @JvmField
            val NULL: Listener = object : Listener {
                override fun retryClicked() {}
                override fun back(): Boolean = false
                override fun backPressed() {}
            }
        }
    }

    /** The current step (MRZ at first), the chip key built from the MRZ, and the device's NFC. */
    data class State(
        val step: BehaviorProcessor<NfcScanStep> = BehaviorProcessor.createDefault(NfcScanStep.MRZ),
        val nfcKey: BehaviorProcessor<PassportNfcKey> = BehaviorProcessor.create(),
        val nfcState: BehaviorProcessor<NfcState> = BehaviorProcessor.create()
    ) {
        companion object {
            /** A new state of its own on each read. */
            @JvmStatic
            val DEFAULT: State
                get() = State()
        }
    }
}
