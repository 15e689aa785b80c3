package io.gallero.sdk.util.view

import android.graphics.PointF

/**
 * Maps a polygon in fractions of a camera frame onto a view's pixels, after turning it by the
 * frame's orientation so that it matches the upright preview.
 */
class PolygonHelper {
    private var left = 0
    private var top = 0
    private var right = 0
    private var bottom = 0
    private var rotation = 0

    fun setLayout(left: Int, top: Int, right: Int, bottom: Int) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    /** The frame's clockwise turn in degrees. */
    fun setRotation(rotation: Int) {
        this.rotation = rotation
    }

    /** Writes the turned corners as x, y pairs into [points]. */
    fun polygonToPoints(polygon: List<PointF>, points: FloatArray) {
        // At most points.size / 2 corners are written. Slots beyond the polygon, or a spare last
        // slot in an odd-length array, are left untouched.
        io.gallero.sdk.util.PolygonHelper.rotatePolygon(polygon, rotation).take(points.size / 2).forEachIndexed { i, p ->
            points[2 * i] = left + p.x * (right - left)
            // For example, with top 100, bottom 300 and y 0.5, this gives 200.
            points[2 * i + 1] = top + p.y * (bottom - top)
        }
    }
}
