package io.gallero.sdk.core.payformscanner.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The fields read from a pay form; empty when none was recognised. */
@Parcelize
data class PayFormRecognitionResult(val payformFields: List<PayFormField> = emptyList()) : Parcelable

/** One field of a pay form: its name on the form and the text read there. */
@Parcelize
data class PayFormField(val name: String, val value: String) : Parcelable
