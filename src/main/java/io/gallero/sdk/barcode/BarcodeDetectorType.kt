package io.gallero.sdk.barcode

/**
 * Which detector finds codes in a frame before decoding: PLAIN, or the machine-learning one.
 */
enum class BarcodeDetectorType {
    /**
     * The default-free choice; nothing here picks one over the other.
     */
    PLAIN,
    ML_BASED
}
