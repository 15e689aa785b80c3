package io.gallero.sdk.ui.camera

import android.hardware.camera2.CameraAccessException
import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CameraStateCallback
import io.gallero.sdk.camera.CameraTakePictureCallback
import io.gallero.sdk.camera.FrameHandler

/**
 * Camera view operations used by the SDK's UI, independent of the camera implementation below
 * them.
 */
interface IGalleroCameraView {
    /**
     * Sets the camera preview mode.
     *
     * @param mode defines the mode
     */
    fun setPreviewMode(mode: CameraPreviewMode)

    /**
     * The delay between triggered autofocus complete and taking picture.
     */
    var delayAfterFocusCompleteMs: Long

    /**
     * Disables/enables the auto focusing on the preview view touch.
     */
    fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean)

    /**
     * Locks orientation to portrait.
     *
     * If [lockPicture] is true, the taken picture will also have an exif orientation set.
     */
    fun lockToPortrait(lockPicture: Boolean)

    /**
     * Locks orientation to landscape.
     *
     * If [lockPicture] is true, the taken picture will also have an exif orientation set.
     */
    fun lockToLandscape(lockPicture: Boolean)

    /**
     * Unlocks orientation and bind automatically to the current screen orientation.
     */
    fun unlockOrientation()


    /**
     * Sets the CameraModule to be used.
     */
    @Throws(CameraAccessException::class)
    fun setCameraModule(cameraModule: CameraModule)

    /**
     * Adds the CameraStateCallback to be notified about open/close camera.
     */
    fun addCameraStateCallback(cameraStateCallback: CameraStateCallback)

    /**
     * Removes the CameraStateCallback to stop being notified about open/close camera.
     */
    fun removeCameraStateCallback(cameraStateCallback: CameraStateCallback)

    /**
     * Adds the FrameHandler to be invoked with frames from camera preview.
     */
    fun addFrameHandler(frameHandler: FrameHandler)

    /**
     * Removes the specified frameHandler.
     */
    fun removeFrameHandler(frameHandler: FrameHandler)

    /**
     * Get the attached FrameHandler of the specified Class.
     * @return certain FrameHandler if found, otherwise null.
     */
    fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T?

    /**
     * Sets the CameraOpenCallback to be notified when camera is open.
     */
    fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback)

    /**
     * Adds a picture callback.
     */
    fun addPictureCallback(pictureCallback: BasePictureCallback)

    /**
     * Removes the specified picture callback.
     */
    fun removePictureCallback(pictureCallback: BasePictureCallback)

    /**
     * Adds the TakePictureCallback to be invoked when the picture has been taken.
     */
    fun addTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback)

    /**
     * Removes the specified take picture callback.
     */
    fun removeTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback)

    /**
     * Enables the continuous focus mode.
     */
    fun continuousFocus()

    /**
     * Triggers a single auto focus.
     */
    fun autoFocus()

    /**
     * Takes a picture, acquiring focus first if [acquireFocus] is true.
     */
    fun takePicture(acquireFocus: Boolean)

    /**
     * Sets the optical zoom level of the preview.
     */
    fun setOpticalZoomLevel(zoomLevel: Float)


    /**
     * Enables or disables pinch to zoom.
     */
    fun usePinchToZoom(usePinchToZoom: Boolean)

    /**
     * Enables or disables the flash.
     */
    fun useFlash(useFlash: Boolean)
}
