package io.gallero.sdk.persistence

import io.gallero.sdk.process.ImageFilterType
import java.io.File

/**
 * File layout of the stored pages: a directory per page under [pagesDirectory], holding that page's
 * images in the format of the settings.
 */
open class PageStorage(protected val sdkFilesDirectory: File, private val settings: PageStorageSettings) {

    /**
     * Open so that drafts can keep the same layout in another directory. Directory names are the
     * page ids, and a missing directory lists as empty.
     */
    open val pagesDirectory: File
        get() = File(sdkFilesDirectory, "pages")

    /** The ids of the pages stored here. */
    fun getStoredPages(): List<String> =
        pagesDirectory.listFiles()?.filter { it.isDirectory }?.map { it.name } ?: emptyList()

    fun getPageDir(pageId: String) = File(pagesDirectory, pageId)

    /**
     * Every name takes the extension of the current format, for example original.jpg for JPEG.
     * After the format changes, images written in the other format are no longer found.
     */
    fun getOriginalImage(pageId: String) = image(pageId, "original")
    fun getDocumentImage(pageId: String) = image(pageId, "document")
    fun getUnfilteredDocumentImage(pageId: String) = image(pageId, "document_unfiltered")
    fun getOriginalImagePreview(pageId: String) = image(pageId, "original_preview")
    fun getDocumentImagePreview(pageId: String) = image(pageId, "document_preview")
    fun getUnfilteredDocumentImagePreview(pageId: String) = image(pageId, "document_unfiltered_preview")
    /**
     * The filter name is lower-cased: COLOR_ENHANCED gives filtered_preview_color_enhanced.jpg.
     */
    fun getFilteredImagePreview(pageId: String, filter: ImageFilterType) =
        image(pageId, "filtered_preview_" + filter.name.lowercase())

    private fun image(pageId: String, name: String) =
        File(getPageDir(pageId), name + "." + settings.imageFormat.extension)
}
