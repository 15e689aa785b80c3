/*
 * Exercises the barcode detector on a 240x240 QR bitmap drawn with ZXing. It is called once
 * through its public call, which the refused licence turns into null, and twice behind the check
 * by reaching private members through reflection. One test maps an engine result with the private
 * mapping method. The other feeds the private engine a hand-built NV21 frame rotated by 90 degrees
 * together with a finder area.
 */
package io.gallero.sdk.barcode

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat as ZXingFormat
import com.google.zxing.MultiFormatWriter
import io.gallero.barcodescanner.BarCodeScanner
import io.gallero.barcodescanner.model.BarCodeScannerResult
import io.gallero.barcodescanner.model.BarCodeType
import io.gallero.sap.SdkFeature
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.testing.NativeLibraries
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DefaultGalleroBarcodeDetectorTest {

    /**
     * The bitmap is rendered once per test instance, and each cell of ZXing's bit matrix becomes
     * one black or white pixel.
     */
    private val qr = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).apply {
        val m = MultiFormatWriter().encode("gallero", ZXingFormat.QR_CODE, 240, 240)
        for (y in 0 until 240) for (x in 0 until 240) setPixel(x, y, if (m[x, y]) Color.BLACK else Color.WHITE)
    }

    @Before
    fun initLicence() {
        // This runs before each test, so every detector call meets an initialized licence manager.
        NativeLibraries.load()
        SapSingleton.initializeSapManager(RuntimeEnvironment.getApplication())
    }

    @Test
    fun refusedLicenceAnswersNullAndTellsTheErrorHandler() {
        val features = mutableListOf<SdkFeature>()
        // Only the feature is collected; the status argument is ignored.
        SapSingleton.getInstance().setLicenceErrorHandler { _, feature -> features += feature }

        // A refused check yields null rather than an empty result.
        assertNull(DefaultGalleroBarcodeDetector().detectFromBitmap(qr, 0))
        assertEquals(listOf(SdkFeature.Barcode), features)
    }

    /** Behind the licence check: the engine's answer mapped to the SDK's result, as the detector does. */
    @Test
    fun engineResultMapsToItemsAndPreviewFrame() {
        val detector = DefaultGalleroBarcodeDetector()
        // The method is looked up by its parameter types: the engine result and a Function0 that
        // yields the preview bitmap. isAccessible lets the private method be invoked from the
        // test.
        val toScanningResult = DefaultGalleroBarcodeDetector::class.java
            .getDeclaredMethod("toScanningResult", BarCodeScannerResult::class.java, Function0::class.java)
            .apply { isAccessible = true }
        // This engine is limited to QR codes, and its raw result is the input the mapping
        // receives.
        val engine = BarCodeScanner(listOf(BarCodeType.QR_CODE), false).detectAndDecodeBitmap(qr, 0)
        // The preview is handed over as a lambda. With preview saving off, the mapped result
        // carries no frame.
        val preview: () -> Bitmap = { qr }

        val plain = toScanningResult.invoke(detector, engine, preview) as BarcodeScanningResult
        assertEquals(listOf("gallero" to BarcodeFormat.QR_CODE), plain.barcodes.map { it.text to it.barcodeFormat })
        assertNull(plain.previewFrame)

        // Switching preview saving on makes the next mapping return the very bitmap the lambda
        // gives.
        detector.saveCameraPreviewFrame(true)
        assertSame(qr, (toScanningResult.invoke(detector, engine, preview) as BarcodeScanningResult).previewFrame)
        // An engine answer with its first flag false and no codes maps to null instead of an empty
        // result.
        assertNull(toScanningResult.invoke(detector, BarCodeScannerResult(false, emptyList()), preview))
    }

    /**
     * Behind the licence check, as the detector scans a finder: the camera views give the finder in
     * pixels of the upright frame, here a portrait 480x640 from a 640x480 frame at 90 degrees.
     */
    @Test
    fun finderInUprightPixelsFindsTheCodeOfAPortraitFrame() {
        // The private engine is read out of a fresh detector, so decoding here never meets the
        // licence check.
        val engine = DefaultGalleroBarcodeDetector::class.java.getDeclaredField("barCodeScanner")
            .apply { isAccessible = true }.get(DefaultGalleroBarcodeDetector()) as BarCodeScanner
        // The code stands upright at (120, 200); turned back, the sensor's pixel (x, y) is upright (479 - y, x).
        val nv21 = ByteArray(640 * 480 * 3 / 2) { i ->
            val x = 479 - i / 640 - 120
            val y = i % 640 - 200
            // Chroma bytes, those at i >= 640 * 480, are always -1, and any pixel outside the
            // 240x240 code stays white.
            if (i < 640 * 480 && x in 0 until 240 && y in 0 until 240 && qr.getPixel(x, y) == Color.BLACK) 0 else -1
        }

        // The area (100, 180)-(380, 460) is in upright portrait pixels and encloses the code at
        // (120, 200)-(360, 440). Frame width, height and the 90-degree rotation follow it.
        val result = engine.detectAndDecodeInArea(nv21, Rect(100, 180, 380, 460), 640, 480, 90)!!

        assertEquals(listOf("gallero"), result.detectedBarCodes.map { it.rawString })
    }
}
