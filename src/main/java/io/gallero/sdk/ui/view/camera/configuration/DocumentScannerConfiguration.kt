/*
 * Collects document-scanner camera settings as a flat map from string keys to Serializable values,
 * so the whole set can be passed as one Parcelable. Each setter writes one entry under the key
 * string of one DocumentScannerConfigurationParams constant. Nothing here reads the map back, so
 * whatever consumes it must look up the same key strings and cast each value to the type stored.
 * Calling a setter again overwrites the earlier value, and a setting never set is simply a missing
 * key. Only setImageScale alters its input and setDocumentImageSizeLimit wraps its two ints in a
 * Size; every other setter stores its argument as given.
 */
package io.gallero.sdk.ui.view.camera.configuration

import android.os.Build
import android.os.Parcelable

import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.annotation.RequiresApi

import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams.*

import java.io.Serializable
import java.util.HashMap

import kotlin.math.max
import kotlin.math.min

import kotlinx.parcelize.Parcelize

@Parcelize
class DocumentScannerConfiguration(
    val cameraConfiguration: MutableMap<String, Serializable> = HashMap()
)  : Parcelable{

    //-------------------------- core configuration --------------------------------------------------

    fun setImageFilterType(imageFilterType: ImageFilterType) {
        // Replaces any filter stored earlier; no default is written here, so an unset filter is
        // just an absent key.
        cameraConfiguration[IMAGE_FILTER_TYPE.key] = imageFilterType
    }

    fun setDelayAfterFocusCompleteMs(delay: Long) {
        // Stored as a boxed Long, so a reader that casts it to Integer gets a ClassCastException;
        // zero or negative delays are not rejected.
        cameraConfiguration[DELAY_AFTER_FOCUS_COMPLETE_MS.key] = delay
    }

    fun setAutoSnappingEnabled(autoSnappingEnabled: Boolean) {
        cameraConfiguration[AUTO_SNAPPING_ENABLED.key] = autoSnappingEnabled
    }

    fun setFlashEnabled(flashEnabled: Boolean) {
        cameraConfiguration[FLASH_ENABLED.key] = flashEnabled
    }

    fun setMultiPageEnabled(multiPageEnabled: Boolean) {
        cameraConfiguration[MULTI_PAGE_ENABLED.key] = multiPageEnabled
    }

    fun setMaxNumberOfPages(maxNumberOfPages: Int) {
        // No bounds are applied: zero or a negative count is stored exactly as given.
        cameraConfiguration[MAX_NUMBER_OF_PAGES.key] = maxNumberOfPages
    }

    fun setAutoSnappingSensitivity(autoSnappingSensitivity: Float) {
        // Stored as a boxed Float, while the two score setters below store Double, so readers must
        // unbox each key with its own type.
        cameraConfiguration[AUTO_SNAPPING_SENSITIVITY.key] = autoSnappingSensitivity
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        cameraConfiguration[CAMERA_PREVIEW_MODE.key] = cameraPreviewMode
    }

    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) {
        cameraConfiguration[ORIENTATION_LOCK_MODE.key] = cameraOrientationMode
    }

    fun setCameraModule(cameraModule: CameraModule) {
        this.cameraConfiguration[CAMERA_MODULE.key] = cameraModule
    }

    fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean) {
        cameraConfiguration[IGNORE_BAD_ASPECT_RATIO.key] = ignoreBadAspectRatio
    }

    fun setAcceptedAngleScore(acceptedAngleScore: Double) {
        cameraConfiguration[ACCEPTED_ANGLE_SCORE.key] = acceptedAngleScore
    }

    fun setAcceptedSizeScore(acceptedSizeScore: Double) {
        cameraConfiguration[ACCEPTED_SIZE_SCORE.key] = acceptedSizeScore
    }

    fun setImageScale(imageScale: Float) {
        // Clamps into 0..1 before storing: 1.5 becomes 1.0, -0.2 becomes 0.0 and 0.75 stays 0.75.
        // A NaN passes through unchanged, since kotlin.math max and min return NaN when either
        // argument is NaN.
        cameraConfiguration[IMAGE_SCALE.key] = min(max(0f, imageScale), 1f)
    }

    /**
     * Takes height first and width second but builds the Size with width first, so a call with
     * (1920, 1080) stores Size(1080, 1920); callers must pass height first, whatever order Size
     * itself uses.
     */
    fun setDocumentImageSizeLimit(documentImageHeightLimit: Int, documentImageWidthLimit: Int) {
        cameraConfiguration[DOCUMENT_IMAGE_SIZE_LIMIT.key] = PageStorageProcessor.Configuration.Size(documentImageWidthLimit, documentImageHeightLimit)
    }

    //-------------------------- view configuration --------------------------------------------------

    fun setPolygonColor(@ColorInt polygonColor: Int) {
        // Colours are stored as packed ARGB ints, as @ColorInt marks, so 0 is stored as fully
        // transparent black, not read as unset.
        cameraConfiguration[POLYGON_COLOR.key] = polygonColor
    }

    fun setPolygonColorOK(@ColorInt polygonColorOK: Int) {
        // A separate key from POLYGON_COLOR; setting one leaves the other as it was.
        cameraConfiguration[POLYGON_COLOR_OK.key] = polygonColorOK
    }

    fun setPolygonLineWidth(@Px polygonLineWidth: Int) {
        // @Px marks a raw pixel count, not dp; the value is stored with no conversion or range
        // check, the same for the other @Px setters.
        cameraConfiguration[POLYGON_LINE_WIDTH.key] = polygonLineWidth
    }

    fun setPolygonAutoSnapProgressColor(@ColorInt polygonAutoSnapProgressColor: Int) {
        // Stored under POLYGON_PROGRESS_COLOR, whose key string is polygonProgressLineColor, so a
        // reader cannot derive the key from this method's name.
        cameraConfiguration[POLYGON_PROGRESS_COLOR.key] = polygonAutoSnapProgressColor
    }

    fun setPolygonAutoSnapProgressLineWidth(@Px polygonProgressLineWidth: Int) {
        cameraConfiguration[POLYGON_PROGRESS_LINE_WIDTH.key] = polygonProgressLineWidth
    }

    fun setPolygonAutoSnapProgressEnabled(enabled: Boolean) {
        cameraConfiguration[POLYGON_PROGRESS_ENABLED.key] = enabled
    }

    fun setPolygonCornerRadius(@Px polygonCornerRadius: Int) {
        cameraConfiguration[POLYGON_CORNER_RADIUS.key] = polygonCornerRadius
    }

    fun setPolygonBackgroundColor(@ColorInt polygonBackgroundColor: Int) {
        cameraConfiguration[POLYGON_BACKGROUND_COLOR.key] = polygonBackgroundColor
    }

    fun setPolygonBackgroundColorOK(@ColorInt polygonBackgroundColorOK: Int) {
        cameraConfiguration[POLYGON_BACKGROUND_COLOR_OK.key] = polygonBackgroundColorOK
    }

    fun setDrawPolygonShadows(drawPolygonShadows: Boolean) {
        cameraConfiguration[POLYGON_DRAW_SHADOWS.key] = drawPolygonShadows
    }

    fun setShutterButtonAutoOuterColor(@ColorInt shutterButtonAutoOuterColor: Int) {
        cameraConfiguration[SHUTTER_BUTTON_AUTO_OUTER_COLOR.key] = shutterButtonAutoOuterColor
    }

    fun setShutterButtonAutoInnerColor(@ColorInt shutterButtonAutoInnerColor: Int) {
        cameraConfiguration[SHUTTER_BUTTON_AUTO_INNER_COLOR.key] = shutterButtonAutoInnerColor
    }

    fun setShutterButtonManualOuterColor(@ColorInt shutterButtonManualOuterColor: Int) {
        cameraConfiguration[SHUTTER_BUTTON_MANUAL_OUTER_COLOR.key] = shutterButtonManualOuterColor
    }

    fun setShutterButtonManualInnerColor(@ColorInt shutterButtonManualInnerColor: Int) {
        cameraConfiguration[SHUTTER_BUTTON_MANUAL_INNER_COLOR.key] = shutterButtonManualInnerColor
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun setShutterSoundEnabled(shutterSoundEnabled: Boolean) {
        cameraConfiguration[SHUTTER_SOUND_ENABLED.key] = shutterSoundEnabled
    }


    //-------------------------- top bar --------------------------------------------------------------

    fun setUserGuidanceBackgroundColor(@ColorInt userGuidanceBackgroundColor: Int) {
        cameraConfiguration[USER_GUIDANCE_BACKGROUND_COLOR.key] = userGuidanceBackgroundColor
    }

    fun setUserGuidanceTextColor(@ColorInt userGuidanceTextColor: Int) {
        cameraConfiguration[USER_GUIDANCE_TEXT_COLOR.key] = userGuidanceTextColor
    }

    fun setTopBarBackgroundColor(@ColorInt topBarBackgroundColor: Int) {
        cameraConfiguration[TOP_BAR_BACKGROUND_COLOR.key] = topBarBackgroundColor
    }

    fun setTopBarButtonsActiveColor(@ColorInt topBarButtonsActiveColor: Int) {
        cameraConfiguration[TOP_BAR_BUTTONS_ACTIVE_COLOR.key] = topBarButtonsActiveColor
    }

    fun setTopBarButtonsInactiveColor(@ColorInt topBarButtonsInactiveColor: Int) {
        cameraConfiguration[TOP_BAR_BUTTONS_INACTIVE_COLOR.key] = topBarButtonsInactiveColor
    }

    //-------------------------- bottom bar --------------------------------------------------------------

    fun setBottomBarBackgroundColor(@ColorInt bottomBarBackgroundColor: Int) {
        cameraConfiguration[BOTTOM_BAR_BACKGROUND_COLOR.key] = bottomBarBackgroundColor
    }

    fun setBottomBarButtonsColor(@ColorInt bottomBarButtonsColor: Int) {
        cameraConfiguration[BOTTOM_BAR_BUTTONS_COLOR.key] = bottomBarButtonsColor
    }

    //-------------------------- camera view --------------------------------------------------------------

    fun setCameraBackgroundColor(@ColorInt cameraBackgroundColor: Int) {
        cameraConfiguration[CAMERA_BACKGROUND_COLOR.key] = cameraBackgroundColor
    }

    //-------------------------- visibilities --------------------------------------------------------------

    fun setMultiPageButtonHidden(multiPageButtonHidden: Boolean) {
        // A true value means hide; these visibility keys begin with an uppercase letter, unlike
        // most core keys.
        cameraConfiguration[MULTI_PAGE_BUTTON_HIDDEN.key] = multiPageButtonHidden
    }

    fun setFlashButtonHidden(flashButtonHidden: Boolean) {
        cameraConfiguration[FLASH_BUTTON_HIDDEN.key] = flashButtonHidden
    }

    fun setAutoSnappingButtonHidden(autoSnappingButtonHidden: Boolean) {
        cameraConfiguration[AUTO_SNAPPING_BUTTON_HIDDEN.key] = autoSnappingButtonHidden
    }

    fun setShutterButtonHidden(shutterButtonHidden: Boolean) {
        cameraConfiguration[SHUTTER_BUTTON_HIDDEN.key] = shutterButtonHidden
    }

    //-------------------------- texts --------------------------------------------------------------

    fun setCancelButtonTitle(cancelButtonTitle: String) {
        // The parameter is a non-null String, so a null title cannot be stored; the text is kept
        // without trimming or other changes.
        cameraConfiguration[CANCEL_BUTTON_TITLE.key] = cancelButtonTitle
    }

    fun setPageCounterButtonTitle(pageCounterButtonTitle: String) {
        cameraConfiguration[PAGE_COUNTER_BUTTON_TITLE.key] = pageCounterButtonTitle
    }


    /**
     * Stored under TEXT_HINT_OK whatever the parameter is called; its key string is TextHintOk.
     */
    fun setTextHintOK(textHintDontMove:String) {
        cameraConfiguration[TEXT_HINT_OK.key] = textHintDontMove
    }

    fun setTextHintTooSmall(textHintTooSmall: String) {
        cameraConfiguration[TEXT_HINT_TOO_SMALL.key] = textHintTooSmall
    }

    fun setTextHintBadAngles(textBadAngles: String) {
        cameraConfiguration[TEXT_HINT_BAD_ANGLES.key] = textBadAngles
    }

    fun setTextHintBadAspectRatio(textHintBadAspectRatio: String) {
        cameraConfiguration[TEXT_HINT_BAD_ASPECT_RATIO.key] = textHintBadAspectRatio
    }

    fun setTextHintNothingDetected(textHintNothingDetected: String) {
        cameraConfiguration[TEXT_HINT_NOTHING_DETECTED.key] = textHintNothingDetected
    }

    fun setTextHintTooNoisy(textHintTooNoisy: String) {
        cameraConfiguration[TEXT_HINT_TOO_NOISY.key] = textHintTooNoisy
    }

    fun setTextHintTooDark(textHintTooDark: String) {
        cameraConfiguration[TEXT_HINT_TOO_DARK.key] = textHintTooDark
    }

    fun setMultiPageButtonTitle(multiPageButtonTitle: String) {
        cameraConfiguration[MULTI_PAGE_BUTTON_TITLE.key] = multiPageButtonTitle
    }

    fun setFlashButtonTitle(flashButtonTitle: String) {
        cameraConfiguration[FLASH_BUTTON_TITLE.key] = flashButtonTitle
    }

    fun setAutoSnappingButtonTitle(autoSnappingButtonTitle: String) {
        cameraConfiguration[AUTO_SNAPPING_BUTTON_TITLE.key] = autoSnappingButtonTitle
    }

    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        cameraConfiguration[ENABLE_CAMERA_EXPLANATION_TEXT.key] = enableCameraExplanationText
    }

    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        cameraConfiguration[ENABLE_CAMERA_BUTTON_TITLE.key] = enableCameraButtonTitle
    }

    fun setUseButtonsAllCaps(allCaps: Boolean) {
        cameraConfiguration[USE_BUTTONS_ALL_CAPS.key] = allCaps
    }

    /**
     * Returns 0, reporting that the parcelled contents hold no file descriptors.
     */
    override fun describeContents(): Int = 0

}
