package io.gallero.sdk.payformscanner

import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.core.payformscanner.model.PayFormDetectionResult
import io.gallero.sdk.core.payformscanner.model.PayFormRecognitionResult

/**
 * Stand-in for the native pay form recogniser, which is not rebuilt here: it finds no form on any
 * frame and reads no field. Licence checks stay with the callers.
 */
@Suppress("UNUSED_PARAMETER")
class PayFormScanner(sapManager: SapManager, blobManager: BlobManager) {

    fun preVerifyForm(nv21: ByteArray, width: Int, height: Int, frameOrientation: Int): PayFormDetectionResult? =
        PayFormDetectionResult(form = null)

    fun recognizeForm(nv21: ByteArray, width: Int, height: Int, frameOrientation: Int): PayFormRecognitionResult? =
        PayFormRecognitionResult()

    fun recognizeFormJPEG(jpeg: ByteArray, width: Int, height: Int, orientation: Int): PayFormRecognitionResult? =
        PayFormRecognitionResult()
}
