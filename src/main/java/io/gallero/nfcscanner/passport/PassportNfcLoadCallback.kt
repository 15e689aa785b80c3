package io.gallero.nfcscanner.passport

/** Told once how reading a passport chip ended. */
interface PassportNfcLoadCallback {
    fun onError(nfcLoadErrorType: PassportNfcLoadErrorType)
    fun onSuccess(data: PassportNfcData)
}
