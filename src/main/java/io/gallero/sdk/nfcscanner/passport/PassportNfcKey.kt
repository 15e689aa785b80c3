package io.gallero.sdk.nfcscanner.passport

import java.util.Date

/** The access key of a passport chip, taken from its machine readable zone. */
data class PassportNfcKey(val documentId: String, val birthDate: Date, val expiryDate: Date)
