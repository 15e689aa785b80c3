package io.gallero.sdk.ui.utils.navigator

/** Builders of NodeNavigator nodes. */
object Nodes {
    /** A node that runs [action] with the bound activity and the event for events [predicate] accepts. */
    @JvmStatic
    fun <T> actionNode(predicate: (Any) -> Boolean, action: (T, Any) -> Unit): NodeNavigator.NavigationNode<T> =
        NodeNavigator.NavigationNode(predicate, action)

    /** A predicate accepting the events equal to one of [events], such as route names. */
    @JvmStatic
    fun anyOf(events: List<Any>): (Any) -> Boolean = { it in events }
}
