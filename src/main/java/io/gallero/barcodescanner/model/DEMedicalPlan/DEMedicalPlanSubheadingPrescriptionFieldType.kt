package io.gallero.barcodescanner.model.DEMedicalPlan

/**
 * Kind of a prescription field under a subheading of a German medication plan.
 */
enum class DEMedicalPlanSubheadingPrescriptionFieldType {
    /**
     * The only value, so every field of this kind is reported as Unknown.
     */
    Unknown
}
