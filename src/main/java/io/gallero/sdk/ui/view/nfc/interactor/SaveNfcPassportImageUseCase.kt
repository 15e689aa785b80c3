/*
 * Writes a bitmap as a JPEG into a new UUID-named folder under the NFC passport images directory
 * and emits the file's Uri. Because each call gets its own folder, repeated saves do not collide
 * on the fixed name photo.jpg. A folder that can't be created is emitted as an error. Caught
 * IOExceptions are logged and then emitted.
 */
package io.gallero.sdk.ui.view.nfc.interactor

import android.graphics.Bitmap
import android.net.Uri
import io.reactivex.Single
import io.gallero.sdk.persistance.NfcPassportFileStorage
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import javax.inject.Inject

class SaveNfcPassportImageUseCase @Inject constructor(
        private val nfcPassportFileStorage: NfcPassportFileStorage
) {

    fun saveNfcPassportImage(bitmap: Bitmap): Single<Uri> {
        return Single.create<Uri> { source ->
            try {
                val imagesSubdirectory = File(nfcPassportFileStorage.nfcPassportImagesDirectory.path)
                val uuid = UUID.randomUUID().toString()

                val nfcPassportSubdirectory = imagesSubdirectory.resolve(uuid)

                // Existence is checked first because mkdirs returns false for a directory that
                // already exists. Only a real creation failure reaches the error branch.
                if (!nfcPassportSubdirectory.exists() && !nfcPassportSubdirectory.mkdirs()) {
                    source.onError(IOException("Can't create dir ${nfcPassportSubdirectory.absolutePath}"))
                } else {
                    source.onSuccess(compressImage(nfcPassportSubdirectory, bitmap))
                }
            } catch (e: IOException) {
                LoggerProvider.logger.logException(e)
                source.onError(e)
            }
        }
    }

    private fun compressImage(nfcPassportDir: File, bitmap: Bitmap): Uri {
        val file = nfcPassportDir.resolve(PHOTO_FILE_NAME)

        // Quality 100 is JPEG's highest setting. The use block closes the stream even when it
        // returns early with the Uri.
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            return Uri.fromFile(file)
        }
    }

    companion object {
        const val PHOTO_FILE_NAME = "photo.jpg"
    }
}
