/*
 * Builds the page storage stack by hand over the app's files directory and checks what lands on
 * disk. The stack is a file store, a draft store, a processor and the file-level facade. Pages are
 * written as original, document and preview images, and previews are scaled to 50 pixels wide with
 * the aspect kept, for example 200x100 to 50x25. Taken pictures go through contour detection into
 * draft storage, are cropped to the found page or kept whole, and move to final storage once
 * finalized.
 */
package io.gallero.sdk.persistence

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.persistence.PageFileStorage.PageFileType
import io.gallero.sdk.process.FilterOperation
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PageStorageTest {

    // Built as the storage module and the SDK module build them.
    private val settings = PageStorageSettings(previewTargetMax = 50, imageFormat = PageStorageSettings.ImageFormat.PNG)
    private val filesDir = RuntimeEnvironment.getApplication().filesDir
    /**
     * previewTargetMax of 50 and the PNG format decide the preview sizes and the file encoding
     * checked below.
     */
    private val pageStorage = PageStorage(filesDir, settings)
    private val imageProcessor = ImageProcessor()
    /**
     * The processor gets its own draft store, and the taken-picture test makes a second one over
     * the same directory to read the drafts back.
     */
    private val processor = PageStorageProcessor(ContourDetector(), pageStorage, DraftPageStorage(filesDir, settings), settings, imageProcessor)
    /**
     * The tests mostly call this facade, which writes through the processor and the same page
     * storage.
     */
    private val pageFileStorage = PageFileStorage(processor, pageStorage)

    /** 200x100, light grey, with a red 100x60 page at (50, 20). */
    private fun picture(withPage: Boolean = true) = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply {
        val canvas = Canvas(this)
        canvas.drawColor(Color.rgb(180, 180, 180))
        // The page covers 50 to 150 across and 20 to 80 down, so pixel (100, 50) is red and (0, 0)
        // is grey.
        if (withPage) canvas.drawRect(Rect(50, 20, 150, 80), Paint().apply { color = Color.rgb(200, 60, 60) })
    }

    /**
     * PNG is lossless, so the decoded colours match the drawn ones exactly.
     */
    private fun png(bitmap: Bitmap) = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    /**
     * Stored images are read back through the paths of their file URIs.
     */
    private fun read(uri: Uri) = read(File(uri.path!!))

    /**
     * The whole file is decoded, giving null if the bytes are no image.
     */
    private fun read(file: File) = file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    @Test
    fun pictureAddedAsPageHasOriginalPreviewAndDocumentFiles() {
        // add stores the picture as the page's original and returns the new page id.
        val pageId = pageFileStorage.add(picture())
        // A picture without a page replaces the document image, so the document is told apart from
        // the original by its centre pixel.
        pageFileStorage.setImageForId(picture(withPage = false), pageId, PageFileType.DOCUMENT)

        assertEquals(listOf(pageId), pageFileStorage.getStoredPages())
        val original = read(pageFileStorage.getImageURI(pageId, PageFileType.ORIGINAL))
        assertEquals(listOf(200, 100), listOf(original.width, original.height))
        assertEquals(Color.rgb(200, 60, 60), original.getPixel(100, 50))
        val preview = read(pageFileStorage.getPreviewImageURI(pageId, PageFileType.ORIGINAL))
        // Scaling 200x100 to 50 wide keeps the 2:1 aspect, giving 50x25.
        assertEquals(listOf(50, 25), listOf(preview.width, preview.height))
        val document = read(pageFileStorage.getImageURI(pageId, PageFileType.DOCUMENT))
        // Grey at the centre shows that the document file holds the second picture.
        assertEquals(Color.rgb(180, 180, 180), document.getPixel(100, 50))
        assertEquals(50, read(pageFileStorage.getPreviewImageURI(pageId, PageFileType.DOCUMENT)).width)
    }

    @Test
    fun takenPictureIsCroppedToTheDetectedPageAndFinalized() {
        // The use case saves through the draft repository over the shared processor.
        val saveTakenPicture = SaveTakenPictureUseCase(DraftPagesRepository(processor))
        val draftStorage = DraftPageStorage(filesDir, settings)

        // blockingGet waits on the test thread for the use case's single result.
        val page = saveTakenPicture.saveTakenPicture(png(picture())).blockingGet()
        assertEquals(DetectionResult.OK, page.detectionResult)
        val document = read(draftStorage.getDocumentImage(page.pageId))
        // The image is cropped to the red page: 100x60, with its centre (50, 30) red.
        assertEquals(listOf(100, 60), listOf(document.width, document.height))
        assertEquals(Color.rgb(200, 60, 60), document.getPixel(50, 30))
        // A 100x60 document previewed at 50 wide becomes 50x30.
        assertEquals(listOf(50, 30), read(draftStorage.getUnfilteredDocumentImagePreview(page.pageId)).let { listOf(it.width, it.height) })

        // turned a quarter clockwise, the page stands upright
        val turned = saveTakenPicture.saveTakenPicture(png(picture()), imageOrientation = 90).blockingGet()
        // Orientation 90 turns the 100x60 page into 60x100.
        assertEquals(listOf(60, 100), read(draftStorage.getDocumentImage(turned.pageId)).let { listOf(it.width, it.height) })

        // nothing on the picture: the document is the whole picture
        val blank = saveTakenPicture.saveTakenPicture(png(picture(withPage = false))).blockingGet()
        assertEquals(DetectionResult.ERROR_NOTHING_DETECTED, blank.detectionResult)
        // The document is the whole picture, 200 wide.
        assertEquals(200, read(draftStorage.getDocumentImage(blank.pageId)).width)

        // The first draft moves into final storage, its document image included.
        processor.finalizeDraftPage(page)
        assertEquals(listOf(page.pageId), pageFileStorage.getStoredPages())
        assertEquals(100, read(pageFileStorage.getImageURI(page.pageId, PageFileType.DOCUMENT)).width)
        // Every draft is cleared, the two others included, leaving draft storage empty.
        processor.eraseAllDraftPagesData()
        assertEquals(emptyList<String>(), draftStorage.getStoredPages())
    }

    @Test
    fun pagesAreRemovedOneSeveralAndAllExcept() {
        // Five pages of the same picture are stored, each with its own id.
        val ids = List(5) { pageFileStorage.add(picture()) }

        assertTrue(pageFileStorage.remove(ids[0]))
        // Writing into a removed page fails with IOException instead of recreating it.
        assertThrows(IOException::class.java) { pageFileStorage.setImageForId(picture(), ids[0], PageFileType.DOCUMENT) }
        pageFileStorage.removeAll(listOf(ids[1], ids[2]))
        // Order is not checked here, only which pages remain.
        assertEquals(ids.drop(3).toSet(), pageFileStorage.getStoredPages().toSet())
        pageFileStorage.removeAllExcept(listOf(ids[4]))
        assertEquals(listOf(ids[4]), pageFileStorage.getStoredPages())
        // removeAll with no arguments clears every page and returns true.
        assertTrue(pageFileStorage.removeAll())
        assertEquals(emptyList<String>(), pageFileStorage.getStoredPages())
    }

    @Test
    fun filteredPreviewIsStoredPerFilterType() {
        val image = picture()
        val pageId = pageFileStorage.add(image)

        for (filter in ImageFilterType.values()) {
            // Each filter is applied to the full picture first, and the !! covers processBitmap's
            // nullable result.
            val filtered = imageProcessor.processBitmap(image, listOf(FilterOperation(filter)))!!
            // The filtered image is scaled to a preview stored under that filter type.
            pageFileStorage.generateAndSetFilteredPreviewForId(filtered, pageId, filter)
        }

        fun previewPixel(filter: ImageFilterType) =
            read(pageFileStorage.getFilteredPreviewImageURI(pageId, filter)).also { assertEquals(50, it.width) }.getPixel(25, 12)
        assertEquals(Color.rgb(200, 60, 60), previewPixel(ImageFilterType.NONE))
        val enhanced = previewPixel(ImageFilterType.COLOR_ENHANCED)
        // Colour enhancement pushes red up and green down from the page's 200 and 60.
        assertTrue(Color.red(enhanced) > 230 && Color.green(enhanced) < 30)
        val gray = previewPixel(ImageFilterType.GRAYSCALE)
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray))
        // Binarized, the page pixel turns black, while the corner (2, 2), from the grey
        // background, turns white.
        assertEquals(Color.BLACK, previewPixel(ImageFilterType.BINARIZED))
        assertEquals(Color.WHITE, read(pageFileStorage.getFilteredPreviewImageURI(pageId, ImageFilterType.BINARIZED)).getPixel(2, 2))

        // Every filtered preview of the page is deleted, and the check covers each filter type.
        pageFileStorage.removeFilteredPreviewImages(pageId)
        assertFalse(ImageFilterType.values().any { pageStorage.getFilteredImagePreview(pageId, it).exists() })
    }
}
