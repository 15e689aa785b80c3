package io.gallero.sdk.generictext

import android.graphics.RectF
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The text read by the generic text recogniser; empty when nothing was recognised. [wordBoxes] are
 * the read words' boxes as fractions of the area read (the finder, else the whole upright frame).
 */
@Parcelize
data class GenericTextRecognitionResult(val rawText: String, val wordBoxes: List<RectF> = emptyList()) : Parcelable
