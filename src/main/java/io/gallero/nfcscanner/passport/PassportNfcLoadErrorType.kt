package io.gallero.nfcscanner.passport

/** Why a passport chip could not be read. */
enum class PassportNfcLoadErrorType {
    IO_ERROR,
    LOAD_GROUPS_FAIL,
    LICENSE_ERROR,
    AUTHENTICATE_FAIL
}
