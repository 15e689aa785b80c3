package io.gallero.mrzscanner.model

/** Names of the machine readable zone fields. Dates are in the zone's YYMMDD form. */
enum class MRZFieldName {
    DocumentCode,
    DateOfBirth,
    DateOfExpiry
}
