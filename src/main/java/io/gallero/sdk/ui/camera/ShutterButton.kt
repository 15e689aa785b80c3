/*
 * Draws a round shutter button with two looks: an automatic mode whose inner and outer images spin
 * in opposite directions, and a manual mode that shows a single static image. The constructor
 * inflates the layout and reads colors, the manual image and the default mode from XML attributes.
 * It also builds two endless rotation animators but does not start them. showAutoButton and
 * showManualButton switch the mode, swap which button is visible, and start or stop the spin;
 * detaching from the window cancels it. On API 21 and later the view gets an oval outline matching
 * its current size.
 */
package io.gallero.sdk.ui.camera

import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import io.gallero.sdk.common.R

class ShutterButton(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private companion object {
        /**
         * Rotation periods in milliseconds: the outer ring takes 3.6 s per turn and the inner one
         * 2.5 s.
         */
        private const val OUTER_ROTATION_DURATION     = 3600
        private const val INNER_ROTATION_DURATION     = 2500
        private val DEFAULT_MODE = Mode.Auto
    }

    private val autoOuterImage: ImageView
    private val autoInnerImage: ImageView
    private val manualImage: ImageView
    private val autoButton: View
    private val manualButton: View

    private val innerAnimator: ObjectAnimator
    private val outerAnimator: ObjectAnimator

    private var mode = DEFAULT_MODE

    /**
     * The child views are looked up before the attributes are read because the color and drawable
     * setters called from the attributes act on them.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.shutter_button, this, true)

        autoOuterImage = findViewById(R.id.take_picture_auto_outer)
        autoInnerImage = findViewById(R.id.take_picture_auto_inner)
        manualImage = findViewById(R.id.take_picture_manual)

        autoButton = findViewById(R.id.takePictureAutoBtn)
        manualButton = findViewById(R.id.takePictureManualBtn)

        context.theme.obtainStyledAttributes(attrs, R.styleable.ShutterButton, 0, 0).run {
            try {
                getDrawable(R.styleable.ShutterButton_shutterButtonManualImage)?.let { drawable -> setManualButtonDrawable(drawable) }
                // A color of 0 is treated as an absent attribute, so a fully transparent color set
                // in XML is ignored and the layout's own color stays.
                getColor(R.styleable.ShutterButton_shutterButtonManualOuterColor, 0).takeIf { it != 0 }?.let { color -> setShutterButtonManualOuterColor(color) }
                getColor(R.styleable.ShutterButton_shutterButtonManualInnerColor, 0).takeIf { it != 0 }?.let { color -> setShutterButtonManualInnerColor(color) }
                getColor(R.styleable.ShutterButton_shutterButtonAutoOuterColor, 0).takeIf { it != 0 }?.let { color -> setShutterButtonAutoOuterColor(color) }
                getColor(R.styleable.ShutterButton_shutterButtonAutoInnerColor, 0).takeIf { it != 0 }?.let { color -> setShutterButtonAutoInnerColor(color) }
                // Maps the integer attribute back to a Mode by attrValue; an unknown value such as
                // 5 falls back to Auto.
                mode = getInt(R.styleable.ShutterButton_shutterButtonDefaultMode, DEFAULT_MODE.attrValue).let {value -> Mode.values().find { m: Mode -> m.attrValue == value } } ?: DEFAULT_MODE
                updateButtonVisibility()
            } finally {
                recycle()
            }
        }

        // The inner image turns from 0 to 360 degrees and the outer one from 360 to 0, so the two
        // spin in opposite directions. The linear interpolator with RESTART keeps the speed
        // constant across each wrap.
        innerAnimator = ObjectAnimator.ofFloat(autoInnerImage, "rotation", 0f, 360f).apply {
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            duration = INNER_ROTATION_DURATION.toLong()
            interpolator = LinearInterpolator()
        }
        outerAnimator = ObjectAnimator.ofFloat(autoOuterImage, "rotation", 360f, 0f).apply {
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            duration = OUTER_ROTATION_DURATION.toLong()
            interpolator = LinearInterpolator()
        }
    }

    private fun startAnimations() {
        innerAnimator.start()
        outerAnimator.start()
    }

    private fun stopAnimations() {
        innerAnimator.cancel()
        outerAnimator.cancel()
    }

    enum class Mode(val attrValue: Int) {Auto (0), Manual(1) }

    private fun updateButtonVisibility() {
        when(mode) {
            Mode.Auto -> {
                manualButton.visibility = View.GONE
                autoButton.visibility = View.VISIBLE
            }
            Mode.Manual -> {
                manualButton.visibility = View.VISIBLE
                autoButton.visibility = View.GONE
            }
        }
    }
    /**
     * Cancels the endless animators so they stop once the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (innerAnimator.isRunning) {
            innerAnimator.cancel()
        }
        if (outerAnimator.isRunning) {
            outerAnimator.cancel()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Replaces any other provider with a ShutterOutline once; later resizes only update
            // its width and height.
            if (outlineProvider == null || outlineProvider !is ShutterOutline) {
                outlineProvider = ShutterOutline(w, h)
            }
            (outlineProvider as ShutterOutline).width = w
            (outlineProvider as ShutterOutline).height = h
        }
    }

    fun setManualButtonDrawable(drawable: Drawable) {
        manualImage.setImageDrawable(drawable)
    }

    /**
     * Tints both the outer and the inner auto images with the same color.
     */
    fun setShutterButtonAutoInnerColor(@ColorInt color: Int) {
        autoOuterImage.setColorFilter(color)
        autoInnerImage.setColorFilter(color)
    }

    /**
     * mutate gives this view its own drawable state, so recoloring does not change other views
     * that share the same background. The background must be a GradientDrawable or the cast
     * throws.
     */
    fun setShutterButtonAutoOuterColor(@ColorInt color: Int) {
        ((autoButton.background as GradientDrawable).mutate() as GradientDrawable).setColor(color)
    }

    fun setShutterButtonManualInnerColor(@ColorInt color: Int) {
        manualImage.setColorFilter(color)
    }

    fun setShutterButtonManualOuterColor(@ColorInt color: Int) {
        ((manualButton.background as GradientDrawable).mutate() as GradientDrawable).setColor(color)
    }

    /**
     * This is where the auto spin starts. An Auto default read from XML shows the button without
     * spinning until this is called.
     */
    fun showAutoButton() {
        mode = Mode.Auto
        updateButtonVisibility()
        startAnimations()
    }

    fun showManualButton() {
        mode = Mode.Manual
        updateButtonVisibility()
        stopAnimations()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    inner class ShutterOutline(var width: Int, var height: Int) : ViewOutlineProvider() {

        override fun getOutline(view: View, outline: Outline) {
            outline.setOval(0, 0, width, height)
        }
    }
}
