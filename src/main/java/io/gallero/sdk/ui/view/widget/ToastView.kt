/*
 * Shows a message that hides itself: showToast makes the view visible, and a delayed runnable
 * posted on the view sets it back to GONE. The constructor inflates the layout and reads the text
 * and background colors from ToastView attributes, falling back to library colors. It then starts
 * hidden. Each showToast cancels any pending hide before posting a new one, so the latest call
 * decides when the view hides. Detaching from the window also cancels the hide.
 */
package io.gallero.sdk.ui.view.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import io.gallero.sdk.ui.base.R

/**
 * Custom views which allows to show message for specified duration and hide them automatically.
 */
class ToastView : FrameLayout {
    private val textView: TextView

    enum class Duration {
        SHORT,
        LONG
    }

    /**
     * showToast and onDetachedFromWindow both use this one instance, so either can remove the
     * pending callback.
     */
    private val hideViewRunnable = Runnable { visibility = View.GONE }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.gallero_sdk_view_toast, this)

        textView = findViewById(R.id.gallero_sdk_view_toast_text)

        // This drawable is tinted later through backgroundTintList rather than replaced, so color
        // changes keep it as the background.
        textView.setBackgroundResource(R.drawable.camera_hint_bg)

        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ToastView)
        try {
            val backgroundColor = styledAttributes.getColor(
                R.styleable.ToastView_toast_text_background,
                ContextCompat.getColor(context, R.color.gallero_sdk_ui_polygonStrokeColor)
            )
            val textColor = styledAttributes.getColor(
                R.styleable.ToastView_toast_text_color,
                ContextCompat.getColor(context, R.color.gallero_sdk_textColorPrimary)
            )

            textView.backgroundTintList = ColorStateList.valueOf(backgroundColor)

            textView.setTextColor(textColor)
        } finally {
            // The TypedArray must be recycled, and finally does this even if reading a color
            // throws.
            styledAttributes.recycle()
        }

        visibility = View.GONE
    }

    fun showToast(text: String, duration: Duration) {
        textView.text = text
        visibility = View.VISIBLE

        // Without this, an older hide could cut a new message short. For example, a SHORT call at
        // 0 ms followed by another at 3000 ms would hide at 4000 ms instead of 7000 ms.
        removeCallbacks(hideViewRunnable)

        postDelayed(hideViewRunnable, when (duration) {
            Duration.SHORT -> DURATION_SHORT
            Duration.LONG -> DURATION_LONG
        })
    }

    fun setTextColor(@ColorInt color: Int) {
        textView.setTextColor(color)
    }

    fun setToastBackgroundColor(@ColorInt color: Int) {
        textView.backgroundTintList = ColorStateList.valueOf(color)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(hideViewRunnable)
    }

    companion object {
        /**
         * Delays are in milliseconds, as postDelayed expects.
         */
        const val DURATION_SHORT = 4000L
        const val DURATION_LONG = 7000L
    }
}
