package io.gallero.sdk.ui.entity.workflow

import android.os.Parcelable
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.persistence.Page
import kotlinx.parcelize.Parcelize

/**
 * What one [WorkflowStep] gives back: its own data, the taken picture ([capturedPage]) and the
 * recognised preview frame ([videoFramePage]) as pages when the step wants them.
 */
interface WorkflowStepResult : Parcelable {
    /**
     * validate() on this step runs its handler with an unchecked cast. If the result's class does
     * not match the handler's type, it throws ClassCastException.
     */
    val step: WorkflowStep
    /**
     * Mutable, so it is set after the result is built. It stays null when the step did not ask for
     * that page.
     */
    var capturedPage: Page?
    var videoFramePage: Page?
}

/** Base of the step results. */
abstract class BasicWorkflowStepResult(override val step: WorkflowStep) : WorkflowStepResult

/** The codes a [ScanBarCodeWorkflowStep] read. */
@Parcelize
data class BarCodeWorkflowStepResult(
    override val step: WorkflowStep,
    override var capturedPage: Page? = null,
    override var videoFramePage: Page? = null,
    val barcodeResult: BarcodeScanningResult? = null
) : BasicWorkflowStepResult(step)

/** Why a step result was refused, as shown to the user. */
data class WorkflowStepError(val title: String, val message: String)

/** Width and height of a barcode step's finder, as an aspect ratio. */
@Parcelize
data class FinderViewSize(val width: Double, val height: Double) : Parcelable

/** The steps one workflow screen runs, in order. */
@Parcelize
data class Workflow(val steps: List<WorkflowStep>, val name: String = "") : Parcelable
