/*
 * Takes the document store strategy, a BlobManager, the OcrPdfRenderer, a SimpleComposer, a
 * SapManager and OcrSettings as constructor parameters only, and declares no properties or body.
 */
package io.gallero.sdk.ocr.process.compose

import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.ocr.intelligence.OcrPdfRenderer
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.persistence.DocumentStoreStrategy

class OcrComposer(
    documentStoreStrategy: DocumentStoreStrategy,
    blobManager: BlobManager,
    ocrPdfRenderer: OcrPdfRenderer,
    simpleComposer: SimpleComposer,
    sapManager: SapManager,
    ocrSettings: OcrSettings
)
