package io.gallero.sdk.camera

/**
 * The output preview buffer for custom processing
 */
interface PreviewBuffer {
    /**
     * Add a frame processor
     * @param frameHandler the frame processor
     */
    fun addFrameHandler(frameHandler: FrameHandler)

    /**
     * Get an attached [FrameHandler] of the given class, if any
     * @return the attached handler, if available
     */
    fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T?

    /**
     * Remove a frame processor
     * @param frameHandler the frame processor
     */
    fun removeFrameHandler(frameHandler: FrameHandler)
}
