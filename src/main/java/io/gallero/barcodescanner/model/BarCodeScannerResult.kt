package io.gallero.barcodescanner.model

/**
 * What one pass of the barcode engine found; success means at least one code was decoded.
 */
class BarCodeScannerResult(
    val success: Boolean,
    val detectedBarCodes: List<BarCodeItem>
)
