package io.gallero.sdk.ui.utils

/**
 * Presenter whose state outlives its views: pause() lets the view go and keeps the state, and the
 * next view given to resume() is shown that state at once.
 */
abstract class CrossViewStatePresenter<S, V : StatelessView<S>> {

    var state: S? = null
        private set

    private var view: V? = null

    open fun resume(view: V) {
        this.view = view
        // If updateState was never called, nothing is handed over and the view keeps its initial
        // look.
        state?.let { view.updateState(it) }
    }

    open fun pause() {
        view = null
    }

    /** Keeps the new state and hands it to the current view, if any. */
    fun updateState(newState: S) {
        state = newState
        view?.updateState(newState)
    }
}
