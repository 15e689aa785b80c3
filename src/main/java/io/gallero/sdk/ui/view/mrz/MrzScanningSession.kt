/*
 * Relays recognized MRZ results from the presenter to subscribers; being a PublishSubject, it
 * never replays results emitted before a subscriber joined.
 */
package io.gallero.sdk.ui.view.mrz

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.gallero.mrzscanner.model.MRZRecognitionResult

class MrzScanningSession {
    private val scannedMrzSubject = PublishSubject.create<MRZRecognitionResult>()

    fun observeMrzScanningResults(): Observable<MRZRecognitionResult> = scannedMrzSubject

    fun pushNewMrzScanningResult(mrzScanningResult: MRZRecognitionResult) =
            scannedMrzSubject.onNext(mrzScanningResult)
}
