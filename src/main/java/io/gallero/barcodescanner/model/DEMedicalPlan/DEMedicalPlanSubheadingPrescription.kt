/*
 * Wraps a list of prescription subheading fields, empty by default, so the whole group parcels as
 * one value.
 */
package io.gallero.barcodescanner.model.DEMedicalPlan

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DEMedicalPlanSubheadingPrescription(
        @JvmField var fields: List<DEMedicalPlanSubheadingPrescriptionField> = emptyList()
) : Parcelable
