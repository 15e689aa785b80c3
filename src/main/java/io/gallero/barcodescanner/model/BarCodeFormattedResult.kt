package io.gallero.barcodescanner.model

import android.os.Parcelable

/**
 * Base of the documents parsed from a barcode payload; documentFormat names the format (e.g. "AAMVA").
 */
abstract class BarCodeFormattedResult(@JvmField val documentFormat: String) : Parcelable
