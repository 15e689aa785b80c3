package io.gallero.sdk.camera

/** FIT_IN shows the whole preview inside the view; FILL_IN covers the view and crops it. */
enum class CameraPreviewMode {
    /**
     * CameraHost starts in FILL_IN.
     */
    FIT_IN, FILL_IN
}
