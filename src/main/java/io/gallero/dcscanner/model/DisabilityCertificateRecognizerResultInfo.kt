package io.gallero.dcscanner.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the disability certificate recogniser made of an image. */
@Parcelize
data class DisabilityCertificateRecognizerResultInfo(val recognitionSuccessful: Boolean) : Parcelable
