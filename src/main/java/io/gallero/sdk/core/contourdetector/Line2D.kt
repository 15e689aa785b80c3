package io.gallero.sdk.core.contourdetector

import android.graphics.PointF

/** A straight line found in an image, from [start] to [end]. */
data class Line2D(val start: PointF, val end: PointF)
