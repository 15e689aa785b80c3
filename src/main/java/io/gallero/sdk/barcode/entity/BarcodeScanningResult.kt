package io.gallero.sdk.barcode.entity

import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The codes found in one frame or image, with the frame itself when preview-frame saving is on.
 */
@Parcelize
data class BarcodeScanningResult(
    val barcodes: List<BarcodeItem>,
    val previewFrame: Bitmap? = null
) : Parcelable
