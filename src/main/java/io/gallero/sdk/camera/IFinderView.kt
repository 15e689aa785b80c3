package io.gallero.sdk.camera

/** A finder over the preview, told the preview's size (as shown on screen) and mode. */
interface IFinderView {
    fun setCameraParameters(width: Int, height: Int, mode: CameraPreviewMode)
}
