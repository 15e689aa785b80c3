package io.gallero.sdk.ui.camera

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import io.gallero.sdk.camera.CameraPreviewMode

/**
 * A finder view which automatically zooms in to fill the preview and makes
 * sure its aspect ratio is preserved.
 */
class ZoomFinderOverlayView(
        context: Context,
        attr: AttributeSet?
) : FinderOverlayView(context, attr) {
    companion object {
        const val MAX_ZOOM = 10f

        // finder height used when no fixed finder height is set
        const val DEFAULT_HEIGHT = 100

        // default aspect ratio, corresponds to width of 600 to 100 height ratio
        const val DEFAULT_ASPECT_RATIO = 6.0
    }

    private val zoomDelegates: MutableSet<UiZoomDelegate> = mutableSetOf()

    private var maxZoomLevel = 1f
    private var requestedZoomLevel = 1f

    var zoomLevel = 1f
        set(value) {
            // The uncapped request is kept so that a later, larger maxZoomLevel can restore it,
            // while the field, the scale and the delegates only ever get the value clamped to
            // 1..maxZoomLevel.
            requestedZoomLevel = value
            val scale = value.coerceIn(1f, maxZoomLevel)
            scaleX = scale
            scaleY = scale
            zoomDelegates.forEach {it.setUiZoomLevel(scale)}
            field = scale
        }

    fun addCameraZoomDelegate(delegate: UiZoomDelegate) {
        zoomDelegates.add(delegate)
        // A newly added delegate gets the current level at once instead of waiting for the next
        // change.
        delegate.setUiZoomLevel(zoomLevel)
    }

    fun removeCameraZoomDelegate(delegate: UiZoomDelegate) {
        zoomDelegates.remove(delegate)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // register all sibling views which can handle zoom as zoom delegates
        with(parent as ViewGroup) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is UiZoomDelegate) {
                    addCameraZoomDelegate(child)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This drops references to sibling views, and the next attach scans the siblings again.
        zoomDelegates.clear()
    }

    override fun setInitialFinderViewSize() {
        val previewWidth: Int
        val previewHeight: Int

        if (initialPreviewMode == CameraPreviewMode.FIT_IN) {
            val previewAspect = if (initialPreviewWidth != 0 && initialPreviewHeight != 0) {
                initialPreviewWidth.toDouble() / initialPreviewHeight
            } else {
                measuredWidth.toDouble() / measuredHeight
            }
            // FIT_IN letterboxes the preview. A 1080x1920 view with a 4:3 preview is narrower than
            // the preview, so the preview is 1080 wide and 1080 / 1.333 = 810 high.
            if (measuredWidth.toDouble() / measuredHeight < previewAspect) {
                previewWidth = measuredWidth
                previewHeight = (measuredWidth / previewAspect).toInt()
            } else {
                previewHeight = measuredHeight
                previewWidth = (measuredHeight * previewAspect).toInt()
            }
        } else {
            previewWidth = measuredWidth
            previewHeight = measuredHeight
        }
        val previewWidthWithoutPadding = previewWidth - 2 * minFinderPadding
        val previewHeightWithoutPadding = previewHeight - 2 * minFinderPadding

        val finderAspect = requiredAspectRatiosInternal
                ?.firstOrNull()
                ?.run { width / height }
                ?: DEFAULT_ASPECT_RATIO

        // A fixedFinderHeightInPx of 0 or less means no fixed height is set.
        val finderHeight = if (fixedFinderHeightInPx <= 0) DEFAULT_HEIGHT else fixedFinderHeightInPx
        val finderWidth = finderHeight * finderAspect

        // Width based max zoom
        val maxZoomLevelX = (previewWidthWithoutPadding / finderWidth.toFloat()).coerceIn(1f, MAX_ZOOM)
        // Height based max zoom
        val maxZoomLevelY = (previewHeightWithoutPadding / finderHeight.toFloat()).coerceIn(1f, maxZoomLevelX)

        // Since maxZoomLevelY is capped by maxZoomLevelX, this is the smaller of the two limits,
        // so the scaled finder fits both ways. For example, a 1080-wide preview with no padding
        // and a 100-high finder at aspect 6 gives 1080 / 600 = 1.8.
        maxZoomLevel = maxZoomLevelY
        zoomLevel = requestedZoomLevel

        // Equal padding on opposite sides centres the finder in the view.
        val verticalPadding = (measuredHeight - finderHeight) / 2
        val horizontalPadding = (measuredWidth - finderWidth.toInt()) / 2

        // The finder view is centered on screen - align the description text above the finder
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        adjustDescriptionPosition(verticalPadding)

        invalidate() // need to redraw the finder window
    }
}
