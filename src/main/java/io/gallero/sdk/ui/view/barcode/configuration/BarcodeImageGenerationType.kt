package io.gallero.sdk.ui.view.barcode.configuration

/**
 * Which image of a scanned code reaches the app: none, the preview frame it was found in, or a
 * picture the camera takes once it is found.
 */
enum class BarcodeImageGenerationType {
    NONE,
    /**
     * Its saved file's path reaches the app as SCANNED_BARCODE_PREVIEW_FRAME_PATH_EXTRA.
     */
    VIDEO_FRAME,
    CAPTURED_IMAGE
}
