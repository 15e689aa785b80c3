package io.gallero.sdk.ui.utils.navigator

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * Navigator that runs the action of the first node whose predicate accepts an event, on the
 * activity bound to it, on the main thread (events may come from camera or Rx threads). Events
 * that arrive while no activity is bound are dropped.
 */
open class NodeNavigator<T>(private val nodes: List<NavigationNode<T>>) : Navigator {

    class NavigationNode<T>(val predicate: (Any) -> Boolean, val action: (T, Any) -> Unit)

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var activity: Activity? = null

    fun bind(activity: Activity) {
        this.activity = activity
    }

    fun unbind() {
        activity = null
    }

    override fun navigate(navigationEvent: Any): Boolean {
        // Only the first matching node runs, so node order decides between overlapping predicates.
        val node = nodes.firstOrNull { it.predicate(navigationEvent) } ?: return false
        val act = Runnable {
            @Suppress("UNCHECKED_CAST")
            (activity as T?)?.let { node.action(it, navigationEvent) }
        }
        // On the main thread the action runs at once. Otherwise it is posted, and the activity is
        // read when the post runs, so an unbind in between drops the event.
        if (Looper.myLooper() == Looper.getMainLooper()) act.run() else mainHandler.post(act)
        // True means a node matched, even if the action is later dropped.
        return true
    }
}
