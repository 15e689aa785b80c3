package io.gallero.sdk.camera

import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.security.SapSingleton

/**
 * A frame handler that checks the licence on each preview frame, then runs [recognize] and hands
 * the result to its result handlers, or a licence error when the check refuses.
 */
abstract class LicensedFrameHandler<T> : FrameHandler {
    /**
     * Ordered set: handlers run in the order added, and one added twice runs once.
     */
    private val handlers = LinkedHashSet<BaseResultHandler<T, SdkLicenseError>>()

    /**
     * Shares the lock with notifying, so adding a handler during a frame waits until that frame's
     * handlers have run.
     */
    fun addResultHandler(handler: BaseResultHandler<T, SdkLicenseError>): Unit = synchronized(handlers) { handlers.add(handler) }

    override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
        // recognize never runs for a frame whose check refuses.
        if (!SapSingleton.getInstance().checkLicenseStatus(SdkFeature.NoSdkFeature)) {
            // On refusal the result handlers still decide whether the frame goes on.
            return notifyHandlers(FrameHandlerResult.Failure(SdkLicenseError()))
        }
        return notifyHandlers(FrameHandlerResult.Success(recognize(previewFrame)))
    }

    /** The work after a passed licence check. */
    protected abstract fun recognize(previewFrame: FrameHandler.Frame): T

    /** Every handler gets the result; true when any of them stops the frame. */
    private fun notifyHandlers(result: FrameHandlerResult<T, SdkLicenseError>): Boolean =
        synchronized(handlers) { handlers.fold(false) { stop, handler -> handler.handle(result) or stop } }
}
