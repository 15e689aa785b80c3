package io.gallero.sdk.ui.view.idcard.list

import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.ui.utils.StatelessView
import io.reactivex.processors.BehaviorProcessor

/** The list of the fields read from an ID card or passport, shown under the camera. */
interface IIdCardFieldListView : StatelessView<IIdCardFieldListView.State> {

    /**
     * The presenter sets itself as the listener on each resume.
     */
    fun setListener(listener: Listener)

    /** Which sides of the document have been read. */
    enum class ScanningStep { INITIAL, FRONT_DONE, BACK_DONE, ALL_DONE }

    /**
     * Reports the buttons and the opening or closing of the details to the presenter.
     */
    interface Listener {
        fun clearClick()
        fun submitButtonClick()
        fun detailsOpened()
        fun detailsClosed()

        companion object {
            // Ignores every call.
            val NULL: Listener = object : Listener {
                override fun clearClick() {}
                override fun submitButtonClick() {}
                override fun detailsOpened() {}
                override fun detailsClosed() {}
            }
        }
    }

    /** The fields read so far, their average confidence (0 to 1, 0 for none) and the step. */
    data class State(
        val idCardFields: BehaviorProcessor<List<IdScanResult.Field>> = BehaviorProcessor.createDefault(emptyList()),
        val averageConfidence: BehaviorProcessor<Double> = BehaviorProcessor.createDefault(0.0),
        val scanningStep: BehaviorProcessor<ScanningStep> = BehaviorProcessor.createDefault(ScanningStep.INITIAL)
    ) {
        /**
         * Every processor starts with a value, so the presenter can read .value with !! on a fresh
         * state.
         */
        companion object {
            /** A fresh state with new processors on every access. */
            val DEFAULT: State
                get() = State()
        }
    }
}
