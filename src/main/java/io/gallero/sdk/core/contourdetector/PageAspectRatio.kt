package io.gallero.sdk.core.contourdetector

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

/** A page shape the detector should look for, as width to height. */
@Parcelize
data class PageAspectRatio(val width: Double, val height: Double) : Parcelable, Serializable
