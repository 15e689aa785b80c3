package io.gallero.barcodescanner.model

/**
 * Barcode symbologies as the barcode engine knows them; UNKNOWN stands for any other.
 */
enum class BarCodeType {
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
    UNKNOWN
}
