/*
 * Implements the barcode detector interface without performing detection. Every detect and decode
 * method calls checkLicenseStatus for the Barcode feature when a SapManager was supplied, ignores
 * the answer, and returns null. The configuration setters have empty bodies and store nothing, so
 * no sequence of calls ever changes what the detect methods return. With a null SapManager, the
 * detect methods do nothing except return null.
 */
package io.gallero.sdk.barcode

import android.graphics.Bitmap
import android.graphics.Rect

import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult

/**
 * Stub implementation for [GalleroBarcodeDetector]
 */
class StubGalleroBarcodeDetector(private val sapManager: SapManager?) : GalleroBarcodeDetector {
    /**
     * The license result is discarded; null is returned for any bitmap and any license state.
     */
    override fun detectFromBitmap(bitmap: Bitmap, frameOrientation: Int): BarcodeScanningResult? {
        sapManager?.checkLicenseStatus(SdkFeature.Barcode)
        return null
    }

    /**
     * The width, height and orientation parameters are unused; only the license query happens.
     */
    override fun detectFromJpeg(
        jpeg: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int
    ): BarcodeScanningResult? {
        sapManager?.checkLicenseStatus(SdkFeature.Barcode)
        return null
    }

    /**
     * Same behavior as the overload that takes a finderRect.
     */
    override fun detectFromNv21(nv21: ByteArray, width: Int, height: Int, frameOrientation: Int): BarcodeScanningResult? {
        sapManager?.checkLicenseStatus(SdkFeature.Barcode)
        return null
    }

    override fun detectFromRgba(
        img: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int
    ): BarcodeScanningResult? {
        sapManager?.checkLicenseStatus(SdkFeature.Barcode)
        return null
    }

    override fun detectFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int,
        finderRect: Rect?
    ): BarcodeScanningResult? {
        sapManager?.checkLicenseStatus(SdkFeature.Barcode)
        return null
    }

    /**
     * The deprecated overloads also only query the license and return null.
     */
    override fun decodeWithState(nv21: ByteArray, width: Int, height: Int, frameOrientation: Int): BarcodeScanningResult? {
        sapManager?.checkLicenseStatus(SdkFeature.Barcode)
        return null
    }

    override fun decodeWithState(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int,
        finderRect: Rect
    ): BarcodeScanningResult? {
        sapManager?.checkLicenseStatus(SdkFeature.Barcode)
        return null
    }

    /**
     * Enabling scanning has no effect, since detection never runs in this class.
     */
    override fun enableBarcodeScan(barcodeScanEnabled: Boolean) {}

    /**
     * Preview saving is ignored because no result is ever built.
     */
    override fun saveCameraPreviewFrame(saveCameraPreviewFrame: Boolean) {}

    /**
     * The filter list is neither stored nor checked.
     */
    override fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>) {}

    override fun setupHighSensitivityMode(highSensitivityModeEnabled: Boolean) {}

    override fun setDetectorType(type: BarcodeDetectorType) {}
}
