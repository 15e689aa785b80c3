package io.gallero.sdk.camera

/** Told on the main thread when the camera has been opened. */
fun interface CameraOpenCallback {
    fun onCameraOpened()

    companion object {
        // A callback that does nothing, for callers that need not be told.
        @JvmField
        val NULL = CameraOpenCallback {}
    }
}
