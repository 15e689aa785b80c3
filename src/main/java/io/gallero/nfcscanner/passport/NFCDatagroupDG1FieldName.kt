package io.gallero.nfcscanner.passport

/** Fields of a passport chip's data group 1, the machine readable zone. */
enum class NFCDatagroupDG1FieldName {
    DocumentType, IssuingStateOrOrganization, DocumentNumber, CheckDigitDocNumber, OptionalData, OptionalData2,
    DateOfBirth6Digit, CheckDigitDateOfBirth, Sex, DateOfExpiry, CheckDigitExpiryDate, Nationality,
    CheckDigitComposite, NameOfDocumentHolder, CheckDigitOptionalData
}
