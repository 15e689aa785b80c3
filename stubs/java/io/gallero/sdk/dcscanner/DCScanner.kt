package io.gallero.sdk.dcscanner

import android.graphics.Bitmap
import io.gallero.dcscanner.model.DisabilityCertificateRecognizerResultInfo
import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager

/**
 * Stand-in for the native disability certificate recogniser, which is not rebuilt here: every
 * frame or image gets its "nothing recognised" answer. Licence checks stay with the callers.
 */
@Suppress("UNUSED_PARAMETER")
class DCScanner(sapManager: SapManager, blobManager: BlobManager) {

    fun recognizeDC(nv21: ByteArray, width: Int, height: Int, frameOrientation: Int): DisabilityCertificateRecognizerResultInfo? =
        DisabilityCertificateRecognizerResultInfo(recognitionSuccessful = false)

    fun recognizeDCBitmap(bitmap: Bitmap, orientation: Int): DisabilityCertificateRecognizerResultInfo? =
        DisabilityCertificateRecognizerResultInfo(recognitionSuccessful = false)
}
