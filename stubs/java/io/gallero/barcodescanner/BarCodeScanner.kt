/*
 * Each entry point that gets an image reduces it to one luminance byte a pixel and calls decode,
 * which reads the format filter and sensitivity fresh on each call, so the setters apply from the
 * next frame on. decode turns the frame upright, cuts out the finder area if there is one, and
 * runs ZXing's multiple-code reader with hints built from the filter. It then maps each ZXing
 * format back to a BarCodeType, parses PDF_417 text as an AAMVA document, and attaches a padded
 * grey crop around the code.
 */
package io.gallero.barcodescanner

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import io.gallero.barcodescanner.model.BarCodeItem
import io.gallero.barcodescanner.model.BarCodeScannerResult
import io.gallero.barcodescanner.model.BarCodeType
import io.gallero.barcodescanner.model.aamva.AAMVADocumentParser
import java.util.EnumMap

/**
 * Stand-in for the native barcode engine: it turns the input into grey levels, turns them upright
 * by the frame orientation and hands decoding on to ZXing, which finds and decodes the codes for
 * real. ZXing has one detector, so the choice of the machine-learning detector changes nothing;
 * high-sensitivity mode makes ZXing try harder. An empty format filter lets every format through.
 */
class BarCodeScanner(formats: List<BarCodeType>, highSensitivityMode: Boolean) {

    @Volatile private var formats: List<BarCodeType> = formats
    @Volatile private var highSensitivityMode = highSensitivityMode

    fun setHighSensitivityMode(enabled: Boolean) {
        highSensitivityMode = enabled
    }

    fun setBarcodeFormatsFilter(formats: List<BarCodeType>) {
        this.formats = formats
    }

    fun setMlDetectorDisabled(disabled: Boolean) {
        // ZXing's detector is the only one here.
    }

    fun detectAndDecodeBitmap(bitmap: Bitmap, orientation: Int): BarCodeScannerResult? {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val grey = ByteArray(w * h) { i ->
            val p = pixels[i]
            (((p shr 16 and 0xFF) + 2 * (p shr 8 and 0xFF) + (p and 0xFF)) / 4).toByte()
        }
        return decode(grey, w, h, orientation)
    }

    fun detectAndDecodeJPEG(jpeg: ByteArray, width: Int, height: Int, orientation: Int): BarCodeScannerResult? =
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)?.let { detectAndDecodeBitmap(it, orientation) }

    /** NV21 starts with the full-resolution Y plane: its grey levels. */
    fun detectAndDecode(nv21: ByteArray, width: Int, height: Int, orientation: Int): BarCodeScannerResult? =
        decode(nv21.copyOf(width * height), width, height, orientation)

    /** [area] is in pixels of the frame turned upright by [orientation], as the camera views give the finder. */
    fun detectAndDecodeInArea(nv21: ByteArray, area: Rect, width: Int, height: Int, orientation: Int): BarCodeScannerResult? =
        decode(nv21.copyOf(width * height), width, height, orientation, area)

    /** Four bytes a pixel: red, green, blue, alpha. */
    fun detectAndDecodeRgba(rgba: ByteArray, width: Int, height: Int, orientation: Int): BarCodeScannerResult? {
        val grey = ByteArray(width * height) { i ->
            val o = i * 4
            (((rgba[o].toInt() and 0xFF) + 2 * (rgba[o + 1].toInt() and 0xFF) + (rgba[o + 2].toInt() and 0xFF)) / 4).toByte()
        }
        return decode(grey, width, height, orientation)
    }

    private fun decode(grey: ByteArray, width: Int, height: Int, orientation: Int, area: Rect? = null): BarCodeScannerResult {
        val wanted = formats.mapNotNull { ZXING_FORMATS[it] }
        // A filter made only of formats ZXing can't read lets nothing through.
        if (formats.isNotEmpty() && wanted.isEmpty()) return BarCodeScannerResult(false, emptyList())
        val hints = EnumMap<DecodeHintType, Any>(DecodeHintType::class.java)
        if (wanted.isNotEmpty()) hints[DecodeHintType.POSSIBLE_FORMATS] = wanted
        if (highSensitivityMode) hints[DecodeHintType.TRY_HARDER] = true

        val turn = (orientation % 360 + 360) % 360
        val whole = rotate(grey, width, height, turn)
        val wholeWidth = if (turn % 180 == 0) width else height
        val r = Rect(0, 0, wholeWidth, if (turn % 180 == 0) height else width)
        if (area != null && !r.intersect(area)) return BarCodeScannerResult(false, emptyList())
        val w = r.width()
        val h = r.height()
        val upright = if (area == null) whole else ByteArray(w * h) { i -> whole[(r.top + i / w) * wholeWidth + r.left + i % w] }
        val source = PlanarYUVLuminanceSource(upright, w, h, 0, 0, w, h, false)
        val results = try {
            GenericMultipleBarcodeReader(MultiFormatReader())
                .decodeMultiple(BinaryBitmap(HybridBinarizer(source)), hints)
        } catch (e: NotFoundException) {
            emptyArray()
        }
        val items = results.map { result ->
            val type = ZXING_FORMATS.entries.firstOrNull { it.value == result.barcodeFormat }?.key ?: BarCodeType.UNKNOWN
            BarCodeItem(
                result.text,
                result.rawBytes ?: ByteArray(0),
                type,
                if (type == BarCodeType.PDF_417) AAMVADocumentParser.parse(result.text) else null,
                crop(upright, w, h, result)
            )
        }
        return BarCodeScannerResult(items.isNotEmpty(), items)
    }

    /** Turns the grey levels clockwise by 0, 90, 180 or 270 degrees. */
    private fun rotate(grey: ByteArray, w: Int, h: Int, turn: Int): ByteArray {
        if (turn == 0) return grey
        val out = ByteArray(grey.size)
        for (y in 0 until h) for (x in 0 until w) {
            val to = when (turn) {
                90 -> x * h + (h - 1 - y)
                180 -> (h - 1 - y) * w + (w - 1 - x)
                else -> (w - 1 - x) * h + y
            }
            out[to] = grey[y * w + x]
        }
        return out
    }

    /** A grey picture of the code's area, padded since 1D codes report points along one line only. */
    private fun crop(grey: ByteArray, w: Int, h: Int, result: Result): Bitmap? {
        val points = result.resultPoints?.filterNotNull().orEmpty()
        if (points.isEmpty()) return null
        val minX = points.minOf { it.x }
        val maxX = points.maxOf { it.x }
        val minY = points.minOf { it.y }
        val maxY = points.maxOf { it.y }
        val pad = maxOf(maxX - minX, maxY - minY) / 4 + 8
        val left = (minX - pad).toInt().coerceAtLeast(0)
        val top = (minY - pad).toInt().coerceAtLeast(0)
        val cw = (maxX + pad).toInt().coerceAtMost(w) - left
        val ch = (maxY + pad).toInt().coerceAtMost(h) - top
        if (cw <= 0 || ch <= 0) return null
        val pixels = IntArray(cw * ch) { i ->
            val g = grey[(top + i / cw) * w + left + i % cw].toInt() and 0xFF
            (0xFF shl 24) or (g shl 16) or (g shl 8) or g
        }
        return Bitmap.createBitmap(pixels, cw, ch, Bitmap.Config.ARGB_8888)
    }

    private companion object {
        val ZXING_FORMATS: Map<BarCodeType, BarcodeFormat> = mapOf(
            BarCodeType.AZTEC to BarcodeFormat.AZTEC,
            BarCodeType.CODABAR to BarcodeFormat.CODABAR,
            BarCodeType.CODE_39 to BarcodeFormat.CODE_39,
            BarCodeType.CODE_93 to BarcodeFormat.CODE_93,
            BarCodeType.CODE_128 to BarcodeFormat.CODE_128,
            BarCodeType.DATA_MATRIX to BarcodeFormat.DATA_MATRIX,
            BarCodeType.EAN_8 to BarcodeFormat.EAN_8,
            BarCodeType.EAN_13 to BarcodeFormat.EAN_13,
            BarCodeType.ITF to BarcodeFormat.ITF,
            BarCodeType.PDF_417 to BarcodeFormat.PDF_417,
            BarCodeType.QR_CODE to BarcodeFormat.QR_CODE,
            BarCodeType.RSS_14 to BarcodeFormat.RSS_14,
            BarCodeType.RSS_EXPANDED to BarcodeFormat.RSS_EXPANDED,
            BarCodeType.UPC_A to BarcodeFormat.UPC_A,
            BarCodeType.UPC_E to BarcodeFormat.UPC_E
        )
    }
}
