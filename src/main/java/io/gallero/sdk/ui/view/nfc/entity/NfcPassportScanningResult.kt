package io.gallero.sdk.ui.view.nfc.entity

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the passport chip gave: its data groups 1 and 2, and the saved photo's file (if saved). */
@Parcelize
data class NfcPassportScanningResult(
    val dg1: Dg1ScanningResult,
    val dg2: Dg2ScanningResult,
    val photoImageUri: Uri?
) : Parcelable

/** Data group 1: the machine readable zone as stored on the chip; null for a missing field. */
@Parcelize
data class Dg1ScanningResult(
    val documentType: String?,
    val issuingStateOrOrganization: String?,
    val documentNumber: String?,
    val checkDigitDocNumber: String?,
    val optionalData: String?,
    val optionalData2: String?,
    val dateOfBirth: String?,
    val checkDigitDateOfBirth: String?,
    val sex: String?,
    val dateOfExpiry: String?,
    val checkDigitExpiryDate: String?,
    val nationality: String?,
    val checkDigitComposite: String?,
    val nameOfDocumentHolder: String?,
    val checkDigitOptionalData: String?
) : Parcelable

/** Data group 2: the record of the holder's face image; null for a missing field. */
@Parcelize
data class Dg2ScanningResult(
    val numberOfImages: String?,
    val version: String?,
    val lengthOfRecord: String?,
    val numberOfFacialImages: String?,
    val facialRecordDataLength: String?,
    val numberOfFeaturePoints: String?,
    val gender: String?,
    val eyeColor: String?,
    val hairColor: String?,
    val featureMask: String?,
    val expression: String?,
    val poseAngle: String?,
    val poseAngleUncertainty: String?,
    val faceImageType: String?,
    val imageDataType: String?,
    val imageWidth: String?,
    val imageHeight: String?,
    val imageColorspace: String?,
    val sourceType: String?,
    val deviceType: String?,
    val quality: String?
) : Parcelable
