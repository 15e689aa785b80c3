/*
 * Binds the cropping layout to a listener and to a state made of Rx streams. onFinishInflate wires
 * the buttons and the image's polygon callback to the listener. updateState subscribes to each
 * stream of the given state on the main thread and pushes the values into the image and the
 * buttons. What the detect/reset button does follows the last fullPolygonSelected value, and the
 * lines drawn on the image are the last horizontal list followed by the last vertical list.
 * Subscriptions are dropped on each new state and on detach.
 */
package io.gallero.sdk.ui.view.edit

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import io.gallero.sap.SdkFeature
import io.gallero.sdk.R
import io.gallero.sdk.core.contourdetector.Line2D
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.util.PolygonHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The cropping screen's view: the page's image with its polygon, cancel and done in the top bar,
 * rotate and detect/reset in the bottom bar. Done stores the crop only when the licence is valid.
 */
class EditPolygonView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), IEditPolygonView {

    /**
     * Starts as the NULL listener, so clicks that arrive before setListener still reach a listener
     * object rather than an unset field.
     */
    private var listener: IEditPolygonView.Listener = IEditPolygonView.Listener.NULL
    private val subscriptions = CompositeDisposable()
    private lateinit var image: EditPolygonImageView
    private var fullPolygonSelected = false
    /**
     * Both lists are kept so that an emission on one stream can be joined with the last value of
     * the other; for example, two horizontal and three vertical lines put five lines on the image.
     */
    private var horizontal = emptyList<Line2D>()
    private var vertical = emptyList<Line2D>()

    var detectButtonTitle: String = context.getString(R.string.crop_detect)
    var resetButtonTitle: String = context.getString(R.string.crop_reset)

    override fun onFinishInflate() {
        super.onFinishInflate()
        image = findViewById(R.id.editPolygonImage)
        // The polygon is compared with PolygonHelper.getFullPolygon() by list equality, so only a
        // polygon whose points exactly equal the full one counts as fully selected.
        image.onPolygonChanged = { listener.selectedPolygonStateChanged(it == PolygonHelper.getFullPolygon()) }
        click(R.id.cancelBtn) { listener.cancel() }
        click(R.id.rotateBtn) { listener.rotate() }
        // The button's action follows fullPolygonSelected as last set from the state stream:
        // detect when the whole page is selected, reset otherwise.
        click(R.id.detectResetBtn) { if (fullPolygonSelected) listener.detect() else listener.reset() }
        click(R.id.doneBtn) {
            // The licence is checked at click time rather than at inflate, so a licence that
            // becomes invalid while the screen is open leads to cancelLicenseInvalid.
            if (SapSingleton.getInstance().checkLicenseStatus(SdkFeature.NoSdkFeature)) listener.save() else listener.cancelLicenseInvalid()
        }
    }

    private fun click(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    override fun setListener(listener: IEditPolygonView.Listener) {
        this.listener = listener
    }

    override fun getPolygon(): List<PointF> = image.getPolygon()

    override fun updateState(newState: IEditPolygonView.State) {
        // Drops the previous state's subscriptions first, so an old state's streams stop writing
        // into the view.
        subscriptions.clear()
        val ui = AndroidSchedulers.mainThread()
        // Applied at once, before any stream emits; the rotate stream later reads
        // newState.rotation.degrees again instead of using the value it emits.
        image.imageRotation = newState.rotation.degrees
        subscriptions.addAll(
            newState.image.observeOn(ui).subscribe { image.image = it },
            newState.polygon.observeOn(ui).subscribe {
                image.setPolygon(it)
                // Runs the same full-polygon check as a user edit, so the listener also learns
                // whether a polygon set from the state is the full one.
                image.onPolygonChanged(it)
            },
            newState.horizontal.observeOn(ui).subscribe {
                horizontal = it
                image.lines = horizontal + vertical
            },
            newState.vertical.observeOn(ui).subscribe {
                vertical = it
                image.lines = horizontal + vertical
            },
            newState.rotate.observeOn(ui).subscribe { image.imageRotation = newState.rotation.degrees },
            newState.fullPolygonSelected.observeOn(ui).subscribe {
                fullPolygonSelected = it
                // The titles are read when a value arrives, so changing detectButtonTitle or
                // resetButtonTitle only shows after the next emission.
                findViewById<TextView>(R.id.detectResetBtn).text = if (it) detectButtonTitle else resetButtonTitle
            },
            newState.loadingStarted.observeOn(ui).subscribe { findViewById<View>(R.id.doneBtn).isEnabled = false },
            newState.loadingFinished.observeOn(ui).subscribe { findViewById<View>(R.id.doneBtn).isEnabled = true }
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Without this, the last state's streams would keep writing into a detached view.
        subscriptions.clear()
    }
}
