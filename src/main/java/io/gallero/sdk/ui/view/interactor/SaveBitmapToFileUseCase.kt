/*
 * Writes a bitmap as a JPEG at the caller's quality into a caller-given folder under a random UUID
 * name, and emits the resulting path. The work starts on subscription, so each subscriber writes a
 * separate file.
 */
package io.gallero.sdk.ui.view.interactor

import android.graphics.Bitmap
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

internal class SaveBitmapToFileUseCase {

    /**
     * Taken once per instance, so every save logs through the same logger.
     */
    private val logger: Logger = LoggerProvider.getLogger()

    /**
     * Save the given image into the [destinationStoragePath] folder.
     */
    fun save(image: Bitmap, compression: Int, destinationStoragePath: String): Flowable<String> {
        return Flowable.create({ source ->
            val file = File("$destinationStoragePath/${UUID.randomUUID()}.jpg")
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(file)
                // compression is the JPEG quality passed straight to Bitmap.compress, from 0 for
                // the smallest file to 100 for the best quality; a false result is turned into an
                // IOException so that it takes the error path.
                if (!image.compress(Bitmap.CompressFormat.JPEG, compression, fos)) throw IOException("The image could not be written.")
            } catch (e: Exception) {
                logger.logException(e)
                source.onError(e)
                return@create
            } finally {
                try {
                    fos?.close()
                } catch (e: IOException) {
                    logger.logException(e)
                }
            }
            // The path is emitted only once the image is written; a failure ends the stream with
            // the error.
            source.onNext(file.path)
            source.onComplete()
        }, BackpressureStrategy.DROP)
    }
}
