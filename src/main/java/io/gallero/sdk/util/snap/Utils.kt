package io.gallero.sdk.util.snap

import android.hardware.Camera

/** Focus and flash settings of Camera1 parameters, applied only where the camera offers them. */
object Utils {
    /** Single-shot autofocus, for an autoFocus() run. */
    @JvmStatic
    fun enableAutoFocus(parameters: Camera.Parameters) {
        // The mode is left unchanged when the camera does not offer auto focus.
        setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO)
    }

    /** Continuous focus for pictures, else for video. */
    @JvmStatic
    fun enableContinuousFocus(parameters: Camera.Parameters) {
        // Picture mode is preferred. When neither continuous mode is offered, the focus mode stays
        // as it was.
        if (!setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
        }
    }

    /** True when the camera can light its flash as a torch. */
    @JvmStatic
    fun isFlashSupported(parameters: Camera.Parameters?): Boolean =
        parameters?.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) == true

    private fun setFocusMode(parameters: Camera.Parameters, mode: String): Boolean {
        // A null list of supported modes counts as no support.
        if (parameters.supportedFocusModes?.contains(mode) != true) return false
        parameters.focusMode = mode
        return true
    }
}
