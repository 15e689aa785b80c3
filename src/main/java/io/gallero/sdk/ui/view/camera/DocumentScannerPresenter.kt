/*
 * Acts as the scanner view's listener and frame-snap listener, and keeps one ICameraView.State
 * that the first resume builds from the switch fields. At each resume it checks the camera
 * permission once the camera opens. Every snap goes through save: the draft page is written on the
 * background scheduler and handled on the UI scheduler. There the page count is updated and, in
 * single-page mode or once the page limit is reached, the scanning ends. Two disposables are kept:
 * subscriptions is cleared on pause and whenever the scanning ends, while saving is never cleared
 * here, so draft saves and finalizing run on across pauses.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.interactor.SaveCameraFrameUseCase
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase
import io.gallero.sdk.util.log.LoggerProvider
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor

/**
 * Presenter of the document scanner. Each snap, a taken picture or an auto-snapped preview frame,
 * is saved as a draft page; when the scanning ends the pages are kept (moved to the page storage,
 * their document images given the filter) and handed on, while cancelling drops the drafts.
 */
internal class DocumentScannerPresenter(
    private val checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    private val saveTakenPictureUseCase: SaveTakenPictureUseCase,
    private val saveCameraFrameUseCase: SaveCameraFrameUseCase,
    private val pageProcessor: PageProcessor,
    private val pageStorageProcessor: PageStorageProcessor,
    private val navigator: Navigator,
    private val backgroundTaskScheduler: Scheduler,
    private val uiScheduler: Scheduler
) : CrossViewStatePresenter<ICameraView.State, DocumentScannerView>(), ICameraView.Listener,
    DocumentScannerView.FrameSnapListener {

    /**
     * The event that carries the finished pages; the fragment matches it by type.
     */
    data class PagesSnapped(val pages: List<Page>)

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }

    // The switches' first values, taken by the first resume.
    var autoSnappingEnabled = true
    var flashEnabled = false
    var multiPageEnabled = false
    var shutterSoundEnabled = true

    /** In multi-page mode the scanning ends with this many pages; 0 or less: no limit. */
    var maxNumberOfPages = 0
    /**
     * With NONE, finalizing skips the filter step.
     */
    var imageFilterType = ImageFilterType.NONE
    /**
     * Scale and size limit are passed into each save of a picture or a frame.
     */
    var imageScale = 1f
    var documentImageSizeLimit = PageStorageProcessor.Configuration.Size()

    /**
     * Draft pages in snap order. The state receives this same list object as snappedPages, so it
     * sees later additions.
     */
    private val pages = arrayListOf<Page>()
    private val subscriptions = CompositeDisposable()
    // Saving goes on across pauses.
    private val saving = CompositeDisposable()
    private val logger = LoggerProvider.getLogger()

    override fun resume(view: DocumentScannerView) {
        // The listeners are set before super.resume.
        view.setListener(this)
        view.frameSnapListener = this
        super.resume(view)
        // The State is built only when none exists yet, so the switch fields are read at the first
        // resume alone, and later resumes keep the current toggles.
        val state = state ?: ICameraView.State(
            snappedPages = pages,
            autoSnapping = BehaviorProcessor.createDefault(autoSnappingEnabled),
            flash = BehaviorProcessor.createDefault(flashEnabled),
            shutterSoundEnabled = BehaviorProcessor.createDefault(shutterSoundEnabled),
            multiPage = BehaviorProcessor.createDefault(multiPageEnabled)
        ).also { updateState(it) }
        // On every cameraOpened signal the permission is checked. Granted sets the state to true.
        // A refusal asks for the permission only if it was never granted before; after an earlier
        // grant, a refusal changes nothing.
        subscriptions.add(state.cameraOpened
            .flatMap { checkCameraPermissionUseCase.checkCameraPermission() }
            .subscribe { granted ->
                if (granted) state.cameraPermissionGranted.onNext(true)
                else if (state.cameraPermissionGranted.value != true) navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
            })
        // One signal per resume, so the check runs at each resume.
        state.cameraOpened.onNext(Signal.signal())
    }

    override fun pause() {
        // The view hears cameraClosed before the subscriptions are dropped.
        state?.cameraClosed?.onNext(Signal.signal())
        subscriptions.clear()
        super.pause()
    }

    override fun pageSnapped(image: ByteArray, imageOrientation: Int) =
        save(saveTakenPictureUseCase.saveTakenPicture(image, imageOrientation, imageScale,
            documentImageSizeLimit = documentImageSizeLimit))

    /**
     * singleOrError turns the frame save into one page; an empty or multi-item result becomes an
     * error that save logs.
     */
    override fun frameSnapped(nv21: ByteArray, width: Int, height: Int, frameOrientation: Int) =
        save(saveCameraFrameUseCase.saveCameraFrame(nv21, width, height, frameOrientation, imageScale,
            documentImageSizeLimit = documentImageSizeLimit).singleOrError())

    private fun save(page: Single<Page>) {
        // Before the first resume there is no state, and the snap is dropped.
        val state = state ?: return
        state.pictureProcessing.onNext(true)
        saving.add(page.subscribeOn(backgroundTaskScheduler).observeOn(uiScheduler).subscribe({
            pages.add(it)
            state.snappedPagesCount.onNext(pages.size)
            state.pictureProcessing.onNext(false)
            // The scanning ends when multi-page is off, or when the limit is reached. For example,
            // with multi-page on and a limit of 3, the third page gives 3 in 1..3 and ends it,
            // while a limit of 0 never matches.
            if (state.multiPage.value != true || maxNumberOfPages in 1..pages.size) onSavePagesClicked()
        }, {
            logger.logException(it)
            state.pictureProcessing.onNext(false)
        }))
    }

    /** Ends the scanning with the pages snapped so far. */
    override fun onSavePagesClicked() {
        // The list is copied so that later snaps do not change the pages that are handed on.
        val snapped = pages.toList()
        // Only the permission subscription stops; pending saves in saving keep running.
        subscriptions.clear()
        saving.add(Completable.fromAction {
            snapped.forEach {
                // Each page is moved to the page storage first, and the filter is applied
                // afterwards; the event is sent only after every page is done.
                pageStorageProcessor.finalizeDraftPage(it)
                if (imageFilterType != ImageFilterType.NONE) pageProcessor.applyFilter(it, imageFilterType)
            }
        }.subscribeOn(backgroundTaskScheduler).observeOn(uiScheduler)
            .subscribe({ navigator.navigate(PagesSnapped(snapped)) }, logger::logException))
    }

    override fun onCancelClicked() {
        subscriptions.clear()
        // Every snapped page's draft data is erased before the cancel event.
        pages.forEach(pageStorageProcessor::eraseDraftPageData)
        navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
    }

    override fun onLicenseInvalid() {
        subscriptions.clear()
        navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
    }

    override fun onMultiPageClicked() = toggle(state?.multiPage)

    override fun onAutoSnappingClicked() = toggle(state?.autoSnapping)

    override fun onFlashClicked() = toggle(state?.flash)

    private fun toggle(switch: BehaviorProcessor<Boolean>?) {
        // A null or false value becomes true, and true becomes false.
        switch?.onNext(switch.value != true)
    }

    /** The torch can only be switched on an open camera: the flash state is shown again. */
    override fun onCameraOpened() {
        // The same value is emitted again, so observers apply the flash to the camera that is now
        // open.
        state?.flash?.let { it.onNext(it.value == true) }
    }

    override fun onActivateCameraPermission() {
        navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
    }

    override fun cameraPermissionDenied() {
        // The state becomes false here, so a later refusal from the cameraOpened check asks for
        // the permission again.
        state?.cameraPermissionGranted?.onNext(false)
    }

    override fun cameraPermissionGranted() {
        state?.cameraPermissionGranted?.onNext(true)
    }
}
