package io.gallero.sdk.idcardscanner

import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager
import io.gallero.idcardscanner.IdScanResult as JniIdScanResult

/**
 * Stand-in for the native ID card and passport recogniser, which is not rebuilt here: the engine
 * finds no document on any frame, and that answer is mapped to the SDK's result as the engine's
 * always is. Licence checks stay with the callers.
 */
@Suppress("UNUSED_PARAMETER")
class IdCardScanner(sapManager: SapManager, blobManager: BlobManager) {

    fun recognize(nv21: ByteArray, width: Int, height: Int, frameOrientation: Int): IdScanResult? =
        mapIdCardScannerResultJniToSdk(
            JniIdScanResult(JniIdScanResult.RecognitionStatus.ErrorNothingFound, JniIdScanResult.DocumentType.Junk, emptyList(), null)
        )
}
