/*
 * Runs a camera screen that snaps images, detects several objects in each one and saves them as
 * pages, collecting the pages in the presenter state until the user saves or cancels. resume
 * attaches the view and, the first time, builds the default state and applies any preset flash,
 * batch and shutter sound values. It then links the camera-open signal to a permission check that
 * either asks for permission or marks it granted. imageSnapped runs detection on the background
 * scheduler, handles results on the UI scheduler, and sets pictureProcessing around the work.
 */
package io.gallero.sdk.ui.view.multiple_objects

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.di.UiScheduler
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.interactor.DetectSaveMultipleObjectsUseCase
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import javax.inject.Inject

class MultipleObjectsDetectorPresenter @Inject constructor(
    checkCameraPermissionUseCase: CheckCameraPermissionUseCase?,
    private val detectSaveMultipleObjectsUseCase: DetectSaveMultipleObjectsUseCase,
    private val navigator: Navigator,
    @BackgroundTaskScheduler private val backgroundTaskScheduler: Scheduler,
    @UiScheduler private val uiScheduler: Scheduler
) :
    CrossViewStatePresenter<IMultipleObjectsDetectorView.State, MultipleObjectsDetectorView>(),
    IMultipleObjectsDetectorView.Listener {

    companion object {
        /**
         * Navigation payload holding the pages snapped so far; it defaults to an empty list.
         */
        data class SaveAndFinishSnapping(val snappedObjects: List<Page> = emptyList())

        /**
         * Keys passed to navigator.navigate for each navigation target of this screen.
         */
        const val MULTIPLE_DETECTOR_NAVIGATE_REQUEST_CAMERA_PERMISSION = "MULTIPLE_DETECTOR_NAVIGATE_REQUEST_CAMERA_PERMISSION"
        const val MULTIPLE_DETECTOR_NAVIGATE_CAMERA_PERMISSION_SETTINGS = "MULTIPLE_DETECTOR_NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val MULTIPLE_DETECTOR_NAVIGATE_CANCEL_SNAPPING = "MULTIPLE_DETECTOR_NAVIGATE_CANCEL_SNAPPING"
        const val MULTIPLE_DETECTOR_NAVIGATE_CANCEL_LICENSE_INVALID = "MULTIPLE_DETECTOR_NAVIGATE_CANCEL_LICENSE_INVALID"
    }

    var checkCameraPermissionUseCase: CheckCameraPermissionUseCase? = checkCameraPermissionUseCase

    private val subscriptions = CompositeDisposable()
    /**
     * Kept apart from subscriptions so that a new snap disposes only the previous detection, and
     * clearing subscriptions leaves it untouched.
     */
    private var saveDetectedObjectsSubscription: Disposable? = null

    /**
     * A null value here means not configured, so the value from the default state stays in place.
     */
    private var flashConfiguration: Boolean? = null
    private var batchConfiguration: Boolean? = null
    private var shutterSoundEnabledConfiguration: Boolean? = null
    private var maxNumberOfScannedObjectsConfiguration: Int? = null

    private val logger: Logger = LoggerProvider.getLogger()

    override fun resume(view: MultipleObjectsDetectorView) {
        super.resume(view)

        view.listener = this

        // State is only null on the first resume; the preset values are pushed after DEFAULT so
        // they override its values.
        if (state == null) {
            updateState(IMultipleObjectsDetectorView.State.DEFAULT)
            flashConfiguration?.let {
                state?.flash?.onNext(it)
            }
            batchConfiguration?.let {
                state?.batch?.onNext(it)
            }
            shutterSoundEnabledConfiguration?.let {
                state?.shutterSoundEnabled?.onNext(it)
            }
        }

        // Subscribed again on every resume because pause clears subscriptions.
        state?.let { state ->
            subscriptions.add(
                state.cameraOpened
                    .flatMap {
                        checkCameraPermissionUseCase?.checkCameraPermission()
                    }
                    .subscribe { granted ->
                        if (!granted && !state.cameraPermissionGranted.value) {
                            // we should request camera permissions first
                            navigator.navigate(MULTIPLE_DETECTOR_NAVIGATE_REQUEST_CAMERA_PERMISSION)
                        } else {
                            // Reached when the use case reports granted, or when the state already
                            // holds granted after a cameraPermissionGranted callback even though
                            // the check said no.
                            state.cameraPermissionGranted.onNext(true)
                        }
                    }
            )

            // Emitted after the subscription is added so that each resume starts a permission
            // check.
            state.cameraOpened.onNext(Signal.signal())
        }
    }

    override fun pause() {
        // Sends the close signal before the subscriptions are cleared.
        state?.cameraClosed?.onNext(Signal.signal())
        subscriptions.clear()
        super.pause()
    }

    /**
     * Clears the processing flag whenever the camera opens.
     */
    override fun onCameraOpened() {
        state?.pictureProcessing?.onNext(false)
    }

    override fun onCancelClicked() {
        // should close all subscriptions first
        subscriptions.clear()
        // Subscriptions are cleared first, so a pending permission result cannot navigate after
        // the user cancels.
        navigator.navigate(MULTIPLE_DETECTOR_NAVIGATE_CANCEL_SNAPPING)
    }

    override fun onLicenseInvalid() {
        // close all subscriptions
        subscriptions.clear()
        navigator.navigate(MULTIPLE_DETECTOR_NAVIGATE_CANCEL_LICENSE_INVALID)
    }

    /**
     * Flips the current value, so batch must already hold a value, which DEFAULT or a preset
     * provides.
     */
    override fun onBatchModeClicked() {
        state?.let { state ->
            state.batch.onNext(!state.batch.value)
        }
    }

    override fun onFlashClicked() {
        state?.let { state ->
            state.flash.onNext(!state.flash.value)
        }
    }

    override fun onSaveClicked() {
        // should close all subscriptions first
        subscriptions.clear()
        // Passes the list held in the state, with every page added so far.
        state?.let { state ->
            navigator.navigate(SaveAndFinishSnapping(snappedObjects = state.snappedObjects))
        }
    }

    override fun imageSnapped(image: ByteArray, imageOrientation: Int) {
        state?.let { state ->
            state.pictureProcessing.onNext(true)
            // A new snap cancels any detection still running, so pages from that earlier image are
            // never added.
            saveDetectedObjectsSubscription?.dispose()
            saveDetectedObjectsSubscription = detectSaveMultipleObjectsUseCase
                .detectAndSave(image, imageOrientation)
                .subscribeOn(backgroundTaskScheduler)
                .observeOn(uiScheduler)
                .subscribe(
                    { pages ->
                        state.snappedObjects.addAll(pages)
                        // The count is the total collected so far; for example, 2 pages and then 3
                        // more gives 5.
                        state.snappedObjectsCount.onNext(state.snappedObjects.size)
                        state.pictureProcessing.onNext(false)
                    },
                    { error ->
                        logger.logException(error)
                        // On failure the error is logged and no pages are added, but processing is
                        // still reset so the view is not left busy.
                        state.pictureProcessing.onNext(false)
                    }
                    )
        }
    }

    /**
     * Opens the permission settings target, for use after a request was refused.
     */
    override fun onActivateCameraPermission() {
        navigator.navigate(MULTIPLE_DETECTOR_NAVIGATE_CAMERA_PERMISSION_SETTINGS)
    }

    /**
     * Sets the flag that the camera-open check reads, so later checks go ahead even if the use
     * case reports no permission.
     */
    override fun cameraPermissionGranted() {
        state?.let { state ->
            state.cameraPermissionGranted.onNext(true)
        }
    }

    override fun cameraPermissionDenied() {
        state?.let { state ->
            state.cameraPermissionGranted.onNext(false)
        }
    }

    /**
     * Only stored here; it is applied on a resume that finds no state yet.
     */
    fun setFlashEnabled(enabled: Boolean) {
        this.flashConfiguration = enabled
    }

    fun setBatchEnabled(enabled: Boolean) {
        this.batchConfiguration = enabled
    }

    fun setShutterSoundEnabled(enabled: Boolean) {
        this.shutterSoundEnabledConfiguration = enabled
    }

    fun setMaxScannedObjects(maxScannedObjects: Int) {
        this.maxNumberOfScannedObjectsConfiguration = maxScannedObjects
    }
}
