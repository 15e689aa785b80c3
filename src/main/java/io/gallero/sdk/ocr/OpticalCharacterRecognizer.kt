/*
 * Declares the recogniser the SDK graph exposes as ocrRecogniser(); its five dependencies are
 * constructor parameters only, not stored properties.
 */
package io.gallero.sdk.ocr

import android.content.Context
import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.ocr.process.TextRecognition
import io.gallero.sdk.persistence.PageFileStorage

class OpticalCharacterRecognizer(
    context: Context,
    sapManager: SapManager,
    textRecognition: TextRecognition,
    blobManager: BlobManager,
    pageFileStorage: PageFileStorage
)
