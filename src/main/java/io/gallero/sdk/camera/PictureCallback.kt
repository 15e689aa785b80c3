/*
 * Adapts BasePictureCallback for listeners that need only the image bytes and orientation:
 * onPictureTakenInternal drops the finder rectangle and forwards the rest to onPictureTaken, and
 * NULL is a shared instance that ignores every picture.
 */
package io.gallero.sdk.camera

import android.graphics.PointF

abstract class PictureCallback : BasePictureCallback {
    abstract fun onPictureTaken(image: ByteArray, imageOrientation: Int)

    override fun onPictureTakenInternal(image: ByteArray, imageOrientation: Int, finderRect: List<PointF>) {
        onPictureTaken(image, imageOrientation)
    }

    companion object {
        @JvmField
        val NULL: PictureCallback = object : PictureCallback() {
            override fun onPictureTaken(image: ByteArray, imageOrientation: Int) {
                // no-op
            }
        }
    }
}
