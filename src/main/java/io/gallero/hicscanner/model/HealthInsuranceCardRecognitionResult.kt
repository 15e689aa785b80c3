package io.gallero.hicscanner.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the health insurance card recogniser made of a frame. */
@Parcelize
data class HealthInsuranceCardRecognitionResult(val status: HealthInsuranceCardDetectionStatus?) : Parcelable
