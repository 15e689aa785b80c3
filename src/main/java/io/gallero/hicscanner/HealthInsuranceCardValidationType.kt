package io.gallero.hicscanner

/** How strictly a read health insurance card is checked: not at all, or by its check digits. */
enum class HealthInsuranceCardValidationType {
    NONE,
    CHECK_DIGITS
}
