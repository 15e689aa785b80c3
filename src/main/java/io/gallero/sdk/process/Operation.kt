package io.gallero.sdk.process

import android.graphics.PointF

/** One step of [ImageProcessor.processBitmap]. */
sealed interface Operation

/**
 * Cuts out the quadrilateral [polygon] (fractions of the image's width and height, any corner
 * order) and straightens it into a rectangle. Without four points the image stays whole.
 */
class CropOperation(val polygon: List<PointF>) : Operation

/** Turns the image clockwise by [degrees]. */
class RotateOperation(val degrees: Int) : Operation

/**
 * Recolours the whole image by [filter]. The size stays the same, but a new bitmap is always made.
 */
class FilterOperation(val filter: ImageFilterType) : Operation
