/*
 * Keeps one view state and drives the camera from it. resume builds the default state only when
 * none exists and applies any step and flash value set earlier. It then subscribes to
 * cameraOpened, checks the permission on each signal, and fires one signal itself. pause signals
 * cameraClosed and drops that subscription. View callbacks become navigation events: strings for
 * cancel, licence and permission, and a TextDataScanned object for a result with non-blank text.
 */
package io.gallero.sdk.ui.view.generictext

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.generictext.GenericTextRecognitionResult
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Presenter of the text data scanner screen: keeps the view state across resume and pause, checks
 * the camera permission on each resume, and turns the view's events into navigation events.
 */
class TextDataScannerPresenter @Inject constructor(
    private val checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    private val navigator: Navigator
) : CrossViewStatePresenter<ITextDataScannerView.State, ITextDataScannerView>(), ITextDataScannerView.Listener {

    /** Text was read for the current step. */
    data class TextDataScanned(val result: GenericTextRecognitionResult)

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
    }

    /**
     * Kept so that a step set before the first resume reaches the state once it is made.
     */
    private var step: TextDataScannerStep? = null

    // applied to the state made on the first resume
    private var flashConfiguration: Boolean? = null

    /**
     * Holds only the permission-check subscription made in resume; it is cleared on pause, on
     * cancel and on a licence failure.
     */
    private val subscriptions = CompositeDisposable()

    override fun resume(view: ITextDataScannerView) {
        super.resume(view)
        view.setListener(this)
        if (state == null) {
            updateState(ITextDataScannerView.State.DEFAULT)
            flashConfiguration?.let { state!!.flash.onNext(it) }
            step?.let { state!!.currentStep.onNext(it) }
        }
        state?.let { viewState ->
            subscriptions.add(viewState.cameraOpened
                .flatMap { checkCameraPermissionUseCase.checkCameraPermission() }
                .subscribe { granted ->
                    viewState.cameraPermissionGranted.onNext(granted)
                    // False is pushed to the state first, so the view shows its permission panel,
                    // then a permission request is navigated to.
                    if (!granted) navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
                })
            // Fired after subscribing, so this resume's own signal goes through the permission
            // check.
            viewState.cameraOpened.onNext(Signal.signal())
        }
    }

    override fun pause() {
        // The view turns this signal into cameraView.onPause().
        state?.cameraClosed?.onNext(Signal.signal())
        subscriptions.clear()
        super.pause()
    }

    fun setStep(step: TextDataScannerStep) {
        this.step = step
        // Pushed at once if a state exists; otherwise only stored, for the first resume.
        state?.currentStep?.onNext(step)
    }

    /** Takes effect on the first resume. */
    fun setFlashEnabled(flashEnabled: Boolean) {
        flashConfiguration = flashEnabled
    }

    /** A result with text ends the step; a licence error ends the screen. */
    override fun genericTextScanned(result: FrameHandlerResult<GenericTextRecognitionResult, SdkLicenseError>) {
        when (result) {
            is FrameHandlerResult.Success ->
                if (result.value.rawText.isNotBlank()) navigator.navigate(TextDataScanned(result.value))
            is FrameHandlerResult.Failure -> {
                // Stops the permission check before leaving the screen.
                subscriptions.clear()
                navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
            }
        }
    }

    override fun onCancelClicked() {
        subscriptions.clear()
        navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
    }

    override fun onFlashClicked() {
        // A flash value of null counts as off, so the first click turns the flash on.
        state?.let { it.flash.onNext(it.flash.value != true) }
    }

    override fun onActivateCameraPermission() {
        navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)
    }

    override fun cameraPermissionGranted() {
        // The system dialog's answer feeds the same stream as the check made in resume.
        state?.cameraPermissionGranted?.onNext(true)
    }

    override fun cameraPermissionDenied() {
        state?.cameraPermissionGranted?.onNext(false)
    }
}
