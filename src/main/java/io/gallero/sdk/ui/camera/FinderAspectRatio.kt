package io.gallero.sdk.ui.camera

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

/**
 * Width and height for aspect ratio.
 */
@Parcelize
data class FinderAspectRatio(val width: Double, val height: Double) : Parcelable, Serializable
