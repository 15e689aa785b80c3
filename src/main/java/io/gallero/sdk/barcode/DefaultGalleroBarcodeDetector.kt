/*
 * Detects barcodes in Bitmap, JPEG, NV21 or RGBA frames by forwarding them to a BarCodeScanner,
 * and converts the scanner's result into the SDK's BarcodeScanningResult. Each detect method first
 * reads the scan-enabled flag and then asks the SapManager whether the Barcode feature is
 * licensed. If either check fails, it returns null. Otherwise it calls the matching scanner method
 * and passes the result to toScanningResult, together with a lambda that can rebuild a Bitmap from
 * the same input. The two atomic flags are the shared state: the setters change them, and the
 * detect paths read them on every call. Private extension functions map formats in both
 * directions.
 */
package io.gallero.sdk.barcode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect

import io.gallero.barcodescanner.BarCodeScanner
import io.gallero.barcodescanner.model.BarCodeItem
import io.gallero.barcodescanner.model.BarCodeScannerResult
import io.gallero.barcodescanner.model.BarCodeType
import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.camera.util.PreviewImageUtil

import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

class DefaultGalleroBarcodeDetector : GalleroBarcodeDetector {

    /**
     * Assigned once in init; every detection and configuration call forwards to this one scanner
     * instance.
     */
    private val barCodeScanner: BarCodeScanner

    /**
     * Starts true, so detection runs until enableBarcodeScan(false) is called; every detect method
     * reads it before doing any work.
     */
    private val barcodeScanEnabled = AtomicBoolean(true)

    /**
     * Starts false; it is read only in toScanningResult, after the scanner call, so a change made
     * during a scan affects that scan's result.
     */
    private val previewFrameSaveEnabled = AtomicBoolean(false)

    /**
     * Queried on every detect call, so the license is checked per frame rather than once.
     */
    private val sapManager: SapManager = SapSingleton.getInstance()

    init {
        // The scanner starts restricted to COMMON_CODES; setBarcodeFormatsFilter replaces this
        // list later.
        val formatList = BarcodeFormat.COMMON_CODES.map { it.toBarCodeType() }
        barCodeScanner = BarCodeScanner(formatList, false)
    }

    /**
     * @param codeScannerResult BarcodeScannerResult
     * @param createPreview lambda, which returns frame from preview, which should be returned optionally
     * if preview frame saving was enabled via [saveCameraPreviewFrame] and barcodes were found
     */
    private fun toScanningResult(
        codeScannerResult: BarCodeScannerResult?,
        createPreview: (() -> Bitmap)
    ): BarcodeScanningResult? {
        // A null result and an unsuccessful one both give null, the same value returned for
        // disabled scanning or a failed license check.
        if (codeScannerResult == null || !codeScannerResult.success) {
            return null
        } else {
            // A null rawString becomes an empty string and a null type becomes UNKNOWN; a
            // successful result with no items yields an empty list, not null.
            val barcodes = codeScannerResult.detectedBarCodes.map { barCodeItem ->
                BarcodeItem(
                    barCodeItem.rawString ?: "",
                    barCodeItem.rawBytes,
                    null,
                    barCodeItem.type?.toBarcodeFormat() ?: BarcodeFormat.UNKNOWN,
                    barCodeItem.formattedResult,
                    null,
                    barCodeItem.image
                )
            }
            // save image is enabled and we obtained something in recognition process
            return if (previewFrameSaveEnabled.get() && barcodes.isNotEmpty()) {
                // The lambda runs only here, so the cost of building a Bitmap is paid only when
                // saving is enabled and at least one barcode was found.
                BarcodeScanningResult(barcodes, previewFrame = createPreview())
            } else {
                BarcodeScanningResult(barcodes)
            }
        }
    }

    /**
     * Forwards immediately without taking the instance lock.
     */
    override fun setupHighSensitivityMode(highSensitivityModeEnabled: Boolean) {
        barCodeScanner.setHighSensitivityMode(highSensitivityModeEnabled)
    }

    /**
     * The lock is on this instance and is held only by the decodeWithState overloads and
     * setBarcodeFormatsFilter, so direct detectFromNv21 calls are not serialized with them.
     */
    @Synchronized
    override fun decodeWithState(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int
    ): BarcodeScanningResult? = detectFromNv21(nv21, width, height, frameOrientation)

    /**
     * Same as the overload above, but scanning is limited to finderRect.
     */
    @Synchronized
    override fun decodeWithState(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int,
        finderRect: Rect
    ): BarcodeScanningResult? = detectFromNv21(nv21, width, height, frameOrientation, finderRect)

    /**
     * The preview lambda returns the caller's own bitmap object, so a saved preview frame is that
     * same reference.
     */
    override fun detectFromBitmap(bitmap: Bitmap, frameOrientation: Int): BarcodeScanningResult? {
        // detection is stopped
        if (barcodeScanEnabled.compareAndSet(false, false)) {
            // compareAndSet(false, false) succeeds only when the flag is false and writes false
            // back, so this is just a read of the disabled state.
            return null
        }

        // A failed license check gives null before the scanner is touched.
        if (!sapManager.checkLicenseStatus(SdkFeature.Barcode)) {
            return null
        }

        val codeScannerResult = barCodeScanner.detectAndDecodeBitmap(bitmap, frameOrientation)

        return toScanningResult(codeScannerResult, createPreview = {
            bitmap
        })
    }

    /**
     * width and height go to the scanner, while the preview decodes the whole JPEG again with
     * BitmapFactory and does not use them.
     */
    override fun detectFromJpeg(
        jpeg: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int
    ): BarcodeScanningResult? {
        // detection is stopped
        if (barcodeScanEnabled.compareAndSet(false, false)) {
            return null
        }

        if (!sapManager.checkLicenseStatus(SdkFeature.Barcode)) {
            return null
        }

        val codeScannerResult =
            barCodeScanner.detectAndDecodeJPEG(jpeg, width, height, frameOrientation)

        return toScanningResult(codeScannerResult, createPreview = {
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        })
    }

    /**
     * Passing a null finderRect selects whole-frame scanning in the overload below.
     */
    override fun detectFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int
    ): BarcodeScanningResult? = detectFromNv21(
        nv21,
        width,
        height,
        frameOrientation,
        finderRect = null
    )

    /**
     * Main NV21 path, also reached through both decodeWithState overloads.
     */
    override fun detectFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int,
        finderRect: Rect?
    ): BarcodeScanningResult? {
        // detection is stopped
        if (barcodeScanEnabled.compareAndSet(false, false)) {
            return null
        }

        if (!sapManager.checkLicenseStatus(SdkFeature.Barcode)) {
            return null
        }

        // A non-null rect restricts the scanner to that area; otherwise the whole frame is
        // scanned.
        val codeScannerResult = if (finderRect != null) {
            barCodeScanner.detectAndDecodeInArea(
                nv21,
                finderRect,
                width,
                height,
                frameOrientation
            )
        } else {
            barCodeScanner.detectAndDecode(nv21, width, height, frameOrientation)
        }

        // The saved frame is converted with the same width, height and orientation that were used
        // for detection.
        return toScanningResult(codeScannerResult, createPreview = {
            PreviewImageUtil.convertNV21ToBitmap(nv21, width, height, frameOrientation)
        })
    }

    override fun detectFromRgba(
        img: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int
    ): BarcodeScanningResult? {
        // detection is stopped
        if (barcodeScanEnabled.compareAndSet(false, false)) {
            return null
        }

        if (!sapManager.checkLicenseStatus(SdkFeature.Barcode)) {
            return null
        }

        val codeScannerResult =
            barCodeScanner.detectAndDecodeRgba(img, width, height, frameOrientation)

        // copyPixelsFromBuffer needs width × height × 4 bytes; for 640×480 that is 1,228,800
        // bytes, and a shorter img makes it throw.
        return toScanningResult(codeScannerResult, createPreview = {
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val buffer = ByteBuffer.wrap(img)
            bmp.copyPixelsFromBuffer(buffer)
            bmp
        })
    }

    /**
     * Takes effect on the next detect call; a scan already past the flag check still completes.
     */
    override fun enableBarcodeScan(barcodeScanEnabled: Boolean) {
        this.barcodeScanEnabled.set(barcodeScanEnabled)
    }

    /**
     * Read when the next result is built, so it also applies to a scan that is already running.
     */
    override fun saveCameraPreviewFrame(saveCameraPreviewFrame: Boolean) {
        this.previewFrameSaveEnabled.set(saveCameraPreviewFrame)
    }

    /**
     * Replaces the whole filter; any format without a matching BarCodeType is passed as UNKNOWN.
     */
    @Synchronized
    override fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>) {
        this.barCodeScanner.setBarcodeFormatsFilter(barcodeFormats.map { it.toBarCodeType() })
    }

    /**
     * Only PLAIN disables the ML detector; any other type enables it.
     */
    override fun setDetectorType(type: BarcodeDetectorType) {
        this.barCodeScanner.setMlDetectorDisabled(type == BarcodeDetectorType.PLAIN)
    }

    /**
     * Scanner types not listed here are reported as BarcodeFormat.UNKNOWN.
     */
    private fun BarCodeType.toBarcodeFormat(): BarcodeFormat {
        return when (this) {
            BarCodeType.AZTEC -> BarcodeFormat.AZTEC
            BarCodeType.CODABAR -> BarcodeFormat.CODABAR
            BarCodeType.CODE_39 -> BarcodeFormat.CODE_39
            BarCodeType.CODE_93 -> BarcodeFormat.CODE_93
            BarCodeType.CODE_128 -> BarcodeFormat.CODE_128
            BarCodeType.DATA_MATRIX -> BarcodeFormat.DATA_MATRIX
            BarCodeType.EAN_8 -> BarcodeFormat.EAN_8
            BarCodeType.EAN_13 -> BarcodeFormat.EAN_13
            BarCodeType.ITF -> BarcodeFormat.ITF
            BarCodeType.PDF_417 -> BarcodeFormat.PDF_417
            BarCodeType.QR_CODE -> BarcodeFormat.QR_CODE
            BarCodeType.RSS_14 -> BarcodeFormat.RSS_14
            BarCodeType.RSS_EXPANDED -> BarcodeFormat.RSS_EXPANDED
            BarCodeType.UPC_A -> BarcodeFormat.UPC_A
            BarCodeType.UPC_E -> BarcodeFormat.UPC_E
            BarCodeType.MSI_PLESSEY -> BarcodeFormat.MSI_PLESSEY
            else -> BarcodeFormat.UNKNOWN
        }
    }

    /**
     * Mirrors the mapping above for the same sixteen formats; UNKNOWN and unlisted formats become
     * BarCodeType.UNKNOWN.
     */
    private fun BarcodeFormat.toBarCodeType(): BarCodeType {
        return when (this) {
            BarcodeFormat.AZTEC -> BarCodeType.AZTEC
            BarcodeFormat.CODABAR -> BarCodeType.CODABAR
            BarcodeFormat.CODE_39 -> BarCodeType.CODE_39
            BarcodeFormat.CODE_93 -> BarCodeType.CODE_93
            BarcodeFormat.CODE_128 -> BarCodeType.CODE_128
            BarcodeFormat.DATA_MATRIX -> BarCodeType.DATA_MATRIX
            BarcodeFormat.EAN_8 -> BarCodeType.EAN_8
            BarcodeFormat.EAN_13 -> BarCodeType.EAN_13
            BarcodeFormat.ITF -> BarCodeType.ITF
            BarcodeFormat.PDF_417 -> BarCodeType.PDF_417
            BarcodeFormat.QR_CODE -> BarCodeType.QR_CODE
            BarcodeFormat.RSS_14 -> BarCodeType.RSS_14
            BarcodeFormat.RSS_EXPANDED -> BarCodeType.RSS_EXPANDED
            BarcodeFormat.UPC_A -> BarCodeType.UPC_A
            BarcodeFormat.UPC_E -> BarCodeType.UPC_E
            BarcodeFormat.MSI_PLESSEY -> BarCodeType.MSI_PLESSEY
            else -> BarCodeType.UNKNOWN
        }
    }
}
