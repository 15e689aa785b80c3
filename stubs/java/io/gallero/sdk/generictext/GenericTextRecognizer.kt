package io.gallero.sdk.generictext

import android.graphics.Rect
import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.entity.Language

/**
 * Stand-in for the native generic text (OCR) recogniser, which is not rebuilt here: it reads no
 * text on any frame, so its settings change nothing. Licence checks stay with the callers.
 */
@Suppress("UNUSED_PARAMETER")
class GenericTextRecognizer(sapManager: SapManager, blobManager: BlobManager) {

    fun setMinimumNumberOfRequiredFramesWithEqualRecognitionResult(frames: Int) {}

    fun setMaximumNumberOfAccumulatedFrames(frames: Int) {}

    fun setOcrResolutionLimit(limit: Int) {}

    fun setSupportedLanguages(languages: Set<Language>) {}

    /** Reads the text inside [finderRect] (pixels of the upright frame; null: the whole frame). */
    fun recognize(nv21: ByteArray, width: Int, height: Int, frameOrientation: Int, finderRect: Rect?): GenericTextRecognitionResult =
        GenericTextRecognitionResult(rawText = "")
}
