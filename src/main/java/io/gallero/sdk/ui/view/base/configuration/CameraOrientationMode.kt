package io.gallero.sdk.ui.view.base.configuration

/** Orientation a camera screen locks to; NONE follows the device. */
enum class CameraOrientationMode {
    /**
     * The ORIENTATION_LOCK_MODE value is cast to this type, not OrientationMode.
     */
    PORTRAIT,
    LANDSCAPE,
    NONE
}
