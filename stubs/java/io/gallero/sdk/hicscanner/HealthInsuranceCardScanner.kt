package io.gallero.sdk.hicscanner

import io.gallero.hicscanner.HealthInsuranceCardValidationType
import io.gallero.hicscanner.model.HealthInsuranceCardDetectionStatus
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager

/**
 * Stand-in for the native health insurance card recogniser, which is not rebuilt here: it finds no
 * card on any frame, whatever the validation asked for. Licence checks stay with the callers.
 */
@Suppress("UNUSED_PARAMETER")
class HealthInsuranceCardScanner(sapManager: SapManager, blobManager: BlobManager) {

    /** How a card that was read is checked. */
    var validationType: HealthInsuranceCardValidationType = HealthInsuranceCardValidationType.NONE

    fun recognize(nv21: ByteArray, width: Int, height: Int, frameOrientation: Int): HealthInsuranceCardRecognitionResult =
        HealthInsuranceCardRecognitionResult(HealthInsuranceCardDetectionStatus.FAILED_DETECTION)
}
