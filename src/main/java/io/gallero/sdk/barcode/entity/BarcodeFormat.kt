package io.gallero.sdk.barcode.entity

/**
 * Barcode formats the SDK reports and filters by; UNKNOWN stands for any other.
 */
enum class BarcodeFormat {
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    PDF_417,
    QR_CODE,
    RSS_14,
    RSS_EXPANDED,
    UPC_A,
    UPC_E,
    MSI_PLESSEY,
    /**
     * MSI_PLESSEY and UNKNOWN are the only values left out of COMMON_CODES.
     */
    UNKNOWN;

    companion object {
        /** The formats in wide use; the detector starts filtered to them. */
        @JvmField
        val COMMON_CODES: List<BarcodeFormat> = listOf(
            AZTEC, CODABAR, CODE_39, CODE_93, CODE_128, DATA_MATRIX, EAN_8, EAN_13,
            ITF, PDF_417, QR_CODE, RSS_14, RSS_EXPANDED, UPC_A, UPC_E
        )
    }
}
