/*
 * Takes a context, a DocumentDraftExtractor, a DocumentProcessor, page file storage, the Cleaner
 * and a SapManager as plain constructor parameters, and declares no members.
 */
package io.gallero.sdk.process

import android.content.Context
import io.gallero.sap.SapManager
import io.gallero.sdk.docprocessing.DocumentProcessor
import io.gallero.sdk.docprocessing.draft.DocumentDraftExtractor
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.cleanup.Cleaner

class PDFRenderer(
    context: Context,
    documentDraftExtractor: DocumentDraftExtractor,
    documentProcessor: DocumentProcessor,
    pageFileStorage: PageFileStorage,
    cleaner: Cleaner,
    sapManager: SapManager
)
