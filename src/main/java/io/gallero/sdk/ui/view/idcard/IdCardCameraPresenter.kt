/*
 * Presenter for the ID card camera screen. resume attaches the view and checks the camera
 * permission. If the permission is granted, it starts the camera with the stored flash setting; if
 * not, it shows the permission view and navigates to the permission request. pause closes the
 * camera and drops the view. flashEnabled lives here rather than in the view, so it survives pause
 * and resume.
 */
package io.gallero.sdk.ui.view.idcard

import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.idcardscanner.IdCardScanner
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListPresenter
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase

/**
 * Runs the ID card scanner on each preview frame once the licence check passes, and hands what
 * it recognises to the field list, side by side; cancel and a refused licence end the screen.
 */
class IdCardCameraPresenter(
    private val checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    private val navigator: Navigator,
    private val idCardScanner: IdCardScanner,
    private val idCardFieldListPresenter: IdCardFieldListPresenter
) : IdCardCameraView.Listener {

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }

    var flashEnabled = false

    private var view: IdCardCameraView? = null

    fun resume(view: IdCardCameraView) {
        this.view = view
        view.listener = this
        // blockingFirst waits on the calling thread for the first value the permission check
        // emits.
        if (checkCameraPermissionUseCase.checkCameraPermission().blockingFirst()) {
            cameraPermissionGranted()
        } else {
            view.showCamera(false)
            navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
        }
    }

    fun pause() {
        // Clearing the reference turns later showCamera and setFlash calls into no-ops until the
        // next resume.
        view?.closeCamera()
        view = null
    }

    fun cameraPermissionGranted() {
        view?.showCamera(true)
        view?.setFlash(flashEnabled)
    }

    override fun onCancelClicked() {
        navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
    }

    override fun onFlashClicked() {
        // Toggled even while paused; the next cameraPermissionGranted applies the stored value.
        flashEnabled = !flashEnabled
        view?.setFlash(flashEnabled)
    }

    override fun onEnableCameraClicked() {
        navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
    }

    override fun onPreviewFrame(frame: FrameHandler.Frame) {
        // The licence is checked on every frame before recognition, so when the check fails the
        // scanner is not called for that frame.
        idCardScanned(
            if (!SapSingleton.getInstance().checkLicenseStatus(SdkFeature.NoSdkFeature)) FrameHandlerResult.Failure(SdkLicenseError())
            else FrameHandlerResult.Success(idCardScanner.recognize(frame.frame, frame.width, frame.height, frame.frameOrientation))
        )
    }

    /** The result of one frame: a recognised side goes to the list, a refused licence ends the screen. */
    fun idCardScanned(result: FrameHandlerResult<IdScanResult?, SdkLicenseError>) {
        when (result) {
            is FrameHandlerResult.Success -> result.value?.let { idCardFieldListPresenter.addScanResult(it) }
            is FrameHandlerResult.Failure -> navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
        }
    }
}
