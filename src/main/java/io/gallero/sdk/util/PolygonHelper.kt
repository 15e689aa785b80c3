package io.gallero.sdk.util

import android.graphics.PointF

/**
 * Page polygons: four corners as fractions of the image's width and height, clockwise from the
 * top left.
 */
object PolygonHelper {

    /** The whole image. */
    @JvmStatic
    fun getFullPolygon(): List<PointF> = listOf(PointF(0f, 0f), PointF(1f, 0f), PointF(1f, 1f), PointF(0f, 1f))

    /**
     * The polygon as seen after turning the image clockwise by [orientation] degrees (a multiple of
     * 90), its corners again clockwise from the top left.
     */
    @JvmStatic
    fun rotatePolygon(polygon: List<PointF>, orientation: Int): List<PointF> {
        // Integer division drops any rest below 90, and floorMod folds negative angles. For
        // example, -90 gives 3 turns and 450 gives 1.
        val turns = Math.floorMod(orientation / 90, 4)
        var points = polygon
        // One quarter turn maps (x, y) to (1 − y, x), and corner i takes the old corner i − 1 so
        // the top left stays first. For example, (0, 0) becomes (1, 0).
        repeat(turns) { points = points.indices.map { i -> points[(i + points.size - 1) % points.size].let { PointF(1f - it.y, it.x) } } }
        return points
    }

    /**
     * Width to height of the polygon in a frame of the given size, as it shows after turning by
     * [frameOrientation] degrees.
     */
    @JvmStatic
    fun approximatePolygonAspectRatio(polygon: List<PointF>, frameWidth: Int, frameHeight: Int, frameOrientation: Int): Double {
        val p = polygon.map { PointF(it.x * frameWidth, it.y * frameHeight) }
        // Opposite sides are summed, which doubles both width and height and leaves the ratio
        // unchanged.
        val width = length(p[0], p[1]) + length(p[3], p[2])
        val height = length(p[0], p[3]) + length(p[1], p[2])
        // At 90 or 270 degrees the sides swap. A full 400 x 300 frame gives 1.33 at 0 degrees and
        // 0.75 at 90.
        return if (frameOrientation % 180 == 0) width / height else height / width
    }

    private fun length(a: PointF, b: PointF) = Math.hypot((a.x - b.x).toDouble(), (a.y - b.y).toDouble())
}
