/*
 * Converts an ID card scan result from the io.gallero.idcardscanner types into the
 * io.gallero.sdk.idcardscanner types of the same names. mapIdCardScannerResultJniToSdk is the only
 * public entry point. It calls three private converters, one each for the status, the document
 * type and each field's type. Each converter maps constants one to one by name. Every `when` here
 * is an exhaustive expression with no else branch, so adding a constant to a source enum stops
 * compilation until a matching branch is written.
 */
package io.gallero.sdk.idcardscanner

import io.gallero.idcardscanner.IdScanResult as JniIdScanResult

/**
 * Each source status maps to the SDK constant of the same name. No status is renamed or merged, so
 * the error reasons stay distinct for callers.
 */
private fun convertRecognitionStatus(status: JniIdScanResult.RecognitionStatus)
        : IdScanResult.RecognitionStatus = when (status) {
    JniIdScanResult.RecognitionStatus.Success -> IdScanResult.RecognitionStatus.Success
    JniIdScanResult.RecognitionStatus.SuccessFound -> IdScanResult.RecognitionStatus.SuccessFound
    JniIdScanResult.RecognitionStatus.ErrorNothingFound -> IdScanResult.RecognitionStatus.ErrorNothingFound
    JniIdScanResult.RecognitionStatus.ErrorBadCrop -> IdScanResult.RecognitionStatus.ErrorBadCrop
    JniIdScanResult.RecognitionStatus.ErrorTooBlurry -> IdScanResult.RecognitionStatus.ErrorTooBlurry
}

/**
 * A null input gives a null result instead of an exception. Otherwise the status, document type,
 * the field list and croppedImage are all carried over, and only the enum values are converted.
 */
fun mapIdCardScannerResultJniToSdk(jniResult: JniIdScanResult?): IdScanResult? =
        if (jniResult == null)
            null
        else
            IdScanResult(
                convertRecognitionStatus(jniResult.status),
                convertDocumentType(jniResult.documentType),
                jniResult.fields.map {
                    // Builds one SDK field per source field, keeping the source order.
                    // visualSource, text and textConfidence pass through unchanged. An empty
                    // source list gives an empty list, not null.
                    IdScanResult.Field(
                        convertFieldType(it.type),
                        it.visualSource,
                        it.text,
                        it.textConfidence)
                },
                jniResult.croppedImage
            )

/**
 * Junk is carried over as its own constant like the other three document types, so even a junk
 * result keeps a non-null document type.
 */
private fun convertDocumentType(cardType: JniIdScanResult.DocumentType): IdScanResult.DocumentType = when (cardType) {
    JniIdScanResult.DocumentType.DeIdBack -> IdScanResult.DocumentType.DeIdBack
    JniIdScanResult.DocumentType.DeIdFront -> IdScanResult.DocumentType.DeIdFront
    JniIdScanResult.DocumentType.DePassport -> IdScanResult.DocumentType.DePassport
    JniIdScanResult.DocumentType.Junk -> IdScanResult.DocumentType.Junk
}

/**
 * Every field type has its own branch, Invalid included. A field marked Invalid therefore reaches
 * SDK callers as Invalid and is not dropped from the list.
 */
private fun convertFieldType(fieldType: JniIdScanResult.Field.Type): IdScanResult.Field.Type = when (fieldType) {
    JniIdScanResult.Field.Type.Invalid -> IdScanResult.Field.Type.Invalid
    JniIdScanResult.Field.Type.ID -> IdScanResult.Field.Type.ID
    JniIdScanResult.Field.Type.Surname -> IdScanResult.Field.Type.Surname
    JniIdScanResult.Field.Type.GivenNames -> IdScanResult.Field.Type.GivenNames
    JniIdScanResult.Field.Type.MaidenName -> IdScanResult.Field.Type.MaidenName
    JniIdScanResult.Field.Type.BirthDate -> IdScanResult.Field.Type.BirthDate
    JniIdScanResult.Field.Type.Nationality -> IdScanResult.Field.Type.Nationality
    JniIdScanResult.Field.Type.Birthplace -> IdScanResult.Field.Type.Birthplace
    JniIdScanResult.Field.Type.ExpiryDate -> IdScanResult.Field.Type.ExpiryDate
    JniIdScanResult.Field.Type.PIN -> IdScanResult.Field.Type.PIN
    JniIdScanResult.Field.Type.EyeColor -> IdScanResult.Field.Type.EyeColor
    JniIdScanResult.Field.Type.Height -> IdScanResult.Field.Type.Height
    JniIdScanResult.Field.Type.IssueDate -> IdScanResult.Field.Type.IssueDate
    JniIdScanResult.Field.Type.IssuingAuthority -> IdScanResult.Field.Type.IssuingAuthority
    JniIdScanResult.Field.Type.Address -> IdScanResult.Field.Type.Address
    JniIdScanResult.Field.Type.Pseudonym -> IdScanResult.Field.Type.Pseudonym
    JniIdScanResult.Field.Type.MRZ -> IdScanResult.Field.Type.MRZ
    JniIdScanResult.Field.Type.Signature -> IdScanResult.Field.Type.Signature
    JniIdScanResult.Field.Type.Photo -> IdScanResult.Field.Type.Photo
    JniIdScanResult.Field.Type.PassportType -> IdScanResult.Field.Type.PassportType
    JniIdScanResult.Field.Type.CountryCode -> IdScanResult.Field.Type.CountryCode
    JniIdScanResult.Field.Type.Gender -> IdScanResult.Field.Type.Gender
}
