package io.gallero.sdk.ui.view.hic

import io.gallero.hicscanner.model.HealthInsuranceCardDetectionStatus
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Presenter for the health insurance card camera screen: keeps the view state across resume and
 * pause and turns view events into navigation events.
 */
class HealthInsuranceCardCameraPresenter @Inject constructor(
    private val checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    private val navigator: Navigator
) : CrossViewStatePresenter<IHealthInsuranceCardCameraView.State, IHealthInsuranceCardCameraView>(),
    IHealthInsuranceCardCameraView.Listener {

    data class HealthInsuranceCardScanned(val result: HealthInsuranceCardRecognitionResult)

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
    }

    // set via #setFlashEnabled, pushed as the initial flash state on the first resume
    private var flashConfiguration: Boolean? = null

    private val subscriptions = CompositeDisposable()

    override fun resume(view: IHealthInsuranceCardCameraView) {
        super.resume(view)
        view.setListener(this)
        // With no state yet, the view starts from DEFAULT and the configured flash, if any, is
        // pushed as its first flash value.
        if (state == null) {
            updateState(IHealthInsuranceCardCameraView.State.DEFAULT)
            flashConfiguration?.let { state!!.flash.onNext(it) }
        }
        // Each resume checks the permission again; without it the system dialog is asked for.
        state?.let { viewState ->
            subscriptions.add(viewState.cameraOpened
                .flatMap { checkCameraPermissionUseCase.checkCameraPermission() }
                .subscribe { granted ->
                    if (granted) viewState.cameraPermissionGranted.onNext(true)
                    else navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
                })
            // Emitted after subscribing, so the permission check runs for this resume.
            viewState.cameraOpened.onNext(Signal.signal())
        }
    }

    override fun pause() {
        // Signals the camera close while the state is still held, before the subscriptions go.
        state?.cameraClosed?.onNext(Signal.signal())
        subscriptions.clear()
        super.pause()
    }

    /** The camera takes flash only once open, so the current flash state is handed on again. */
    override fun onCameraOpened() {
        state?.let { it.flash.onNext(it.flash.value!!) }
    }

    override fun onCancelClicked() {
        // Stops permission checks before leaving the screen.
        subscriptions.clear()
        navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
    }

    override fun onFlashClicked() {
        state?.let { it.flash.onNext(!it.flash.value!!) }
    }

    /** A card read with success status ends the scan; any failure is a refused licence. */
    override fun healthInsuranceCardScanned(result: FrameHandlerResult<HealthInsuranceCardRecognitionResult, SdkLicenseError>) {
        when (result) {
            is FrameHandlerResult.Success ->
                if (result.value.status == HealthInsuranceCardDetectionStatus.SUCCESS) {
                    // Other statuses are ignored, and scanning goes on with later frames.
                    navigator.navigate(HealthInsuranceCardScanned(result.value))
                }
            is FrameHandlerResult.Failure -> {
                // Stops permission checks before the screen ends.
                subscriptions.clear()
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

    override fun onActivateCameraPermission() {
        navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)
    }

    /** Takes effect when set before the first resume. */
    fun setFlashEnabled(flashEnabled: Boolean) {
        flashConfiguration = flashEnabled
    }
}
