/*
 * Decodes an encoded picture from bytes, optionally rotates it by the given degrees, and
 * re-encodes it as a full-quality JPEG in the barcode images directory. The Flowable emits the
 * written file path and completes. Nothing is read or written until a subscriber arrives, and each
 * subscription writes its own new file.
 */
package io.gallero.sdk.ui.view.interactor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import javax.inject.Inject

internal class SaveBarcodeTakenPictureUseCase @Inject constructor(private val barcodeFileStorage: BarcodeFileStorage) {

    /**
     * Save the given image into the [BarcodeFileStorage.barcodeImagesDirectory] directory of the application's file storage.
     */
    fun saveTakenPicture(image: ByteArray, imageOrientation: Int = 0): Flowable<String> {
        return Flowable.create({ source ->
            try {
                // A random UUID name keeps repeated saves from overwriting each other. The
                // directory must already exist, or opening the stream below fails and the stream
                // ends with an error.
                val file = File(barcodeFileStorage.barcodeImagesDirectory.path + "/" + UUID.randomUUID().toString() + ".jpg")
                var fos: FileOutputStream? = null
                try {
                    fos = FileOutputStream(file)
                    var bitmap = BitmapFactory.decodeByteArray(image, 0, image.size, BitmapFactory.Options())
                    if (imageOrientation != 0) {
                        val matrix = Matrix()
                        matrix.postRotate(imageOrientation.toFloat())
                        // createBitmap with a rotation matrix sizes the result to the rotated
                        // bounds, so a 640x480 picture with orientation 90 becomes 480x640; false
                        // turns off filtering.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
                    }
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) throw IOException("The picture could not be written.")
                } catch (e: Exception) {
                    LoggerProvider.getLogger().logException(e)
                    source.onError(e)
                    return@create
                } finally {
                    try {
                        fos?.close()
                    } catch (e: IOException) {
                        LoggerProvider.getLogger().logException(e)
                    }
                }
                // As with the preview frame, a failed decoding, rotation or writing ends the stream
                // with the error instead of a path.
                source.onNext(file.path)
            } catch (e: IOException) {
                LoggerProvider.getLogger().logException(e)
            }
            source.onComplete()
        }, BackpressureStrategy.DROP)
    }
}
