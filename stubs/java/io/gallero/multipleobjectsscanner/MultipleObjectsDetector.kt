package io.gallero.multipleobjectsscanner

import android.graphics.Bitmap
import android.graphics.PointF
import io.gallero.sap.SapManager
import io.gallero.sdk.core.contourdetector.ContourDetector

/**
 * Stand-in for the native multiple objects detector, which is not rebuilt here: it finds at most
 * one object, the bounding box of what stands out from the background (as the contour detector
 * stand-in finds it), and keeps it when its aspect ratio is in the range of [Params].
 */
@Suppress("UNUSED_PARAMETER")
class MultipleObjectsDetector(sapManager: SapManager) {

    /** The range of width / height ratios a detected object may have. */
    data class Params(val minAspectRatio: Float, val maxAspectRatio: Float)

    private var params = Params(0f, Float.MAX_VALUE)

    fun setParams(params: Params) {
        this.params = params
    }

    /** The outlines of the objects found, each in fractions of the bitmap, clockwise from the top left. */
    fun detectOnBitmap(bitmap: Bitmap): List<List<PointF>> {
        val detector = ContourDetector()
        detector.detect(bitmap)
        val polygon = detector.polygonF
        if (polygon.isEmpty()) return emptyList()
        val ratio = (polygon[1].x - polygon[0].x) * bitmap.width / ((polygon[3].y - polygon[0].y) * bitmap.height)
        return if (ratio in params.minAspectRatio..params.maxAspectRatio) listOf(polygon) else emptyList()
    }
}
