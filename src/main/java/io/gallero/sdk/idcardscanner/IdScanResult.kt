package io.gallero.sdk.idcardscanner

import android.graphics.Bitmap

/**
 * An ID card or passport scan: what the scanner made of the image, which document it saw, the
 * fields it read and the document cropped from the image.
 */
data class IdScanResult(
    val status: RecognitionStatus,
    val documentType: DocumentType,
    val fields: List<Field>,
    val croppedImage: Bitmap?
) {

    enum class RecognitionStatus { Success, SuccessFound, ErrorNothingFound, ErrorBadCrop, ErrorTooBlurry }

    enum class DocumentType { DeIdBack, DeIdFront, DePassport, Junk }

    /**
     * A field read from the document. [visualSource] is the part of the image it was read from (the
     * picture itself for Photo and Signature); [textConfidence] is 0 to 1.
     */
    data class Field(val type: Type, val visualSource: Bitmap?, val text: String?, val textConfidence: Double) {

        /**
         * [mrzOrdinal] orders fields for display: those a passport's machine readable zone holds
         * come first, in the zone's order, then the others.
         */
        enum class Type(val mrzOrdinal: Int) {
            /**
             * mrzOrdinal equals declaration order (0 to 21), so sorting by it matches sorting by
             * ordinal; a type inserted mid-list needs the later numbers shifted to keep them
             * unique.
             */
            PassportType(0), CountryCode(1), Surname(2), GivenNames(3), ID(4), Nationality(5), BirthDate(6),
            Gender(7), ExpiryDate(8), MaidenName(9), Birthplace(10), IssueDate(11), IssuingAuthority(12),
            Address(13), Pseudonym(14), PIN(15), EyeColor(16), Height(17), MRZ(18), Photo(19), Signature(20),
            Invalid(21)
        }
    }
}
