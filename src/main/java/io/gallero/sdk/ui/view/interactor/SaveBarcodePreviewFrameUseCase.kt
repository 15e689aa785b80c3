package io.gallero.sdk.ui.view.interactor

import android.graphics.Bitmap
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import javax.inject.Inject

internal class SaveBarcodePreviewFrameUseCase @Inject constructor(private val barcodeFileStorage: BarcodeFileStorage) {

    /**
     * Save the given bitmap preview frame into the [BarcodeFileStorage.barcodeImagesDirectory] directory of the application's file storage.
     */
    fun savePreviewFrame(previewFrame: Bitmap): Flowable<String> {
        // Emits at most one path and then completes, or an error when the frame cannot be written;
        // with the DROP strategy a value is discarded if downstream has not requested it.
        return Flowable.create({ source ->
            try {
                // A random UUID name keeps each saved frame from overwriting an earlier one.
                val file = File(barcodeFileStorage.barcodeImagesDirectory.path + "/" + UUID.randomUUID().toString() + ".jpg")
                var fos: FileOutputStream? = null
                try {
                    fos = FileOutputStream(file)
                    if (!previewFrame.compress(Bitmap.CompressFormat.JPEG, 100, fos)) throw IOException("The preview frame could not be written.")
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
                source.onNext(file.path)
            } catch (e: IOException) {
                LoggerProvider.getLogger().logException(e)
            }
            source.onComplete()
        }, BackpressureStrategy.DROP)
    }
}
