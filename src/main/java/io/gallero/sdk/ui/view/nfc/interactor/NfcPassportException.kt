/*
 * Carries a passport NFC load error type as an exception whose message is the type's string form.
 */
package io.gallero.sdk.ui.view.nfc.interactor

import io.gallero.nfcscanner.passport.PassportNfcLoadErrorType

class NfcPassportException(val type: PassportNfcLoadErrorType) : Exception(type.toString())
