package io.gallero.sdk.ui.entity.workflow

import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.core.contourdetector.PageAspectRatio
import kotlinx.parcelize.Parcelize

/**
 * Barcode scanner step. Uses [BarCodeWorkflowStepResult] in order to provide barcode result infos.
 * @param [acceptedCodeTypes] List of the code types, which are accepted.
 * @param [finderViewSize] Finder view size. User can hide finder view with passed `null` value.
 * @param [workflowStepValidation] Scans only codes, which are valid and [workflowStepValidation] returns `null`.
 */
@Parcelize
data class ScanBarCodeWorkflowStep(override val title: String = "",
                                   override val message: String = "",
                                   val acceptedCodeTypes: List<BarcodeFormat> = emptyList(),
                                   val finderViewSize: FinderViewSize? = null,
                                   override val workflowStepValidation: WorkflowStepValidationHandler<BarCodeWorkflowStepResult> = @JvmSerializableLambda { null }) :
        WorkflowStep(title, message, finderViewSize?.let { listOf(PageAspectRatio(it.width, it.height)) } ?: emptyList(), false, false, workflowStepValidation)
