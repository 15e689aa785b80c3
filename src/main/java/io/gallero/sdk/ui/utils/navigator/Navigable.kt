package io.gallero.sdk.ui.utils.navigator

/** A screen part (a fragment) that owns the Navigator its presenter navigates with. */
interface Navigable {
    /**
     * NavigatorModule calls this at injection, so it must not return null.
     */
    fun getNavigator(): Navigator
}
