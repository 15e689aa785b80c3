package io.gallero.sdk.ui.view.idcard.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One text field of a scanned document: what was read and how sure the scanner was (0 to 1). */
@Parcelize
data class IdCardTextFieldResult(val text: String?, val confidence: Double) : Parcelable
