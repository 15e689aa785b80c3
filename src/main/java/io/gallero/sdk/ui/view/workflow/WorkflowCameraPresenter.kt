package io.gallero.sdk.ui.view.workflow

import android.graphics.RectF
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.entity.workflow.PayFormWorkflowStepResult
import io.gallero.sdk.ui.entity.workflow.Workflow
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.entity.workflow.WorkflowStepResult
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.interactor.SaveCameraFrameUseCase
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler
import io.gallero.sdk.util.log.LoggerProvider
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException

/**
 * Runs the steps of a [Workflow] in order: a step ends with the result its scanner finds on a
 * preview frame, or, when it wants a captured page, with the result for its taken picture. Each
 * result is validated; a refused one is shown and the step goes on, an accepted one leads to the
 * next step, and after the last the results of all steps are handed on with [WorkflowFinished].
 * The pages of accepted results are kept (finalized); on cancel with [cleanupOnCancel] they are erased,
 * without it the results so far are handed on with [WorkflowCancelled].
 */
class WorkflowCameraPresenter internal constructor(
    private val workflow: Workflow,
    private val navigator: Navigator,
    private val checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    private val saveTakenPictureUseCase: SaveTakenPictureUseCase,
    private val saveCameraFrameUseCase: SaveCameraFrameUseCase,
    private val pageStorageProcessor: PageStorageProcessor,
    private val backgroundTaskScheduler: Scheduler,
    private val uiScheduler: Scheduler
) : CrossViewStatePresenter<IWorkflowCameraView.State, IWorkflowCameraView>(), IWorkflowCameraView.Listener {

    /**
     * Both events carry a copy of the results, so later changes to the presenter's list do not
     * reach the receiver.
     */
    data class WorkflowFinished(val results: ArrayList<WorkflowStepResult>)
    data class WorkflowCancelled(val results: ArrayList<WorkflowStepResult>)

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }

    /**
     * This must be set before a picture is snapped. Otherwise the step work throws, and the error
     * branch only logs it and clears processing.
     */
    lateinit var workflowScannersFactory: WorkflowScannersFactory

    // Set from the configuration before the first resume, which puts them into the state.
    var flashEnabled = false
    var shutterSoundEnabled = true
    var imageScale = PageStorageProcessor.Configuration().imageScale
    var documentImageSizeLimit = PageStorageProcessor.Configuration().documentImageSizeLimit
    var cleanupOnCancel = false

    /**
     * Accepted results in step order. Its size is the index of the current step.
     */
    private val results = ArrayList<WorkflowStepResult>()

    // The finder of the last frame, in fractions of the upright frame.
    @Volatile
    private var finderRectF: RectF? = null

    private val subscriptions = CompositeDisposable()
    // Step work is not dropped on pause, so a step ends even if the screen is paused meanwhile.
    private val stepWork = CompositeDisposable()

    override fun resume(view: IWorkflowCameraView) {
        super.resume(view)
        view.setListener(this)
        // State is null only on the first resume. Later resumes keep the step, flash and sound, so
        // changing those fields afterwards has no effect.
        if (state == null) {
            updateState(IWorkflowCameraView.State.DEFAULT)
            state!!.flash.onNext(flashEnabled)
            state!!.shutterSoundEnabled.onNext(shutterSoundEnabled)
            // An empty workflow throws here.
            state!!.currentStep.onNext(workflow.steps[0])
        }
        // Every resume subscribes anew and signals cameraOpened, so the permission is checked on
        // each resume.
        state?.let { viewState ->
            subscriptions.add(viewState.cameraOpened
                .flatMap { checkCameraPermissionUseCase.checkCameraPermission() }
                .subscribe { viewState.cameraPermissionGranted.onNext(it) })
            viewState.cameraOpened.onNext(Signal.signal())
        }
    }

    override fun pause() {
        state?.cameraClosed?.onNext(Signal.signal())
        subscriptions.clear()
        super.pause()
    }

    /** Called on the camera's frame thread. */
    override fun onNewDetectionResult(detectedFrameData: WorkflowFrameHandler.DetectedFrameData) {
        val viewState = state ?: return
        finderRectF = detectedFrameData.finderRect?.let {
            // The finder is scaled to the upright frame, with width and height swapped at 90 or
            // 270 degrees. A 1920x1080 frame at 90 is 1080 wide upright, so a left edge of 540
            // becomes 0.5.
            val turned = detectedFrameData.frameOrientation % 180 != 0
            val width = (if (turned) detectedFrameData.frameHeight else detectedFrameData.frameWidth).toFloat()
            val height = (if (turned) detectedFrameData.frameWidth else detectedFrameData.frameHeight).toFloat()
            RectF(it.left / width, it.top / height, it.right / width, it.bottom / height)
        }
        // Frames without a result only update the finder.
        val result = detectedFrameData.workflowStepResult ?: return
        val step = viewState.currentStep.value ?: return
        // A step that wants a picture ends with it; its frame results only guide the user. A pay
        // form result without recognised fields only outlines the form.
        if (result.step !== step || step.wantsCapturedPage || isBusy(viewState) ||
            (result is PayFormWorkflowStepResult && result.payformResult == null)) return
        // Processing is set before the work starts, so the following frames see the step busy. The
        // identity check drops results for a step already left.
        viewState.pictureProcessing.onNext(true)
        endStep(Single.fromCallable {
            // The frame is saved on the background scheduler. If saving emits nothing, blockingGet
            // gives null and no page is attached.
            if (step.wantsVideoFramePage) {
                result.videoFramePage = saveCameraFrameUseCase.saveCameraFrame(
                    detectedFrameData.frame, detectedFrameData.frameWidth, detectedFrameData.frameHeight,
                    detectedFrameData.frameOrientation, imageScale, step.requiredAspectRatios,
                    documentImageSizeLimit = documentImageSizeLimit
                ).firstElement().blockingGet()
            }
            result
        })
    }

    override fun pageSnapped(image: ByteArray, imageOrientation: Int) {
        val viewState = state ?: return
        val step = viewState.currentStep.value ?: return
        if (!step.wantsCapturedPage || isBusy(viewState)) return
        viewState.pictureProcessing.onNext(true)
        // The finder is read once at snap time, so the picture is scanned with the last frame's
        // finder.
        val finder = finderRectF
        endStep(Single.fromCallable {
            // An empty scan fails the work. The step stays current and the user can snap again.
            val result = workflowScannersFactory.scannerForStep(step).scanOnCapturedImage(image, imageOrientation, finder)
                ?: throw IOException("Nothing scanned on the picture.")
            result.capturedPage = saveTakenPictureUseCase.saveTakenPicture(
                image, imageOrientation, imageScale, step.requiredAspectRatios,
                documentImageSizeLimit = documentImageSizeLimit
            ).blockingGet()
            result
        })
    }

    /**
     * Busy while a result is processed or its error dialog is open.
     */
    private fun isBusy(viewState: IWorkflowCameraView.State) =
        viewState.pictureProcessing.value == true || viewState.errorProcessing.value == true

    private fun endStep(work: Single<WorkflowStepResult>) {
        stepWork.add(work.subscribeOn(backgroundTaskScheduler).observeOn(uiScheduler).subscribe({ result ->
            val viewState = state ?: return@subscribe
            val error = result.step.validate(result)
            // A refused result's pages are not finalized. errorProcessing stays on until the
            // dialog is closed.
            if (error != null) {
                viewState.errorProcessing.onNext(true)
                viewState.workflowStepError.onNext(error)
            } else {
                result.pages().forEach(pageStorageProcessor::finalizeDraftPage)
                results.add(result)
                viewState.workflowResult.onNext(result)
                // With three steps, the third accepted result makes the size 3 and finishes.
                // Otherwise steps[results.size] is the next step.
                if (results.size == workflow.steps.size) {
                    // Processing stays on: no more frames or pictures are taken.
                    navigator.navigate(WorkflowFinished(ArrayList(results)))
                    return@subscribe
                }
                viewState.currentStep.onNext(workflow.steps[results.size])
            }
            viewState.pictureProcessing.onNext(false)
        }, { e ->
            LoggerProvider.getLogger().logException(e)
            // The state may be gone by the time the work fails.
            state?.pictureProcessing?.onNext(false)
        }))
    }

    override fun onErrorDialogClosed() {
        state?.errorProcessing?.onNext(false)
    }

    override fun onLicenseInvalid() {
        // Step work is kept here, unlike on cancel.
        subscriptions.clear()
        navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
    }

    override fun onCancelClicked() {
        subscriptions.clear()
        // Work in flight is dropped, so no result is added after cancel.
        stepWork.clear()
        if (cleanupOnCancel) {
            // Only the pages of accepted results are erased.
            results.flatMap { it.pages() }.forEach(pageStorageProcessor::erasePageData)
            navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
        } else navigator.navigate(WorkflowCancelled(ArrayList(results)))
    }

    private fun WorkflowStepResult.pages() = listOfNotNull(capturedPage, videoFramePage)

    override fun onActivateCameraPermission() {
        navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
    }

    override fun onFlashClicked() {
        // Flash gets its value on the first resume, so the !! holds whenever state exists.
        state?.let { it.flash.onNext(!it.flash.value!!) }
    }

    override fun onCameraOpened() {
        // Intentionally blank: the permission is checked on resume
    }

    override fun cameraPermissionGranted() {
        state?.cameraPermissionGranted?.onNext(true)
    }

    override fun cameraPermissionDenied() {
        state?.cameraPermissionGranted?.onNext(false)
    }
}
