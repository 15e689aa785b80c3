package io.gallero.sdk.camera.autosnapping

/** Automatic picture taking; its listener is told when a shot is coming and when it is called off. */
interface IAutoSnappingController {
    interface AutoSnappingStateListener {
        fun onAutoSnappingCanceled()

        /** A picture will be taken in [duration] ms. */
        fun onAutoSnappingIn(duration: Long)
    }
}
