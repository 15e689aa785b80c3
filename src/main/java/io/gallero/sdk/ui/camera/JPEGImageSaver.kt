/*
 * Converts one camera ImageProxy into JPEG bytes and reports the outcome to a callback through the
 * given executor. run does the conversion on whichever thread executes it and closes the image. It
 * maps the two caught exception kinds onto SaveError values. It then posts either onError or
 * onImageSaved through the executor, so the callback runs on the executor's thread rather than the
 * worker's.
 */
package io.gallero.sdk.ui.camera

import androidx.camera.core.ImageProxy
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import java.io.IOException
import java.util.concurrent.Executor

class JPEGImageSaver(private val image: ImageProxy,
                     private val executor: Executor,
                     val callback: OnImageProcessedCallback): Runnable {

    enum class SaveError {
        /**
         * Failed to write or close the file.
         */
        FILE_IO_FAILED,

        /**
         * Failed to encode the image.
         */
        ENCODE_FAILED,

        /**
         * Failed to crop the image.
         */
        CROP_FAILED,

        /**
         * Failed to transcode the image for another reason.
         */
        UNKNOWN
    }

    interface OnImageProcessedCallback {
        fun onError(saveError: SaveError?, message: String?, cause: Throwable?)

        fun onImageSaved(outputImage: ByteArray, rotationDegrees: Int)
    }

    /**
     * Errors are collected into locals rather than reported inside the catch blocks, so the
     * callback is posted only after use has closed the image. Exceptions other than IOException
     * and CodecFailedException are not caught; they escape run and no callback fires. A null
     * result with no error also reports nothing.
     */
    override fun run() {

        var bytesArray: ByteArray? = null
        var error: SaveError? = null
        var message: String? = null
        var cause: Throwable? = null

        try {
            // use closes the ImageProxy whether the conversion succeeds or throws.
            image.use {
                bytesArray = CameraImageUtils.imageToJpegByteArray(it)
            }
        } catch (e: IOException) {
            error = SaveError.FILE_IO_FAILED
            message = "Failed to write or close the file"
            cause = e
        } catch (e: CameraImageUtils.CodecFailedException) {
            // The image is decoded only to crop it, so a failed decode is reported as a failed crop.
            when (e.failureType) {
                CameraImageUtils.FailureType.ENCODE_FAILED -> {
                    error = SaveError.ENCODE_FAILED
                    message = "Failed to encode mImage"
                    cause = e
                }
                CameraImageUtils.FailureType.DECODE_FAILED -> {
                    error = SaveError.CROP_FAILED
                    message = "Failed to crop mImage"
                    cause = e
                }
                else -> {
                    error = SaveError.UNKNOWN
                    message = "Failed to transcode mImage"
                    cause = e
                }
            }
        }

        if (error != null) {
            notifyError(error!!, message!!, cause!!)
        } else if (bytesArray != null) {
            notifyImageSaved(bytesArray!!, image.imageInfo.rotationDegrees)
        }
    }

    private fun notifyError(error: SaveError, message: String, cause: Throwable) {
        // Posting through the executor lets the caller choose the thread the callback runs on.
        executor.execute {
            callback.onError(error, message, cause)
        }
    }

    private fun notifyImageSaved(outputImage: ByteArray, rotationDegrees: Int) {
        executor.execute {
            callback.onImageSaved(outputImage, rotationDegrees)
        }
    }
}
