package io.gallero.sdk.nfcscanner.passport

import android.nfc.tech.IsoDep
import io.gallero.nfcscanner.passport.PassportNfcLoadCallback
import io.gallero.nfcscanner.passport.PassportNfcLoadErrorType

/**
 * Stand-in for the native passport chip reader, which is not rebuilt here: it reads no data group
 * from any chip and says so to the callback.
 */
class PassportNfcScanner {

    fun extractData(isoDep: IsoDep, key: PassportNfcKey, callback: PassportNfcLoadCallback) {
        callback.onError(PassportNfcLoadErrorType.LOAD_GROUPS_FAIL)
    }
}
