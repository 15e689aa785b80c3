/*
 * Shows scanned barcodes newest first in a bottom sheet, lets the user swipe a row left to delete
 * it, and passes clear, submit, delete and sheet open/close events to a listener. updateState
 * subscribes to the state's barcode stream on the main thread. Each emission is reversed and
 * handed to a diffing ListAdapter, and it also sets the empty view, the button enablement and the
 * count text. The styling setters store colours and texts that the adapter applies when it creates
 * or binds holders. The swipe helper and the sheet callback are wired once in init and read the
 * listener field only when an event fires, so setListener may be called afterwards.
 */
package io.gallero.sdk.ui.view.barcode.batch

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.ui.barcode.R

/**
 * Inflates its own layout into itself and implements IBatchBarcodeListView, so callers drive it
 * only through setListener and updateState plus the styling setters below.
 */
internal class BatchBarcodeListView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), IBatchBarcodeListView {

    /**
     * Last state passed to updateState; only its barcodes stream is read.
     */
    private var state: IBatchBarcodeListView.State = IBatchBarcodeListView.State.DEFAULT

    /**
     * Starts as Listener.NULL so clicks, swipes and sheet changes before setListener reach that
     * object instead of a missing reference.
     */
    private var listener: IBatchBarcodeListView.Listener = IBatchBarcodeListView.Listener.NULL

    /**
     * Holds at most the one barcode subscription, because updateState clears it before adding a
     * new one and detaching from the window clears it too.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * Newest-first copy of the last emission; its size feeds the count text.
     */
    private var currentList: List<BarcodeItem> = emptyList()


    /** Vertical adapter of the bottom sheet list */
    private val barcodeItemAdapterVertical: BarcodeItemVerticalAdapter
    private var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * When set, it is used as a format string with the item count, e.g. "%d codes" with three
     * items gives "3 codes"; while null the plural resource is used.
     */
    private var itemCountTextPlaceholder: String? = null

    init {
        // Attached to this view so the findViewById calls below find the inflated children.
        LayoutInflater.from(context)
            .inflate(R.layout.gallero_sdk_batch_barcode_list_view, this, true)

        findViewById<Button>(R.id.batch_barcode_clear_button).apply {
            setOnClickListener { listener.clearClick() }
        }

        findViewById<Button>(R.id.batch_barcode_submit_button).apply {
            setOnClickListener { listener.submitButtonClick() }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.batch_barcode_vertical_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        barcodeItemAdapterVertical = BarcodeItemVerticalAdapter(context)
        recyclerView.adapter = barcodeItemAdapterVertical
        // Zero drag flags and LEFT swipe flags: rows can't be reordered and only a left swipe
        // removes one.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // No move is ever accepted, matching the empty drag flags.
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The holder's position refers to the list the adapter shows, which lags behind
                // currentList while a diff is pending; a holder without a position deletes nothing.
                barcodeItemAdapterVertical.currentList.getOrNull(viewHolder.adapterPosition)?.let { listener.deleteScannedBarcode(it) }
            }

            // This and the draw overrides pass swipeableView to the default UI util so only that
            // inner view slides. The casts hold because the adapter only creates
            // BarcodeItemViewHolder.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                getDefaultUIUtil().clearView((viewHolder as SwipeableViewHolder).swipeableView)
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                // The helper calls this with a null holder when the interaction ends, hence the
                // guard.
                if (viewHolder != null) {
                    getDefaultUIUtil().onSelected((viewHolder as SwipeableViewHolder).swipeableView)
                }
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                getDefaultUIUtil().onDraw(
                    c,
                    recyclerView,
                    (viewHolder as SwipeableViewHolder).swipeableView,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
            }

            override fun onChildDrawOver(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                getDefaultUIUtil().onDrawOver(
                    c,
                    recyclerView,
                    (viewHolder as SwipeableViewHolder).swipeableView,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
            }
        }).attachToRecyclerView(recyclerView)

        /** Keeps the newest barcode in view when items are added */
        barcodeItemAdapterVertical.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // The list is reversed, so newly scanned barcodes are inserted at position 0 and
            // scrolling there keeps them visible. The first non-empty list also counts as an
            // insert.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                recyclerView.scrollToPosition(0)
            }
        })

        // Requires the sheet's parent to be a CoordinatorLayout with a BottomSheetBehavior
        // declared in the layout; otherwise construction fails on the cast.
        bottomSheetBehavior = (findViewById<View>(R.id.batch_barcode_bottom_sheet).layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<View>
        bottomSheetBehavior.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only settled states are reported: expanded means opened, and collapsed or hidden
                // means closed. Dragging and settling report nothing.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    listener.detailsOpened()
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    listener.detailsClosed()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    override fun setListener(listener: IBatchBarcodeListView.Listener) {
        this.listener = listener
    }

    override fun updateState(newState: IBatchBarcodeListView.State) {
        this.state = newState

        // The previous state's stream is let go, so only the new state drives the list.
        subscriptions.clear()
        // Observing on the main thread keeps every view access in the subscriber on the UI thread.
        subscriptions.add(state.barcodes
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { barcodes ->
                this.currentList = barcodes.reversed().toList()
                barcodeItemAdapterVertical.submitList(this.currentList)

                // An empty emission shows the empty view and disables submit and clear, so neither
                // can be clicked with nothing to act on.
                if (barcodes.isEmpty()) {
                    findViewById<TextView>(R.id.batch_barcode_vertical_empty_view).apply {
                        visibility = View.VISIBLE;
                    }
                    findViewById<Button>(R.id.batch_barcode_submit_button).isEnabled = false
                    findViewById<Button>(R.id.batch_barcode_clear_button).isEnabled = false

                } else {
                    findViewById<TextView>(R.id.batch_barcode_vertical_empty_view).apply {
                        visibility = View.GONE;
                    }
                    findViewById<Button>(R.id.batch_barcode_submit_button).isEnabled = true
                    findViewById<Button>(R.id.batch_barcode_clear_button).isEnabled = true
                }
                // The count text is rewritten on every emission, so a placeholder set later takes
                // effect from the next emission.
                findViewById<TextView>(R.id.batch_barcode_codes_count).apply {
                    text = itemCountTextPlaceholder?.let {
                        String.format(
                            it,
                            currentList.size
                        )
                    }
                        ?: this@BatchBarcodeListView.context.resources.getQuantityString(
                            R.plurals.batch_barcode_items_count,
                            currentList.size,
                            currentList.size
                        )
                }
            })
    }

    /**
     * The subscription is dropped on detach and is only renewed by a later updateState.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subscriptions.clear()
    }

    /**
     * Tints the sheet at once. The adapter value is read in onCreateViewHolder, so it reaches rows
     * whose holders are created after this call.
     */
    fun setBottomSheetBackgroundColor(color: Int) {
        findViewById<LinearLayout>(R.id.batch_barcode_bottom_sheet).apply {
            backgroundTintList = ColorStateList.valueOf(color)
        }
        barcodeItemAdapterVertical.backgroundColor = color
    }

    fun setBottomSheetPrimaryColor(color: Int) {
        findViewById<Button>(R.id.batch_barcode_clear_button).apply {
            // A state list matches its first fitting entry, so the disabled entry comes first and
            // the empty set catches everything else. A disabled clear button shows the colour at
            // alpha 100 of 255, and an enabled one shows it at full alpha.
            setTextColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_enabled),
                        intArrayOf()
                    ), intArrayOf(
                        Color.argb(
                            BatchBarcodeListView.DISABLED_BUTTON_ALPHA,
                            Color.red(color),
                            Color.green(color),
                            Color.blue(color)
                        ),
                        color
                    )
                )
            )
        }
        findViewById<ImageView>(R.id.batch_barcode_bottom_sheet_peek_arrow).apply {
            imageTintList = ColorStateList.valueOf(color)
        }

        findViewById<TextView>(R.id.batch_barcode_vertical_empty_view).setTextColor(color)
        barcodeItemAdapterVertical.primaryColor = color
        // Rebinds every row. The adapter applies the primary colour in onCreateViewHolder.
        barcodeItemAdapterVertical.notifyDataSetChanged()
    }

    fun setItemsCountTextPlaceholder(placeholder: String) {
        this.itemCountTextPlaceholder = placeholder
    }

    fun setItemsCountTextColor(color: Int) {
        findViewById<TextView>(R.id.batch_barcode_codes_count).setTextColor(color)
    }

    fun setItemsLoadingText(text: String) {
        // Read in onBindViewHolder for rows still lacking formatted data, so rows already bound
        // keep the old text until they are rebound.
        barcodeItemAdapterVertical.itemLoadingText = text
    }

    /** Collapses the bottom sheet if it is not collapsed yet; returns whether the back press was consumed */
    fun onBackPressed() =
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
            // Any state other than collapsed, hidden included, is moved to collapsed and the back
            // press is consumed.
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            true
        } else {
            /** sheet is already collapsed so we proceed with normal back press */
            false
        }

    /** simple vertical barcodes adapter */
    class BarcodeItemVerticalAdapter(val context: Context) :
        ListAdapter<BarcodeItem, BarcodeItemViewHolder>(BarcodeItemDiffCallback()) {

        /**
         * While null, rows keep the text, progress and image colours from their layout.
         */
        var primaryColor: Int? = null
        var backgroundColor: Int? = null
        /**
         * Shown as the subtitle until a barcode's formatted data arrives.
         */
        var itemLoadingText: String = context.getString(R.string.batch_barcode_item_fetching)
        /**
         * Colours are applied once per holder here, not on each bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            BarcodeItemViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.gallero_sdk_barcode_item_vertical, parent, false)
            ).apply {
                primaryColor?.let {
                    title?.setTextColor(it)
                    subtitle?.setTextColor(it)
                    progress?.indeterminateTintList = ColorStateList.valueOf(it)
                    // The image backdrop uses the primary colour at alpha 100 of 255, so the
                    // barcode image stays readable over it.
                    image.backgroundTintList = ColorStateList.valueOf(
                        Color.argb(
                            BatchBarcodeListView.IMAGE_BARCODE_ALPHA,
                            Color.red(it),
                            Color.green(it),
                            Color.blue(it)
                        )
                    )
                }
                backgroundColor?.let {
                    swipeableView.backgroundTintList = ColorStateList.valueOf(it)
                }
            }

        override fun onBindViewHolder(holder: BarcodeItemViewHolder, position: Int) {
            getItem(position).let { item ->
                holder.image.setImageBitmap(item.image)
                // With formatted data, the spinner is hidden (INVISIBLE keeps its space) and the
                // formatted title and subtitle are shown. Without it, the spinner runs and the raw
                // text is shown with the loading text.
                item.formattedData?.let {
                    holder.progress?.visibility = View.INVISIBLE
                    holder.title?.text = it.title
                    holder.subtitle?.text = it.subtitle
                } ?: run {
                    holder.progress?.visibility = View.VISIBLE
                    holder.title?.text = item.text
                    holder.subtitle?.text = itemLoadingText
                }
            }
        }

    }

    /** diff-util callback */
    private class BarcodeItemDiffCallback : DiffUtil.ItemCallback<BarcodeItem>() {
        /**
         * Identity is text plus format, so two scans with the same value and format count as one
         * row for animations.
         */
        override fun areItemsTheSame(oldItem: BarcodeItem, newItem: BarcodeItem): Boolean =
            oldItem.text == newItem.text
                    && oldItem.barcodeFormat == newItem.barcodeFormat

        /**
         * formattedData is compared too, so the arrival of formatted data rebinds the row and
         * swaps the spinner for the result. The image is not compared.
         */
        override fun areContentsTheSame(oldItem: BarcodeItem, newItem: BarcodeItem) =
            oldItem.text == newItem.text
                    && oldItem.barcodeFormat == newItem.barcodeFormat
                    && oldItem.formattedData == newItem.formattedData
    }

    /** SwipeableViewHolder allows to attach the swiping behavior to the actual translating view */
    open class SwipeableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every item layout used with this holder must contain batch_barcode_swipeable, because
         * the swipe helper moves that view.
         */
        val swipeableView: View = itemView.findViewById<View>(R.id.batch_barcode_swipeable)
    }

    /** barcode viewHolder class */
    class BarcodeItemViewHolder(view: View) :
        SwipeableViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.gallero_barcode_image)
        /**
         * Title, subtitle and progress may be absent from the layout, so every use of them is
         * null-safe; the image is required.
         */
        val title: TextView? = view.findViewById(R.id.gallero_barcode_title)
        val subtitle: TextView? = view.findViewById(R.id.gallero_barcode_subtitle)
        val progress: ProgressBar? = view.findViewById(R.id.gallero_barcode_progress)
    }

    companion object {
        /**
         * Both alphas are on the 0 to 255 scale, so 100 is about 39 percent opacity.
         */
        private const val IMAGE_BARCODE_ALPHA = 100
        private const val DISABLED_BUTTON_ALPHA = 100
    }
}
