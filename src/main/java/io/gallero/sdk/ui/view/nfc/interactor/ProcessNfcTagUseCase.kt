/*
 * Reads passport data from an NFC tag over the IsoDep transport and delivers it as a Single. The
 * tag is connected first and then handed to the scanner with the key. The scanner's callback
 * settles the Single with data or an error. Failed connections and caught IOExceptions both become
 * NfcPassportException with IO_ERROR, so subscribers see scanner and connection failures as one
 * exception type.
 */
package io.gallero.sdk.ui.view.nfc.interactor

import android.nfc.Tag
import android.nfc.tech.IsoDep
import io.reactivex.Single
import io.gallero.nfcscanner.passport.PassportNfcData
import io.gallero.nfcscanner.passport.PassportNfcLoadCallback
import io.gallero.nfcscanner.passport.PassportNfcLoadErrorType
import io.gallero.sdk.nfcscanner.passport.PassportNfcKey
import io.gallero.sdk.nfcscanner.passport.PassportNfcScanner
import java.io.IOException
import javax.inject.Inject

class ProcessNfcTagUseCase @Inject constructor(private val passportNfcScanner: PassportNfcScanner) {

    fun extract(tag: Tag, key: PassportNfcKey): Single<PassportNfcData> {
        return Single.create<PassportNfcData> { emitter ->
            try {
                val isoDep = IsoDep.get(tag)
                isoDep.connect()

                // An unconnected channel is reported as IO_ERROR. The early return stops the
                // scanner from being called without a connection.
                if (!isoDep.isConnected) {
                    emitter.onError(NfcPassportException(PassportNfcLoadErrorType.IO_ERROR))
                    return@create
                }

                passportNfcScanner.extractData(isoDep, key, object : PassportNfcLoadCallback {
                    override fun onError(nfcLoadErrorType: PassportNfcLoadErrorType) {
                        emitter.onError(NfcPassportException(nfcLoadErrorType))
                    }

                    override fun onSuccess(data: PassportNfcData) {
                        // A result that lacks either the DG1 or the DG2 group is emitted as
                        // LOAD_GROUPS_FAIL, even though the scanner reported success.
                        if (data.dg1Data == null || data.dg2Data == null) {
                            emitter.onError(NfcPassportException(PassportNfcLoadErrorType.LOAD_GROUPS_FAIL))
                        } else {
                            emitter.onSuccess(data)
                        }
                    }
                })
            } catch (e: IOException) {
                emitter.onError(NfcPassportException(PassportNfcLoadErrorType.IO_ERROR))
            }
        }
    }
}
