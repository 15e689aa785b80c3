/*
 * Pairs a standard subheading field's text, empty by default, with its type, which must always be
 * given.
 */
package io.gallero.barcodescanner.model.DEMedicalPlan

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DEMedicalPlanStandardSubheadingField(
        @JvmField var value: String = "",
        @JvmField var type: DEMedicalPlanStandardSubheadingFieldType
) : Parcelable
