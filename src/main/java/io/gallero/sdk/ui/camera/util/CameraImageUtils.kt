/*
 * Turns bitmaps into NV21 arrays and CameraX ImageProxy frames into JPEG bytes of their crop
 * rectangle. A JPEG frame whose crop covers the whole picture is returned as is; otherwise its
 * region is decoded and re-encoded at quality 100. YUV_420_888 frames go through
 * PreviewImageUtil's NV21 conversion and then YuvImage. Decode, encode and unsupported-format
 * failures are thrown as CodecFailedException with their FailureType.
 */
package io.gallero.sdk.ui.camera.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import androidx.camera.core.ImageProxy
import java.io.ByteArrayOutputStream

/** Conversions between camera images, bitmaps, NV21 frames and JPEG bytes. */
object CameraImageUtils {
    /** Why a conversion to JPEG failed. */
    enum class FailureType { ENCODE_FAILED, DECODE_FAILED, UNKNOWN }

    class CodecFailedException(message: String, val failureType: FailureType) : Exception(message)

    /** The top left [width] x [height] pixels of the bitmap as an NV21 frame (BT.601). */
    @JvmStatic
    fun bitmapToNv21(bitmap: Bitmap, width: Int, height: Int): ByteArray {
        val argb = IntArray(width * height)
        bitmap.getPixels(argb, 0, width, 0, 0, width, height)
        /**
         * A full-size Y plane is followed by interleaved V,U pairs at quarter resolution: 4x2
         * pixels take 8 + 4 = 12 bytes.
         */
        val nv21 = ByteArray(width * height * 3 / 2)
        var uv = width * height
        for (y in 0 until height) {
            for (x in 0 until width) {
                val p = argb[y * width + x]
                val r = (p shr 16) and 0xff
                val g = (p shr 8) and 0xff
                val b = p and 0xff
                // Integer BT.601 luma in 16..235: white gives 219 + 16 = 235, and black gives 16.
                nv21[y * width + x] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).coerceIn(0, 255).toByte()
                // Chroma comes from the top-left pixel of each 2x2 block; the bound check stops
                // writes past the array when a side is odd.
                if (y % 2 == 0 && x % 2 == 0 && uv + 1 < nv21.size) {
                    // V precedes U in NV21, and any grey pixel gives 128 for both.
                    nv21[uv++] = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).coerceIn(0, 255).toByte()
                    nv21[uv++] = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).coerceIn(0, 255).toByte()
                }
            }
        }
        return nv21
    }

    /** The image's crop rectangle as JPEG bytes, from a JPEG or a YUV_420_888 image. */
    @JvmStatic
    fun imageToJpegByteArray(image: ImageProxy): ByteArray {
        val crop = image.cropRect
        return when (image.format) {
            ImageFormat.JPEG -> {
                val buffer = image.planes[0].buffer
                val jpeg = ByteArray(buffer.remaining()).also { buffer.get(it) }
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, bounds)
                // Bounds-only decoding reads just the size; a full-frame crop returns the original
                // bytes without recompression.
                if (crop == Rect(0, 0, bounds.outWidth, bounds.outHeight)) return jpeg
                @Suppress("DEPRECATION")
                val cropped = try {
                    // A thrown error, a null decoder or a null region all end as DECODE_FAILED.
                    BitmapRegionDecoder.newInstance(jpeg, 0, jpeg.size, false)?.decodeRegion(crop, null)
                } catch (e: Exception) {
                    null
                } ?: throw CodecFailedException("Could not crop the JPEG image", FailureType.DECODE_FAILED)
                ByteArrayOutputStream().use { out ->
                    if (!cropped.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        throw CodecFailedException("Could not encode the cropped image", FailureType.ENCODE_FAILED)
                    }
                    cropped.recycle()
                    out.toByteArray()
                }
            }
            ImageFormat.YUV_420_888 -> ByteArrayOutputStream().use { out ->
                val nv21 = PreviewImageUtil.convertYUV420toNV21(image)
                // YuvImage reads the NV21 bytes as a crop-sized frame and compresses all of it.
                val yuv = YuvImage(nv21, ImageFormat.NV21, crop.width(), crop.height(), null)
                if (!yuv.compressToJpeg(Rect(0, 0, crop.width(), crop.height()), 100, out)) {
                    throw CodecFailedException("Could not encode the YUV image", FailureType.ENCODE_FAILED)
                }
                out.toByteArray()
            }
            else -> throw CodecFailedException("Unsupported image format ${image.format}", FailureType.UNKNOWN)
        }
    }
}
