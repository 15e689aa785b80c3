package io.gallero.barcodescanner.model.DEMedicalPlan

/**
 * Kind of a standard subheading field of a German medication plan.
 */
enum class DEMedicalPlanStandardSubheadingFieldType {
    /**
     * The only value, so every field of this kind is reported as Unknown.
     */
    Unknown
}
