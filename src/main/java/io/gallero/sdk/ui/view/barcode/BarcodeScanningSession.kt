package io.gallero.sdk.ui.view.barcode

import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.reactivex.subjects.PublishSubject

/**
 * The results of one barcode camera, as they are scanned (the MRZ session's barcode twin). Only
 * subscribers present at push time receive a result.
 */
class BarcodeScanningSession {
    private val scannedBarcodeSubject = PublishSubject.create<BarcodeScanningResult>()

    /**
     * PublishSubject.onNext is not serialized, so calls must never overlap across threads.
     */
    fun pushNewBarcodeScanningResult(barcodeScanningResult: BarcodeScanningResult) =
            scannedBarcodeSubject.onNext(barcodeScanningResult)
}
