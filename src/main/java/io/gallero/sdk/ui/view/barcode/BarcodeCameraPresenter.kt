/*
 * Drives the barcode camera screen. resume attaches the presenter as the view's listener, creates
 * the default state once, and runs a permission check each time cameraOpened emits. The view then
 * calls back for camera opening, flash, cancel, scans and snapped pages. Each successful scan
 * becomes a navigation event, either at once or after an image is saved, depending on the image
 * generation type. Timers and save jobs share one CompositeDisposable, which pause and cancel
 * clear, so none of them navigates afterwards.
 */
package io.gallero.sdk.ui.view.barcode

import android.graphics.Bitmap
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeImageGenerationType
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.interactor.SaveBarcodePreviewFrameUseCase
import io.gallero.sdk.ui.view.interactor.SaveBarcodeTakenPictureUseCase
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class BarcodeCameraPresenter @Inject internal constructor(
        var checkCameraPermissionUseCase: CheckCameraPermissionUseCase?,
        private val saveBarcodeTakenPictureUseCase: SaveBarcodeTakenPictureUseCase,
        private val saveBarcodePreviewFrameUseCase: SaveBarcodePreviewFrameUseCase,
        private val barcodeScanningSession: BarcodeScanningSession,
        private val navigator: Navigator
) : CrossViewStatePresenter<IBarcodeCameraView.State, IBarcodeCameraView>(), IBarcodeCameraView.Listener {

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_SNAPPING_TIMEOUT = "NAVIGATE_SNAPPING_TIMEOUT"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
    }

    /**
     * Navigation payload for a successful scan. A path stays null when no image was requested or
     * its save failed.
     */
    data class BarcodeScanned(
            val result: BarcodeScanningResult,
            val barcodeImagePath: String? = null,
            val barcodePreviewFramePath: String? = null
    )

    private val subscriptions = CompositeDisposable()

    /**
     * Null leaves the state's default flash untouched.
     */
    private var flashConfiguration: Boolean? = null
    /**
     * Seconds until an automatic cancel; 0 turns the timer off.
     */
    private var autoCloseTimeInSeconds: Int = 0

    private var autoStopOnSuccess: Boolean = false

    private var barcodeImageGenerationType: BarcodeImageGenerationType = BarcodeImageGenerationType.NONE
    /**
     * Holds a scan that waits for pageSnapped to save a picture.
     */
    private var cachedBarcodeResult: BarcodeScanningResult? = null

    override fun resume(view: IBarcodeCameraView) {
        super.resume(view)
        view.setListener(this)

        if (state == null) {
            updateState(IBarcodeCameraView.State.DEFAULT)

            flashConfiguration?.let {
                state?.flash?.onNext(it)
            }
        }

        state?.let { state ->
            subscriptions.add(state.cameraOpened
                    .flatMap { checkCameraPermissionUseCase?.checkCameraPermission() }
                    .subscribe(Consumer { granted ->
                        // A fresh permission check starts a new scanning round
                        cachedBarcodeResult = null
                        state.cameraPermissionGranted.onNext(granted)
                        if (!granted) navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
                    }))

            // Emitted after subscribing, so this resume's own signal reaches the permission chain
            // above.
            state.cameraOpened.onNext(Signal.signal())
        }
    }

    override fun pause() {
        super.pause()

        state?.cameraClosed?.onNext(Signal.signal())
        // Clearing disposes the permission chain, any auto-close timer and pending image saves, so
        // no navigation follows a pause.
        subscriptions.clear()
        checkCameraPermissionUseCase = null
    }

    override fun onCameraOpened() {
        startAutoCloseTimer()
    }

    private fun startAutoCloseTimer() {
        // For example, a value of 30 navigates with NAVIGATE_SNAPPING_TIMEOUT 30 s after the
        // camera opens, unless pause or a cancel clears the subscriptions first.
        if (autoCloseTimeInSeconds != 0) {
            subscriptions.add(Completable
                    .timer(autoCloseTimeInSeconds.toLong(), TimeUnit.SECONDS)
                    .subscribe(Action { performCancel(true) }))
        }
    }

    override fun onActivateCameraPermission() {
        navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)
    }

    override fun onCancelClicked() {
        performCancel(false)
    }

    override fun setAutoStopOnSuccess(autoStopOnSuccess: Boolean) {
        this.autoStopOnSuccess = autoStopOnSuccess
    }

    private fun performCancel(timeOut: Boolean) {
        // Clearing first stops the timer and any pending save from navigating again after the
        // cancel.
        subscriptions.clear()
        navigator.navigate(if (timeOut) NAVIGATE_SNAPPING_TIMEOUT else NAVIGATE_CANCEL_SNAPPING)
    }

    override fun onFlashClicked() {
        state?.let { state ->
            val flashState = !state.flash.value!!
            state.flash.onNext(flashState)
        }
    }

    override fun barcodeScanned(result: FrameHandlerResult<BarcodeScanningResult, SdkLicenseError>) {
        when (result) {
            is FrameHandlerResult.Success -> {
                result.value?.let {
                    // NONE navigates at once. VIDEO_FRAME navigates only once saving the preview
                    // frame has ended, with its path if it was saved, and only if the result has
                    // one. Any other type caches the result and waits for pageSnapped.
                    when (barcodeImageGenerationType) {
                        BarcodeImageGenerationType.NONE -> {
                            // The flag is emitted as is, so new frames stop only when
                            // autoStopOnSuccess is true.
                            state?.stopNewFrames?.onNext(autoStopOnSuccess)
                            navigator.navigate(BarcodeScanned(it))
                        }
                        BarcodeImageGenerationType.VIDEO_FRAME -> {
                            state?.stopNewFrames?.onNext(autoStopOnSuccess)
                            it.previewFrame?.let { bitmap ->
                                savePreviewFrameAndFinish(it, bitmap)
                            }
                        }
                        else -> cachedBarcodeResult = it
                    }
                    // Every non-null success is pushed to the session whatever the type, after the
                    // navigation or caching above.
                    barcodeScanningSession.pushNewBarcodeScanningResult(it)
                }
            }
            is FrameHandlerResult.Failure -> {
                // Any failure leaves the screen with the license-invalid key.
                navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
            }
        }
    }

    override fun cameraPermissionGranted() {
        state?.cameraPermissionGranted?.onNext(true)
    }

    override fun cameraPermissionDenied() {
        state?.cameraPermissionGranted?.onNext(false)
    }

    override fun pageSnapped(image: ByteArray, imageOrientation: Int) {
        state?.stopNewFrames?.onNext(autoStopOnSuccess)
        // On success, the path is sent only with a cached result. On error, the cached result is
        // sent without a path. With nothing cached, no navigation happens.
        subscriptions.add(saveBarcodeTakenPictureUseCase.saveTakenPicture(image, imageOrientation)
                .subscribe(Consumer { barcodeImagePath ->
                    cachedBarcodeResult?.let {
                        navigator.navigate(BarcodeScanned(it, barcodeImagePath))
                    }
                }, Consumer { cachedBarcodeResult?.let { navigator.navigate(BarcodeScanned(it)) } }))
    }

    private fun savePreviewFrameAndFinish(barcodeScanningResult: BarcodeScanningResult, bitmap: Bitmap) {
        // A failed save still finishes, with the result and no preview frame path.
        subscriptions.add(saveBarcodePreviewFrameUseCase.savePreviewFrame(bitmap)
                .subscribe(Consumer { barcodePreviewFramePath ->
                    navigator.navigate(BarcodeScanned(barcodeScanningResult, barcodePreviewFramePath = barcodePreviewFramePath))
                }, Consumer { navigator.navigate(BarcodeScanned(barcodeScanningResult)) }))
    }

    /**
     * Read only when resume creates the state, so it must be set before the first resume to take
     * effect.
     */
    fun setFlashEnabled(flashEnabled: Boolean) {
        this.flashConfiguration = flashEnabled
    }

    /**
     * Read by startAutoCloseTimer, so it affects only timers started by later camera openings.
     */
    override fun setAutoCancelTimeout(autoCancelInSeconds: Int) {
        this.autoCloseTimeInSeconds = autoCancelInSeconds
    }

    /**
     * Read on each scan, so a change applies from the next successful result.
     */
    fun setBarcodeImageGenerationType(barcodeImageGenerationType: BarcodeImageGenerationType) {
        this.barcodeImageGenerationType = barcodeImageGenerationType
    }

}
