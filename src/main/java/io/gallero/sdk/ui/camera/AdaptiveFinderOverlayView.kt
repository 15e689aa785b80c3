/*
 * Resizes the finder by animating the view's padding so that its rectangle takes the required
 * aspect ratio closest to the page polygon the contour detector found. Each successful frame
 * result is sent to handleDetectionResult. That method works out the visible preview area, picks a
 * ratio, computes the paddings and posts animatePadding. The shared currentAnimatorSet acts as a
 * gate: while it runs, new results are ignored, and every new animation replaces it.
 */
package io.gallero.sdk.ui.camera

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.core.contourdetector.PageAspectRatio
import io.gallero.sdk.util.PolygonHelper
import kotlin.math.abs

class AdaptiveFinderOverlayView(context: Context, attr: AttributeSet?) : FinderOverlayView(context, attr) {

    private var currentAnimatorSet: AnimatorSet = AnimatorSet()

    private val resultHandler = ContourDetectorFrameHandler.ResultHandler { result ->
        if (result is FrameHandlerResult.Success) {
            val contourResult = result.value
            // A null ratio list becomes empty, which leaves the ratios already stored on the view
            // unchanged.
            val newRequiredAspectRatios = contourResult.requiredPageAspectRatios?.toFinderAspectRatios() ?: emptyList()
            handleDetectionResult(newRequiredAspectRatios, contourResult.detectionResult, contourResult.frameWidth, contourResult.frameHeight, contourResult.frameOrientation, contourResult.polygon)
        }
        return@ResultHandler false
    }

    val contourDetectorFrameHandler: ContourDetectorFrameHandler.ResultHandler
        get() = resultHandler

    private fun animatePadding(paddingHorizontal: Int, paddingVertical: Int) {
        // If all four paddings already match the targets, nothing starts, so repeated identical
        // results cost nothing.
        if (paddingRight != paddingHorizontal || paddingLeft != paddingHorizontal || paddingTop != paddingVertical || paddingBottom != paddingVertical ) {
            val animRight: ValueAnimator = ValueAnimator.ofInt(this.paddingRight, paddingHorizontal)
            // Each listener reads the other three sides' current padding, so the four animators
            // running together each move only their own side.
            animRight.addUpdateListener { animation ->
                setPadding(paddingLeft, paddingTop, animation.animatedValue as Int, paddingBottom)
            }

            val animLeft: ValueAnimator = ValueAnimator.ofInt(this.paddingLeft, paddingHorizontal)
            animLeft.addUpdateListener { animation ->
                setPadding(animation.animatedValue as Int, paddingTop, paddingRight, paddingBottom)
            }

            val animTop: ValueAnimator = ValueAnimator.ofInt(this.paddingTop, paddingVertical)
            animTop.addUpdateListener { animation ->
                setPadding(paddingLeft, animation.animatedValue as Int, paddingRight, paddingBottom)
            }

            val animBottom: ValueAnimator = ValueAnimator.ofInt(this.paddingBottom, paddingVertical)
            // Only the bottom animator moves the description and invalidates, so each animation
            // step triggers one redraw instead of four.
            animBottom.addUpdateListener { animation ->
                val animatedPadding = animation.animatedValue as Int
                setPadding(paddingLeft, paddingTop, paddingRight, animatedPadding)
                adjustDescriptionPosition(animatedPadding)
                invalidate()
            }

            // The previous set is ended before it is replaced, so it jumps to its final padding
            // before the new 200 ms set starts from those values.
            currentAnimatorSet.end()
            currentAnimatorSet.cancel()
            currentAnimatorSet = AnimatorSet()
            currentAnimatorSet.playTogether(animRight, animLeft, animTop, animBottom)
            currentAnimatorSet.duration = 200
            currentAnimatorSet.start()
        }
    }

    fun handleDetectionResult(
        requiredAspectRatios: List<FinderAspectRatio>,
        detectionResult: DetectionResult,
        frameWidth: Int,
        frameHeight: Int,
        frameOrientation: Int,
        polygon: List<PointF>
    ) {
        // return if finder has fixed dimensions
        if (fixedFinderWidthInPx > 0 && fixedFinderHeightInPx > 0) return

        // A non-empty list replaces the stored ratios. An empty one keeps whatever was set before.
        if (requiredAspectRatios.isNotEmpty()) setRequiredAspectRatiosInternal(requiredAspectRatios)

        val currentRequiredAspectRatios = this.requiredAspectRatios
        if (currentRequiredAspectRatios == null || currentRequiredAspectRatios.isEmpty()) return

        // don't change padding while animating or when no polygon was detected
        if (!currentAnimatorSet.isRunning && polygon.size > 0) {

            // Only the OK-family results resize the finder. Any other detection result leaves the
            // padding as it is.
            val supportedResult = when (detectionResult) {
                DetectionResult.OK, DetectionResult.OK_BUT_BAD_ANGLES, DetectionResult.OK_BUT_BAD_ASPECT_RATIO, DetectionResult.OK_BUT_TOO_SMALL, DetectionResult.OK_OFF_CENTER -> true
                else -> false
            }
            if (!supportedResult) return

            val containerWidth = measuredWidth
            val containerHeight = measuredHeight

            val viewRectWidth: Int
            val viewRectHeight: Int
            // For example, a 1920x1080 frame at orientation 90 gives imageRatio 1080/1920 =
            // 0.5625. A 1080x2000 container has ratio 0.54, which is below that, so the preview
            // area is 1080 wide and 1080/0.5625 = 1920 high.
            if (initialPreviewMode == CameraPreviewMode.FIT_IN) {
                // the visible preview area keeps the frame's aspect ratio inside the container
                val frameDimension = if (frameOrientation % 180 == 0) frameWidth else frameHeight
                val imageDimension = if (frameOrientation % 180 == 0) frameHeight else frameWidth
                val imageRatio = frameDimension.toDouble() / imageDimension
                val containerRatio = containerWidth.toDouble() / containerHeight

                viewRectWidth = if (containerRatio < imageRatio) containerWidth else (containerHeight * imageRatio).toInt()
                viewRectHeight = if (containerRatio < imageRatio) (containerWidth / imageRatio).toInt() else containerHeight
            } else {
                viewRectWidth = containerWidth
                viewRectHeight = containerHeight
            }

            // This is the largest finder that fits inside the preview area while keeping
            // minFinderPadding on every side.
            val maxWidth = viewRectWidth - this.minFinderPadding * 2.0
            val maxHeight = viewRectHeight - this.minFinderPadding * 2.0
            val maxRatio = maxWidth / maxHeight

            val polygonRatio = PolygonHelper.approximatePolygonAspectRatio(polygon, frameWidth, frameHeight, frameOrientation)
            // minByOrNull is null only for an empty list, which the check above rules out, so the
            // maxRatio fallback only guards that case.
            val closestRatio = currentRequiredAspectRatios.minByOrNull { aspectRatio ->
                abs(polygonRatio - (aspectRatio.width / aspectRatio.height))
            }
            val ratio = closestRatio?.let{it.width / it.height} ?: maxRatio

            // A ratio narrower than maxRatio fills the height, and a wider one fills the width.
            // Margins centre the finder and add the offset of the preview area inside the
            // container. For example, with minFinderPadding 40 and a 1080x1920 area, maxRatio is
            // about 0.543. A ratio of 0.707 goes to the second branch: vertical padding is (1920 -
            // 1000/0.707)/2 ≈ 252 and horizontal padding is 40.
            val (paddingHorizontal,paddingVertical) = if (ratio < maxRatio) {
                val verticalMargin = this.minFinderPadding + (containerHeight - viewRectHeight) / 2
                val horizontalMargin = ((viewRectWidth - maxHeight * ratio) / 2).toInt() + (containerWidth - viewRectWidth) / 2
                Pair(horizontalMargin, verticalMargin)
            } else {
                val verticalMargin = ((viewRectHeight - maxWidth / ratio) / 2).toInt() + (containerHeight - viewRectHeight) / 2
                val horizontalMargin = this.minFinderPadding + (containerWidth - viewRectWidth) / 2
                Pair(horizontalMargin, verticalMargin)
            }

            // View.post queues the animation on the view's UI thread, so the animators are created
            // and started there, not on the calling thread.
            post {
                animatePadding(paddingHorizontal, paddingVertical)
            }
        }
    }
}

/**
 * Copies each page ratio's width and height into a FinderAspectRatio, keeping the list order.
 */
fun List<PageAspectRatio>.toFinderAspectRatios() = map { FinderAspectRatio(it.width, it.height) }
