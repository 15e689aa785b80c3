package io.gallero.mrzscanner.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the MRZ recogniser read from a machine readable zone. [fields] holds the fields it read, in
 * the order they stand in the zone; it is empty when nothing was recognised.
 */
@Parcelize
data class MRZRecognitionResult(
    val recognitionSuccessful: Boolean,
    val fields: List<MRZField> = emptyList()
) : Parcelable

/** One field of a machine readable zone; [value] is null when the field could not be read. */
@Parcelize
data class MRZField(val name: MRZFieldName, val value: String?) : Parcelable
