package io.gallero.barcodescanner.model

import android.graphics.Bitmap

/**
 * One code found by the barcode engine: its text, the raw bytes it holds, its type, the document
 * parsed from it (if its payload follows a known format) and a picture of the area it was found in.
 */
class BarCodeItem(
    val rawString: String?,
    val rawBytes: ByteArray,
    val type: BarCodeType?,
    val formattedResult: BarCodeFormattedResult?,
    val image: Bitmap?
)
