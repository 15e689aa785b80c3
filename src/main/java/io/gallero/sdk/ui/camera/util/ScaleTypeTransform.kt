package io.gallero.sdk.ui.camera.util

import android.content.Context
import android.content.res.Configuration
import android.util.Pair
import android.util.Size
import android.view.Surface
import android.view.View
import kotlin.math.max
import kotlin.math.min

/** How a camera buffer shows inside a container, fitted in or filling it. */
object ScaleTypeTransform {
    /** The factors for [view]'s width and height that make it the buffer's size as fitted in [container]. */
    @JvmStatic
    fun getFitScaleWithBufferAspectRatio(container: View, view: View, bufferSize: Size): Pair<Double, Double> =
        scale(container, view, bufferSize, fill = false)

    /** The factors for [view]'s width and height that make it the buffer's size as filling [container]. */
    @JvmStatic
    fun getFillScaleWithBufferAspectRatio(container: View, view: View, bufferSize: Size): Pair<Double, Double> =
        scale(container, view, bufferSize, fill = true)

    /**
     * True when the screen, turned by [rotation] (a Surface.ROTATION_ value), is upright in the
     * device's natural portrait orientation: the camera's landscape buffer then shows turned.
     */
    @JvmStatic
    fun isNaturalPortrait(context: Context, rotation: Int): Boolean {
        // A device whose natural orientation is landscape is in portrait only at 90 or 270, so it
        // never counts here.
        val portrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        return portrait && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
    }

    private fun scale(container: View, view: View, bufferSize: Size, fill: Boolean): Pair<Double, Double> {
        // A container not yet attached has no display and counts as ROTATION_0.
        val turned = isNaturalPortrait(container.context, container.display?.rotation ?: Surface.ROTATION_0)
        // In natural portrait the buffer's sides swap: 1920x1080 is treated as 1080 wide and 1920
        // high.
        val bufferWidth = (if (turned) bufferSize.height else bufferSize.width).toDouble()
        val bufferHeight = (if (turned) bufferSize.width else bufferSize.height).toDouble()
        val widthScale = container.measuredWidth / bufferWidth
        val heightScale = container.measuredHeight / bufferHeight
        // Fit takes the smaller factor, so the whole buffer shows. Fill takes the larger, so the
        // container is covered and the rest is cut off. For a 1080x2000 container and a 1080x1920
        // buffer, fit is 1.0 and fill is about 1.04.
        val scale = if (fill) max(widthScale, heightScale) else min(widthScale, heightScale)
        // Relative to the view's current measured size: the buffer at scale 1.0 in a view measured
        // 1080x2000 gives (1.0, 0.96). An unmeasured view of 0 gives infinity.
        return Pair(bufferWidth * scale / view.measuredWidth, bufferHeight * scale / view.measuredHeight)
    }
}
