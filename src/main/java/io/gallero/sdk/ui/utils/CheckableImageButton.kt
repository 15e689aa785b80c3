package io.gallero.sdk.ui.utils

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageButton

/**
 * Image button with a checked state (android:state_checked), such as the flash toggle. Its image
 * can be tinted with a colour state list that follows the checked and pressed states.
 */
class CheckableImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageButton(context, attrs), Checkable {

    private var checked = false

    /**
     * Null until setColorFilter(ColorStateList) is called. Until then the image keeps its own
     * colours.
     */
    private var colorFilterList: ColorStateList? = null

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun toggle() {
        setChecked(!checked)
    }

    /** Tints the image with the colour of [colors] for the button's current state, and on each change. */
    fun setColorFilter(colors: ColorStateList) {
        colorFilterList = colors
        applyColorFilter()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // The extra slot holds state_checked. Without it, mergeDrawableStates would have no room.
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) mergeDrawableStates(state, CHECKED_STATE)
        return state
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Re-tints on every state change (checked, pressed, enabled), so the tint follows
        // drawableState.
        applyColorFilter()
    }

    private fun applyColorFilter() {
        // Also reached from the super constructor, before the fields are set.
        val colors = colorFilterList ?: return
        // Calls ImageView's setColorFilter(Int), not the ColorStateList overload above, so there
        // is no recursion. States the list does not name get its default colour.
        setColorFilter(colors.getColorForState(drawableState, colors.defaultColor))
    }

    private companion object {
        /**
         * A single shared array, so no array is allocated per state change.
         */
        val CHECKED_STATE = intArrayOf(android.R.attr.state_checked)
    }
}
