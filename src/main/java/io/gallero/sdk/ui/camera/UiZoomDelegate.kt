package io.gallero.sdk.ui.camera

/** A view that follows the finder's zoom by scaling itself. */
interface UiZoomDelegate {
    /**
     * zoomLevel is passed as the finder gives it; the implementing view decides how to scale.
     */
    fun setUiZoomLevel(zoomLevel: Float)
}
