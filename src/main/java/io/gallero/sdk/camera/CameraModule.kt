package io.gallero.sdk.camera

/** Which camera to use; FRONT_MIRRORED mirrors the front camera's frames. */
enum class CameraModule {
    /**
     * CameraHost picks the back camera only for BACK; FRONT and FRONT_MIRRORED both open a
     * front-facing one.
     */
    FRONT, BACK, FRONT_MIRRORED
}
