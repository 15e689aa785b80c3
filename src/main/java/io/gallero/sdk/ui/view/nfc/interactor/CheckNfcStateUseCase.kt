/*
 * Reports whether the device's NFC hardware is absent, switched off or ready, and emits that state
 * once through an RxJava Single.
 */
package io.gallero.sdk.ui.view.nfc.interactor

import android.content.Context
import android.nfc.NfcAdapter
import io.reactivex.Single
import javax.inject.Inject

class CheckNfcStateUseCase @Inject constructor(private val context: Context) {

    fun checkNfcState(): Single<NfcState> {
        return Single.create<NfcState> { emitter ->
            val nfcAdapter = NfcAdapter.getDefaultAdapter(context)
            // A null default adapter means there is no NFC hardware. That case is checked first,
            // so isEnabled is never read on null.
            val result: NfcState = when {
                nfcAdapter == null -> NfcState.NO_HARDWARE
                nfcAdapter.isEnabled -> NfcState.READY
                else -> NfcState.DISABLED
            }
            emitter.onSuccess(result)
        }
    }
}
