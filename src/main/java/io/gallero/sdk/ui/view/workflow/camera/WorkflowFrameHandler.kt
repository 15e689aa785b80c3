package io.gallero.sdk.ui.view.workflow.camera

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import io.gallero.sap.SdkFeature
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.core.contourdetector.PageAspectRatio
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui.entity.workflow.ContourDetectorWorkflowStepResult
import io.gallero.sdk.ui.entity.workflow.PayFormWorkflowStepResult
import io.gallero.sdk.ui.entity.workflow.ScanBarCodeWorkflowStep
import io.gallero.sdk.ui.entity.workflow.ScanDisabilityCertificateWorkflowStep
import io.gallero.sdk.ui.entity.workflow.ScanMachineReadableZoneWorkflowStep
import io.gallero.sdk.ui.entity.workflow.ScanPayFormWorkflowStep
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.entity.workflow.WorkflowStepResult
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import java.io.IOException

/**
 * [FrameHandler] that used as [IGalleroCameraView] interface to feed documents frame data in realtime.
 * Provide callbacks of type [ResultHandler] when frame data arrives.
 */
open class WorkflowFrameHandler(
    context: Context
) : FrameHandler {

    protected val galleroSDK: GalleroSDK = GalleroSDK(context)

    /**
     * A set, so adding the same handler twice registers it once and it is notified once per frame.
     */
    private val handlers = mutableSetOf<ResultHandler>()
    private val logger: Logger = LoggerProvider.getLogger()

    /**
     * Disable or enable [WorkflowFrameHandler.handleFrame] function work
     * [FrameHandler]
     */
    var isEnabled: Boolean = true

    /**
     * [WorkflowStep] actual step that use in handle frame function
     */
    lateinit var workflowStep: WorkflowStep

    private lateinit var workflowScannersFactory: WorkflowScannersFactory

    /**
     * Holds the handlers lock while calling each handler, so add and remove calls from other
     * threads wait until notification finishes.
     */
    protected fun notifyHandlers(result: FrameHandlerResult<DetectedFrameData, SdkLicenseError>): Boolean =
        synchronized(handlers) {
            var stop = false
            handlers.forEach {
                // Uses non-short-circuit `or`, so every handler receives the result even after one
                // has asked to stop; the return value is true if any handler returned true.
                stop = stop or it.handle(result)
            }
            stop
        }

    /**
     * Serializes frames so only one detection runs at a time for this handler instance.
     */
    @Synchronized
    override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
        logger.logMethod()
        if (!isEnabled) return false
        // The license check runs before any detection; a failing check notifies handlers with an
        // SdkLicenseError instead of scanning. Steps outside the four mapped types are checked
        // against SdkFeature.NoSdkFeature. Throws if workflowStep was never set or the SDK
        // component is null.
        if (!galleroSDK.sdkComponent!!.sapManager().checkLicenseStatus(workflowStep.getFeatureByWorkflowStep())) {
            notifyHandlers(FrameHandlerResult.Failure(SdkLicenseError()))
            return false
        }

        // workflowStep is lateinit and non-null, so the elvis fallback is never taken; an unset
        // step has already thrown at the license check above.
        return workflowStep?.let { step ->
            detect(step, previewFrame)
        } ?: false
    }

    private fun WorkflowStep?.getFeatureByWorkflowStep(): SdkFeature {
        return when(this) {
            is ScanMachineReadableZoneWorkflowStep -> SdkFeature.MRZRecognition
            is ScanBarCodeWorkflowStep -> SdkFeature.Barcode
            is ScanDisabilityCertificateWorkflowStep -> SdkFeature.DisabilityCertRecognition
            is ScanPayFormWorkflowStep -> SdkFeature.PayformDetection
            else -> SdkFeature.NoSdkFeature
        }
    }

    private fun detect(workflowStep: WorkflowStep, previewFrame: FrameHandler.Frame): Boolean {
        // Defaults are reported when the scanner returns null or a result type without a contour,
        // e.g. nothing detected, an empty polygon and a score of 0.0.
        var detectionResult: DetectionResult = DetectionResult.ERROR_NOTHING_DETECTED
        var contourPolygon: List<PointF> = listOf()
        var detectionScore: Double = 0.0
        try {
            // Requires setWorkflowScannersFactory to have been called first; otherwise the
            // lateinit access throws before any handler is notified.
            val workflowStepResult = workflowScannersFactory.scannerForStep(workflowStep).scanOnCameraFrame(previewFrame)

            if (workflowStepResult != null) {
                // Pay form results carry only a polygon; detectionResult and detectionScore keep
                // their defaults for them.
                if (workflowStepResult is PayFormWorkflowStepResult) {
                    contourPolygon = workflowStepResult.polygon ?: emptyList()

                } else if (workflowStepResult is ContourDetectorWorkflowStepResult) {
                    detectionResult = workflowStepResult.detectionResult
                    contourPolygon = workflowStepResult.polygon ?: emptyList()
                    detectionScore = workflowStepResult.detectionScore
                }
            }

            val data = DetectedFrameData(
                detectionResult,
                contourPolygon,
                if (workflowStep.wantsVideoFramePage) previewFrame.frame else byteArrayOf(),
                previewFrame.frameOrientation,
                previewFrame.width,
                previewFrame.height,
                detectionScore,
                previewFrame.finderRect,
                previewFrame.visibleRect,
                workflowStep.requiredAspectRatios,
                workflowStepResult
            )

            // The handlers' combined stop flag becomes the return value of handleFrame.
            return notifyHandlers(FrameHandlerResult.Success(data))
        } catch (e: IOException) {
            // Only IOException is caught; the frame is then dropped, no handler is notified, and
            // false is returned. Other exceptions propagate to the caller.
            LoggerProvider.getLogger().logException(e)
        }
        return false
    }

    /**
     * Add a callback handler to the set of result handlers.
     */
    fun addResultHandler(handler: ResultHandler): Unit = synchronized(handlers) {
        handlers.add(handler)
    }

    /**
     * Remove a callback handler from the set of result handlers.
     */
    fun removeResultHandler(handler: ResultHandler): Unit = synchronized(handlers) {
        handlers.remove(handler)
    }

    /**
     * Sets the factory that provides the scanner for each [WorkflowStep].
     */
    fun setWorkflowScannersFactory(workflowScannersFactory: WorkflowScannersFactory) {
        this.workflowScannersFactory = workflowScannersFactory
    }


    /**
     * Video frame data which is feed from the camera preview.
     */
    class DetectedFrameData(

        /**
         * Specifies what document data was found when processing a preview frame.
         */
        val detectionResult: DetectionResult = DetectionResult.ERROR_NOTHING_DETECTED,

        /**
         * Document polygon which was found.
         */
        val polygon: List<PointF> = listOf(),


        /**
         * Frame image data.
         */
        val frame: ByteArray = byteArrayOf(),

        /**
         * Frame orientation.
         */
        val frameOrientation: Int = 0,

        /**
         * Frame width in px.
         */
        val frameWidth: Int = 0,

        /**
         * Document frame height in px.
         */
        val frameHeight: Int = 0,

        val detectionScore: Double = 0.0,

        /**
         * Coordinates of a finder viewport rectangle.
         */
        val finderRect: Rect? = null,

        /**
         * Coordinates of a visible viewport rectangle.
         */
        val rectOfInterest: RectF? = null,

        /**
         * List of required [PageAspectRatio] of that document.
         */
        val requiredAspectRatios: List<PageAspectRatio> = listOf(),

        val workflowStepResult: WorkflowStepResult?
    )

    /**
     * The base callback class for document detections.
     */
    interface ResultHandler : BaseResultHandler<DetectedFrameData, SdkLicenseError>

    /**
     * The handler base class, that allows binding to the real-time detection stream.
     */
    abstract class WorkflowResultHandler : ResultHandler

    companion object {
        /**
         * Adds a workflow frame handler to the camera view ([IGalleroCameraView]),
         * reusing the frame handler already attached to it if there is one.
         */
        fun attach(cameraView: IGalleroCameraView): WorkflowFrameHandler {
            // Reuses a handler already attached to the view, so repeated attach calls share one
            // instance and its registered result handlers. A new handler needs the view to be an
            // Android View to obtain its Context.
            val workflowFrameHandler = cameraView
                .getAttachedFrameHandler(WorkflowFrameHandler::class.java)
                ?: WorkflowFrameHandler((cameraView as View).context)
            // Called for both reused and new handlers; whether adding an already-attached handler
            // duplicates it depends on addFrameHandler.
            cameraView.addFrameHandler(workflowFrameHandler)
            return workflowFrameHandler
        }
    }
}
