package io.gallero.sdk.docprocessing

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.PointF
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageFileStorage.PageFileType
import io.gallero.sdk.process.CropOperation
import io.gallero.sdk.process.FilterOperation
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.process.Operation
import io.gallero.sdk.process.RotateOperation
import io.gallero.sdk.util.bitmap.BitmapUtils
import java.io.IOException

/** Makes the document images of stored pages from their original images. */
class PageProcessor(
    context: Context,
    private val pageFileStorage: PageFileStorage,
    contourDetector: ContourDetector,
    private val imageProcessor: ImageProcessor
) {

    /**
     * Cuts [polygon] (fractions of the original image) out of the page's original image, turns it
     * clockwise by [rotation] degrees and stores it as the page's document image, filtered and
     * unfiltered, within the page's size limit. Returns the page with that polygon.
     */
    @Throws(IOException::class)
    fun cropAndRotate(page: Page, rotation: Int, polygon: List<PointF>): Page {
        // Crop runs before rotate, so the polygon is measured against the original, unrotated
        // image as the doc says.
        val document = process(page, PageFileType.ORIGINAL, listOf(CropOperation(polygon), RotateOperation(rotation)))
        val limit = page.documentImageSizeLimit
        val limited = BitmapUtils.scaleIfNeeded(document, limit.width, limit.height)
        // UNFILTERED_DOCUMENT must be written, because applyFilter reads it as its source.
        pageFileStorage.setImageForId(limited, page.pageId, PageFileType.UNFILTERED_DOCUMENT)
        // DOCUMENT is reset to the unfiltered image here, so any filter applied earlier is dropped
        // until applyFilter runs again.
        pageFileStorage.setImageForId(limited, page.pageId, PageFileType.DOCUMENT)
        // Only the polygon changes, and only in the returned copy; the caller has to keep it.
        return page.copy(polygon = polygon)
    }

    /** Stores the page's unfiltered document image, passed through [filter], as its document image. */
    @Throws(IOException::class)
    fun applyFilter(page: Page, filter: ImageFilterType) {
        // Always filters from the unfiltered image, so filters never stack: applying A and then B
        // gives B alone.
        val filtered = process(page, PageFileType.UNFILTERED_DOCUMENT, listOf(FilterOperation(filter)))
        pageFileStorage.setImageForId(filtered, page.pageId, PageFileType.DOCUMENT)
    }

    /**
     * A missing or undecodable file throws, with a message such as "No unfiltered_document image
     * of page p1".
     */
    private fun process(page: Page, source: PageFileType, operations: List<Operation>) =
        BitmapFactory.decodeFile(pageFileStorage.getImageURI(page.pageId, source).path)
            ?.let { imageProcessor.processBitmap(it, operations, true) }
            ?: throw IOException("No ${source.name.lowercase()} image of page ${page.pageId}")
}
