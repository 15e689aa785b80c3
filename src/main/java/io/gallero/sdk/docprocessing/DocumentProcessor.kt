/*
 * Declares a processor for Document items, hence ProcessorMonitor<Document>; its five dependencies
 * are plain constructor parameters, not stored properties.
 */
package io.gallero.sdk.docprocessing

import io.gallero.sap.SapManager
import io.gallero.sdk.docprocessing.compose.ComposerFactory
import io.gallero.sdk.entity.Document
import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.util.bitmap.BitmapLruCache

class DocumentProcessor(
    sapManager: SapManager,
    documentStoreStrategy: DocumentStoreStrategy,
    bitmapLruCache: BitmapLruCache,
    composerFactory: ComposerFactory,
    processorMonitor: ProcessorMonitor<Document>
)
