package io.gallero.sdk.ui.utils

/** A view that shows whatever state its presenter hands it and keeps none of its own. */
interface StatelessView<S> {
    /**
     * May receive the same state more than once, for example on each resume.
     */
    fun updateState(newState: S)
}
