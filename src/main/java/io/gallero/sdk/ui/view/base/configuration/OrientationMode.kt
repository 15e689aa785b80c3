package io.gallero.sdk.ui.view.base.configuration

/** Orientation a (non-camera) screen such as cropping locks to; NONE follows the device. */
enum class OrientationMode {
    /**
     * A distinct type: giving it where CameraOrientationMode is cast fails.
     */
    PORTRAIT,
    LANDSCAPE,
    NONE
}
