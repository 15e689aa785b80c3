package io.gallero.sdk.util.bitmap

import android.graphics.Bitmap
import kotlin.math.min

object BitmapUtils {

    /**
     * Shrinks [bitmap] to fit [maxWidth] x [maxHeight], keeping its aspect ratio; a bitmap that
     * fits is returned as it is.
     */
    @JvmStatic
    fun scaleIfNeeded(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        // A bitmap that fits on both sides is returned as the same instance, not a copy.
        if (bitmap.width <= maxWidth && bitmap.height <= maxHeight) return bitmap
        val factor = min(maxWidth.toDouble() / bitmap.width, maxHeight.toDouble() / bitmap.height)
        // The tighter side sets the factor: 4000 x 3000 into 1000 x 1000 uses 0.25 and gives 1000
        // x 750. A minimum of 1 keeps very thin bitmaps from reaching width zero.
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * factor).toInt().coerceAtLeast(1),
            (bitmap.height * factor).toInt().coerceAtLeast(1), true)
    }
}
