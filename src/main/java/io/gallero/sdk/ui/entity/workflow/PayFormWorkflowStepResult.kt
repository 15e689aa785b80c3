package io.gallero.sdk.ui.entity.workflow

import android.graphics.PointF
import io.gallero.sdk.core.payformscanner.model.PayFormRecognitionResult
import io.gallero.sdk.persistence.Page
import kotlinx.parcelize.Parcelize

/**
 * This [WorkflowStepResult] implementation contains the result of the pay-form scanning step.
 *
 * @param [payformResult] contains the actual result type of pay-form scanning (available if the pay-form recognition successful).
 * @param [polygon] contains the actual detection polygon of pay-form.
 */
@Parcelize
data class PayFormWorkflowStepResult(override val step: WorkflowStep,
                                     override var capturedPage: Page? = null,
                                     override var videoFramePage: Page? = null,
                                     val payformResult: PayFormRecognitionResult? = null,
                                     val polygon: List<PointF>? = null) : BasicWorkflowStepResult(step)
