/*
 * Pairs a prescription subheading field's text with a nullable type that defaults to null, so a
 * field may carry text alone.
 */
package io.gallero.barcodescanner.model.DEMedicalPlan

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DEMedicalPlanSubheadingPrescriptionField(
        @JvmField var value: String = "",
        @JvmField var type: DEMedicalPlanSubheadingPrescriptionFieldType? = null
) : Parcelable
