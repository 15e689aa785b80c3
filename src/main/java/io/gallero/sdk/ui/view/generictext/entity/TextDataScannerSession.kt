package io.gallero.sdk.ui.view.generictext.entity

/** The steps of the current text data scanning session, shared by the intent builder and the screen. */
object TextDataScannerSession {
    /**
     * Volatile so that a list set on one thread is seen by readers on another. initSession and
     * invalidate replace the list whole.
     */
    @Volatile
    var steps: List<TextDataScannerStep> = emptyList()
        private set

    fun initSession(steps: List<TextDataScannerStep>) {
        this.steps = steps
    }

    /**
     * Leaves an empty list, never null.
     */
    fun invalidate() {
        steps = emptyList()
    }
}
