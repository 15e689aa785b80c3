/*
 * Collects cropping-screen settings as key-value pairs in one map, keyed by the strings from
 * CroppingConfigurationParams. Each setter writes a single entry and replaces any earlier value
 * for that key. Keys never set stay absent, so whatever reads the map must supply its own
 * defaults. The class is Parcelable, so the whole map travels as one parcelled field.
 */
package io.gallero.sdk.ui.view.edit.configuration

import android.os.Parcelable

import androidx.annotation.ColorInt

import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.view.base.configuration.OrientationMode

import java.io.Serializable
import java.util.HashMap

import kotlinx.parcelize.Parcelize

/**
 * Parcelize builds the Parcelable code from the constructor property only, and every value must be
 * Serializable to be written. The constructor's map is kept by reference, so setters also change a
 * map supplied by the caller.
 */
@Parcelize
class CroppingConfiguration(
    val editPolygonConfiguration: MutableMap<String, Serializable> = HashMap()
): Parcelable {

    fun setPage(page: Page) {
        // Page must be Serializable to fit the map's value type, and the map holds a reference to
        // the same object.
        editPolygonConfiguration[CroppingConfigurationParams.PAGE.key] = page
    }

    fun setOrientationLockMode(orientationMode: OrientationMode) {
        editPolygonConfiguration[CroppingConfigurationParams.ORIENTATION_LOCK_MODE.key] = orientationMode
    }

    /**
     * The packed ARGB int is boxed to Integer, and a later call for the same key overwrites it.
     */
    fun setPolygonColor(@ColorInt color: Int) {
        editPolygonConfiguration[CroppingConfigurationParams.POLYGON_COLOR.key] = color
    }

    fun setPolygonColorMagnetic(@ColorInt color: Int) {
        editPolygonConfiguration[CroppingConfigurationParams.POLYGON_COLOR_MAGNETIC.key] = color
    }

    /**
     * There is no range check, so zero or a negative width is stored as given.
     */
    fun setPolygonLineWidth(polygonLineWidth: Int) {
        editPolygonConfiguration[CroppingConfigurationParams.POLYGON_LINE_WIDTH.key] = polygonLineWidth
    }

    fun setTopBarBackgroundColor(@ColorInt color: Int) {
        editPolygonConfiguration[CroppingConfigurationParams.TOP_BAR_BACKGROUND_COLOR.key] = color
    }

    fun setTopBarButtonsColor(@ColorInt color: Int) {
        editPolygonConfiguration[CroppingConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] = color
    }

    fun setBottomBarBackgroundColor(@ColorInt color: Int) {
        editPolygonConfiguration[CroppingConfigurationParams.BOTTOM_BAR_BACKGROUND_COLOR.key] = color
    }

    fun setBottomBarButtonsColor(@ColorInt color: Int) {
        editPolygonConfiguration[CroppingConfigurationParams.BOTTOM_BAR_BUTTONS_COLOR.key] = color
    }

    fun setBackgroundColor(@ColorInt color: Int) {
        editPolygonConfiguration[CroppingConfigurationParams.BACKGROUND_COLOR.key] = color
    }

    /**
     * Text is stored unchanged, including an empty string.
     */
    fun setCancelButtonTitle(text: String) {
        editPolygonConfiguration[CroppingConfigurationParams.CANCEL_BUTTON_TITLE.key] = text
    }

    fun setRotateButtonTitle(text: String) {
        editPolygonConfiguration[CroppingConfigurationParams.ROTATE_BUTTON_TITLE.key] = text
    }

    /**
     * Storing false differs from never calling this, because the key is then present with the
     * value false.
     */
    fun setRotateButtonHidden(rotateButtonHidden: Boolean) {
        editPolygonConfiguration[CroppingConfigurationParams.ROTATE_BUTTON_HIDDEN.key] = rotateButtonHidden
    }

    fun setResetButtonTitle(text: String) {
        editPolygonConfiguration[CroppingConfigurationParams.RESET_BUTTON_TITLE.key] = text
    }

    fun setDetectButtonTitle(text: String) {
        editPolygonConfiguration[CroppingConfigurationParams.DETECT_BUTTON_TITLE.key] = text
    }

    fun setDetectResetButtonHidden(detectResetButtonHidden: Boolean) {
        editPolygonConfiguration[CroppingConfigurationParams.DETECT_RESET_BUTTON_HIDDEN.key] = detectResetButtonHidden
    }

    fun setDoneButtonTitle(text: String) {
        editPolygonConfiguration[CroppingConfigurationParams.DONE_BUTTON_TITLE.key] = text
    }

    fun setHintTitle(text: String) {
        editPolygonConfiguration[CroppingConfigurationParams.HINT_TITLE.key] = text
    }

    fun setHintTitleColor(@ColorInt color: Int) {
        editPolygonConfiguration[CroppingConfigurationParams.HINT_TITLE_COLOR.key] = color
    }

    fun setUseButtonsAllCaps(allCaps :Boolean) {
        editPolygonConfiguration[CroppingConfigurationParams.USE_BUTTONS_ALL_CAPS.key] = allCaps
    }

}
