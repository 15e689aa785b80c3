package io.gallero.idcardscanner

import android.graphics.Bitmap

/**
 * The ID card engine's answer for one image: what it made of it, which document it saw, the fields
 * it read and the document cropped from the image. The SDK maps it to
 * io.gallero.sdk.idcardscanner.IdScanResult.
 */
class IdScanResult(
    val status: RecognitionStatus,
    val documentType: DocumentType,
    val fields: List<Field>,
    val croppedImage: Bitmap?
) {

    enum class RecognitionStatus { Success, SuccessFound, ErrorNothingFound, ErrorBadCrop, ErrorTooBlurry }

    enum class DocumentType { DeIdBack, DeIdFront, DePassport, Junk }

    /** [visualSource] is the part of the image the field was read from; [textConfidence] is 0 to 1. */
    class Field(val type: Type, val visualSource: Bitmap?, val text: String?, val textConfidence: Double) {

        enum class Type {
            Invalid, ID, Surname, GivenNames, MaidenName, BirthDate, Nationality, Birthplace, ExpiryDate, PIN,
            EyeColor, Height, IssueDate, IssuingAuthority, Address, Pseudonym, MRZ, Signature, Photo,
            PassportType, CountryCode, Gender
        }
    }
}
