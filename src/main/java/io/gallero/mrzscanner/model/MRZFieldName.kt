package io.gallero.mrzscanner.model

/**
 * Names of the machine readable zone fields: DocumentCode is the document's type (such as "P"),
 * DocumentNumber its number. Dates are given as "dd.MM.yy", the form the passport chip screen reads.
 */
enum class MRZFieldName {
    DocumentCode,
    DocumentNumber,
    DateOfBirth,
    DateOfExpiry
}
