package io.gallero.sdk.camera

import android.graphics.Rect
import android.graphics.RectF

/**
 * Receives the camera's preview frames, one at a time, off the main thread.
 */
interface FrameHandler {
    /**
     * Returns true to stop passing this frame on to the handlers after this one.
     */
    fun handleFrame(previewFrame: Frame): Boolean

    /**
     * One preview frame: NV21 bytes of [width] x [height] pixels, to be turned clockwise by
     * [frameOrientation] degrees to show upright. [finderRect] is the finder in frame pixels of
     * the turned frame, [visibleRect] the part of it shown on screen as fractions; the thresholds
     * are the finder's tolerances in pixels.
     */
    class Frame(
        val frame: ByteArray,
        val width: Int,
        val height: Int,
        val frameOrientation: Int,
        val finderRect: Rect?,
        val visibleRect: RectF?,
        val finderInnerThresholdPx: Int,
        val finderOuterThresholdPx: Int
    )
}
