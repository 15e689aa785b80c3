package io.gallero.sdk.barcode

import android.graphics.Bitmap
import android.graphics.Rect

import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult

/**
 * Default capability for Gallero SDK barcode detector.
 *
 * Default implementation is [DefaultGalleroBarcodeDetector]
 */
interface GalleroBarcodeDetector {

    /**
     * Detect barcode from Bitmap.
     *
     * @param bitmap Input bitmap image
     */
    fun detectFromBitmap(bitmap: Bitmap, frameOrientation: Int): BarcodeScanningResult?

    /**
     * Detect barcode from for given RGBA byte array.
     *
     * @param img RBGA pixel data
     * @param width Width of the RGBA pixel image
     * @param height Height of the RGBA pixel image
     * @param frameOrientation Rotation angle of the frame
     *
     * @return [BarcodeScanningResult] or `null`
     */
    fun detectFromRgba(img: ByteArray, width: Int, height: Int, frameOrientation: Int): BarcodeScanningResult?

    /**
     * Detect barcode from for given NV21 byte array.
     *
     * @param nv21 NV21 frame data
     * @param width Width of the NV21 frame
     * @param height Height of the NV21 frame
     * @param finderRect [Rect] to set area which should be used for detection, or `null` for the whole frame.
     * @param frameOrientation Rotation angle of the frame
     *
     * @return [BarcodeScanningResult] or `null`
     */
    fun detectFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int,
        finderRect: Rect?,
    ): BarcodeScanningResult?

    fun detectFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int,
    ): BarcodeScanningResult?

    fun detectFromJpeg(
        jpeg: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int
    ): BarcodeScanningResult?

    /**
     * Detect barcode for current preview frame with current [AtomicBoolean] detector state.
     *
     * This method takes account of [barcodeScanEnabled] variable. Detector performs
     * barcode detection for current frame only if [barcodeScanEnabled] is true.
     */
    @Deprecated("Use [detectFromNv21] instead", replaceWith = ReplaceWith("detectFromNv21(nv21, width, height, frameOrientation)"))
    fun decodeWithState(nv21: ByteArray, width: Int, height: Int, frameOrientation: Int): BarcodeScanningResult?

    /**
     * Detect barcode for current preview frame with current [AtomicBoolean] detector state.
     *
     * This method takes account of [barcodeScanEnabled] variable. Detector performs
     * barcode detection for current frame only if [barcodeScanEnabled] is true.
     */
    @Deprecated("Use [detectFromNv21] instead", replaceWith = ReplaceWith("detectFromNv21(nv21, width, height, frameOrientation, finderRect)"))
    fun decodeWithState(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int,
        finderRect: Rect
    ): BarcodeScanningResult?

    /**
     * Enable or disable barcode detection from current preview frame
     * @param barcodeScanEnabled Flag to enable or disable detection for current frame.
     */
    fun enableBarcodeScan(barcodeScanEnabled: Boolean)

    /**
     * Enable or disable the possibility to store camera preview frame into a [BarcodeScanningResult]
     */
    fun saveCameraPreviewFrame(saveCameraPreviewFrame: Boolean)

    /**
     * Set barcode formats filter, i.e. pass list of detected formats which should be performed.
     */
    fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>)

    /**
     * Set detector type: plain or barcodeML
     */
    fun setDetectorType(type: BarcodeDetectorType)

    /**
     * Enable or disable high sensitivity mode of barcode recognition.
     */
    fun setupHighSensitivityMode(highSensitivityModeEnabled: Boolean)
}
