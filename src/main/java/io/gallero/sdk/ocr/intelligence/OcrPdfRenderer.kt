/*
 * Takes a context, the document and blob store strategies, page file storage and a bitmap
 * binarizer as plain constructor parameters, and nests the memberless BitmapBinarizer interface.
 */
package io.gallero.sdk.ocr.intelligence

import android.content.Context
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.PageFileStorage

class OcrPdfRenderer(
    context: Context,
    documentStoreStrategy: DocumentStoreStrategy,
    blobStoreStrategy: BlobStoreStrategy,
    pageFileStorage: PageFileStorage,
    bitmapBinarizer: BitmapBinarizer
) {
    interface BitmapBinarizer
}
