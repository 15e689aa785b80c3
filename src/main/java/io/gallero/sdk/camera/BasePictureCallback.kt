package io.gallero.sdk.camera

import android.graphics.PointF

/**
 * Receives each taken picture: JPEG bytes, the clockwise turn that shows it upright, and the
 * finder's corners as fractions of the frame (empty without a finder).
 */
interface BasePictureCallback {
    /**
     * CameraHost hands the same image array to every callback, so changing it affects the
     * callbacks after this one.
     */
    fun onPictureTakenInternal(image: ByteArray, imageOrientation: Int, finderRect: List<PointF>)
}
