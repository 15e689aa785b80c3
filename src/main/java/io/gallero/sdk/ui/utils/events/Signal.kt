package io.gallero.sdk.ui.utils.events

/** The value of an event that carries no data, such as "camera opened". */
object Signal {
    /**
     * Lets Java callers write Signal.signal() instead of Signal.INSTANCE.
     */
    @JvmStatic
    fun signal(): Signal = this
}
