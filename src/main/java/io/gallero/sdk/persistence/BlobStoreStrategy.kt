package io.gallero.sdk.persistence

import android.app.Application
import android.content.SharedPreferences
import io.gallero.sdk.blob.BlobType
import java.io.File

/**
 * Where blobs are kept: in the SDK files directory (the app's files folder, or the one given to
 * GalleroSDKInitializer.sdkFilesDirectory()), OCR blobs where GalleroSDKInitializer.ocrBlobsPath()
 * puts them.
 */
class BlobStoreStrategy(
    private val application: Application,
    private val preferences: SharedPreferences
) {

    /**
     * A path stored under CUSTOM_SDK_FILES_PATH wins over filesDir/gallero_sdk. It is read again
     * on every access, so a changed path takes effect at once.
     */
    val sdkFilesDirectory: File
        get() = preferences.getString("CUSTOM_SDK_FILES_PATH", null)?.let { File(it) }
            ?: File(application.filesDir, "gallero_sdk")

    val blobsDirectory: File
        get() = File(sdkFilesDirectory, "blobs")

    /**
     * Only OCR blobs can be moved elsewhere.
     */
    fun getBlobsDirectory(type: BlobType): File =
        if (type == BlobType.OCR_BLOBS) {
            // A stored path replaces the whole directory, with no type subfolder. Without it the
            // directory is blobs/ocr_blobs.
            preferences.getString("GALLERO_SDK_OCR_BLOBS_PATH", null)?.let { File(it) }
                ?: File(blobsDirectory, type.name.lowercase())
        } else {
            // The lower-cased enum name names the folder, so renaming a BlobType moves its blobs.
            File(blobsDirectory, type.name.lowercase())
        }
}
