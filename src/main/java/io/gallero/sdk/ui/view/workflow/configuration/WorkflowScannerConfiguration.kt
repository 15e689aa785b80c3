package io.gallero.sdk.ui.view.workflow.configuration

import android.os.Build
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.annotation.RequiresApi
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams.*
import kotlinx.parcelize.Parcelize
import java.io.Serializable
import java.util.HashMap
import kotlin.math.max
import kotlin.math.min

/**
 * Holds every camera-screen option as a string key mapped to a Serializable value. Keys come from
 * WorkflowScannerConfigurationParams, except the camera module key. Each setter only writes one
 * entry. Calling a setter again overwrites the earlier value, and options never set have no entry
 * at all. Nothing here checks ranges, so any limits stated in the setter docs are up to the
 * caller, except the image scale, which is clamped.
 */
@Parcelize
class WorkflowScannerConfiguration(
    /**
     * A java.util.HashMap is used because it is both mutable and Serializable. Entries are looked
     * up by the exact key string, so a consumer reading this map must use the same key constants.
     */
    val cameraConfiguration: MutableMap<String, Serializable> = HashMap()
) : Parcelable {

    /**
     * @param cameraModule (optional) camera module to use ie CAMERA_1 or CAMERA_X
     */
    fun setCameraModule(cameraModule: CameraModule) {
        // This key comes from DocumentScannerConfigurationParams.CAMERA_MODULE, not from this
        // file's own CAMERA_MODULE entry. Whoever reads the module back must look it up under the
        // document scanner's key.
        cameraConfiguration[DocumentScannerConfigurationParams.CAMERA_MODULE.key] = cameraModule
    }

    /**
     * @param flashEnabled A flag that indicates if flash is enabled or not.
     */
    fun setFlashEnabled(flashEnabled: Boolean) {
        // Stored as a boxed Boolean. Boolean, Float, Long, Double, Int and String values all
        // satisfy the Serializable value type of the map.
        cameraConfiguration[FLASH_ENABLED.key] = flashEnabled
    }

    /**
     * @param autoSnappingSensitivity (optional) A value from 0.0 to 1.0 that indicates the auto snapping sensitivity.
     * 0.0 – snapping disabled.
     * 0.01 – max tolerance and less sensitive to motionless state.
     * 1.0 – min tolerance and very sensitive to motionless state.
     * If you set this parameter, you can adjust the auto snapping speed and sensitivity.
     */
    fun setAutoSnappingSensitivity(autoSnappingSensitivity: Float) {
        // The value is stored unchecked. A number outside 0.0 to 1.0 is kept exactly as passed.
        cameraConfiguration[AUTO_SNAPPING_SENSITIVITY.key] = autoSnappingSensitivity
    }

    /**
     * @param delay (optional) A value in milliseconds that indicates the delay time after successful focus for the following auto-snapping.
     */
    fun setDelayAfterFocusCompleteMs(delay: Long) {
        // Stored as a Long in milliseconds. Negative values are not rejected here.
        cameraConfiguration[DELAY_AFTER_FOCUS_COMPLETE_MS.key] = delay
    }

    /**
     * @param cameraPreviewMode The camera preview mode that defines the size of the camera preview.
     * FIT_IN: the camera preview is scaled to fit within the bounds of the preview view.
     * FILL_IN: the camera preview is scaled to fill the entire area of the preview view
     * and the preview might be cropped
     */
    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        // The enum value itself is stored, which relies on Kotlin enums being Serializable.
        cameraConfiguration[CAMERA_PREVIEW_MODE.key] = cameraPreviewMode
    }

    /**
     * @param cameraOrientationMode (optional) A value of CameraOrientationMode which indicates whether the sdk ui should be locked in a particular camera orientation.
     */
    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) {
        cameraConfiguration[ORIENTATION_LOCK_MODE.key] = cameraOrientationMode
    }

    /**
     * @param ignoreBadAspectRatio (optional)
     * If you are scanning very long and narrow shaped documents like receipts please set to true.
     */
    fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean) {
        cameraConfiguration[IGNORE_BAD_ASPECT_RATIO.key] = ignoreBadAspectRatio
    }

    /**
     * @param acceptedAngleScore (optional) specifies the maximum allowed inaccuracy of document angles in degrees.
     * Must be greater than 0, lower value means more strict detection.
     */
    fun setAcceptedAngleScore(acceptedAngleScore: Double){
        // Stored as given. The "greater than 0" rule in the doc is not enforced, so 0 or a
        // negative number ends up in the map as is.
        cameraConfiguration[ACCEPTED_ANGLE_SCORE.key] = acceptedAngleScore
    }

    /**
     * @param acceptedSizeScore (optional) specifies the minimum allowed document size recognition accuracy percentage.
     * The value must be greater than 0.
     */
    fun setAcceptedSizeScore(acceptedSizeScore: Double){
        // As with the angle score, the positivity rule is left to the caller, and the Double is
        // stored unchanged.
        cameraConfiguration[ACCEPTED_SIZE_SCORE.key] = acceptedSizeScore
    }

    /**
     * @param imageScale (optional) specifies the scale of the captured image for saving,
     *  the value is clamped to the range from 0 to 1.0, where 1.0 means that there will be no scaling.
     */
    fun setImageScale(imageScale: Float) {
        // Clamps to the range 0 to 1 before storing. For example, -0.5 becomes 0.0, 1.7 becomes
        // 1.0 and 0.4 stays 0.4. With kotlin.math, a NaN input stays NaN through both max and min,
        // so NaN is stored as is.
        with(min(max(0f, imageScale), 1f)) {
            // Inside `with`, `this` is the clamped Float, not the configuration object. The raw
            // imageScale argument is never stored.
            cameraConfiguration[IMAGE_SCALE.key] = this
        }
    }

    /**
     * @param documentImageHeightLimit  target height to which scanned image would be downscaled
     * @param documentImageWidthLimit  target width to which scanned image would be downscaled
     */
    fun setDocumentImageSizeLimit(documentImageHeightLimit: Int, documentImageWidthLimit: Int) {
        // The parameters arrive as height then width, but Size is built as (width, height). For
        // example, a call with (1000, 800) stores width 800 and height 1000. Keep this swap in
        // mind when reordering either side.
        cameraConfiguration[DOCUMENT_IMAGE_SIZE_LIMIT.key] = PageStorageProcessor.Configuration.Size(documentImageWidthLimit, documentImageHeightLimit)
    }

    /**
     * @param finderLineColor (optional) Use this attribute to change finder line color.
     */
    fun setFinderLineColor(@ColorInt finderLineColor: Int) {
        // Color setters store the packed ARGB Int as given. @ColorInt is only a lint hint and does
        // not validate the value at runtime.
        cameraConfiguration[FINDER_LINE_COLOR.key] = finderLineColor
    }

    /**
     * @param finderBackgroundColor (optional) Use this attribute to change finder background color.
     */
    fun setFinderBackgroundColor(@ColorInt finderBackgroundColor: Int) {
        cameraConfiguration[FINDER_BACKGROUND_COLOR.key] = finderBackgroundColor
    }

    /**
     * @param titleTextColor Use this attribute to change title text color.
     */
    fun setTitleTextColor(@ColorInt titleTextColor: Int) {
        cameraConfiguration[TITLE_TEXT_COLOR.key] = titleTextColor
    }

    /**
     * @param messageTextColor Use this attribute to change description text color.
     */
    fun setMessageTextColor(@ColorInt messageTextColor: Int) {
        cameraConfiguration[MESSAGE_TEXT_COLOR.key] = messageTextColor
    }

    /**
     * @param polygonColor Use this attribute to change color of polygon that is drawn over the frame with detected document.
     */
    fun setPolygonColor(@ColorInt polygonColor: Int) {
        cameraConfiguration[POLYGON_COLOR.key] = polygonColor
    }

    /**
     * @param polygonColorOK (optional) Use this attribute to change color of polygon that is drawn over the frame with detected document, when the document is good to be recognized.
     */
    fun setPolygonColorOK(@ColorInt polygonColorOK: Int) {
        cameraConfiguration[POLYGON_COLOR_OK.key] = polygonColorOK
    }

    /**
     * @param polygonLineWidth Use this attribute to change thickness of polygon-lines that is drawn over the frame with detected document.
     */
    fun setPolygonLineWidth(polygonLineWidth: Int) {
        // No unit annotation is present, unlike the progress line width below. The Int is stored
        // as passed.
        cameraConfiguration[POLYGON_LINE_WIDTH.key] = polygonLineWidth
    }

    /**
     * @param polygonCornerRadius (optional) Use this attribute to change corner radius of the polygon that is drawn over the frame with detected document.
     */
    fun setPolygonCornerRadius(polygonCornerRadius: Int) {
        // The radius is stored unchanged, and negative values are not filtered.
        cameraConfiguration[POLYGON_CORNER_RADIUS.key] = polygonCornerRadius
    }

    /**
     * @param polygonBackgroundColor  Use this attribute to change the background color of polygon that is drawn over the frame with detected document, when the document is detected but still not good enough.
     */
    fun setPolygonBackgroundColor(@ColorInt polygonBackgroundColor: Int) {
        cameraConfiguration[POLYGON_BACKGROUND_COLOR.key] = polygonBackgroundColor
    }

    /**
     * @param drawPolygonShadows Use this attribute to configure if the shadows should be seen around the corners of a detected document.
     */
    fun setDrawPolygonShadows(drawPolygonShadows: Boolean) {
        cameraConfiguration[POLYGON_DRAW_SHADOWS.key] = drawPolygonShadows
    }

    /**
     * @param polygonBackgroundColorOK (optional) Use this attribute to change the background color of polygon that is drawn over the frame with detected document, when the document is good to be recognized.
     */
    fun setPolygonBackgroundColorOK(@ColorInt polygonBackgroundColorOK: Int) {
        cameraConfiguration[POLYGON_BACKGROUND_COLOR_OK.key] = polygonBackgroundColorOK
    }

    /**
     * @param polygonAutoSnapProgressColor (optional) Use this attribute to change the color of the auto scanning progress of polygon that is drawn over the frame with detected document.
     */
    fun setPolygonAutoSnapProgressColor(@ColorInt polygonAutoSnapProgressColor: Int) {
        cameraConfiguration[POLYGON_PROGRESS_COLOR.key] = polygonAutoSnapProgressColor
    }

    /**
     * @param polygonProgressLineWidth (optional) Use this attribute to change the thickness width of the auto scanning progress of polygon that is drawn over the frame with detected document.
     */
    fun setPolygonAutoSnapProgressLineWidth(@Px polygonProgressLineWidth: Int) {
        // @Px marks this value as pixels for lint only. The stored Int is not converted from dp.
        cameraConfiguration[POLYGON_PROGRESS_LINE_WIDTH.key] = polygonProgressLineWidth
    }

    /**
     * @param enabled (optional) Use this attribute to configure if the auto scanning progress should be seen around the polygon.
     */
    fun setPolygonAutoSnapProgressEnabled(enabled: Boolean) {
        cameraConfiguration[POLYGON_PROGRESS_ENABLED.key] = enabled
    }

    /**
     * @param shutterButtonAutoOuterColor (optional) Use this attribute to change color of the border ring of the shutter button in auto snapping mode.
     */
    fun setShutterButtonAutoOuterColor(@ColorInt shutterButtonAutoOuterColor: Int) {
        cameraConfiguration[SHUTTER_BUTTON_AUTO_OUTER_COLOR.key] = shutterButtonAutoOuterColor
    }

    /**
     * @param shutterButtonAutoInnerColor (optional) Use this attribute to change color of the shutter push button in auto snapping mode.
     */
    fun setShutterButtonAutoInnerColor(@ColorInt shutterButtonAutoInnerColor: Int) {
        cameraConfiguration[SHUTTER_BUTTON_AUTO_INNER_COLOR.key] = shutterButtonAutoInnerColor
    }

    /**
     * @param shutterButtonManualOuterColor (optional) Use this attribute to change color of the border ring of the shutter button in manual snapping mode.
     */
    fun setShutterButtonManualOuterColor(@ColorInt shutterButtonManualOuterColor: Int) {
        cameraConfiguration[SHUTTER_BUTTON_MANUAL_OUTER_COLOR.key] = shutterButtonManualOuterColor
    }

    /**
     * @param shutterButtonManualInnerColor (optional) Use this attribute to change color of the shutter push button in manual snapping mode.
     */
    fun setShutterButtonManualInnerColor(@ColorInt shutterButtonManualInnerColor: Int) {
        cameraConfiguration[SHUTTER_BUTTON_MANUAL_INNER_COLOR.key] = shutterButtonManualInnerColor
    }

    /**
     * @param shutterSoundEnabled (optional) Use this attribute to disable/enable the shutter sound.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun setShutterSoundEnabled(shutterSoundEnabled: Boolean) {
        // @RequiresApi makes lint flag calls below API 17. At runtime the method still just stores
        // the flag on any version.
        cameraConfiguration[SHUTTER_SOUND_ENABLED.key] = shutterSoundEnabled
    }

    /**
     * @param userGuidanceBackgroundColor (optional) Use this attribute to change background color of the user guidance hint view.
     */
    fun setUserGuidanceBackgroundColor(@ColorInt userGuidanceBackgroundColor: Int) {
        cameraConfiguration[USER_GUIDANCE_BACKGROUND_COLOR.key] = userGuidanceBackgroundColor
    }

    /**
     * @param userGuidanceTextColor (optional) Use this attribute to change text color of the user guidance hint view.
     */
    fun setUserGuidanceTextColor(@ColorInt userGuidanceTextColor: Int) {
        cameraConfiguration[USER_GUIDANCE_TEXT_COLOR.key] = userGuidanceTextColor
    }

    /**
     * @param topBarBackgroundColor (optional) Use this attribute to change background color of the top bar.
     */
    fun setTopBarBackgroundColor(@ColorInt topBarBackgroundColor: Int) {
        cameraConfiguration[TOP_BAR_BACKGROUND_COLOR.key] = topBarBackgroundColor
    }

    /**
     * @param topBarButtonsActiveColor Use this attribute to change color of active buttons in top bar.
     */
    fun setTopBarButtonsActiveColor(@ColorInt topBarButtonsActiveColor: Int) {
        cameraConfiguration[TOP_BAR_BUTTONS_ACTIVE_COLOR.key] = topBarButtonsActiveColor
    }

    /**
     * @param topBarButtonsInactiveColor (optional) Use this attribute to change color of inactive buttons in top bar.
     */
    fun setTopBarButtonsInactiveColor(@ColorInt topBarButtonsInactiveColor: Int) {
        cameraConfiguration[TOP_BAR_BUTTONS_INACTIVE_COLOR.key] = topBarButtonsInactiveColor
    }

    /**
     * @param bottomBarBackgroundColor (optional) Use this attribute to change background color of the bottom bar.
     */
    fun setBottomBarBackgroundColor(@ColorInt bottomBarBackgroundColor: Int) {
        cameraConfiguration[BOTTOM_BAR_BACKGROUND_COLOR.key] = bottomBarBackgroundColor
    }

    /**
     * @param cameraBackgroundColor (optional) Use this attribute to change background color of the camera.
     */
    fun setCameraBackgroundColor(@ColorInt cameraBackgroundColor: Int) {
        cameraConfiguration[CAMERA_BACKGROUND_COLOR.key] = cameraBackgroundColor
    }

    /**
     * @param hintBackgroundColor (optional) The background color of any status message shown to the user.
     */
    fun setHintBackgroundColor(@ColorInt hintBackgroundColor: Int) {
        cameraConfiguration[HINT_BACKGROUND_COLOR.key] = hintBackgroundColor
    }

    /**
     * @param hintCornerRadius (optional) The corner radius For Hint Background
     */
    fun setHintCornerRadius(hintCornerRadius: Int) {
        // No unit annotation here. The Int is stored exactly as passed.
        cameraConfiguration[HINT_CORNER_RADIUS.key] = hintCornerRadius
    }

    /**
     * @param flashButtonHidden a flag to indicate if the flash button should be hidden on the camera UI
     * if it is true the flash button will not be shown on camera UI
     */
    fun setFlashButtonHidden(flashButtonHidden: Boolean) {
        // When true, the flash button is hidden on the camera UI. This is independent of
        // FLASH_ENABLED, which is stored under its own key.
        cameraConfiguration[FLASH_BUTTON_HIDDEN.key] = flashButtonHidden
    }


    /**
     * Stores the cancel button title text. An empty string is stored like any other value.
     */
    fun setCancelButtonTitle(cancelButtonTitle: String) {
        cameraConfiguration[CANCEL_BUTTON_TITLE.key] = cancelButtonTitle
    }

    /**
     * @param textHintDontMove (optional) Use this attribute to change text that is shown to user to notify that document is recognized well and he should not move phone.
     */
    fun setTextHintOK(textHintDontMove: String) {
        // The parameter is named for the "don't move" hint, but the value is stored under
        // TEXT_HINT_OK.
        cameraConfiguration[TEXT_HINT_OK.key] = textHintDontMove
    }

    /**
     * @param textHintTooSmall (optional) Use this attribute to change text that is shown to user to notify that document occupies too little of
     * the available space on the screen and final scan results would be better if user will bring phone closer.
     */
    fun setTextHintTooSmall(textHintTooSmall: String) {
        cameraConfiguration[TEXT_HINT_TOO_SMALL.key] = textHintTooSmall
    }

    /**
     * @param textBadAngles (optional) Use this attribute to change text that is shown when angles of recognized document are too small or large,
     * so user get a hint that he should hold a phone perpendicular to document and center the phone at the document center as much as possible.
     */
    fun setTextHintBadAngles(textBadAngles: String) {
        // Note that the key for this hint starts lowercase, unlike most other text hint keys.
        cameraConfiguration[TEXT_HINT_BAD_ANGLES.key] = textBadAngles
    }

    /**
     * @param textHintBadAspectRatio (optional) Use this attribute to change text that is shown when recognized document has bad aspect ratio: so too narrow or too wide.
     */
    fun setTextHintBadAspectRatio(textHintBadAspectRatio: String) {
        cameraConfiguration[TEXT_HINT_BAD_ASPECT_RATIO.key] = textHintBadAspectRatio
    }

    /**
     * @param successBeepEnabled A flag that defines whether the success beep should be sounded after scan finished or not
     */
    fun setSuccessBeepEnabled(successBeepEnabled: Boolean) {
        cameraConfiguration[SUCCESS_BEEP_ENABLED.key] = successBeepEnabled
    }

    /**
     * @param cleanupOnCancel a flag to define if the scanning results should be cleaned up once the cancel button is pressed
     * if it is false the results would be returned via the completion and cleaning up the results would be responsibility of the developer
     */
    fun setCleanupOnCancel(cleanupOnCancel: Boolean) {
        // When false, results are returned on cancel, and cleaning them up becomes the caller's
        // responsibility.
        cameraConfiguration[CLEANUP_ON_CANCEL.key] = cleanupOnCancel
    }

    /**
     * @param textHintOffCenter You should specify a value for that string if you wish to override
     * the default value of the status hint shown when the document is off center
     */
    fun setTextHintOffCenter(textHintOffCenter: String) {
        cameraConfiguration[TEXT_HINT_OFF_CENTER.key] = textHintOffCenter
    }

    /**
     * @param textHintNothingDetected You should specify a value for that string if you wish to override
     * the default value of the status hint.
     * The hint says that a document is not detected at all.
     */
    fun setTextHintNothingDetected(textHintNothingDetected: String) {
        cameraConfiguration[TEXT_HINT_NOTHING_DETECTED.key] = textHintNothingDetected
    }

    /**
     * @param textHintTooNoisy You should specify a value for that string if you wish to override
     * the default value of the status hint shown when the background is too noisy
     */
    fun setTextHintTooNoisy(textHintTooNoisy: String) {
        cameraConfiguration[TEXT_HINT_TOO_NOISY.key] = textHintTooNoisy
    }

    /**
     * Specify you own string if you want to override the default value
     * @param textHintTooDark You should specify a value for that string if you wish to override
     * the default value of the status hint shown when the environment is too dark
     */
    fun setTextHintTooDark(textHintTooDark: String) {
        cameraConfiguration[TEXT_HINT_TOO_DARK.key] = textHintTooDark
    }

    /**
     * Setting or changing the text inside the lock view
     * @param enableCameraExplanationText
     */
    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        // The text is stored verbatim. An empty string is not treated as "use default".
        cameraConfiguration[ENABLE_CAMERA_EXPLANATION_TEXT.key] = enableCameraExplanationText
    }

    /**
     * Setting or changing the text inside the button in lock view
      * @param enableCameraButtonTitle
     */
    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        cameraConfiguration[ENABLE_CAMERA_BUTTON_TITLE.key] = enableCameraButtonTitle
    }

    /**
     * Specify if the button texts should be rendered in Upper Case
     * @param allCaps true for rendering in upper case
     */
    fun setUseButtonsAllCaps(allCaps: Boolean) {
        // Stored as a Boolean flag, where true means button texts are rendered in upper case.
        cameraConfiguration[USE_BUTTONS_ALL_CAPS.key] = allCaps
    }

}
