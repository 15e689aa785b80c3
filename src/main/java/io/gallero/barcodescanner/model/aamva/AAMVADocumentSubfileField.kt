package io.gallero.barcodescanner.model.aamva

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Represents a single field of an AAMVA document subfile: its type,
 * the type as read from the document, its value and its raw value.
 */
@Parcelize
data class AAMVADocumentSubfileField(
    @JvmField var type: AAMVARecordFieldType = AAMVARecordFieldType.Unknown,
    @JvmField var typeString: String = "",
    @JvmField var value: String = "",
    @JvmField var rawValue: String = ""
): Parcelable
