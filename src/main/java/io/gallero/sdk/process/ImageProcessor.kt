/*
 * Runs crop, rotate and filter steps over a bitmap in order, with each output feeding the next
 * step. It recycles intermediate bitmaps, but recycles the caller's bitmap only when recycleSource
 * is set. A crop straightens a four-corner polygon with a perspective matrix, and a filter redraws
 * the whole bitmap through a ColorMatrix paint.
 */
package io.gallero.sdk.process

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

/** Crops, rotates and filters bitmaps with android.graphics. */
class ImageProcessor {

    enum class Type {
        BASE,
        ML_BASED
    }

    /**
     * Applies [operations] in order. The result is a new bitmap unless there is nothing to change;
     * [bitmap] is recycled only if [recycleSource]. Null when a crop leaves no pixels.
     */
    @JvmOverloads
    fun processBitmap(bitmap: Bitmap, operations: List<Operation>, recycleSource: Boolean = false): Bitmap? {
        var result = bitmap
        for (operation in operations) {
            val next = when (operation) {
                is CropOperation -> crop(result, operation.polygon)
                is RotateOperation -> Bitmap.createBitmap(result, 0, 0, result.width, result.height,
                    Matrix().apply { setRotate(operation.degrees.toFloat()) }, true)
                is FilterOperation -> draw(result, result.width, result.height, Matrix(), filterPaint(operation.filter))
            }
            // Recycles a replaced intermediate, but never the caller's bitmap or a bitmap that a
            // step returned unchanged; when a crop gives null, the intermediate is still recycled
            // before the method returns null.
            if (result !== bitmap && result !== next) result.recycle()
            result = next ?: return null
        }
        if (recycleSource && result !== bitmap) bitmap.recycle()
        return result
    }

    private fun crop(bitmap: Bitmap, polygon: List<PointF>): Bitmap? {
        // Any other point count returns the same bitmap, which processBitmap treats as no change.
        if (polygon.size != 4) return bitmap
        val points = polygon.map { PointF(it.x * bitmap.width, it.y * bitmap.height) }
        // Corners are chosen by x+y and x−y, so any input order works: for (0,0), (100,0),
        // (100,50), (0,50) the sums pick top-left and bottom-right, and the differences pick
        // top-right and bottom-left.
        val topLeft = points.minByOrNull { it.x + it.y }!!
        val bottomRight = points.maxByOrNull { it.x + it.y }!!
        val topRight = points.maxByOrNull { it.x - it.y }!!
        val bottomLeft = points.minByOrNull { it.x - it.y }!!
        // Each side takes the longer of its two opposite edges, e.g. a top edge of 100 and a
        // bottom edge of 90 give width 100.
        val width = max(distance(topLeft, topRight), distance(bottomLeft, bottomRight)).roundToInt()
        val height = max(distance(topLeft, bottomLeft), distance(topRight, bottomRight)).roundToInt()
        // A collapsed polygon, such as four equal corners, rounds below one pixel and makes
        // processBitmap return null.
        if (width < 1 || height < 1) return null
        val matrix = Matrix()
        // Maps the corners, clockwise from top-left, onto the output rectangle's corners, a
        // perspective transform that straightens the quadrilateral.
        matrix.setPolyToPoly(
            floatArrayOf(topLeft.x, topLeft.y, topRight.x, topRight.y, bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y), 0,
            floatArrayOf(0f, 0f, width.toFloat(), 0f, width.toFloat(), height.toFloat(), 0f, height.toFloat()), 0, 4
        )
        return draw(bitmap, width, height, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
    }

    private fun distance(a: PointF, b: PointF) = hypot(a.x - b.x, a.y - b.y)

    /**
     * Draws the source through the matrix and paint onto a new ARGB_8888 bitmap of the given size,
     * clipping whatever maps outside it.
     */
    private fun draw(source: Bitmap, width: Int, height: Int, matrix: Matrix, paint: Paint) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { Canvas(it).drawBitmap(source, matrix, paint) }

    private fun filterPaint(filter: ImageFilterType): Paint {
        val colors = when (filter) {
            ImageFilterType.NONE -> ColorMatrix()
            ImageFilterType.COLOR_ENHANCED -> contrast(1.5f)
            ImageFilterType.GRAYSCALE -> ColorMatrix().apply { setSaturation(0f) }
            // grey first, then a contrast so steep that every value ends at black or white
            ImageFilterType.BINARIZED -> ColorMatrix().apply { setSaturation(0f); postConcat(contrast(255f)) }
        }
        return Paint().apply { colorFilter = ColorMatrixColorFilter(colors) }
    }

    /** Spreads the colour values away from mid-grey by [factor]. */
    private fun contrast(factor: Float): ColorMatrix {
        // The offset keeps 128 fixed: factor 1.5 gives −64, so 200 becomes 236; factor 255 sends
        // 127 below 0 and 129 above 255, which the colour filter clamps to black and white.
        val offset = 128f * (1 - factor)
        return ColorMatrix(floatArrayOf(
            factor, 0f, 0f, 0f, offset,
            0f, factor, 0f, 0f, offset,
            0f, 0f, factor, 0f, offset,
            0f, 0f, 0f, 1f, 0f
        ))
    }
}
