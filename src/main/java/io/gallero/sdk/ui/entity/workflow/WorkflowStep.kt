package io.gallero.sdk.ui.entity.workflow

import android.os.Parcelable
import io.gallero.sdk.core.contourdetector.PageAspectRatio

/**
 * Checks a step's result: null accepts it, an error keeps the workflow on the step and is shown.
 * Steps parcel it as Serializable, so a lambda given here is marked `@JvmSerializableLambda`.
 */
typealias WorkflowStepValidationHandler<T> = (T) -> WorkflowStepError?

/**
 * One step of a [Workflow]: what the user is asked to scan ([title], [message]), the page shapes
 * its finder and detector look for, whether the step ends with a taken picture
 * ([wantsCapturedPage]) or with a recognised preview frame, kept as a page if [wantsVideoFramePage].
 */
abstract class WorkflowStep(
    open val title: String,
    open val message: String,
    open val requiredAspectRatios: List<PageAspectRatio>,
    open val wantsCapturedPage: Boolean,
    open val wantsVideoFramePage: Boolean,
    open val workflowStepValidation: WorkflowStepValidationHandler<*>
) : Parcelable {

    /** Runs [workflowStepValidation] on a result of this step. */
    @Suppress("UNCHECKED_CAST")
    fun validate(result: WorkflowStepResult): WorkflowStepError? =
        (workflowStepValidation as WorkflowStepValidationHandler<WorkflowStepResult>)(result)
}
