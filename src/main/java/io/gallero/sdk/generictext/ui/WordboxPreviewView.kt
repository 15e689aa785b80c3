package io.gallero.sdk.generictext.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import io.gallero.sdk.ui.camera.UiZoomDelegate
import io.gallero.sdk.ui.generictext.R

/**
 * Highlights the boxes of the words the generic text recogniser read, over the camera preview it
 * covers; it follows the finder's zoom as the preview does.
 */
class WordboxPreviewView(context: Context, attrs: AttributeSet?) : View(context, attrs), UiZoomDelegate {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The stroke is 2 dp, which is 6 px at a density of 3.0.
        strokeWidth = 2 * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)
    }

    // in pixels of this view
    private var boxes: List<RectF> = emptyList()

    /**
     * Replaces the accent colour from resources and redraws.
     */
    fun setColor(@ColorInt color: Int) {
        paint.color = color
        invalidate()
    }

    /** Shows [wordBoxes], given as fractions of [area], the part of this view (pixels) that was read. */
    fun setWordBoxes(wordBoxes: List<RectF>, area: RectF) {
        // For an area of (100,200,500,400), which is 400 by 200, the box (0.25,0.5,0.5,1) becomes
        // (200,300,300,400).
        boxes = wordBoxes.map {
            RectF(area.left + it.left * area.width(), area.top + it.top * area.height(),
                area.left + it.right * area.width(), area.top + it.bottom * area.height())
        }
        invalidate()
    }

    override fun setUiZoomLevel(zoomLevel: Float) {
        // Scales around the view's pivot to follow the preview; the stored boxes are not
        // recomputed.
        scaleX = zoomLevel
        scaleY = zoomLevel
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        boxes.forEach { canvas.drawRect(it, paint) }
    }
}
