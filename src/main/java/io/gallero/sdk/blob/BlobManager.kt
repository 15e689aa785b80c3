package io.gallero.sdk.blob

import android.content.res.AssetManager
import io.gallero.sdk.entity.Blob
import io.gallero.sdk.persistence.BlobStoreStrategy
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException

/**
 * Fetches blobs: copies a blob's asset (its remote path) to its local path, once.
 */
class BlobManager(
    private val blobStoreStrategy: BlobStoreStrategy,
    private val assetManager: AssetManager,
    private val blobFactory: BlobFactory
) {

    /** Model files of an earlier barcode engine; only deleted now. */
    val barcodeBinarizationModelFile: File
        get() = File(blobStoreStrategy.blobsDirectory, "barcode_binarization_model")

    val barcodeDetectionModelFile: File
        get() = File(blobStoreStrategy.blobsDirectory, "barcode_detection_model")

    @Throws(IOException::class)
    fun fetch(blob: Blob) {
        val target = File(blob.localPath)
        // An existing file counts as fetched and is never checked or replaced.
        if (target.exists()) {
            return
        }
        // Creates missing parent folders; it throws IOException when it cannot.
        FileUtils.forceMkdirParent(target)
        // Copied under another name first, so that a broken copy never stands as the blob.
        val part = File(target.path + ".part")
        // outputStream() truncates, so a .part file left over from an earlier run is overwritten
        // rather than appended to.
        assetManager.open(blob.remotePath).use { input ->
            part.outputStream().use { input.copyTo(it) }
        }
        // renameTo reports failure by returning false, not by throwing, so the result must be
        // checked. The copy is removed so that no half-placed file remains beside the target.
        if (!part.renameTo(target)) {
            FileUtils.deleteQuietly(part)
            throw IOException("Could not move the fetched blob to ${blob.localPath}")
        }
    }
}
