package io.gallero.sdk.camera

/**
 * What a frame handler hands its result handlers: a value, or an error such as a refused licence.
 */
sealed class FrameHandlerResult<out T, out E> {
    /**
     * The unused type is Nothing, so with covariance a Success or Failure fits any
     * FrameHandlerResult<T, E>.
     */
    class Success<out T>(val value: T) : FrameHandlerResult<T, Nothing>()

    class Failure<out E>(val error: E) : FrameHandlerResult<Nothing, E>()
}
