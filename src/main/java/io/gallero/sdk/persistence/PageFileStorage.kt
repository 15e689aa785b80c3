/*
 * Manages page images on disk. PageStorage supplies the directories and file locations, and
 * PageStorageProcessor writes images and builds previews. Adding an image creates a page through
 * the processor and returns its id. Later writes for that id go to its original, document or
 * unfiltered document file plus a matching preview. Filtered previews are stored one file per
 * ImageFilterType. Removal works on directory entries inside the pages directory, matched by name
 * against page ids.
 */
package io.gallero.sdk.persistence

import android.graphics.Bitmap
import android.net.Uri
import io.gallero.sdk.process.ImageFilterType

/**
 * Holds no state besides its two collaborators; every path comes from pageStorage.
 */
class PageFileStorage (private val pageStorageProcessor: PageStorageProcessor, private val pageStorage: PageStorage) {

    fun getStoredPages(): List<String> = pageStorage.getStoredPages()

    fun remove(pageId: String) : Boolean {
        // Deletes the page's whole directory. Returns false if some entry under it could not be
        // deleted.
        return pageStorage.getPageDir(pageId).deleteRecursively()
    }

    fun removeAll(pageIds: List<String>) {
        // Compares each entry's name with the ids. listFiles gives null when the directory is
        // missing or unreadable, and then nothing is deleted. The results of the individual
        // deletions are ignored.
        pageStorage.pagesDirectory.listFiles()?.filter { pageIds.contains(it.name) }
                ?.forEach { it.deleteRecursively() }
    }

    fun removeAllExcept(pageIds: List<String>) {
        // The inverse of removeAll(pageIds). For example, an empty list deletes every entry but
        // keeps the pages directory itself.
        pageStorage.pagesDirectory.listFiles()?.filterNot { pageIds.contains(it.name) }
                ?.forEach { it.deleteRecursively() }
    }

    fun removeAll() : Boolean {
        // Unlike removeAllExcept(emptyList()), this also deletes the pages directory itself.
        return pageStorage.pagesDirectory.deleteRecursively()
    }

    fun removeFilteredPreviewImages(pageId:String) {
        // Tries every ImageFilterType, so all filtered previews of the page are removed whichever
        // ones were made. The exists check skips absent files, and the delete results are ignored.
        ImageFilterType.values().forEach {
            val filteredImagePreviewFile = pageStorage.getFilteredImagePreview(pageId, it)
            if (filteredImagePreviewFile.exists()) {
                filteredImagePreviewFile.delete()
            }
        }
    }

    /**
     * Both overloads create a page with the default configuration and return only the new page's
     * pageId.
     */
    fun add(image:Bitmap) = createPage(image).pageId
    fun add(image:ByteArray) = createPage(image).pageId
    
    fun setImageForId(image: Bitmap, existingPageId: String, type: PageFileType) {
        // Each PageFileType selects one full-size file here and the matching preview file below.
        val file = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImage(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImage(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImage(existingPageId)
        }
        val previewFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImagePreview(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImagePreview(existingPageId)
        }
        // The full image is written first, and then the preview is built from the same input. If
        // saveBitmapTo throws, the old preview stays unchanged.
        pageStorageProcessor.saveBitmapTo(file, image)
        pageStorageProcessor.createPreviewTo(previewFile, image)
    }

    fun setFilteredPreviewForId(filteredPreview: Bitmap, existingPageId: String, filter: ImageFilterType) {
        // Saves the caller's bitmap directly with saveBitmapTo. generateAndSetFilteredPreviewForId
        // instead hands a full filtered image to createPreviewTo.
        pageStorage.getFilteredImagePreview(existingPageId, filter).also {
            pageStorageProcessor.saveBitmapTo(it, filteredPreview)
        }
    }

    /**
     * The function is an expression body, so it returns whatever createPreviewTo returns, while
     * setFilteredPreviewForId returns Unit.
     */
    fun generateAndSetFilteredPreviewForId(filteredImage: Bitmap, existingPageId: String, filter: ImageFilterType) =
        pageStorage.getFilteredImagePreview(existingPageId, filter).let {
            pageStorageProcessor.createPreviewTo(it, filteredImage)
        }

    /**
     * Uses the same file selection as the Bitmap overload. These when blocks and the URI getters
     * each need a branch if PageFileType gains a constant, and the compiler enforces this.
     */
    fun setImageForId(image: ByteArray, existingPageId: String, type: PageFileType) {
        val file = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImage(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImage(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImage(existingPageId)
        }
        val previewFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImagePreview(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImagePreview(existingPageId)
        }
        pageStorageProcessor.saveBitmapTo(file, image)
        pageStorageProcessor.createPreviewTo(previewFile, image)
    }

    fun setFilteredPreviewForId(filteredPreview: ByteArray, existingPageId: String, filter: ImageFilterType) {
        pageStorage.getFilteredImagePreview(existingPageId, filter).also {
            pageStorageProcessor.saveBitmapTo(it, filteredPreview)
        }
    }

    fun generateAndSetFilteredPreviewForId(filteredImage: ByteArray, existingPageId: String, filter: ImageFilterType) =
        pageStorage.getFilteredImagePreview(existingPageId, filter).let {
            pageStorageProcessor.createPreviewTo(it, filteredImage)
        }

    /**
     * Builds a file URI from the path alone. It does not check that the image was ever written.
     */
    fun getImageURI(pageId: String, type: PageFileType): Uri = Uri.fromFile(when (type) {
        PageFileType.ORIGINAL -> pageStorage.getOriginalImage(pageId)
        PageFileType.DOCUMENT -> pageStorage.getDocumentImage(pageId)
        PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImage(pageId)
    })

    fun getFilteredPreviewImageURI(pageId: String, filter: ImageFilterType): Uri = Uri.fromFile(pageStorage.getFilteredImagePreview(pageId, filter))

    fun getPreviewImageURI(pageId: String, type: PageFileType): Uri = Uri.fromFile(when (type) {
        PageFileType.ORIGINAL -> pageStorage.getOriginalImagePreview(pageId)
        PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(pageId)
        PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImagePreview(pageId)
    })

    /**
     * Only the add overloads call these private methods, and they always use DEFAULT(), which
     * builds a fresh configuration on each call.
     */
    private fun createPage(image: Bitmap, configuration: PageStorageProcessor.Configuration = PageStorageProcessor.Configuration.DEFAULT()): Page {
        return pageStorageProcessor.createPage(image, configuration)
    }

    private fun createPage(image: ByteArray, configuration: PageStorageProcessor.Configuration = PageStorageProcessor.Configuration.DEFAULT()): Page {
        return pageStorageProcessor.createPage(image, configuration)
    }

    /**
     * Chooses which of a page's three full-size images, and its matching preview, an operation
     * reads or writes.
     */
    enum class PageFileType {
        ORIGINAL,
        DOCUMENT,
        UNFILTERED_DOCUMENT
    }
}
