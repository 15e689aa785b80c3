package io.gallero.sdk.ui.view.barcode.batch

import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.ui.utils.StatelessView
import io.reactivex.processors.BehaviorProcessor

/** The list of a batch of scanned barcodes, in a bottom sheet with clear and submit buttons. */
interface IBatchBarcodeListView : StatelessView<IBatchBarcodeListView.State> {

    fun setListener(listener: Listener)

    interface Listener {
        fun clearClick()
        fun submitButtonClick()
        fun deleteScannedBarcode(barcodeItem: BarcodeItem)
        fun detailsOpened()
        fun detailsClosed()

        companion object {
            // No-op listener used when none is set
            val NULL = object : Listener {
                // Every call does nothing, so a view can call its listener without checking for
                // null.
                override fun clearClick() {}
                override fun submitButtonClick() {}
                override fun deleteScannedBarcode(barcodeItem: BarcodeItem) {}
                override fun detailsOpened() {}
                override fun detailsClosed() {}
            }
        }
    }

    /** barcodes: the batch in scanning order, oldest first. */
    data class State(
        val barcodes: BehaviorProcessor<List<BarcodeItem>> = BehaviorProcessor.createDefault(emptyList())
    ) {
        companion object {
            // A fresh state with new processors on every access
            val DEFAULT: State
                get() = State()
        }
    }
}
