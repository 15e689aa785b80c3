package io.gallero.sdk.mrzscanner

import android.graphics.Rect
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager

/**
 * Stand-in for the native MRZ (machine readable zone) recogniser, which is not rebuilt here: every
 * frame or image gets its "nothing recognised" answer. Licence checks stay with the callers.
 */
@Suppress("UNUSED_PARAMETER")
class MRZScanner(sapManager: SapManager, blobManager: BlobManager) {

    /** [nv21] is a camera frame; [finderRect] the part of the rotated frame to read. */
    fun recognizeMRZWithFinderOverlay(nv21: ByteArray, width: Int, height: Int, frameOrientation: Int,
                                      finderRect: Rect, useFinderRect: Boolean): MRZRecognitionResult? = nothing()

    fun recognizeMRZ(nv21: ByteArray, width: Int, height: Int, frameOrientation: Int): MRZRecognitionResult? = nothing()

    /** [jpeg] is an encoded image of [width] x [height]. */
    fun recognizeMRZJPEGWithFinderOverlay(jpeg: ByteArray, width: Int, height: Int, orientation: Int,
                                          finderRect: Rect, useFinderRect: Boolean): MRZRecognitionResult? = nothing()

    fun recognizeMRZJPEG(jpeg: ByteArray, width: Int, height: Int, orientation: Int): MRZRecognitionResult? = nothing()

    private fun nothing() = MRZRecognitionResult(recognitionSuccessful = false)
}
