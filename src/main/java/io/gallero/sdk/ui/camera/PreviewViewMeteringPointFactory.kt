package io.gallero.sdk.ui.camera

import android.annotation.SuppressLint
import android.graphics.Point
import android.graphics.PointF
import android.util.Size
import android.view.Display
import android.view.Surface
import androidx.camera.core.CameraInfo
import androidx.camera.core.DisplayOrientedMeteringPointFactory
import androidx.camera.core.MeteringPointFactory
import androidx.camera.view.PreviewView
import androidx.camera.view.PreviewView.ScaleType
import kotlin.math.max
import kotlin.math.min

/**
 * Creates metering points that correspond to a [PreviewView].
 */
@SuppressLint("RestrictedApi")
internal class PreviewViewMeteringPointFactory constructor(
    display: Display,
    cameraInfo: CameraInfo,
    resolution: Size?,
    scaleType: ScaleType,
    viewWidth: Int,
    viewHeight: Int
) : MeteringPointFactory() {

    /**
     * Kept as floats so the scale and offset math below is not truncated.
     */
    private val viewWidth = viewWidth.toFloat()
    private val viewHeight = viewHeight.toFloat()
    private val previewScaleType = scaleType
    private val scaledHeight: Float
    private val scaledWidth: Float
    private val displayFactory: DisplayOrientedMeteringPointFactory?
    private val hasValidResolution: Boolean

    /**
     * A null resolution or a non-positive view size leaves the factory unusable. convertPoint then
     * returns an out-of-range point, so this never divides by zero.
     */
    init {
        // Create a preview orientation-based MeteringPointFactory to convert the point to source
        // and apply FOV to it.
        if (resolution == null || this.viewWidth <= 0 || this.viewHeight <= 0) {
            hasValidResolution = false
            scaledWidth = 0f
            scaledHeight = 0f
            displayFactory = null
        } else {
            hasValidResolution = true

            val naturalPortraitDisplay = isNaturalPortrait(display)
            // True when the display is in the device's natural orientation, so sensor width and
            // height must swap. For a portrait phone at ROTATION_0, a 1920x1080 resolution becomes
            // 1080x1920.
            val rotatedDegree =
                if (naturalPortraitDisplay) display.rotation == Surface.ROTATION_0 || display.rotation == Surface.ROTATION_180
                else display.rotation == Surface.ROTATION_90 || display.rotation == Surface.ROTATION_270

            var imageWidth: Float = (if (rotatedDegree) resolution.height else resolution.width).toFloat()
            var imageHeight: Float = (if (rotatedDegree) resolution.width else resolution.height).toFloat()

            // Scaled scaledWidth / scaledHeight to offset & scale the preview point based on the
            // PreviewView size and scale type.
            when {
                // Fill types use the larger scale factor, so the image covers the view and the
                // excess is cropped.
                scaleType == ScaleType.FILL_CENTER ||
                        scaleType == ScaleType.FILL_START || scaleType == ScaleType.FILL_END -> {
                    // Scaled to cover PreviewView keeping the aspect ratio. Some parts of the
                    // FOV will be cropped in the preview.
                    val scale: Float = max(this.viewWidth / imageWidth, this.viewHeight / imageHeight)
                    imageWidth *= scale
                    imageHeight *= scale
                }
                // Fit types use the smaller factor, so the whole image fits with empty bands.
                scaleType == ScaleType.FIT_START ||
                        scaleType == ScaleType.FIT_CENTER ||
                        scaleType == ScaleType.FIT_END -> {
                    // Scaled to fit PreviewView keeping the aspect ratio. PreviewView will display
                    // the whole FOV.
                    val scale: Float = min(this.viewWidth / imageWidth, this.viewHeight / imageHeight)
                    imageWidth *= scale
                    imageHeight *= scale
                }
                else -> {
                    // A scale type that is neither fill nor fit fails at construction, not on each
                    // conversion.
                    throw IllegalArgumentException("Unknown scale type $scaleType")
                }
            }
            scaledWidth = imageWidth
            scaledHeight = imageHeight

            // Built in the scaled image's size, so view coordinates plus the offset below map
            // straight into it.
            displayFactory = DisplayOrientedMeteringPointFactory(
                display, cameraInfo, this.scaledWidth, this.scaledHeight
            )
        }
    }

    @SuppressLint("RestrictedApi")
    public override fun convertPoint(x: Float, y: Float): PointF {
        if (!hasValidResolution) {
            // Without a resolution or with a view of size 0x0, returns an invalid PointF.
            return PointF(INVALID_POINT, INVALID_POINT)
        }

        // Adjusts the offset and scale of the points in the scaled coordinate system when scaling
        // to PreviewView.
        var xOffset = 0f
        var yOffset = 0f
        // START types need no offset because the image and the view share their top-left corner.
        when {
            previewScaleType == ScaleType.FILL_CENTER ||
                    previewScaleType == ScaleType.FIT_CENTER -> {
                // Centered the preview point
                xOffset = (scaledWidth - this.viewWidth)/2
                yOffset = (scaledHeight - this.viewHeight)/2
            }
            previewScaleType == ScaleType.FILL_END ||
                    previewScaleType == ScaleType.FIT_END -> {
                // Align the preview point to the end of the coordination system.
                xOffset = scaledWidth - this.viewWidth
                yOffset = scaledHeight - this.viewHeight
            }
        }

        // Apply the offset to map the point from Preview coordinate system to the scaled coordinate
        // system.
        val pointX = x + xOffset
        val pointY = y + yOffset
        // A missing display factory gives (0, 0), though it is only null when hasValidResolution
        // is false.
        return displayFactory?.createPoint(pointX, pointY)?.let {
            PointF(it.x, it.y)
        }?:PointF(0f, 0f)
    }

    /**
     * Infers the natural orientation from the real display size together with the current
     * rotation.
     */
    private fun isNaturalPortrait(display: Display): Boolean {
        // Uses the real size of the device to check whether its natural orientation is portrait.
        val realSize = Point()
        display.getRealSize(realSize)
        val rotation = display.getRotation()
        return ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                realSize.x < realSize.y ||
                (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                realSize.x >= realSize.y)
    }

    companion object {
        // point outside the normalized range, returned when no valid point can be computed
        private const val INVALID_POINT = 2f
    }
}
