/*
 * A FrameLayout that shows the fields read from a scanned ID card in a bottom sheet, along with an
 * average-confidence badge, clear and submit buttons, and step-by-step toast tips. The init block
 * inflates the layout, wires clicks to the listener and to the sheet toggle, and hooks the sheet's
 * state changes. Each updateState call swaps in a state object and subscribes to its three
 * streams: the fields feed the adapter and the button states, the average confidence drives the
 * badge, and the scanning step drives the tips. Configuration holds the texts and colors. The
 * adapter reads them through a Provider, so later edits show once rows are rebound. After
 * onDetachedFromWindow clears the subscriptions, views stop updating until updateState is called
 * again.
 */
package io.gallero.sdk.ui.view.idcard.list

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.transition.Fade
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.ui.idcard.R
import io.gallero.sdk.ui.view.widget.ToastView
import java.util.EnumMap
import javax.inject.Provider
import kotlin.math.roundToInt

class IdCardFieldListView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), IIdCardFieldListView {

    /**
     * Mutable texts and colors read by this view and its adapter. confidenceValue and
     * fieldsCountText are String.format patterns that each receive one integer.
     * customTranslationMap holds a display label for each field type.
     */
    data class Configuration(

            var scanBackSideTitle: String,

            var scanFrontSideTitle: String,

            var startScanningTitle: String,

            var scannedEverythingTitle: String,

            var confidenceValue: String,

            var fieldsCountText: String,

            var imageTitle: String,

            var noDataTitle: String,

            @ColorInt
            var primaryColor: Int,

            @ColorInt
            var fieldsCountTextColor: Int,

            @ColorInt
            var fieldConfidenceHighColor: Int,

            @ColorInt
            var fieldConfidenceModerateColor: Int,

            @ColorInt
            var fieldConfidenceLowColor: Int,

            @ColorInt
            var fieldConfidenceTextColor: Int,

            @ColorInt
            var tipTextColor: Int,

            @ColorInt
            var tipBackgroundColor: Int,

            val customTranslationMap: MutableMap<IdScanResult.Field.Type, String> = EnumMap(IdScanResult.Field.Type::class.java)

    ) {
        companion object {

            /**
             * Reads every text from string resources and every color through a theme attribute.
             * The translation map built here is a plain mutableMapOf covering 21 field types, in
             * place of the default empty EnumMap.
             */
            fun prepareDefault(context: Context): Configuration {
                return Configuration(
                        scanBackSideTitle = context.getString(R.string.id_card_scan_back_side_title),
                        scanFrontSideTitle = context.getString(R.string.id_card_scan_front_side_title),
                        startScanningTitle = context.getString(R.string.id_card_start_scanning_title),
                        scannedEverythingTitle = context.getString(R.string.id_card_scanned_everything),
                        confidenceValue = context.getString(R.string.id_card_confidence_value),
                        fieldsCountText = context.getString(R.string.id_card_fields_count),
                        imageTitle = context.getString(R.string.id_card_image_title),
                        noDataTitle = context.getString(R.string.id_card_no_data_title),
                        primaryColor = getColor(context, R.attr.details_color_primary),
                        fieldsCountTextColor = getColor(context, R.attr.id_card_fields_count_text_color),
                        fieldConfidenceHighColor = getColor(context, R.attr.id_card_field_confidence_high_color),
                        fieldConfidenceModerateColor = getColor(context, R.attr.id_card_field_confidence_moderate_color),
                        fieldConfidenceLowColor = getColor(context, R.attr.id_card_field_confidence_low_color),
                        fieldConfidenceTextColor = getColor(context, R.attr.id_card_field_confidence_text_color),
                        tipTextColor = getColor(context, R.attr.id_card_field_tip_text_color),
                        tipBackgroundColor = getColor(context, R.attr.id_card_field_tip_background_color),
                        customTranslationMap = mutableMapOf(
                                IdScanResult.Field.Type.Address to context.getString(R.string.id_card_field_type_address),
                                IdScanResult.Field.Type.BirthDate to context.getString(R.string.id_card_field_type_birth_date),
                                IdScanResult.Field.Type.Birthplace to context.getString(R.string.id_card_field_type_birthplace),
                                IdScanResult.Field.Type.EyeColor to context.getString(R.string.id_card_field_type_eye_color),
                                IdScanResult.Field.Type.ExpiryDate to context.getString(R.string.id_card_field_type_expiry_date),
                                IdScanResult.Field.Type.MaidenName to context.getString(R.string.id_card_field_type_maiden_name),
                                IdScanResult.Field.Type.GivenNames to context.getString(R.string.id_card_field_type_given_names),
                                IdScanResult.Field.Type.Height to context.getString(R.string.id_card_field_type_height),
                                IdScanResult.Field.Type.ID to context.getString(R.string.id_card_field_type_id),
                                IdScanResult.Field.Type.IssueDate to context.getString(R.string.id_card_field_type_issue_date),
                                IdScanResult.Field.Type.IssuingAuthority to context.getString(R.string.id_card_field_type_issuing_authority),
                                IdScanResult.Field.Type.MRZ to context.getString(R.string.id_card_field_type_mrz),
                                IdScanResult.Field.Type.Nationality to context.getString(R.string.id_card_field_type_nationality),
                                IdScanResult.Field.Type.PIN to context.getString(R.string.id_card_field_type_pin),
                                IdScanResult.Field.Type.Photo to context.getString(R.string.id_card_field_type_photo),
                                IdScanResult.Field.Type.Pseudonym to context.getString(R.string.id_card_field_type_pseudonym),
                                IdScanResult.Field.Type.Signature to context.getString(R.string.id_card_field_type_signature),
                                IdScanResult.Field.Type.Surname to context.getString(R.string.id_card_field_type_surname),
                                IdScanResult.Field.Type.Gender to context.getString(R.string.id_card_field_type_gender),
                                IdScanResult.Field.Type.PassportType to context.getString(R.string.id_card_field_type_passport_type),
                                IdScanResult.Field.Type.CountryCode to context.getString(R.string.id_card_field_type_country_code)
                        )
                )
            }

            // Resolves a theme attribute to the color resource it references
            @SuppressLint("Recycle")
            private fun getColor(context: Context, @AttrRes colorAttr: Int): Int {
                // getResourceId returns the resource id the attribute points to, or 0 when the
                // theme leaves it unset or gives an inline value. Each attribute must therefore
                // reference a color resource for the lookup below to find it.
                val attrs = context.obtainStyledAttributes(intArrayOf(colorAttr))
                val colorRes = try {
                    attrs.getResourceId(0, 0)
                } finally {
                    // Recycling in finally returns the TypedArray to the pool even if reading the
                    // value throws.
                    attrs.recycle()
                }
                return ContextCompat.getColor(context, colorRes)
            }
        }
    }

    companion object {
        /**
         * An alpha on the 0–255 scale, so 100 is about 39% opacity, used for the clear button's
         * disabled text.
         */
        private const val DISABLED_BUTTON_ALPHA = 100
        private const val FADE_ANIMATION_DURATION_MS = 100L
    }

    /**
     * Nothing subscribes to this default state; only updateState binds a state to the views.
     */
    private var state = IIdCardFieldListView.State.DEFAULT
    /**
     * A placeholder listener, so clicks and sheet callbacks have a target before setListener is
     * called.
     */
    private var listener = IIdCardFieldListView.Listener.NULL
    /**
     * Holds the three subscriptions made in updateState. clear() disposes them but leaves the
     * container usable for the next updateState.
     */
    private val subscriptions = CompositeDisposable()
    private var currentList = listOf<IdScanResult.Field>()

    private val idCardFieldAdapter: IdCardFieldItemAdapter
    private var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * Initialized before the init block runs, because property initializers and init blocks
     * execute in textual order. The Provider and the click handlers can therefore rely on it.
     */
    val configuration = Configuration.prepareDefault(context)

    /**
     * Any state other than expanded, including hidden, dragging or half-expanded, leads to
     * expanded. Only an expanded sheet collapses.
     */
    private fun toggleDetails() {
        bottomSheetBehavior.state = if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            BottomSheetBehavior.STATE_COLLAPSED
        } else {
            BottomSheetBehavior.STATE_EXPANDED
        }
    }

    init {

        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below resolve.
        LayoutInflater.from(context)
                .inflate(R.layout.gallero_sdk_idcard_list_view, this, true)

        findViewById<Button>(R.id.id_card_clear_button)
                .setOnClickListener { listener.clearClick() }

        findViewById<Button>(R.id.id_card_submit_button)
                .setOnClickListener { listener.submitButtonClick() }
        findViewById<TextView>(R.id.id_card_confidence_view)
                .setOnClickListener { toggleDetails() }
        findViewById<ImageView>(R.id.id_card_bottom_sheet_peek_arrow)
                .setOnClickListener { toggleDetails() }

        val recyclerView = findViewById<RecyclerView>(R.id.id_card_vertical_recycler_view)
                .apply {
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                }

        // The Provider hands the adapter the live configuration object, so color or text edits
        // made later are seen on the next bind.
        idCardFieldAdapter = IdCardFieldItemAdapter(context, Provider { configuration })

        recyclerView.adapter = idCardFieldAdapter

        // Scrolls back to the top whenever the adapter reports a whole-data change, including the
        // notifyDataSetChanged in setBottomSheetPrimaryColor.
        idCardFieldAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                recyclerView.apply {
                    // handler is null while the view is detached, in which case no scroll happens.
                    // Posting delays the scroll until after the pending layout pass.
                    if (idCardFieldAdapter.itemCount > 0) handler?.post {
                        scrollToPosition(0)
                    }
                }
            }
        })

        // The bottom sheet's layout params must be CoordinatorLayout params carrying a
        // BottomSheetBehavior, or this cast throws during construction. The unchecked part is only
        // the generic type argument.
        @Suppress("UNCHECKED_CAST")
        bottomSheetBehavior = ((findViewById<View>(R.id.id_card_bottom_sheet).layoutParams as CoordinatorLayout.LayoutParams)
                .behavior as BottomSheetBehavior<View>).apply {

            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

                // On expanded, the fields count fades in and detailsOpened fires. Every other
                // state fades the count out. detailsClosed fires only for collapsed or hidden, not
                // for dragging, settling or half-expanded.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        animateFieldsCount()
                        findViewById<TextView>(R.id.id_card_fields_count)
                                .visibility = View.VISIBLE
                        listener.detailsOpened()
                    } else {
                        animateFieldsCount()
                        findViewById<TextView>(R.id.id_card_fields_count)
                                .visibility = View.INVISIBLE
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                            listener.detailsClosed()
                        }
                    }

                }

                // The transition must begin before the visibility change so that the change is
                // captured and faded over the 100 ms duration.
                private fun animateFieldsCount() {
                    val transition = Fade().apply {
                        duration = FADE_ANIMATION_DURATION_MS
                    }

                    TransitionManager.beginDelayedTransition(
                            findViewById<TextView>(R.id.id_card_fields_count).parent as ViewGroup, transition)
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
    }

    override fun setListener(listener: IIdCardFieldListView.Listener) {
        this.listener = listener
    }

    override fun updateState(newState: IIdCardFieldListView.State) {

        // The previous state's three subscriptions are let go, so only the new state drives the
        // views.
        state = newState
        // clear() runs before the new subscriptions are added, so emissions from the old state
        // cannot reach the views after this point.
        subscriptions.clear()

        subscriptions.add(
                state.idCardFields
                        .map { it.sortedBy { field -> field.type.mrzOrdinal }.reversed().toList() }
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .distinctUntilChanged()
                        .subscribe { fields ->
                            currentList = fields.reversed().toList()
                            idCardFieldAdapter.submitList(currentList)

                            (findViewById<Button>(R.id.id_card_clear_button)).apply {
                                // Clear and submit are enabled only while at least one field
                                // exists. An empty list disables both.
                                this.isEnabled = fields.isNotEmpty()
                            }

                            findViewById<TextView>(R.id.id_card_fields_count)
                                    .setTextColor(configuration.fieldsCountTextColor)

                            findViewById<TextView>(R.id.id_card_fields_count).apply {
                                // String.format uses the default locale and fills the pattern's
                                // single integer placeholder with the field count.
                                text = String.format(configuration.fieldsCountText, fields.size)
                            }

                            findViewById<Button>(R.id.id_card_submit_button).apply {
                                isEnabled = fields.isNotEmpty()
                            }
                        })

        subscriptions.add(
                state.averageConfidence
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .distinctUntilChanged()
                        .subscribe { avgConfidence ->

                            if (avgConfidence > 0) {

                                findViewById<TextView>(R.id.id_card_confidence_view).apply {
                                    // Confidence is treated as a fraction and shown as a rounded
                                    // percentage. For example, 0.934 × 100 = 93.4, which rounds to
                                    // 93.
                                    text = String.format(configuration.confidenceValue, (avgConfidence * 100).roundToInt())
                                }
                                findViewById<TextView>(R.id.id_card_confidence_view).apply {
                                    setBackgroundResource(R.drawable.gallero_rounded_corners)
                                }
                                findViewById<TextView>(R.id.id_card_confidence_view)
                                        .setTextColor(configuration.fieldConfidenceTextColor)

                                findViewById<TextView>(R.id.id_card_confidence_view)
                                        .backgroundTintList = ColorStateList.valueOf(
                                        when {
                                            // Both bounds are strict. 0.95 gets the high color,
                                            // exactly 0.9 falls to moderate, and exactly 0.5 falls
                                            // to low.
                                            avgConfidence > 0.9 -> configuration.fieldConfidenceHighColor
                                            avgConfidence > 0.5 -> configuration.fieldConfidenceModerateColor
                                            else -> configuration.fieldConfidenceLowColor
                                        }
                                )

                            } else {

                                findViewById<TextView>(R.id.id_card_confidence_view).apply {
                                    text = configuration.noDataTitle
                                }
                                findViewById<TextView>(R.id.id_card_confidence_view)
                                        .setTextColor(configuration.primaryColor)

                                findViewById<TextView>(R.id.id_card_confidence_view)
                                        .background = null
                            }
                        })

        subscriptions.add(
                state.scanningStep
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .distinctUntilChanged()
                        .subscribe { type ->
                            when (type) {
                                IIdCardFieldListView.ScanningStep.INITIAL -> {
                                    showToast(configuration.startScanningTitle)
                                }
                                IIdCardFieldListView.ScanningStep.FRONT_DONE -> {
                                    showToast(configuration.scanBackSideTitle)
                                }
                                IIdCardFieldListView.ScanningStep.BACK_DONE -> {
                                    showToast(configuration.scanFrontSideTitle)
                                }
                                IIdCardFieldListView.ScanningStep.ALL_DONE -> {
                                    showToast(configuration.scannedEverythingTitle)
                                }
                                else -> {
                                    // no-op
                                }
                            }
                        })
    }

    /**
     * The toast colors are reapplied on every call, so edits to tipBackgroundColor or tipTextColor
     * take effect on the next tip.
     */
    private fun showToast(message: String) {
        findViewById<ToastView>(R.id.id_card_toast_view).apply {
            setToastBackgroundColor(configuration.tipBackgroundColor)
        }
        findViewById<ToastView>(R.id.id_card_toast_view).apply {
            setTextColor(configuration.tipTextColor)
        }
        findViewById<ToastView>(R.id.id_card_toast_view).apply {
            showToast(message, ToastView.Duration.SHORT)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the subscriptions are disposed; state and listener are kept. Reattaching does not
        // resubscribe, so updateState must be called again for the views to follow a state.
        subscriptions.clear()
    }

    fun setBottomSheetBackgroundColor(color: Int) {
        // The tint recolors the sheet's existing background drawable instead of replacing it.
        findViewById<LinearLayout>(R.id.id_card_bottom_sheet).backgroundTintList = ColorStateList.valueOf(color)
    }

    fun setBottomSheetPrimaryColor(color: Int) {
        // A ColorStateList uses the first state set that matches. The negated state_enabled
        // matches a disabled button, and the empty set matches everything else. For color
        // 0xFF2196F3, the disabled text becomes 0x642196F3, where 0x64 is 100.
        findViewById<Button>(R.id.id_card_clear_button).setTextColor(
                ColorStateList(
                        arrayOf(
                                intArrayOf(-android.R.attr.state_enabled),
                                intArrayOf()
                        ),
                        intArrayOf(
                                Color.argb(
                                        DISABLED_BUTTON_ALPHA,
                                        Color.red(color),
                                        Color.green(color),
                                        Color.blue(color)
                                ),
                                color
                        )
                )
        )
        findViewById<ImageView>(R.id.id_card_bottom_sheet_peek_arrow).imageTintList = ColorStateList.valueOf(color)
        // Takes effect immediately, but the next confidence emission overwrites it with either
        // fieldConfidenceTextColor or the stored primary color.
        findViewById<TextView>(R.id.id_card_confidence_view).setTextColor(color)
        // Stored so that the no-data badge and the adapter's rows use it too. notifyDataSetChanged
        // rebinds every row through the Provider and also fires the scroll-to-top observer.
        configuration.primaryColor = color
        idCardFieldAdapter.notifyDataSetChanged()
    }

    /**
     * Returns true when it consumes the press by collapsing a sheet in any non-collapsed state,
     * hidden included. Returns false so the caller handles the press when the sheet is already
     * collapsed.
     */
    fun onBackPressed(): Boolean = when {
        bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED -> {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            true
        }
        else -> false
    }
}
