package io.gallero.sdk.ui.entity.workflow

import io.gallero.sdk.core.contourdetector.PageAspectRatio
import kotlinx.parcelize.Parcelize

/** Takes a picture of a document page; gives a [ContourDetectorWorkflowStepResult] with the page. */
@Parcelize
data class ScanDocumentPageWorkflowStep(
    override val title: String = "",
    override val message: String = "",
    override val requiredAspectRatios: List<PageAspectRatio> = emptyList(),
    override val wantsCapturedPage: Boolean = true,
    override val wantsVideoFramePage: Boolean = false,
    override val workflowStepValidation: WorkflowStepValidationHandler<ContourDetectorWorkflowStepResult> =
        @JvmSerializableLambda { null }
) : WorkflowStep(title, message, requiredAspectRatios, wantsCapturedPage, wantsVideoFramePage, workflowStepValidation)

/** Reads a machine readable zone; gives a [MachineReadableZoneWorkflowStepResult]. */
@Parcelize
data class ScanMachineReadableZoneWorkflowStep(
    override val title: String = "",
    override val message: String = "",
    override val requiredAspectRatios: List<PageAspectRatio> = emptyList(),
    override val wantsCapturedPage: Boolean = false,
    override val wantsVideoFramePage: Boolean = false,
    override val workflowStepValidation: WorkflowStepValidationHandler<MachineReadableZoneWorkflowStepResult> =
        @JvmSerializableLambda { null }
) : WorkflowStep(title, message, requiredAspectRatios, wantsCapturedPage, wantsVideoFramePage, workflowStepValidation)

/** Reads a disability certificate; gives a [DisabilityCertificateWorkflowStepResult]. */
@Parcelize
data class ScanDisabilityCertificateWorkflowStep(
    override val title: String = "",
    override val message: String = "",
    override val requiredAspectRatios: List<PageAspectRatio> = emptyList(),
    override val wantsCapturedPage: Boolean = false,
    override val wantsVideoFramePage: Boolean = false,
    override val workflowStepValidation: WorkflowStepValidationHandler<DisabilityCertificateWorkflowStepResult> =
        @JvmSerializableLambda { null }
) : WorkflowStep(title, message, requiredAspectRatios, wantsCapturedPage, wantsVideoFramePage, workflowStepValidation)

/** Reads a pay form; gives a [PayFormWorkflowStepResult]. */
@Parcelize
data class ScanPayFormWorkflowStep(
    override val title: String = "",
    override val message: String = "",
    override val requiredAspectRatios: List<PageAspectRatio> = emptyList(),
    override val wantsCapturedPage: Boolean = false,
    override val wantsVideoFramePage: Boolean = false,
    override val workflowStepValidation: WorkflowStepValidationHandler<PayFormWorkflowStepResult> =
        @JvmSerializableLambda { null }
) : WorkflowStep(title, message, requiredAspectRatios, wantsCapturedPage, wantsVideoFramePage, workflowStepValidation)
