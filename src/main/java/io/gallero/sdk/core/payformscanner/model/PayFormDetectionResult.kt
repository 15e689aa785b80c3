package io.gallero.sdk.core.payformscanner.model

import android.graphics.PointF

/**
 * The answer of a pay form pre-check on a frame: [form] is null when no form was found.
 */
data class PayFormDetectionResult(val form: DetectedPayForm?)

/**
 * A form found on a frame: its outline in fractions of the frame, and whether it passed the checks
 * that make a full recognition worth running.
 */
data class DetectedPayForm(val polygon: List<PointF>?, val isValid: Boolean)
