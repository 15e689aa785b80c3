package io.gallero.sdk.generictext

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The text read by the generic text recogniser; empty when nothing was recognised. */
@Parcelize
data class GenericTextRecognitionResult(val rawText: String) : Parcelable
