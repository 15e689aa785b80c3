package io.gallero.sdk.persistence

import java.io.File

/**
 * Pages not yet kept: taken pictures wait here until [PageStorageProcessor.finalizeDraftPage]
 * moves them into the [PageStorage] of the same files directory.
 */
class DraftPageStorage(sdkFilesDirectory: File, settings: PageStorageSettings) : PageStorage(sdkFilesDirectory, settings) {

    /**
     * The same per-page layout as PageStorage, but under draft_pages instead of pages.
     */
    override val pagesDirectory: File
        get() = File(sdkFilesDirectory, "draft_pages")
}
