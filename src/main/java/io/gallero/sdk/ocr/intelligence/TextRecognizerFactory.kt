/*
 * Declares a class with no body whose constructor takes a SapManager, the OcrPdfRenderer, both
 * store strategies, page file storage, a SimpleComposer, OcrSettings and an
 * OcrPdfRenderer.BitmapBinarizer, keeping none of them as properties.
 */
package io.gallero.sdk.ocr.intelligence

import io.gallero.sap.SapManager
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.PageFileStorage

class TextRecognizerFactory(
    sapManager: SapManager,
    ocrPdfRenderer: OcrPdfRenderer,
    documentStoreStrategy: DocumentStoreStrategy,
    simpleComposer: SimpleComposer,
    blobStoreStrategy: BlobStoreStrategy,
    pageFileStorage: PageFileStorage,
    ocrSettings: OcrSettings,
    bitmapBinarizer: OcrPdfRenderer.BitmapBinarizer
)
