package io.gallero.sdk.barcode.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Readable form of a scanned code that the app supplies later (for example a product name and
 * price); the batch list shows title and subtitle in place of the raw text once it is there.
 */
@Parcelize
data class BarcodeFormattedData(
    val title: String,
    val subtitle: String
) : Parcelable
