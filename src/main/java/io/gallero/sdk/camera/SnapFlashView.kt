package io.gallero.sdk.camera

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

/**
 * A white flash over the preview when a picture is taken: shown at once, then faded out.
 */
class SnapFlashView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val fade = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f).apply { duration = FADE_MS }

    init {
        setBackgroundColor(Color.WHITE)
        // Starts transparent, so the view covers the preview only during a flash.
        alpha = 0f
    }

    fun playSelf() {
        // Cancelling first restarts the fade from full white when pictures follow in quick
        // succession.
        fade.cancel()
        visibility = VISIBLE
        fade.start()
    }

    fun cancel() {
        fade.cancel()
        // cancel() leaves alpha where the fade stopped, so it is reset to hide the view.
        alpha = 0f
    }

    private companion object {
        const val FADE_MS = 300L
    }
}
