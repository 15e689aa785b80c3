/*
 * Copies a caller-supplied key/value map onto the MRZ camera screen and the NFC passport screen.
 * setConfiguration must be called first; applyConfiguration then walks every
 * NfcPassportConfigurationParams constant and, for each key present in the map, casts the value
 * and pushes it into a presenter, a widget found by id in mrzCameraView, or a field of
 * nfcPassportView.configuration. Two results are kept for later reads: playSuccessBeep, and the
 * photo-save callback class returned by getPassportPhotoSaveCallbackClass.
 */
package io.gallero.sdk.ui.view.nfc

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.nfc.R
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter
import io.gallero.sdk.ui.view.mrz.MRZCameraView
import io.gallero.sdk.ui.view.nfc.configuration.NfcPassportConfigurationParams
import io.gallero.sdk.ui.view.nfc.configuration.NfcPassportConfigurationParams.*

class NfcPassportConfigHelper {

    // Stays true unless a map passed to applyConfiguration holds SUCCESS_BEEP_ENABLED, which then
    // overwrites it with that Boolean.
    var playSuccessBeep: Boolean = true

    // Starts empty, so applying before any setConfiguration call changes nothing except the
    // always-run top bar button colours.
    private var nfcPassportConfiguration: Map<String, Any?> = hashMapOf<String, Any?>()

    // Replaces the earlier map rather than merging, so keys from a previous call are dropped; the
    // caller's map object itself is stored and read again on each apply.
    fun setConfiguration(map: Map<String, Any?>) {
        nfcPassportConfiguration = map
    }

    fun applyConfiguration(
        mrzCameraPresenter: MRZCameraPresenter,
        nfcPassportPresenter: NfcPassportPresenter,
        mrzCameraView: MRZCameraView,
        nfcPassportView: NfcPassportView,
        context: Context,
    ) {
        // Applies parameters in enum declaration order; constants whose key is absent are skipped
        // by checkIfValuePresented.
        for (value in NfcPassportConfigurationParams.values()) {
            applyConfigurationValue(value, mrzCameraPresenter, nfcPassportPresenter, mrzCameraView, nfcPassportView, context)
        }
    }

    // Gives null when the key is absent or its value is not a Class; nothing in applyConfiguration
    // reads this key.
    fun getPassportPhotoSaveCallbackClass(): Class<out PassportPhotoSaveCallback>? {
        return nfcPassportConfiguration[PASSPORT_PHOTO_SAVE_CALLBACK.key] as? Class<out PassportPhotoSaveCallback>
    }

    private fun applyConfigurationValue(
        value: NfcPassportConfigurationParams,
        mrzCameraPresenter: MRZCameraPresenter,
        nfcPassportPresenter: NfcPassportPresenter,
        mrzCameraView: MRZCameraView,
        nfcPassportView: NfcPassportView,
        context: Context
    ) {
        // Every branch casts the stored value with a hard cast, so a present key must hold a
        // non-null value of the expected type (Boolean, Int colour, String, CameraOrientationMode
        // or CameraModule) or the cast throws and later parameters are not applied.
        when (value) {
            FLASH_ENABLED -> checkIfValuePresented(value) {
                mrzCameraPresenter.setFlashEnabled(nfcPassportConfiguration[value.key] as Boolean)
            }

            SUCCESS_BEEP_ENABLED -> checkIfValuePresented(value) {
                playSuccessBeep = nfcPassportConfiguration[value.key] as Boolean
            }

            ORIENTATION_LOCK_MODE -> checkIfValuePresented(value) {
                mrzCameraView.setCameraOrientationMode(nfcPassportConfiguration[value.key] as CameraOrientationMode)
            }

            CAMERA_MODULE -> checkIfValuePresented(value) {
                mrzCameraView.setCameraModule(nfcPassportConfiguration[value.key] as CameraModule)
            }

            // Text and colour of the hint view are set by separate keys, so either can be given
            // without the other.
            FINDER_TEXT_HINT -> checkIfValuePresented(value) {
                mrzCameraView.findViewById<TextView>(R.id.finder_description).let { hintView ->
                    hintView.text = nfcPassportConfiguration[value.key] as String
                }
            }

            FINDER_TEXT_HINT_COLOR -> checkIfValuePresented(value) {
                mrzCameraView.findViewById<TextView>(R.id.finder_description).let { hintView ->
                    hintView.setTextColor(nfcPassportConfiguration[value.key] as Int)
                }
            }

            CAMERA_OVERLAY_COLOR -> checkIfValuePresented(value) {
                mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).let { finderOverlayView ->
                    finderOverlayView.overlayColor = nfcPassportConfiguration[value.key] as Int
                }
            }

            // One colour feeds two views: the overlay stroke and the stroke of the document finder
            // drawable.
            FINDER_LINE_COLOR -> checkIfValuePresented(value) {
                val finderLineColor = nfcPassportConfiguration[value.key] as Int
                mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).let { finderOverlayView ->
                    finderOverlayView.strokeColor = finderLineColor

                }
                // The drawable's stroke width comes from a dimension resource, not from
                // FINDER_LINE_WIDTH; if the drawable is not a GradientDrawable the safe cast
                // yields null and this step is skipped.
                mrzCameraView.findViewById<ImageView>(R.id.mrz_nfc_document_finder).let { documentFinderView ->
                    (documentFinderView.drawable as? GradientDrawable)?.setStroke(
                        context.resources.getDimensionPixelSize(R.dimen.mrz_nfc_finder_document_stroke_width),
                        finderLineColor
                    )
                }
            }

            // Only the overlay's stroke width changes; the document finder drawable keeps its
            // resource width.
            FINDER_LINE_WIDTH -> checkIfValuePresented(value) {
                mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).let { finderOverlayView ->
                    finderOverlayView.strokeWidth = nfcPassportConfiguration[value.key] as Int
                }
            }

            CANCEL_BUTTON_TITLE -> checkIfValuePresented(value) {
                mrzCameraView.findViewById<TextView>(R.id.cancelBtn).let { cancelBtn ->
                    cancelBtn.text = nfcPassportConfiguration[value.key] as String
                }
            }

            // The same colour also backs the camera permission view and is stored for the NFC
            // screen's toolbar.
            TOP_BAR_BACKGROUND_COLOR -> checkIfValuePresented(value) {
                val topBarBackgroundColor = nfcPassportConfiguration[value.key] as Int
                mrzCameraView.findViewById<Toolbar>(R.id.cameraTopToolbar).setBackgroundColor(topBarBackgroundColor)
                mrzCameraView.findViewById<LinearLayout>(R.id.cameraPermissionView)
                    .setBackgroundColor(topBarBackgroundColor)
                nfcPassportView.configuration.toolbarColor = topBarBackgroundColor
            }

            // This branch has no presence check and serves both constants, so it runs twice per
            // apply even when neither key is set, giving the same result each time.
            TOP_BAR_BUTTONS_COLOR,
            TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
                // Falls back to a resource colour per key; for example, with only
                // TOP_BAR_BUTTONS_COLOR set, active is that value and inactive is the default
                // inactive resource colour.
                val activeColor: Int =
                    if (nfcPassportConfiguration.containsKey(TOP_BAR_BUTTONS_COLOR.key)) nfcPassportConfiguration[TOP_BAR_BUTTONS_COLOR.key] as Int
                    else ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)
                val inactiveColor: Int =
                    if (nfcPassportConfiguration.containsKey(TOP_BAR_BUTTONS_INACTIVE_COLOR.key)) nfcPassportConfiguration[TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int
                    else ContextCompat.getColor(context, R.color.gallero_sdk_camera_tool_button_color_inactive)
                // ColorStateList uses the first state set that matches: pressed, then checked,
                // take the active colour, and anything not checked takes the inactive one, so a
                // pressed but unchecked flash button still shows the active colour.
                val colorStateList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_pressed), // pressed
                        intArrayOf(android.R.attr.state_checked), // checked
                        intArrayOf(-android.R.attr.state_checked) // unchecked
                    ),
                    intArrayOf(
                        activeColor,
                        activeColor,
                        inactiveColor
                    )
                )
                // Only the flash button gets the state list; the cancel text, permission text,
                // enable button and permission icon get the active colour alone.
                mrzCameraView.apply {
                    findViewById<CheckableImageButton>(R.id.flash_icon).setColorFilter(colorStateList)
                    findViewById<TextView>(R.id.cancelBtn).setTextColor(activeColor)
                    findViewById<TextView>(R.id.camera_permission_description).setTextColor(activeColor)
                    findViewById<Button>(R.id.enableCameraBtn).setTextColor(activeColor)
                    findViewById<ImageView>(R.id.camera_permission_icon).setColorFilter(activeColor)
                }
                // The NFC screen receives only the active colour, not the inactive one.
                nfcPassportView.configuration.toolbarButtonColor = activeColor
            }

            ENABLE_CAMERA_BUTTON_TITLE -> checkIfValuePresented(value) {
                mrzCameraView.findViewById<Button>(R.id.enableCameraBtn).let { enableCameraBtn ->
                    enableCameraBtn.text = nfcPassportConfiguration[value.key] as String
                }
            }

            ENABLE_CAMERA_EXPLANATION_TEXT -> checkIfValuePresented(value) {
                mrzCameraView.findViewById<TextView>(R.id.camera_permission_description).let { enableCameraExplanationText ->
                    enableCameraExplanationText.text = nfcPassportConfiguration[value.key] as String
                }
            }

            SCAN_PASSPORT_TITLE -> checkIfValuePresented(value) {
                nfcPassportView.configuration.scanPassportTitle = nfcPassportConfiguration[value.key] as String
            }

            // This key fills the downloadDataTitle field of the NFC screen configuration.
            HOLD_OVER_THE_CHIP_TITLE -> checkIfValuePresented(value) {
                nfcPassportView.configuration.downloadDataTitle = nfcPassportConfiguration[value.key] as String
            }

            DOWNLOADING_DATA_TITLE -> checkIfValuePresented(value) {
                nfcPassportView.configuration.downloadingDataTitle = nfcPassportConfiguration[value.key] as String
            }

            DOWNLOAD_ERROR_TITLE -> checkIfValuePresented(value) {
                nfcPassportView.configuration.downloadErrorTitle = nfcPassportConfiguration[value.key] as String
            }

            AUTH_ERROR_TITLE -> checkIfValuePresented(value) {
                nfcPassportView.configuration.authErrorTitle = nfcPassportConfiguration[value.key] as String
            }

            CHIP_DISABLED_ERROR_TITLE -> checkIfValuePresented(value) {
                nfcPassportView.configuration.chipDisabledErrorTitle = nfcPassportConfiguration[value.key] as String
            }

            NO_CHIP_ERROR_TITLE -> checkIfValuePresented(value) {
                nfcPassportView.configuration.noChipErrorTitle = nfcPassportConfiguration[value.key] as String
            }

            RETRY_BUTTON_TITLE -> checkIfValuePresented(value) {
                nfcPassportView.configuration.retryButtonTitle = nfcPassportConfiguration[value.key] as String
            }

            PROGRESS_BAR_COLOR -> checkIfValuePresented(value) {
                nfcPassportView.configuration.progressBarColor = nfcPassportConfiguration[value.key] as Int
            }

            // Saving the chip photo is left to the presenter; this only passes the flag.
            SHOULD_SAVE_PHOTO_IMAGE_IN_STORAGE -> checkIfValuePresented(value) {
                nfcPassportPresenter.setSavePhotoImageAllowed(nfcPassportConfiguration[value.key] as Boolean)
            }

            // One flag sets all-caps on both camera-screen buttons and is stored for the NFC
            // screen's buttons.
            USE_BUTTONS_ALL_CAPS -> checkIfValuePresented(value) {
                val useAllCaps = nfcPassportConfiguration[value.key] as Boolean
                mrzCameraView.findViewById<Button>(R.id.enableCameraBtn).let { enableCameraBtn ->
                    enableCameraBtn.isAllCaps = useAllCaps
                }
                mrzCameraView.findViewById<TextView>(R.id.cancelBtn).let { cancelBtn ->
                    cancelBtn.isAllCaps = useAllCaps
                }
                nfcPassportView.configuration.buttonsAllCaps = useAllCaps
            }

            else -> {}
        }
    }

    // Runs the block only when the configuration holds a value for the given parameter
    private fun checkIfValuePresented(value: NfcPassportConfigurationParams, block: (value: Any) -> Unit): Boolean? =
        nfcPassportConfiguration.containsKey(value.key).takeIf { it }?.also(block)

}
