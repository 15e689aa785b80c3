package io.gallero.sdk.entity

/**
 * Where a document stands with text recognition; a new document has not been scheduled for it.
 */
enum class OcrStatus {
    /**
     * This is the sole value, so a when over OcrStatus needs only this branch.
     */
    NOT_SCHEDULED
}
