/*
 * Builds per-step WorkflowScanner objects that turn camera preview frames or captured JPEG images
 * into WorkflowStepResult values, using detectors taken lazily from one shared GalleroSDK
 * instance. scannerForStep picks a builder by step type, and each builder returns an anonymous
 * scanner whose two overrides either run contour detection to guide page capture or run the step's
 * own recognizer. The contour detector is one object shared by every scanner this factory builds,
 * so aspect ratios and rect of interest set by one call stay in effect for the next. In the
 * contour path, setup calls must come before detect, and detectOffCenter must follow detect
 * because it reads the polygon that detect left behind.
 */
package io.gallero.sdk.ui.entity.workflow

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.core.contourdetector.PageAspectRatio
import io.gallero.sdk.util.PolygonHelper

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import io.gallero.sdk.process.CropOperation

/**
 * The two scores are optional overrides, applied only to the contour detector and only when
 * non-null.
 */
class WorkflowScannersFactory(
    private val context: Context,
    private val acceptedAngleScore: Double?,
    private val acceptedSizeScore: Double?
) {

    /**
     * Created on first use, so the context is not touched until a scanner actually needs a
     * detector.
     */
    private val galleroSDK by lazy { GalleroSDK(context) }

    /**
     * Lazy and configured once at creation, so changing the score arguments later has no effect on
     * a detector that already exists.
     */
    private val contourDetector by lazy {
        galleroSDK.contourDetector().apply {
            // A null score leaves the detector's own default in place.
            acceptedSizeScore?.let { setAcceptedSizeScore(it) }
            acceptedAngleScore?.let { setAcceptedAngleScore(it) }
        }
    }

    private val mrzRecognizer by lazy { galleroSDK.mrzScanner() }

    private val barcodeDetector by lazy { galleroSDK.barcodeDetector() }

    private val dcScanner by lazy { galleroSDK.dcScanner() }

    private val imageProcessor by lazy { galleroSDK.imageProcessor() }

    private val payFormScanner by lazy { galleroSDK.payFormScanner() }

    /**
     * Maps a custom step class to a scanner class, filled only through addScanners and read by
     * exact runtime class in scannerForStep.
     */
    private val scannersMap = HashMap<Class<out WorkflowStep>, Class<out WorkflowScanner>>()

    /**
     * Built-in step types are matched with is checks first, so a subclass of a built-in step also
     * gets the built-in scanner, and a map entry for such a class is never consulted.
     */
    @Throws(IOException::class)
    fun scannerForStep(step: WorkflowStep): WorkflowScanner {
        // For other steps, a map miss gives null and ends in the IOException below. A registered
        // class must have a public constructor taking exactly (Context, WorkflowStep); otherwise
        // getConstructor throws NoSuchMethodException instead of returning null.
        val scanner = when (step) {
            is ScanDocumentPageWorkflowStep -> buildDocumentScanner(step)
            is ScanMachineReadableZoneWorkflowStep -> buildMRZScanner(step)
            is ScanBarCodeWorkflowStep -> buildBarcodeScanner(step)
            is ScanDisabilityCertificateWorkflowStep -> buildDCScanner(step)
            is ScanPayFormWorkflowStep -> buildPayFormScanner(step)
            else -> scannersMap[step.javaClass]?.getConstructor(Context::class.java, WorkflowStep::class.java)
                ?.newInstance(context, step) as? WorkflowScanner

        }
        // A null here means either no registered class or an instance that is not a
        // WorkflowScanner.
        if (scanner != null) {
            return scanner
        } else {
            throw IOException("WorkflowScanner is not specified for WorkflowStep.")
        }
    }

    /**
     * Entries are merged, so registering the same step class again replaces the earlier scanner
     * class.
     */
    fun addScanners(customScanners: HashMap<Class<out WorkflowStep>, Class<out WorkflowScanner>>) {
        scannersMap.putAll(customScanners)
    }

    /**
     * Only the camera path does work; frames are fed to contour detection and the result reports
     * the polygon, status and score of the last detect call.
     */
    private fun buildDocumentScanner(step: ScanDocumentPageWorkflowStep) = object : WorkflowScanner(context, step) {
        override fun scanOnCameraFrame(previewFrame: FrameHandler.Frame): WorkflowStepResult {
            // Ratios and rect are recomputed for every frame because the frame orientation can
            // change between frames.
            fixRequiredAspectRatios(previewFrame.frameOrientation, step.requiredAspectRatios)?.let {
                contourDetector.setRequiredAspectRatios(it)
            }

            fixRectOfInterest(previewFrame.frameOrientation, previewFrame.visibleRect)?.let {
                contourDetector.setRectOfInterest(it)
            }

            // A null from detect is mapped to nothing detected, so detectOffCenter and the result
            // always get a status.
            val result = contourDetector.detect(previewFrame.frame, previewFrame.width, previewFrame.height)
                ?: DetectionResult.ERROR_NOTHING_DETECTED
            // Can only downgrade an OK-family status to off-centre or too small; error statuses
            // pass through unchanged.
            val finalResult = detectOffCenter(step.requiredAspectRatios, previewFrame, result)

            return ContourDetectorWorkflowStepResult(
                step = step,
                polygon = contourDetector.polygonF,
                detectionResult = finalResult,
                detectionScore = contourDetector.detectionScore
            )
        }

        // No detection runs on the captured image; the result carries only the step.
        override fun scanOnCapturedImage(image: ByteArray, imageOrientation: Int, finderRectF: RectF?): WorkflowStepResult {
            return ContourDetectorWorkflowStepResult(
                step = step
            )
        }
    }

    private fun buildMRZScanner(step: ScanMachineReadableZoneWorkflowStep) = object : WorkflowScanner(context, step) {
        override fun scanOnCameraFrame(previewFrame: FrameHandler.Frame): WorkflowStepResult? {
            // With wantsCapturedPage the frame only drives page detection, as in the document
            // scanner; otherwise the frame is read for an MRZ directly.
            return if (step.wantsCapturedPage) {
                    fixRequiredAspectRatios(previewFrame.frameOrientation, step.requiredAspectRatios)?.let {
                        contourDetector.setRequiredAspectRatios(it)
                    }

                    fixRectOfInterest(previewFrame.frameOrientation, previewFrame.visibleRect)?.let {
                        contourDetector.setRectOfInterest(it)
                    }

                    val result = contourDetector.detect(previewFrame.frame, previewFrame.width, previewFrame.height)
                        ?: DetectionResult.ERROR_NOTHING_DETECTED
                    val finalResult = detectOffCenter(step.requiredAspectRatios, previewFrame, result)

                    ContourDetectorWorkflowStepResult(
                        step = step,
                        polygon = contourDetector.polygonF,
                        detectionResult = finalResult,
                        detectionScore = contourDetector.detectionScore
                    )

            } else {
                // The finder overlay variant is used when the frame has a finder rect; without one
                // the whole frame is searched.
                val result = previewFrame.finderRect?.let {
                    mrzRecognizer.recognizeMRZWithFinderOverlay(
                        previewFrame.frame,
                        previewFrame.width,
                        previewFrame.height,
                        previewFrame.frameOrientation,
                        it,
                        true
                    )
                } ?: mrzRecognizer.recognizeMRZ(
                    previewFrame.frame,
                    previewFrame.width,
                    previewFrame.height,
                    previewFrame.frameOrientation
                )
                // Unsuccessful frames give null, so only a recognized MRZ yields a frame result.
                if (result != null && result.recognitionSuccessful) {
                    MachineReadableZoneWorkflowStepResult(
                        step = step,
                        mrzResult = result
                    )
                } else {
                    null
                }
            }
        }

        override fun scanOnCapturedImage(image: ByteArray, imageOrientation: Int, finderRectF: RectF?): WorkflowStepResult {
            // inJustDecodeBounds fills outWidth and outHeight without decoding pixels, which gives
            // the stored JPEG size cheaply.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(image, 0, image.size, options)
            // The normalized finder rect is turned into pixels of the upright picture before being
            // passed with the raw image.
            val result = if (finderRectF != null) {
                val imageFinderRect = calculateImageFinderRect(imageOrientation, options, finderRectF)
                mrzRecognizer.recognizeMRZJPEGWithFinderOverlay(
                    image,
                    options.outWidth,
                    options.outHeight,
                    imageOrientation,
                    imageFinderRect,
                    true
                )
            } else mrzRecognizer.recognizeMRZJPEG(image, options.outWidth, options.outHeight, imageOrientation)

            // Unlike the frame path, a result is returned even when recognition failed or returned
            // null.
            return MachineReadableZoneWorkflowStepResult(
                step = step,
                mrzResult = result
            )
        }
    }

    /**
     * Same split as the MRZ scanner: page detection when a captured page is wanted, else barcode
     * detection on each NV21 preview frame.
     */
    private fun buildBarcodeScanner(step: ScanBarCodeWorkflowStep) = object : WorkflowScanner(context, step) {
        override fun scanOnCameraFrame(previewFrame: FrameHandler.Frame): WorkflowStepResult? {
            return if (step.wantsCapturedPage) {
                fixRequiredAspectRatios(previewFrame.frameOrientation, step.requiredAspectRatios)?.let {
                    contourDetector.setRequiredAspectRatios(it)
                }

                fixRectOfInterest(previewFrame.frameOrientation, previewFrame.visibleRect)?.let {
                    contourDetector.setRectOfInterest(it)
                }

                val result = contourDetector.detect(previewFrame.frame, previewFrame.width, previewFrame.height)
                    ?: DetectionResult.ERROR_NOTHING_DETECTED
                val finalResult = detectOffCenter(step.requiredAspectRatios, previewFrame, result)

                ContourDetectorWorkflowStepResult(
                    step = step,
                    polygon = contourDetector.polygonF,
                    detectionResult = finalResult,
                    detectionScore = contourDetector.detectionScore
                )
            } else {
                // The detector is shared, so the step's accepted formats are set again before
                // every detection.
                barcodeDetector.setBarcodeFormatsFilter(step.acceptedCodeTypes)
                val detectionResult = previewFrame.finderRect?.let {
                    barcodeDetector.detectFromNv21(
                        previewFrame.frame,
                        previewFrame.width,
                        previewFrame.height,
                        previewFrame.frameOrientation,
                        it
                    )
                } ?: barcodeDetector.detectFromNv21(
                    previewFrame.frame,
                    previewFrame.width,
                    previewFrame.height,
                    previewFrame.frameOrientation
                )

                // A null detection gives a null frame result; any non-null detection is wrapped as
                // is.
                detectionResult?.let {
                    BarCodeWorkflowStepResult(
                        step = step,
                        barcodeResult = it
                    )
                }
            }

        }

        // Only the image size is read here; bounds decoding gives the dimensions passed with the
        // JPEG bytes.
        override fun scanOnCapturedImage(image: ByteArray, imageOrientation: Int, finderRectF: RectF?): WorkflowStepResult {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(image, 0, image.size, options)
                barcodeDetector.setBarcodeFormatsFilter(step.acceptedCodeTypes)
                // The picture is a JPEG: it is decoded whole, as JPEG detection takes no finder.
                val result = barcodeDetector.detectFromJpeg(image, options.outWidth, options.outHeight, imageOrientation)

                return BarCodeWorkflowStepResult(
                    step = step,
                    barcodeResult = result
                )
        }
    }

    /**
     * Frame path mirrors the other scanners; the captured path crops the image to the certificate
     * before recognition.
     */
    private fun buildDCScanner(step: WorkflowStep) = object : WorkflowScanner(context, step) {
        override fun scanOnCameraFrame(previewFrame: FrameHandler.Frame): WorkflowStepResult? {
            return if (step.wantsCapturedPage) {
                    fixRequiredAspectRatios(previewFrame.frameOrientation, step.requiredAspectRatios)?.let {
                        contourDetector.setRequiredAspectRatios(it)
                    }

                    fixRectOfInterest(previewFrame.frameOrientation, previewFrame.visibleRect)?.let {
                        contourDetector.setRectOfInterest(it)
                    }

                    val result = contourDetector.detect(previewFrame.frame, previewFrame.width, previewFrame.height)
                        ?: DetectionResult.ERROR_NOTHING_DETECTED
                    val finalResult = detectOffCenter(step.requiredAspectRatios, previewFrame, result)

                    ContourDetectorWorkflowStepResult(
                        step = step,
                        polygon = contourDetector.polygonF,
                        detectionResult = finalResult,
                        detectionScore = contourDetector.detectionScore
                    )
            } else {
                val result =
                    dcScanner.recognizeDC(
                        previewFrame.frame,
                        previewFrame.width,
                        previewFrame.height,
                        previewFrame.frameOrientation
                    )

                // Only a successful recognition produces a frame result; null or failed results
                // both give null.
                if (result?.recognitionSuccessful == true) {
                    DisabilityCertificateWorkflowStepResult(
                        step = step,
                        disabilityCertificateResult = result
                    )
                } else {
                    null
                }
            }
        }

        override fun scanOnCapturedImage(image: ByteArray, imageOrientation: Int, finderRectF: RectF?): WorkflowStepResult {
            // Crop either to the finder rect, turned back from the upright picture onto the stored
            // image about the image centre, or to the detected page contour
            val polygon = finderRectF?.let {
                val outRectF = RectF(it)
                val matrix = Matrix()
                // The finder rect is normalized and given for the upright picture, so rotating by
                // minus the orientation about the centre maps it onto the stored image before its
                // corners become the crop polygon.
                matrix.setRotate(-imageOrientation.toFloat(), 0.5f, 0.5f)
                matrix.mapRect(outRectF)

                listOf(
                    PointF(outRectF.left, outRectF.top),
                    PointF(outRectF.right, outRectF.top),
                    PointF(outRectF.right, outRectF.bottom),
                    PointF(outRectF.left, outRectF.bottom)
                )
            } ?: run {
                // Without a finder the page contour is detected on the full JPEG, with ratios
                // swapped for the image orientation; ratios left unset keep the detector's earlier
                // ones.
                fixRequiredAspectRatios(imageOrientation, step.requiredAspectRatios)?.let {
                    contourDetector.setRequiredAspectRatios(it)
                }
                // polygonF is read right after this detect, so it reflects this image and not a
                // previous frame.
                contourDetector.detect(image)
                contourDetector.polygonF
            } ?: emptyList()

            // The full image is decoded here, unlike the bounds-only decoding in the other
            // captured paths, because the crop needs pixels.
            val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
            val resultBitmap = imageProcessor.processBitmap(bitmap, listOf(CropOperation(polygon)), false)

            val dcResult = if (resultBitmap != null) {
                dcScanner.recognizeDCBitmap(
                    resultBitmap,
                    imageOrientation
                )
            } else null

            // The cropped bitmap is recycled only after recognition has used it.
            resultBitmap?.recycle()

            return DisabilityCertificateWorkflowStepResult(
                step = step,
                disabilityCertificateResult = dcResult
            )
        }
    }

    /**
     * Pay forms are checked cheaply first and fully recognized only when the check says the form
     * is valid.
     */
    private fun buildPayFormScanner(step: WorkflowStep) = object : WorkflowScanner(context, step) {
        override fun scanOnCameraFrame(previewFrame: FrameHandler.Frame): WorkflowStepResult? {
            return if (step.wantsCapturedPage) {
                    fixRequiredAspectRatios(previewFrame.frameOrientation, step.requiredAspectRatios)?.let {
                        contourDetector.setRequiredAspectRatios(it)
                    }

                    fixRectOfInterest(previewFrame.frameOrientation, previewFrame.visibleRect)?.let {
                        contourDetector.setRectOfInterest(it)
                    }

                    val result = contourDetector.detect(previewFrame.frame, previewFrame.width, previewFrame.height)
                        ?: DetectionResult.ERROR_NOTHING_DETECTED
                    val finalResult = detectOffCenter(step.requiredAspectRatios, previewFrame, result)

                    ContourDetectorWorkflowStepResult(
                        step = step,
                        polygon = contourDetector.polygonF,
                        detectionResult = finalResult,
                        detectionScore = contourDetector.detectionScore
                    )
            } else {
                // Set from the pre-check so the form outline can be reported even when no fields
                // were recognized.
                var formPolygon: List<PointF>? = null
                val formValidationResult = payFormScanner.preVerifyForm(
                        previewFrame.frame,
                        previewFrame.width,
                        previewFrame.height,
                        previewFrame.frameOrientation
                    )

                // A null check result, a null form or an invalid form all leave recognitionResult
                // null.
                val recognitionResult = if (formValidationResult != null) { // Detection and Validation
                    formPolygon = formValidationResult.form?.polygon
                    if (formValidationResult.form?.isValid == true) {
                        payFormScanner.recognizeForm(
                            previewFrame.frame,
                            previewFrame.width,
                            previewFrame.height,
                            previewFrame.frameOrientation
                        )
                    } else null
                } else null

                // A result is returned when fields were recognized, or when none were but a form
                // polygon exists; null only when both are missing. For example, an invalid form
                // with a polygon gives a result with a null payformResult and that polygon.
                when {
                    recognitionResult?.payformFields.isNullOrEmpty() && !formPolygon.isNullOrEmpty() -> {
                        PayFormWorkflowStepResult(
                            step = step,
                            payformResult = recognitionResult,
                            polygon = formPolygon
                        )
                    }
                    !recognitionResult?.payformFields.isNullOrEmpty() -> {
                        PayFormWorkflowStepResult(
                            step = step,
                            payformResult = recognitionResult,
                            polygon = formPolygon
                        )
                    }
                    else -> null
                }
            }
        }

        // The finder rect is not used here; the whole JPEG is recognized.
        override fun scanOnCapturedImage(image: ByteArray, imageOrientation: Int, finderRectF: RectF?): WorkflowStepResult {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(image, 0, image.size, options)

            // Dimensions come from the bounds-only decode above.
            val result = payFormScanner.recognizeFormJPEG(image, options.outWidth, options.outHeight, imageOrientation)

            return PayFormWorkflowStepResult(
                step = step,
                payformResult = result
            )
        }
    }

    // Swaps width and height of the required ratios when the frame is rotated by 90 or 270 degrees
    private fun fixRequiredAspectRatios(frameOrientation: Int, requiredPageAspectRatios: List<PageAspectRatio>?): List<PageAspectRatio>? {
        // Null or empty input gives null, which the callers treat as nothing to set.
        return if (requiredPageAspectRatios.isNullOrEmpty()) {
            null
        } else {
            val correctedPageAspectRatios = ArrayList<PageAspectRatio>()
            for (aspectRatio in requiredPageAspectRatios) {
                correctedPageAspectRatios.add(
                    if (frameOrientation % 180 == 0) {
                        PageAspectRatio(
                            aspectRatio.width,
                            aspectRatio.height
                        )
                    } else {
                        PageAspectRatio(
                            aspectRatio.height,
                            aspectRatio.width
                        )
                    }
                )
            }
            correctedPageAspectRatios
        }
    }

    // Rotates the normalized visible rect around the center to match the frame orientation
    private fun fixRectOfInterest(frameOrientation: Int, visibleRect: RectF?): RectF? {
        // A copy is made so the frame's own visible rect is not changed by mapRect.
        return if (visibleRect != null) {
            val correctedVisibleRect =
                RectF(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom)
            val matrix = Matrix()
            // mapRect stores the bounding box of the rotated corners. For 90 degrees, left 0.1,
            // top 0.2, right 0.9, bottom 0.6 becomes left 0.4, top 0.1, right 0.8, bottom 0.9, so
            // width and height swap.
            matrix.setRotate(frameOrientation.toFloat(), 0.5f, 0.5f)
            matrix.mapRect(correctedVisibleRect)
            correctedVisibleRect
        } else null
    }

    /**
     * Converts the normalized finder rect to pixel coordinates of the image as seen upright.
     */
    private fun calculateImageFinderRect(imageOrientation: Int, options: BitmapFactory.Options, finderRectF: RectF): Rect {
        val imageWidth: Int
        val imageHeight: Int

        // At 90 or 270 degrees the stored width and height swap to give the upright size.
        if ((imageOrientation % 180) == 0) {
            imageWidth = options.outWidth
            imageHeight = options.outHeight
        } else {
            imageWidth = options.outHeight
            imageHeight = options.outWidth
        }

        // Example: a 4000 by 3000 JPEG at 90 degrees is 3000 wide and 4000 high upright, so a
        // finder of 0.1, 0.4, 0.9, 0.6 becomes Rect(300, 1600, 2700, 2400).
        return Rect(
            (imageWidth * finderRectF.left).toInt(),
            (imageHeight * finderRectF.top).toInt(),
            (imageWidth * finderRectF.right).toInt(),
            (imageHeight * finderRectF.bottom).toInt()
        )
    }

    // Compares the detected polygon with the finder rect to report off-center or too small documents
    private fun detectOffCenter(requiredAspectRatios: List<PageAspectRatio>?, previewFrame: FrameHandler.Frame, detectionResult: DetectionResult): DetectionResult {
        // Reads the polygon from the contour detector, so this must run right after detect on the
        // same frame.
        var result = detectionResult
        val polygon = contourDetector.polygonF ?: emptyList()
        val finderRect = previewFrame.finderRect
        // Only OK-family statuses are checked; an empty or absent finder leaves the status
        // unchanged.
        if (finderRect != null
            && !finderRect.isEmpty
            && (result == DetectionResult.OK
                    || result == DetectionResult.OK_BUT_BAD_ASPECT_RATIO
                    || result == DetectionResult.OK_BUT_TOO_SMALL
                    || result == DetectionResult.OK_BUT_BAD_ANGLES)
        ) {
            // The polygon is rotated into upright frame space so it can be compared with the
            // finder rect in the same pixel space.
            val rotatedPolygon = PolygonHelper.rotatePolygon(polygon, previewFrame.frameOrientation)
            val width: Int
            val height: Int
            // Upright size: a 1280 by 720 frame at 90 degrees is 720 wide and 1280 high.
            if (previewFrame.frameOrientation % 180 == 0) {
                width = previewFrame.width
                height = previewFrame.height
            } else {
                width = previewFrame.height
                height = previewFrame.width
            }

            // Corners 0 and 2 are used as opposite corners of the box. With the 720 by 1280
            // upright size, (0.1, 0.2) and (0.9, 0.8) give Rect(72, 256, 648, 1024).
            val polygonRect = Rect(
                (rotatedPolygon[0].x * width).toInt(),
                (rotatedPolygon[0].y * height).toInt(),
                (rotatedPolygon[2].x * width).toInt(),
                (rotatedPolygon[2].y * height).toInt()
            )

            // The outer check wins over the inner one, and too small is only reported when the
            // step requires aspect ratios.
            if (checkOuterThreshold(previewFrame, polygonRect)) {
                result = DetectionResult.OK_OFF_CENTER
            } else if (!requiredAspectRatios.isNullOrEmpty() && checkInnerThreshold(previewFrame, polygonRect)) {
                result = DetectionResult.OK_BUT_TOO_SMALL
            }
        }
        return result
    }

    /**
     * True when the document sits inside the finder by more than the inner threshold on any side.
     * For example, polygon left 180 and finder left 100 give 80, which counts when the threshold
     * is below 80.
     */
    private fun checkInnerThreshold(previewFrame: FrameHandler.Frame, polygonRect: Rect): Boolean {
        val finderRect = previewFrame.finderRect
        return if (finderRect != null) {
            polygonRect.left - finderRect.left > previewFrame.finderInnerThresholdPx
                    || polygonRect.top - finderRect.top > previewFrame.finderInnerThresholdPx
                    || finderRect.bottom - polygonRect.bottom > previewFrame.finderInnerThresholdPx
                    || finderRect.right - polygonRect.right > previewFrame.finderInnerThresholdPx
        } else {
            false
        }
    }

    /**
     * True when the document sticks out past the finder by more than the outer threshold on any
     * side. For example, finder left 100 and polygon left 72 give 28, which counts when the
     * threshold is 20.
     */
    private fun checkOuterThreshold(previewFrame: FrameHandler.Frame, polygonRect: Rect): Boolean {
        val finderRect = previewFrame.finderRect
        return if (finderRect != null) {
            finderRect.left - polygonRect.left > previewFrame.finderOuterThresholdPx
                    || finderRect.top - polygonRect.top > previewFrame.finderOuterThresholdPx
                    || polygonRect.bottom - finderRect.bottom > previewFrame.finderOuterThresholdPx
                    || polygonRect.right - finderRect.right > previewFrame.finderOuterThresholdPx
        } else {
            false
        }
    }
}
