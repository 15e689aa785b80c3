/*
 * Turns camera frames into bitmaps. convertYUV420toNV21 copies the cropped region of a YUV image
 * into one NV21 array: full-size luma, then interleaved chroma. convertNV21ToBitmap compresses
 * such an array to JPEG, decodes it and can rotate the result.
 */
package io.gallero.sdk.ui.camera.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import androidx.camera.core.ImageProxy
import java.io.ByteArrayOutputStream

object PreviewImageUtil {
    @JvmStatic
    fun convertNV21ToBitmap(nv21Image: ByteArray, imageWidth: Int, imageHeight: Int, imageOrientation: Int = 0): Bitmap {
        var imageBitmap : Bitmap
        ByteArrayOutputStream().use { baout ->
            val yuvImage = YuvImage(nv21Image, ImageFormat.NV21, imageWidth, imageHeight, null)
            yuvImage.compressToJpeg(Rect(0, 0, imageWidth, imageHeight), 100, baout)

            imageBitmap = BitmapFactory.decodeByteArray(baout.toByteArray(),0, baout.toByteArray().size)
            if (imageOrientation != 0) {
                val matrix = Matrix()
                matrix.postRotate(imageOrientation.toFloat())
                // Rotating by 90 or 270 swaps the bitmap's width and height.
                imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageWidth, imageHeight, matrix, false)
            }
        }
        return imageBitmap
    }

    @JvmStatic
    fun convertYUV420toNV21(image: ImageProxy): ByteArray {
        val crop = image.cropRect
        val format = image.format
        val width = crop.width()
        val height = crop.height()
        val planes = image.planes
        // YUV_420_888 has 12 bits per pixel, so a 640x480 crop needs 460800 bytes: 307200 for luma
        // and 153600 for chroma.
        val data = ByteArray(width * height * ImageFormat.getBitsPerPixel(format) / 8)
        val rowData = ByteArray(planes[0].rowStride)
        var channelOffset = 0
        var outputStride = 1
        for (i in planes.indices) {
            when (i) {
                0 -> {
                    channelOffset = 0
                    outputStride = 1
                }
                1 -> {
                    // NV21 puts V before U in each chroma pair, so V (plane 2) fills the even
                    // slots from width*height and U fills the odd slots after them. For 4x2 that
                    // is V at 8 and U at 9.
                    channelOffset = width * height + 1
                    outputStride = 2
                }
                2 -> {
                    channelOffset = width * height
                    outputStride = 2
                }
            }
            val buffer = planes[i].buffer
            val rowStride = planes[i].rowStride
            val pixelStride = planes[i].pixelStride
            // Chroma planes are half size in each direction, so sizes and crop offsets are halved.
            val shift = if (i == 0) 0 else 1
            val w = width shr shift
            val h = height shr shift
            buffer.position(rowStride * (crop.top shr shift) + pixelStride * (crop.left shr shift))
            for (row in 0 until h) {
                var length: Int
                if (pixelStride == 1 && outputStride == 1) {
                    length = w
                    buffer[data, channelOffset, length]
                    channelOffset += length
                } else {
                    // Reads only up to the last needed sample, so w=320 with pixelStride 2 reads
                    // 639 bytes and does not run past the buffer end.
                    length = (w - 1) * pixelStride + 1
                    buffer[rowData, 0, length]
                    for (col in 0 until w) {
                        data[channelOffset] = rowData[col * pixelStride]
                        channelOffset += outputStride
                    }
                }
                // Skips the row padding to the next row start, but not after the last row, where
                // the buffer may end.
                if (row < h - 1) {
                    buffer.position(buffer.position() + rowStride - length)
                }
            }
        }
        return data
    }
}
