package io.gallero.sdk.blob

import android.content.res.AssetManager
import io.gallero.sdk.connectivity.BlobsStorage
import io.gallero.sdk.entity.Blob
import io.gallero.sdk.persistence.BlobStoreStrategy
import java.io.File
import java.io.IOException

/**
 * Names the blobs of a type: each file of the type's assets folder, copied to the type's folder in
 * the SDK files directory.
 */
class BlobFactory(
    private val blobStoreStrategy: BlobStoreStrategy,
    private val blobsStorage: BlobsStorage,
    private val assetManager: AssetManager
) {

    /**
     * A missing folder (null list) and an empty one both count as unavailable.
     */
    fun isAvailableInAssets(type: BlobType): Boolean =
        !assetManager.list(type.assetsFolder).isNullOrEmpty()

    @Throws(IOException::class)
    fun getBlobsForType(type: BlobType): Collection<Blob> {
        val names = assetManager.list(type.assetsFolder)
        if (names.isNullOrEmpty()) {
            // Empty is an error, never an empty collection, so a caller cannot mistake "no blobs"
            // for "nothing to fetch".
            throw IOException("No $type blobs in the assets folder ${type.assetsFolder}")
        }
        val directory = blobStoreStrategy.getBlobsDirectory(type)
        // Each file name gives a path in the type's directory and its asset path. For example,
        // a.bin of OCR_BLOBS has the asset path blobs/ocr_blobs/a.bin.
        return names.map { Blob(File(directory, it).path, "${type.assetsFolder}/$it") }
    }
}
