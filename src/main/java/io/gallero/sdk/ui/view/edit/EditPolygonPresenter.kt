package io.gallero.sdk.ui.view.edit

import android.graphics.BitmapFactory
import android.graphics.PointF
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.Line2D
import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.entity.RotationType
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.di.UiScheduler
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.log.LoggerProvider
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Presenter of the cropping screen: loads the page's original image, lets the view move, detect,
 * reset and turn the polygon, and on save stores the page's cropped and turned document image.
 */
class EditPolygonPresenter @Inject constructor(
    private val pageProcessor: PageProcessor,
    private val contourDetector: ContourDetector,
    private val pageFileStorage: PageFileStorage,
    private val navigator: Navigator,
    @BackgroundTaskScheduler private val backgroundTaskScheduler: Scheduler,
    @UiScheduler private val uiScheduler: Scheduler
) : CrossViewStatePresenter<IEditPolygonView.State, IEditPolygonView>(), IEditPolygonView.Listener {

    data class PageCropped(val page: Page)

    companion object {
        const val NAVIGATE_CANCEL_CROPPING = "NAVIGATE_CANCEL_CROPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
    }

    /** The page to crop; set before the first resume. */
    lateinit var page: Page

    private var view: IEditPolygonView? = null
    private val logger = LoggerProvider.getLogger()
    private val subscriptions = CompositeDisposable()

    override fun resume(view: IEditPolygonView) {
        this.view = view
        view.setListener(this)
        super.resume(view)
        if (state == null) load()
    }

    private fun load() {
        val state = IEditPolygonView.State()
        updateState(state)
        state.loadingStarted.onNext(Signal.signal())
        subscriptions.add(Single.fromCallable {
            BitmapFactory.decodeFile(pageFileStorage.getImageURI(page.pageId, PageFileStorage.PageFileType.ORIGINAL).path)
        }.subscribeOn(backgroundTaskScheduler).observeOn(uiScheduler).subscribe({ image ->
            state.image.onNext(image)
            // A page without a polygon of its own gets the detected one, once.
            if (state.needDetect && page.polygon == PolygonHelper.getFullPolygon()) detect() else setPolygon(page.polygon, emptyList(), emptyList())
            state.needDetect = false
            state.loadingFinished.onNext(Signal.signal())
        }, logger::logException))
    }

    override fun pause() {
        view = null
        super.pause()
    }

    private fun setPolygon(polygon: List<PointF>, horizontal: List<Line2D>, vertical: List<Line2D>) {
        state?.let {
            it.horizontal.onNext(horizontal)
            it.vertical.onNext(vertical)
            it.polygon.onNext(polygon)
            it.polygonSet.onNext(Signal.signal())
        }
    }

    override fun save() {
        val state = state ?: return
        val polygon = view?.getPolygon() ?: return
        state.loadingStarted.onNext(Signal.signal())
        subscriptions.add(Single.fromCallable { pageProcessor.cropAndRotate(page, state.rotation.degrees % 360, polygon) }
            .subscribeOn(backgroundTaskScheduler).observeOn(uiScheduler)
            .subscribe({ navigator.navigate(PageCropped(it)) }, {
                logger.logException(it)
                state.loadingFinished.onNext(Signal.signal())
            }))
    }

    /** Takes the detected page outline, or the whole image when none is found; its edges are the lines that attract the corners. */
    override fun detect() {
        val image = state?.image?.value ?: return
        subscriptions.add(Single.fromCallable {
            synchronized(contourDetector) {
                contourDetector.detect(image)
                contourDetector.polygonF.takeIf { it.size == 4 } ?: PolygonHelper.getFullPolygon()
            }
        }.subscribeOn(backgroundTaskScheduler).observeOn(uiScheduler).subscribe({ p ->
            setPolygon(p, listOf(Line2D(p[0], p[1]), Line2D(p[3], p[2])), listOf(Line2D(p[0], p[3]), Line2D(p[1], p[2])))
        }, logger::logException))
    }

    override fun rotate() {
        state?.let {
            it.rotation = RotationType.rotateClockwise(it.rotation)
            it.rotate.onNext(Signal.signal())
        }
    }

    override fun reset() {
        setPolygon(PolygonHelper.getFullPolygon(), emptyList(), emptyList())
    }

    override fun cancel() {
        subscriptions.clear()
        navigator.navigate(NAVIGATE_CANCEL_CROPPING)
    }

    override fun selectedPolygonStateChanged(isFullPolygonSelected: Boolean) {
        state?.fullPolygonSelected?.onNext(isFullPolygonSelected)
    }

    override fun cancelLicenseInvalid() {
        subscriptions.clear()
        navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
    }
}
