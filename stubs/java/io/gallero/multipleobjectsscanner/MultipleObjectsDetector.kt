package io.gallero.multipleobjectsscanner

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import io.gallero.sap.SapManager
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Stand-in for the native multiple objects detector, which is not rebuilt here: on a downscaled
 * grid of the bitmap it takes each connected region of cells that stand out from the background
 * (the mean brightness of the grid's border) as an object, its bounding box as the outline, and
 * keeps it when its aspect ratio is in the range of [Params].
 */
@Suppress("UNUSED_PARAMETER")
class MultipleObjectsDetector(sapManager: SapManager) {

    /** The range of width / height ratios a detected object may have. */
    data class Params(val minAspectRatio: Float, val maxAspectRatio: Float)

    @Volatile
    private var params = Params(0f, Float.MAX_VALUE)

    fun setParams(params: Params) {
        this.params = params
    }

    /** The outlines of the objects found, each in fractions of the bitmap, clockwise from the top left. */
    fun detectOnBitmap(bitmap: Bitmap): List<List<PointF>> {
        val scale = GRID.toFloat() / maxOf(bitmap.width, bitmap.height)
        val w = maxOf(1, (bitmap.width * scale).roundToInt())
        val h = maxOf(1, (bitmap.height * scale).roundToInt())
        val grid = Bitmap.createScaledBitmap(bitmap, w, h, true)
        val luma = IntArray(w * h).also { grid.getPixels(it, 0, w, 0, 0, w, h) }
            .map { (Color.red(it) * 299 + Color.green(it) * 587 + Color.blue(it) * 114) / 1000 }
        if (grid !== bitmap) grid.recycle()
        val border = (0 until w).flatMap { listOf(it, (h - 1) * w + it) } + (0 until h).flatMap { listOf(it * w, it * w + w - 1) }
        val background = border.map { luma[it] }.average()
        val foreground = BooleanArray(w * h) { abs(luma[it] - background) > DIFFERENCE_FROM_BACKGROUND }

        val objects = mutableListOf<List<PointF>>()
        for (start in foreground.indices) {
            if (!foreground[start]) continue
            // Flood fill of the region: its cells are cleared as they are reached.
            foreground[start] = false
            val pending = ArrayDeque(listOf(start))
            var cells = 0
            var minX = w; var minY = h; var maxX = -1; var maxY = -1
            while (pending.isNotEmpty()) {
                val cell = pending.removeLast()
                val x = cell % w; val y = cell / w
                cells++
                minX = minOf(minX, x); maxX = maxOf(maxX, x); minY = minOf(minY, y); maxY = maxOf(maxY, y)
                for ((nx, ny) in listOf(x - 1 to y, x + 1 to y, x to y - 1, x to y + 1)) {
                    val next = ny * w + nx
                    if (nx in 0 until w && ny in 0 until h && foreground[next]) {
                        foreground[next] = false
                        pending.add(next)
                    }
                }
            }
            if (cells < MIN_CELLS) continue
            val x0 = minX.toFloat() / w; val x1 = (maxX + 1).toFloat() / w
            val y0 = minY.toFloat() / h; val y1 = (maxY + 1).toFloat() / h
            val ratio = (x1 - x0) * bitmap.width / ((y1 - y0) * bitmap.height)
            if (ratio in params.minAspectRatio..params.maxAspectRatio) {
                objects += listOf(PointF(x0, y0), PointF(x1, y0), PointF(x1, y1), PointF(x0, y1))
            }
        }
        return objects
    }

    private companion object {
        /** Cells along the bitmap's longer side. */
        const val GRID = 64
        const val DIFFERENCE_FROM_BACKGROUND = 40
        /** Smaller regions are noise. */
        const val MIN_CELLS = 4
    }
}
