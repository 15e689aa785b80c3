package io.gallero.sdk.camera

/** Told when the camera view resumes and pauses. */
interface CameraStateCallback {
    fun onResume()

    fun onPause()
}
