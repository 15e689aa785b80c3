package io.gallero.hicscanner.model

/** FAILED_DETECTION: no card found; FAILED_VALIDATION: a card was read but failed its checks. */
enum class HealthInsuranceCardDetectionStatus {
    FAILED_DETECTION,
    FAILED_VALIDATION,
    /**
     * Only SUCCESS means a card was both found and passed its checks.
     */
    SUCCESS
}
