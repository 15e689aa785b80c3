/*
 * Turns a decoded image into a stored page by optionally rotating and scaling it, then writing the
 * full image and a preview. When document creation is requested, it also runs contour detection,
 * crops to the found polygon, caps the size, and writes the document image, an unfiltered copy and
 * their previews. Pages go into either draft or final storage, and a draft page directory can
 * later be moved into final storage or deleted. Every image write goes through saveBitmapTo, which
 * encodes with the format and quality from the storage settings. The contour detector is shared
 * state: its aspect ratios and region of interest are reset before each detection.
 */
package io.gallero.sdk.persistence

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.core.contourdetector.PageAspectRatio
import io.gallero.sdk.process.CropOperation
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.bitmap.BitmapUtils
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.UUID
import kotlin.jvm.JvmStatic
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils

/**
 * Processes {@link Page} data into the storage
 */
class PageStorageProcessor internal constructor(
    private val contourDetector: ContourDetector,
    private val pageStorage: PageStorage,
    private val draftPageStorage: DraftPageStorage,
    private val pageStorageSettings: PageStorageSettings,
    private val imageProcessor: ImageProcessor
) {
    /**
     * Records IO failures that the erase and finalize methods swallow, and write failures that
     * saveBitmapTo logs before rethrowing.
     */
    private val logger: Logger = LoggerProvider.getLogger()

    /**
     * Builds a page under a fresh random id. The caller owns srcImage, so each intermediate bitmap
     * is recycled only when it is not srcImage. If cropping yields null, an empty Page() is
     * returned, and the files already written stay in the page directory.
     */
    private fun processPage(
        srcImage: Bitmap,
        configuration: Configuration,
        destinationPageStorage: PageStorage
    ): Page {
        var origImage = srcImage
        val pageId = UUID.randomUUID().toString()

        // The page directory must exist before any save below. forceMkdir throws if it cannot be
        // created.
        FileUtils.forceMkdir(destinationPageStorage.getPageDir(pageId))

        // rotate and scale image if config parameters are set
        if (configuration.imageOrientation > 0 || configuration.imageScale != 1.0f) {
            // Rotation pivots on the image centre, and the scale is post-applied to the rotated
            // result. For example, a 4000x3000 image at 90 degrees with scale 0.5 becomes
            // 1500x2000.
            val matrix = Matrix()
            if (configuration.imageOrientation > 0) {
                matrix.setRotate(
                    configuration.imageOrientation.toFloat(),
                    srcImage.width / 2f,
                    srcImage.height / 2f
                )
            }
            if (configuration.imageScale != 1.0f) {
                matrix.postScale(configuration.imageScale, configuration.imageScale)
            }
            // Filtering is off, so the new bitmap uses nearest-neighbour sampling.
            origImage = Bitmap.createBitmap(
                srcImage,
                0,
                0,
                srcImage.width,
                srcImage.height,
                matrix,
                false
            )
        }

        // save full image to the storage
        saveBitmapTo(destinationPageStorage.getOriginalImage(pageId), origImage)

        // prepare and save preview
        if (configuration.createPreview) {
            // Fits the longest side to previewTargetMax. With a target of 400, a 4000x3000 image
            // gives a factor of 0.1 and a 400x300 preview. Images smaller than the target are
            // enlarged.
            val previewFactor: Double =
                pageStorageSettings.previewTargetMax.toDouble() / maxOf(
                    origImage.height,
                    origImage.width
                )
            val previewBitmap = Bitmap.createScaledBitmap(
                origImage,
                (origImage.width * previewFactor).toInt(),
                (origImage.height * previewFactor).toInt(),
                false
            )
            saveBitmapTo(destinationPageStorage.getOriginalImagePreview(pageId), previewBitmap)
            previewBitmap.recycle()
        }

        // These are the values the page records when createDocument is false or when detection
        // finds nothing usable.
        var detectedPolygon: List<PointF> = PolygonHelper.getFullPolygon()
        var detectionResult: DetectionResult = DetectionResult.ERROR_NOTHING_DETECTED

        val docSizeLimit = configuration.documentImageSizeLimit

        if (configuration.createDocument) {
            // configure aspect ratios and ROI for ContourDetector
            contourDetector.requiredAspectRatios = configuration.requiredAspectRatios
            contourDetector.rectOfInterest = configuration.rectOfInterest

            // A null result from detect is treated the same as nothing detected.
            detectionResult = contourDetector.detect(origImage) ?: DetectionResult.ERROR_NOTHING_DETECTED

            // assert OK detection results
            if (detectionResult != DetectionResult.ERROR_NOTHING_DETECTED && detectionResult != DetectionResult.ERROR_TOO_DARK && detectionResult != DetectionResult.ERROR_TOO_NOISY) {
                // Only results other than the three error cases adopt the detector's polygon. A
                // null polygon becomes an empty list, which makes the crop below fall back to the
                // whole image.
                detectedPolygon = contourDetector.polygonF ?: emptyList()
            }

            val cropOperation = CropOperation(detectedPolygon)
            // Cropping runs only for a non-empty polygon that differs from the full frame.
            // Otherwise the rotated and scaled original serves as the document image.
            val croppedDocumentImage =
                if (detectedPolygon.isNotEmpty() && detectedPolygon != PolygonHelper.getFullPolygon()) {
                    // If the processor returns null, the rotated copy is freed and an empty Page
                    // is returned without a document image.
                    imageProcessor.processBitmap(origImage, listOf(cropOperation))
                        ?: return Page().also { if (origImage != srcImage) origImage.recycle() }
                } else {
                    origImage
                }

            // Scaling applies only when both limits are set. Size defaults each side to
            // Int.MAX_VALUE, so limiting just one side leaves the image unscaled.
            val scaledDocumentImage =
                if (docSizeLimit.height != Int.MAX_VALUE && docSizeLimit.width != Int.MAX_VALUE) {
                    BitmapUtils.scaleIfNeeded(croppedDocumentImage, docSizeLimit.width, docSizeLimit.height)
                } else {
                    croppedDocumentImage
                }

            // save cropped image on disk
            val documentImageFile = destinationPageStorage.getDocumentImage(pageId)
            saveBitmapTo(documentImageFile, scaledDocumentImage)
            // Copies the encoded document file byte for byte to the unfiltered location.
            // File.copyTo without overwrite throws if that target already exists.
            documentImageFile.copyTo(destinationPageStorage.getUnfilteredDocumentImage(pageId))

            // prepare and save preview of the cropped image
            if (configuration.createPreview) {
                // Same fit-to-longest-side factor as the original preview, applied to the final
                // document size.
                val previewFactor: Double =
                    pageStorageSettings.previewTargetMax.toDouble() / maxOf(
                        scaledDocumentImage.height,
                        scaledDocumentImage.width
                    )
                val previewBitmap = Bitmap.createScaledBitmap(
                    scaledDocumentImage,
                    (scaledDocumentImage.width * previewFactor).toInt(),
                    (scaledDocumentImage.height * previewFactor).toInt(),
                    false
                )
                val documentImagePreviewFile = destinationPageStorage.getDocumentImagePreview(pageId)
                saveBitmapTo(documentImagePreviewFile, previewBitmap)
                documentImagePreviewFile.copyTo(destinationPageStorage.getUnfilteredDocumentImagePreview(pageId))
                previewBitmap.recycle()
            }

            // recycle
            if (scaledDocumentImage != srcImage) {
                scaledDocumentImage.recycle()
            }

            if (croppedDocumentImage != srcImage) {
                croppedDocumentImage.recycle()
            }

            if (origImage != srcImage) {
                origImage.recycle()
            }
        } else if (origImage != srcImage) {
            origImage.recycle()
        }
        // The size limit is recorded even when no document image was produced.
        return Page(
            pageId,
            detectedPolygon,
            detectionResult,
            documentImageSizeLimit = Page.Size(docSizeLimit.width, docSizeLimit.height)
        )
    }

    /**
     * Creates DRAFT {@link Page} from the given image under DRAFT persistent storage by id {@link Page} {@link DraftPageStorage}
     *
     * @param srcImage image file as byte array in JPEG or PNG format
     * @param configuration a configuration for image processing
     * @return the created page
     */
    internal fun createDraftPage(srcImage: ByteArray, configuration: Configuration): Page {
        // Decodes the bytes and processes them into draft storage. The decoded bitmap is recycled
        // here because processPage never recycles its srcImage.
        val options = BitmapFactory.Options()
        val origImage = BitmapFactory.decodeByteArray(srcImage, 0, srcImage.size, options)
        val page = processPage(origImage, configuration, draftPageStorage)
        origImage.recycle()
        return page
    }

    /**
     * Creates FINAL {@link Page} from the given image under FINAL persistent storage by id {@link Page} {@link PageStorage}
     *
     * @param srcImage image file as byte array in JPEG or PNG format
     * @param configuration a configuration for image processing
     * @return the created page
     */
    internal fun createPage(srcImage: ByteArray, configuration: Configuration): Page {
        // Same flow as the draft variant, but writes into final storage.
        val options = BitmapFactory.Options()
        val origImage = BitmapFactory.decodeByteArray(srcImage, 0, srcImage.size, options)
        val page = processPage(origImage, configuration, pageStorage)
        origImage.recycle()
        return page
    }

    /**
     * Creates file containing preview for page image
     *
     * @param previewFile [File] for storing preview
     * @param image original image byte array
     *
     * @return Preview bitmap
     */
    fun createPreviewTo(previewFile: File, image: ByteArray): Bitmap {
        // Decodes the image, writes a preview whose longest side equals previewTargetMax, and
        // returns that preview bitmap to the caller.
        val origImage = BitmapFactory.decodeByteArray(image, 0, image.size)
        val previewFactor: Double = pageStorageSettings.previewTargetMax.toDouble() / maxOf(origImage.height, origImage.width)
        val previewImage = Bitmap.createScaledBitmap(origImage, (origImage.width * previewFactor).toInt(), (origImage.height * previewFactor).toInt(), false)
        saveBitmapTo(previewFile, previewImage)
        // createScaledBitmap can hand back the source itself when the target size equals the
        // source size. Recycling it in that case would return a recycled bitmap.
        if (previewImage != origImage) {
            origImage.recycle()
        }
        return previewImage
    }

    /**
     * Erases all data produced by all DRAFT pages
     */
    fun eraseAllDraftPagesData() {
        // Removes the whole draft pages directory. A missing directory is skipped, and IO failures
        // are logged rather than thrown.
        try {
            val storageDir = draftPageStorage.pagesDirectory
            if (storageDir.exists() && storageDir.isDirectory) {
                FileUtils.deleteDirectory(storageDir)
            }
        } catch (e: IOException) {
            logger.logException(e)
        }
    }

    /**
     * Erases data produced by a particular DRAFT page from DRAFT storage
     *
     * @param page
     */
    fun eraseDraftPageData(page: Page) {
        try {
            // Deletes only this page's draft directory. It is a no-op if the directory is absent.
            val pageDir = draftPageStorage.getPageDir(page.pageId)
            if (pageDir.exists() && pageDir.isDirectory) {
                FileUtils.deleteDirectory(pageDir)
            }
        } catch (e: IOException) {
            logger.logException(e)
        }
    }

    /**
     * Erases data produced by a particular FINAL page from FINAL storage
     *
     * @param page
     */
    fun erasePageData(page: Page) {
        try {
            // Deletes this page's directory from final storage. Failures are logged, not thrown.
            val pageDir = pageStorage.getPageDir(page.pageId)
            if (pageDir.exists() && pageDir.isDirectory) {
                FileUtils.deleteDirectory(pageDir)
            }
        } catch (e: IOException) {
            logger.logException(e)
        }
    }

    /**
     * Moves data produced by a particular DRAFT page to FINAL storage
     *
     * @param page
     */
    fun finalizeDraftPage(page: Page) {
        // Moves the draft directory to the final directory under the same page id, so the Page
        // stays valid. An existing destination makes moveDirectory throw, and that failure is only
        // logged. A missing draft directory leaves nothing moved.
        try {
            val fromDir = draftPageStorage.getPageDir(page.pageId)
            val toDir = pageStorage.getPageDir(page.pageId)
            if (fromDir.exists() && fromDir.isDirectory) {
                FileUtils.moveDirectory(fromDir, toDir)
            }
        } catch (e: IOException) {
            logger.logException(e)
        }
    }

    /**
     * By default this creates a preview only, with no document, no scaling, no rotation, no
     * aspect-ratio constraint and a region of interest covering the full normalized frame.
     */
    data class Configuration(
        val createPreview: Boolean = true,
        val createDocument: Boolean = false,
        val documentImageSizeLimit: Size = Size(),
        val imageScale: Float = 1.0f,
        val imageOrientation: Int = 0,
        val requiredAspectRatios: List<PageAspectRatio> = ArrayList(),
        val rectOfInterest: RectF = RectF(0f, 0f, 1f, 1f),
    ) {

        /**
         * Int.MAX_VALUE on a side means that side is unlimited.
         */
        data class Size(val width: Int = Int.MAX_VALUE, val height: Int = Int.MAX_VALUE) : Serializable

        companion object {

            /**
             * Gives Java callers a static way to obtain the all-defaults configuration.
             */
            @JvmStatic
            fun DEFAULT(): Configuration {
                return Configuration()
            }
        }
    }

    /**
     * Re-encodes raw image bytes in the storage's format and quality, then frees the decoded
     * bitmap.
     */
    fun saveBitmapTo(file: File, bitmap: ByteArray) {
        val options = BitmapFactory.Options()
        val origImage = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.size, options)
        saveBitmapTo(file, origImage)
        origImage.recycle()
    }

    /**
     * Encodes the bitmap into file, picking JPEG or PNG from the settings. PNG is lossless, so
     * Android ignores the quality value for it.
     */
    fun saveBitmapTo(file: File, bitmap: Bitmap) {
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            val format: Bitmap.CompressFormat
            when (pageStorageSettings.imageFormat) {
                PageStorageSettings.ImageFormat.JPEG -> {
                    format = Bitmap.CompressFormat.JPEG
                }
                PageStorageSettings.ImageFormat.PNG -> {
                    format = Bitmap.CompressFormat.PNG
                }
            }
            // compress reports failure with false rather than an exception, so it is converted
            // into an IOException here.
            if (!bitmap.compress(format, pageStorageSettings.imageQuality, fos)) {
                throw IOException("Could not write $file")
            }
        } catch (e: IOException) {
            // Write errors are logged and rethrown, so the caller learns that the file is missing
            // or truncated.
            logger.logException(e)
            throw e
        } finally {
            // Runs on both success and failure, so the stream is always closed. If opening failed,
            // fos is still null.
            IOUtils.closeQuietly(fos)
        }
    }

    /**
     * The caller keeps ownership of srcImage and must recycle it; processPage only frees the
     * bitmaps it creates.
     */
    internal fun createDraftPage(srcImage: Bitmap, configuration: Configuration): Page {
        return processPage(srcImage, configuration, draftPageStorage)
    }

    /**
     * Same ownership rule as the draft overload, but writes into final storage.
     */
    internal fun createPage(srcImage: Bitmap, configuration: Configuration): Page {
        return processPage(srcImage, configuration, pageStorage)
    }

    /**
     * Leaves the input bitmap untouched. When no resize is needed, the returned preview can be the
     * input bitmap itself.
     */
    fun createPreviewTo(previewFile: File, bitmap: Bitmap): Bitmap {
        val previewFactor: Double = pageStorageSettings.previewTargetMax.toDouble() / maxOf(bitmap.height, bitmap.width)
        val previewImage = Bitmap.createScaledBitmap(bitmap, (bitmap.width * previewFactor).toInt(), (bitmap.height * previewFactor).toInt(), false)
        saveBitmapTo(previewFile, previewImage)
        return previewImage
    }
}
