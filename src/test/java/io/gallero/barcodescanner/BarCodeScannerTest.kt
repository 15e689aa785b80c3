package io.gallero.barcodescanner

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import io.gallero.barcodescanner.model.BarCodeType
import io.gallero.barcodescanner.model.aamva.AAMVADocument
import io.gallero.barcodescanner.model.aamva.AAMVARecordFieldType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarCodeScannerTest {

    private val common = io.gallero.sdk.barcode.entity.BarcodeFormat.COMMON_CODES.map { BarCodeType.valueOf(it.name) }

    /** A white bitmap with a QR code on the left and an EAN-13 on the right. */
    private fun twoCodes(): Bitmap = Bitmap.createBitmap(600, 260, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        draw(this, BarcodeFormat.QR_CODE, "https://example.com/a", 20, 20, 220, 220)
        draw(this, BarcodeFormat.EAN_13, "5901234123457", 280, 70, 300, 120)
    }

    private fun draw(bitmap: Bitmap, format: BarcodeFormat, text: String, left: Int, top: Int, w: Int, h: Int) {
        val m = MultiFormatWriter().encode(text, format, w, h)
        for (y in 0 until m.height) for (x in 0 until m.width) {
            bitmap.setPixel(left + x, top + y, if (m[x, y]) Color.BLACK else Color.WHITE)
        }
    }

    private fun decoded(result: io.gallero.barcodescanner.model.BarCodeScannerResult?) =
        result!!.detectedBarCodes.map { it.type to it.rawString }.toSet()

    @Test
    fun twoCodesInABitmapComeBackWithFormatAndText() {
        val result = BarCodeScanner(common, false).detectAndDecodeBitmap(twoCodes(), 0)

        assertEquals(true, result!!.success)
        assertEquals(
            setOf(BarCodeType.QR_CODE to "https://example.com/a", BarCodeType.EAN_13 to "5901234123457"),
            decoded(result)
        )
    }

    @Test
    fun formatFilterAndAreaLeaveOutTheOtherCode() {
        val bitmap = twoCodes()
        val scanner = BarCodeScanner(common, false)
        scanner.setBarcodeFormatsFilter(listOf(BarCodeType.QR_CODE))
        assertEquals(setOf(BarCodeType.QR_CODE to "https://example.com/a"), decoded(scanner.detectAndDecodeBitmap(bitmap, 0)))

        // An NV21 frame (grey levels first) scanned only in the area of the EAN-13.
        scanner.setBarcodeFormatsFilter(common)
        val pixels = IntArray(600 * 260).also { bitmap.getPixels(it, 0, 600, 0, 0, 600, 260) }
        val nv21 = ByteArray(600 * 260 * 3 / 2) { i -> if (i < pixels.size) Color.green(pixels[i]).toByte() else 0 }
        val inArea = scanner.detectAndDecodeInArea(nv21, Rect(260, 0, 600, 260), 600, 260, 0)
        assertEquals(setOf(BarCodeType.EAN_13 to "5901234123457"), decoded(inArea))
    }

    @Test
    fun aamvaPayloadGivesItsSubfileFields() {
        val payload = "@\n\u001e\rANSI 636000090001DL00310043DLDCSDOE\nDACJOHN\nDBB01021990\nDAQ D1234567 \r"
        val bitmap = Bitmap.createBitmap(700, 260, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            draw(this, BarcodeFormat.PDF_417, payload, 20, 20, 660, 220)
        }
        val item = BarCodeScanner(common, false).detectAndDecodeBitmap(bitmap, 0)!!.detectedBarCodes.single()

        val document = item.formattedResult as AAMVADocument
        assertEquals("636000", document.issuerIdentificationNumber)
        assertEquals("09", document.AAMVAVersionNumber)
        val subfile = document.subfiles.single()
        assertEquals("DL", subfile.subFileType)
        assertEquals(
            listOf(AAMVARecordFieldType.FamilyName, AAMVARecordFieldType.FirstName, AAMVARecordFieldType.DateOfBirth, AAMVARecordFieldType.CustomerIdNumber),
            subfile.fields.map { it.type }
        )
        assertEquals(listOf("DOE", "JOHN", "01021990", "D1234567"), subfile.fields.map { it.value })
        assertEquals(" D1234567 ", subfile.fields.last().rawValue)
        assertNull(BarCodeScanner(common, false).detectAndDecodeBitmap(twoCodes(), 0)!!.detectedBarCodes[0].formattedResult)
    }
}
