/*
 * Drives the MRZ camera screen by keeping a view state of streams that it shares with the view,
 * and by turning the view's listener callbacks into navigation events. The state is created on the
 * first resume, so callbacks that read it do nothing before then. Each resume subscribes to the
 * cameraOpened stream and runs the permission check whenever the stream fires. pause emits
 * cameraClosed and then drops the subscriptions. A successful recognition is pushed to the shared
 * MrzScanningSession before the presenter navigates away.
 */
package io.gallero.sdk.ui.view.mrz

import io.reactivex.disposables.CompositeDisposable
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import javax.inject.Inject

class MRZCameraPresenter @Inject constructor(
    var checkCameraPermissionUseCase: CheckCameraPermissionUseCase?,
    private val navigator: Navigator,
    private val mrzScanningSession: MrzScanningSession
) : CrossViewStatePresenter<IMRZCameraView.State, IMRZCameraView>(), IMRZCameraView.Listener {

    /**
     * Navigation payload that carries the recognized result; it is passed to the navigator as an
     * object rather than as a string key.
     */
    data class MRZCodeScanned(val mrzRecognitionResult: MRZRecognitionResult)

    companion object {
        @JvmField
        val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        @JvmField
        val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        @JvmField
        val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
        @JvmField
        val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
    }

    // cached via #setFlashEnabled, then set as initial flash state via #resume()
    private var flashConfiguration: Boolean? = null

    private val subscriptions: CompositeDisposable = CompositeDisposable()
    override fun resume(view: IMRZCameraView) {
        super.resume(view)
        view.setListener(this)

        // The state is built only once, so flashConfiguration is applied only if setFlashEnabled
        // was called before the first resume.
        if (state == null) {
            updateState(IMRZCameraView.State.DEFAULT)
            flashConfiguration?.let { flashEnabled ->
                state!!.flash.onNext(flashEnabled)
            }
        }

        // resume immediately
        state?.let { viewState ->
            subscriptions.add(viewState.cameraOpened
                    .flatMap { checkCameraPermissionUseCase?.checkCameraPermission() }
                    .subscribe { cameraPermissionGranted ->
                        viewState.cameraPermissionGranted.onNext(cameraPermissionGranted)
                        // A denied result is published to the view first, which shows its
                        // permission panel, and then the permission request is navigated to.
                        if (!cameraPermissionGranted) navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
                    })
            // Emitting after subscribing makes the permission check run for this resume; the view
            // emits again when the camera actually opens.
            viewState.cameraOpened.onNext(Signal.signal())
        }
    }

    override fun pause() {
        super.pause()
        state?.cameraClosed?.onNext(Signal.signal())
        // cameraClosed is emitted before clearing, so the view still receives it.
        subscriptions.clear()
        checkCameraPermissionUseCase = null
    }

    override fun onActivateCameraPermission() {
        navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)
    }

    override fun onCancelClicked() {
        subscriptions.clear()
        navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
    }

    override fun onCameraOpened() {
        // Intentionally blank
    }

    override fun onFlashClicked() {
        state?.let {
            // Toggles by negating the current value; this relies on the flash subject already
            // holding a value.
            it.flash.onNext(!it.flash.value!!)
        }
    }

    /**
     * A Success whose recognition failed is ignored, so scanning goes on. A Failure carries a
     * license error, so scanning stops and the screen exits.
     */
    override fun mrzCodeScanned(result: FrameHandlerResult<MRZRecognitionResult, SdkLicenseError>) {
        if (result is FrameHandlerResult.Success) {
            val mrzResult = result.value
            if (mrzResult != null && mrzResult.recognitionSuccessful) {
                mrzScanningSession.pushNewMrzScanningResult(mrzResult)
                navigator.navigate(MRZCodeScanned(mrzResult))
            }
        } else if (result is FrameHandlerResult.Failure) {
            subscriptions.clear()
            navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
        }
    }

    override fun cameraPermissionGranted() {
        state?.cameraPermissionGranted?.onNext(true)
    }

    override fun cameraPermissionDenied() {
        state?.cameraPermissionGranted?.onNext(false)
    }

    /**
     * Only stored here; resume applies it when it first creates the state.
     */
    fun setFlashEnabled(flashEnabled: Boolean) {
        flashConfiguration = flashEnabled
    }
}
