package io.gallero.sdk.camera

/**
 * Receives a frame handler's results; returns true to stop passing the frame on.
 */
interface BaseResultHandler<T, E> {
    /**
     * Returning true does not skip the remaining result handlers; the frame handlers still call
     * all of them.
     */
    fun handle(result: FrameHandlerResult<T, E>): Boolean
}
