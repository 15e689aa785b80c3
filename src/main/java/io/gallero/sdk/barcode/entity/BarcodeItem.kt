package io.gallero.sdk.barcode.entity

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Parcelable
import io.gallero.barcodescanner.model.BarCodeFormattedResult
import kotlinx.parcelize.Parcelize

/**
 * One scanned code: its text and raw bytes, its corner points in the frame when known, its format,
 * the document parsed from its payload, the app's readable form of it and a picture of it.
 */
@Parcelize
data class BarcodeItem(
    val text: String,
    val rawBytes: ByteArray,
    val points: List<PointF>?,
    val barcodeFormat: BarcodeFormat,
    val formattedResult: BarCodeFormattedResult?,
    val formattedData: BarcodeFormattedData?,
    val image: Bitmap?
) : Parcelable
