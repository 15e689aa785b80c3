/*
 * Applies a caller-supplied map of scanner settings to an ID card camera view, a field list view
 * and their presenters. setConfiguration stores the map, and applyConfigurationValue is then
 * called with one parameter at a time; each call switches on that parameter and writes the stored
 * value to a view, a view's configuration object or a presenter flag. Most branches act only when
 * the map holds the parameter's key, but the top-bar button colors and the details colors always
 * apply, using resource or theme colors for missing keys. Values are cast without checks, so a
 * value of the wrong type throws when its parameter is applied. setConfiguration must run before
 * any apply call, or only those default-color branches have any effect.
 */
package io.gallero.sdk.ui.view.idcard.configuration

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.ui.camera.AdaptiveFinderOverlayView
import io.gallero.sdk.ui.idcard.R
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.idcard.IdCardCameraPresenter
import io.gallero.sdk.ui.view.idcard.IdCardCameraView
import io.gallero.sdk.ui.view.idcard.configuration.IdCardScannerConfigurationParams.*
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListPresenter
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListView

/**
 * One instance holds only the last map it was given; the views, presenters and context are passed
 * in on each apply call and are never stored.
 */
class IdCardConfigurationHelper {

    /**
     * Starts empty, so apply calls made before setConfiguration find no keys and change only the
     * branches that have fallback colors.
     */
    private var idCardCameraConfiguration: Map<String, Any> = HashMap()

    /**
     * Nothing is reapplied here; the caller must call applyConfigurationValue again for each
     * parameter for a new map to show on screen.
     */
    fun setConfiguration(map: Map<String, Any>) {
        // Keeps a reference to the caller's map, not a copy, so later changes to a mutable map
        // passed in are seen by later apply calls.
        idCardCameraConfiguration = map
    }

    /**
     * Handles exactly one parameter per call; parameters with no branch of their own reach the
     * else branch and change nothing. Calling it twice with the same parameter writes the same
     * value again.
     */
    internal fun applyConfigurationValue(
            value: IdCardScannerConfigurationParams,
            idCardCameraPresenter: IdCardCameraPresenter,
            idCardFieldListPresenter: IdCardFieldListPresenter,
            idCardCameraView: IdCardCameraView,
            idCardFieldListView: IdCardFieldListView,
            context: Context
    ) {
        when (value) {
            FLASH_ENABLED -> {
                checkIfValuePresented(value) {
                    // The cast is not nullable, so a null or non-Boolean value for this key throws
                    // instead of being skipped.
                    idCardCameraPresenter.flashEnabled = idCardCameraConfiguration[value.key] as Boolean
                }
            }
            ORIENTATION_LOCK_MODE -> {
                checkIfValuePresented(value) {
                    idCardCameraView.cameraOrientationMode = idCardCameraConfiguration[value.key] as CameraOrientationMode
                }
            }
            CAMERA_MODULE -> {
                checkIfValuePresented(value) {
                    idCardCameraView.cameraModule = idCardCameraConfiguration[value.key] as CameraModule
                }
            }
            TOP_BAR_BACKGROUND_COLOR -> {
                checkIfValuePresented(value) {
                    val colorVal: Int = idCardCameraConfiguration[value.key] as Int
                    // The context must be an Activity, because the status bar is set through its
                    // window; any other Context makes this cast throw ClassCastException.
                    val window: Window? = (context as Activity).window
                    // statusBarColor is only drawn while the window draws its own system bar
                    // backgrounds, so this flag is set before the color.
                    window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window?.statusBarColor = colorVal
                    // A bright color switches the status bar to dark icons so they stay readable.
                    // For example, white has luminance 1.0 and gets the flag, while a dark blue
                    // such as 0xFF1A237E is far below 0.5 and does not. The assignment replaces
                    // every other system UI flag on the decor view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ColorUtils.calculateLuminance(colorVal) > 0.5) {
                        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    // The toolbar and the camera permission panel get the same color as the status
                    // bar, so the whole top area matches.
                    idCardCameraView.findViewById<Toolbar>(R.id.cameraTopToolbar).setBackgroundColor(colorVal)
                    idCardCameraView.findViewById<LinearLayout>(R.id.cameraPermissionView).setBackgroundColor(colorVal)
                }
            }
            // This branch is not guarded by checkIfValuePresented, so it runs even when neither
            // key is present and then applies both default colors; applying both parameters
            // repeats the same work twice.
            TOP_BAR_BUTTONS_COLOR, TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
                // Both colors are needed to build "buttonsColorStateList", so each one that is
                // missing from the configuration falls back to its default resource color
                val colorActive =
                        if (idCardCameraConfiguration.containsKey(TOP_BAR_BUTTONS_COLOR.key))
                            (idCardCameraConfiguration[TOP_BAR_BUTTONS_COLOR.key] as Int)
                        else
                            ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)

                val colorInactive =
                        if (idCardCameraConfiguration.containsKey(TOP_BAR_BUTTONS_INACTIVE_COLOR.key))
                            (idCardCameraConfiguration[TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int)
                        else
                            ContextCompat.getColor(context, R.color.gallero_sdk_camera_tool_button_color_inactive)

                // A ColorStateList uses the first state set that matches, in order. A pressed
                // button gets the active color whether or not it is checked, a checked one gets
                // the active color, and only an unchecked, unpressed one gets the inactive color.
                val buttonsColorStateList = ColorStateList(
                        arrayOf(
                                intArrayOf(android.R.attr.state_pressed),
                                intArrayOf(android.R.attr.state_checked),
                                intArrayOf(-android.R.attr.state_checked)
                        ),
                        intArrayOf(
                                colorActive,
                                colorActive,
                                colorInactive
                        )
                )

                // Only the flash toggle uses the state list, so its tint follows its checked
                // state; the other controls below get the active color as a fixed value.
                idCardCameraView.findViewById<CheckableImageButton>(R.id.flash_icon).setColorFilter(buttonsColorStateList)
                // The cancel button shares the active color so it matches the flash icon when that
                // is on.
                idCardCameraView.findViewById<TextView>(R.id.cancelBtn).setTextColor(colorActive)

                // The camera permission description, button and icon also use the active color, so
                // that screen follows the same button color.
                idCardCameraView.findViewById<TextView>(R.id.camera_permission_description).setTextColor(colorActive)
                idCardCameraView.findViewById<Button>(R.id.enableCameraBtn).setTextColor(colorActive)
                idCardCameraView.findViewById<ImageView>(R.id.camera_permission_icon).setColorFilter(colorActive)
            }
            CAMERA_OVERLAY_COLOR -> {
                checkIfValuePresented(value) {
                    // All three finder settings are read and written through the same overlay
                    // view, found by id each time.
                    val finderOverlayView = idCardCameraView.findViewById<AdaptiveFinderOverlayView>(R.id.finder_overlay)
                    finderOverlayView.overlayColor = idCardCameraConfiguration[value.key] as Int
                }
            }
            FINDER_LINE_COLOR -> {
                checkIfValuePresented(value) {
                    val finderOverlayView = idCardCameraView.findViewById<AdaptiveFinderOverlayView>(R.id.finder_overlay)
                    finderOverlayView.strokeColor = idCardCameraConfiguration[value.key] as Int
                }
            }
            FINDER_LINE_WIDTH -> {
                checkIfValuePresented(value) {
                    val finderOverlayView = idCardCameraView.findViewById<AdaptiveFinderOverlayView>(R.id.finder_overlay)
                    // The width must be stored as an Int; a Float or Double in the map makes this
                    // cast throw.
                    finderOverlayView.strokeWidth = idCardCameraConfiguration[value.key] as Int
                }
            }
            CANCEL_BUTTON_TITLE -> {
                checkIfValuePresented(value) {
                    val cameraCancelBtn = idCardCameraView.findViewById<TextView>(R.id.cancelBtn)
                    // The title replaces the cancel button's text at once, but the
                    // USE_BUTTONS_ALL_CAPS setting can still change how it is shown.
                    cameraCancelBtn.text = idCardCameraConfiguration[value.key] as String
                }
            }
            ENABLE_CAMERA_EXPLANATION_TEXT -> {
                checkIfValuePresented(value) {
                    val enableCameraExplainText = idCardCameraView.findViewById<TextView>(R.id.camera_permission_description)
                    enableCameraExplainText.text = idCardCameraConfiguration[value.key] as String
                }
            }
            ENABLE_CAMERA_BUTTON_TITLE -> {
                checkIfValuePresented(value) {
                    val enableCameraBtn = idCardCameraView.findViewById<Button>(R.id.enableCameraBtn)
                    enableCameraBtn.text = idCardCameraConfiguration[value.key] as String
                }
            }
            CLEAR_BUTTON_TITLE -> {
                checkIfValuePresented(value) {
                    // The clear and submit buttons live in the field list view, not the camera
                    // view, so they are looked up there.
                    val clearBtn = idCardFieldListView.findViewById<Button>(R.id.id_card_clear_button)
                    clearBtn.text = idCardCameraConfiguration[value.key] as String
                }
            }
            START_SCANNING_TITLE -> {
                checkIfValuePresented(value) {
                    // Text for the field list is stored on the view's configuration object instead
                    // of being set on a widget directly.
                    idCardFieldListView.configuration.startScanningTitle = idCardCameraConfiguration[value.key] as String
                }
            }
            SUBMIT_BUTTON_TITLE -> {
                checkIfValuePresented(value) {
                    val submitBtn = idCardFieldListView.findViewById<Button>(R.id.id_card_submit_button)
                    submitBtn.text = idCardCameraConfiguration[value.key] as String
                }
            }
            DETAILS_BACKGROUND_COLOR -> {
                // The nullable cast turns a missing key into null, so the theme attribute color is
                // used instead and no presence check is needed; a value that is not an Int still
                // throws.
                val cardBgVal = idCardCameraConfiguration[value.key] as Int?
                idCardFieldListView.setBottomSheetBackgroundColor(cardBgVal
                        ?: getColor(context, R.attr.details_color_background))
            }
            DETAILS_PRIMARY_COLOR -> {
                val primaryColorVal = idCardCameraConfiguration[value.key] as Int?
                idCardFieldListView.setBottomSheetPrimaryColor(primaryColorVal
                        ?: getColor(context, R.attr.details_color_primary))
            }
            DETAILS_ACTION_COLOR -> {
                // Same fallback pattern: a missing key gives null and the details_color_accent
                // theme attribute supplies the color.
                val accentColor = idCardCameraConfiguration[value.key] as Int? ?: getColor(context, R.attr.details_color_accent)
                // The disabled state set comes first because the empty set after it matches every
                // state and would otherwise win. For an accent of 0xFF2196F3 the disabled text
                // becomes 0x642196F3, the same RGB with alpha 100.
                idCardFieldListView.findViewById<Button>(R.id.id_card_submit_button).setTextColor(ColorStateList(
                        arrayOf(
                                // NOTE: Special implementation for support Button's disabled state
                                intArrayOf(-android.R.attr.state_enabled),
                                intArrayOf()
                        ),
                        intArrayOf(
                                Color.argb(DISABLED_SUBMIT_ALPHA, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor)),
                                accentColor
                        )))
            }
            FIELDS_COUNT_TEXT_COLOR -> {
                checkIfValuePresented(value) {
                    // The count text color goes into the configuration object, like the confidence
                    // and tip colors that follow.
                    idCardFieldListView.configuration.fieldsCountTextColor = idCardCameraConfiguration[value.key] as Int
                }
            }
            FIELD_CONFIDENCE_HIGH_COLOR -> {
                checkIfValuePresented(value) {
                    // The high, moderate and low confidence colors are three separate keys; each
                    // one set on its own leaves the others as they were.
                    idCardFieldListView.configuration.fieldConfidenceHighColor = idCardCameraConfiguration[value.key] as Int
                }
            }
            FIELD_CONFIDENCE_MODERATE_COLOR -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.fieldConfidenceModerateColor = idCardCameraConfiguration[value.key] as Int
                }
            }
            FIELD_CONFIDENCE_LOW_COLOR -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.fieldConfidenceLowColor = idCardCameraConfiguration[value.key] as Int
                }
            }
            FIELD_CONFIDENCE_TEXT_COLOR -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.fieldConfidenceTextColor = idCardCameraConfiguration[value.key] as Int
                }
            }
            TIP_TEXT_COLOR -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.tipTextColor = idCardCameraConfiguration[value.key] as Int
                }
            }
            TIP_BACKGROUND_COLOR -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.tipBackgroundColor = idCardCameraConfiguration[value.key] as Int
                }
            }
            FIELDS_COUNT_TEXT -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.fieldsCountText = idCardCameraConfiguration[value.key] as String
                }
            }
            CONFIDENCE_VALUE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.confidenceValue = idCardCameraConfiguration[value.key] as String
                }
            }
            SCAN_BACK_SIDE_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.scanBackSideTitle = idCardCameraConfiguration[value.key] as String
                }
            }
            SCAN_FRONT_SIDE_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.scanFrontSideTitle = idCardCameraConfiguration[value.key] as String
                }
            }
            SCANNED_EVERYTHING_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.scannedEverythingTitle = idCardCameraConfiguration[value.key] as String
                }
            }
            IMAGE_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.imageTitle = idCardCameraConfiguration[value.key] as String
                }
            }
            NO_DATA_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.noDataTitle = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_ISSUE_DATE_TITLE -> {
                checkIfValuePresented(value) {
                    // Each FIELD_*_TITLE parameter writes one entry of customTranslationMap, keyed
                    // by the field type it names; setting the same parameter again overwrites that
                    // entry.
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.IssueDate] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_HEIGHT_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Height] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_EYE_COLOR_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.EyeColor] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_PIN_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.PIN] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_EXPIRY_DATE_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.ExpiryDate] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_BIRTH_PLACE_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Birthplace] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_NATIONALITY_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Nationality] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_BIRTH_DATE_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.BirthDate] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_GIVEN_NAMES_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.GivenNames] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_SURNAME_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Surname] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_ID_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.ID] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_ISSUING_AUTHORITY_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.IssuingAuthority] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_ADDRESS_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Address] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_PSEUDONYM_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Pseudonym] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_MRZ_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.MRZ] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_SIGNATURE_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Signature] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_PHOTO_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Photo] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_GENDER_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Gender] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_COUNTRY_CODE_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.CountryCode] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_PASSPORT_TYPE_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.PassportType] = idCardCameraConfiguration[value.key] as String
                }
            }
            FIELD_MAIDEN_NAME_TITLE -> {
                checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.MaidenName] = idCardCameraConfiguration[value.key] as String
                }
            }
            SHOULD_SAVE_PHOTO_IMAGE_IN_STORAGE -> {
                checkIfValuePresented(value) {
                    // These presenter flags control whether photo and signature images may be
                    // saved; without a key the presenter keeps its current value.
                    idCardFieldListPresenter.savePhotoImageAllowed = idCardCameraConfiguration[value.key] as Boolean
                }
            }
            SHOULD_SAVE_SIGNATURE_IMAGE_IN_STORAGE -> {
                checkIfValuePresented(value) {
                    idCardFieldListPresenter.saveSignatureImageAllowed = idCardCameraConfiguration[value.key] as Boolean
                }
            }
            USE_BUTTONS_ALL_CAPS -> {
                checkIfValuePresented(value) {
                    // One flag changes four buttons across both views, so they always share the
                    // same caps setting once it is applied.
                    val needToUpperCase = idCardCameraConfiguration[value.key] as Boolean

                    idCardFieldListView.findViewById<Button>(R.id.id_card_clear_button).isAllCaps = needToUpperCase
                    idCardFieldListView.findViewById<Button>(R.id.id_card_submit_button).isAllCaps = needToUpperCase
                    idCardCameraView.findViewById<Button>(R.id.enableCameraBtn).isAllCaps = needToUpperCase
                    idCardCameraView.findViewById<TextView>(R.id.cancelBtn).isAllCaps = needToUpperCase
                }
            }
            else -> Unit
        }
    }

    /**
     * Resolves a theme color attribute in two steps: first the attribute to a resource id through
     * the context's theme, then that id to a color int.
     */
    @ColorInt
    private fun getColor(context: Context, @AttrRes colorAttr: Int): Int {
        // The array holds just the one requested attribute, so its value is read at index 0.
        val typedArray = context.obtainStyledAttributes(intArrayOf(colorAttr))
        val colorResId: Int
        try {
            // A default of 0 means the attribute is missing or is not a resource reference;
            // ContextCompat.getColor then throws Resources.NotFoundException for id 0, so the
            // theme must point this attribute at a color resource.
            colorResId = typedArray.getResourceId(0, 0)
        } finally {
            // Recycling in finally releases the TypedArray even when reading it throws, and
            // happens before the color lookup, which needs only the id.
            typedArray.recycle()
        }

        return ContextCompat.getColor(context, colorResId)
    }

    // Runs the block only when the configuration contains the key; the block reads the value itself
    private fun checkIfValuePresented(value: IdCardScannerConfigurationParams, block: Any.() -> Unit): Boolean? {
        // takeIf turns false into null, so apply runs the block only when the key is present, with
        // the Boolean true as its unused receiver. The result is true when the block ran and null
        // otherwise; every caller ignores it.
        return idCardCameraConfiguration.containsKey(value.key).takeIf { it }?.apply(block)
    }

    companion object {
        /**
         * Alpha on the 0–255 scale, so a disabled submit button shows its text at about 39%
         * opacity.
         */
        private const val DISABLED_SUBMIT_ALPHA = 100
    }
}
