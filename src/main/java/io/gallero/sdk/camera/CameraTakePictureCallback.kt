package io.gallero.sdk.camera

/** Told when a requested picture is not taken. */
interface CameraTakePictureCallback {
    fun onTakePictureCancelled()
}
