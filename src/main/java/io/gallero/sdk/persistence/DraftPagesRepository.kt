package io.gallero.sdk.persistence

import android.graphics.RectF
import io.gallero.sdk.core.contourdetector.PageAspectRatio

/**
 * Turns taken pictures into draft pages, with the document detected and cropped.
 */
class DraftPagesRepository(private val pageStorageProcessor: PageStorageProcessor) {

    /** [image] is a JPEG or PNG file; throws IOException when the page cannot be written. */
    fun addTakenPicture(
        image: ByteArray,
        imageOrientation: Int,
        imageScale: Float,
        requiredAspectRatios: List<PageAspectRatio>,
        rectOfInterest: RectF,
        documentImageSizeLimit: PageStorageProcessor.Configuration.Size
    ): Page = pageStorageProcessor.createDraftPage(
        image,
        PageStorageProcessor.Configuration(
            createDocument = true,
            documentImageSizeLimit = documentImageSizeLimit,
            imageScale = imageScale,
            imageOrientation = imageOrientation,
            requiredAspectRatios = requiredAspectRatios,
            rectOfInterest = rectOfInterest
        )
    )
}
