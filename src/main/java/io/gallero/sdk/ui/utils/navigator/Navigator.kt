package io.gallero.sdk.ui.utils.navigator

/**
 * Takes a presenter's navigation events (route names or event objects) to whatever hosts the screen.
 */
interface Navigator {
    /** Returns whether the event names a known route. */
    fun navigate(navigationEvent: Any): Boolean
}
