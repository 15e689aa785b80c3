package io.gallero.sdk.ui.view.interactor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import io.gallero.multipleobjectsscanner.MultipleObjectsDetector
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.reactivex.Single
import java.io.IOException
import javax.inject.Inject

/**
 * Finds the objects in a snapped picture and stores each as a page: the upright picture is the
 * page's original image, the object's outline its polygon, the object cut out its document image.
 */
class DetectSaveMultipleObjectsUseCase @Inject constructor(
    private val multipleObjectsDetector: MultipleObjectsDetector,
    private val pageFileStorage: PageFileStorage
) {

    /** [image] is a JPEG turned by [imageOrientation] degrees clockwise from upright. */
    fun detectAndSave(image: ByteArray, imageOrientation: Int): Single<List<Page>> = Single.fromCallable {
        // An undecodable array fails the Single with IOException.
        val decoded = BitmapFactory.decodeByteArray(image, 0, image.size) ?: throw IOException("The snapped picture is no image")
        // Rotated upright by imageOrientation degrees, without filtering.
        val picture = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height,
            Matrix().apply { setRotate(imageOrientation.toFloat()) }, false)
        // The points are fractions of the width and height and must lie within 0 to 1, or
        // createBitmap throws. No polygons gives an empty list and stores nothing.
        val polygons = multipleObjectsDetector.detectOnBitmap(picture)
        // Every object stores the whole picture as a page of its own, so three objects store three
        // copies.
        polygons.map { polygon ->
            val pageId = pageFileStorage.add(picture)
            // This is the bounding box of the polygon. With x from 0.25 to 0.75 on 800 pixels,
            // left is 200 and the width is 400.
            val left = (polygon.minOf { it.x } * picture.width).toInt()
            val top = (polygon.minOf { it.y } * picture.height).toInt()
            // maxOf(1, ...) keeps a flat polygon at least one pixel wide and high, which
            // createBitmap requires.
            val document = Bitmap.createBitmap(picture, left, top,
                maxOf(1, (polygon.maxOf { it.x } * picture.width).toInt() - left),
                maxOf(1, (polygon.maxOf { it.y } * picture.height).toInt() - top))
            // The same cut-out is stored both as DOCUMENT and as UNFILTERED_DOCUMENT.
            pageFileStorage.setImageForId(document, pageId, PageFileStorage.PageFileType.DOCUMENT)
            pageFileStorage.setImageForId(document, pageId, PageFileStorage.PageFileType.UNFILTERED_DOCUMENT)
            Page(pageId, polygon, DetectionResult.OK)
        }
    }
}
