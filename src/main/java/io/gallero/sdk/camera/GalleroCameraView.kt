/*
 * Hosts a camera preview inside a frame layout: a CameraView at the bottom and a SnapFlashView
 * overlay above it, with most calls passed on to the CameraView or its CameraHost. onResume and
 * onPause run on the main thread and set the resumed and active flags. Focus, preview and flash
 * calls do nothing until onResume has made the view active. takePicture drives a small state
 * machine: with focus it marks a shot pending and starts autofocus, and AutofocusHandler fires the
 * shot after a delay; without focus it shoots at once. State and take-picture listeners are kept
 * in sets and told of pause, resume and cancelled shots.
 */
package io.gallero.sdk.camera

import android.content.Context
import android.hardware.Camera
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import com.commonsware.cwac.camera.PictureTransaction
import io.gallero.sap.SdkFeature
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui.camera.UiZoomDelegate
import io.gallero.sdk.ui.camera.util.FinderViewAttributeHandler
import io.gallero.sdk.ui.camera.util.FinderViewAttributeHandlerImpl
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.snap.Utils
import io.gallero.sdk.util.thread.ExecutionUtils

class GalleroCameraView constructor(
        context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs), IGalleroCameraView, UiZoomDelegate, FinderViewAttributeHandler {
    /**
     * Reads the finder view id from the layout attributes; it must be initialized before the init
     * block below, because setupViews reads finderViewId through it.
     */
    private val finderViewAttributeHandler = FinderViewAttributeHandlerImpl(context, attrs)

    /**
     * Shot progress: IDLE means no shot, PENDING_SHOOT waits for autofocus to finish, SHOOTING
     * means takePictureNow has sent the picture request.
     */
    enum class State {
        IDLE, PENDING_SHOOT, SHOOTING
    }

    private var state: State = State.IDLE

    private lateinit var cameraView: CameraView
    private lateinit var snapAnimationView: SnapFlashView
    private lateinit var cameraHost: CameraHost

    // true while the camera is resumed and the license check passed
    private var active = false

    // true while the camera is resumed, whether or not the license check passed
    private var resumed = false

    /**
     * Sets, so registering the same listener twice still calls it only once per event.
     */
    private val cameraStateCallbacks: MutableSet<CameraStateCallback> = mutableSetOf()
    private val takePictureCallbacks: MutableSet<CameraTakePictureCallback> = mutableSetOf()

    private val logger: Logger = LoggerProvider.getLogger()

    inner class AutofocusHandler : CameraView.AutofocusCallback {
        override fun onAutoFocusCompleted() {
            logger.logMethod()
            // Only a focus that completes while a shot is pending leads to a picture.
            if (state !== State.PENDING_SHOOT) {
                return
            }
            // The state is checked again when the delayed task runs, because onPause, startPreview
            // or stopPreview may reset it in the meantime; for example, with the default 20 ms
            // delay, a pause within those 20 ms turns the shot into a cancel notification.
            postDelayed(Runnable {
                if (state === State.PENDING_SHOOT) {
                    takePictureNow()
                } else {
                    state = State.IDLE
                    notifyTakePictureCancelled()
                }
            }, delayAfterFocusCompleteMs)
        }
    }

    /**
     * Milliseconds between a completed autofocus and the shot it triggers; it is read when focus
     * completes, so a change only affects focus completions after it.
     */
    override var delayAfterFocusCompleteMs: Long = 20

    init {
        setupViews(context)
    }

    constructor(context: Context) : this(context, null)

    private fun setupViews(context: Context) {
        // The result of this check is not used here; whether the view is active is decided again
        // in onResume and takePicture.
        SapSingleton.getInstance().checkLicenseStatus(SdkFeature.NoSdkFeature)

        snapAnimationView = SnapFlashView(context)

        cameraView = CameraView(context)
        cameraHost = CameraHost(context)
        cameraView.setCameraHost(cameraHost)
        cameraView.setAutofocusCallback(AutofocusHandler())
        cameraView.setFinderViewId(finderViewId)

        val params = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER
        // The camera view sits at index 0 and the flash overlay at index 1 above it; onLayout
        // relies on this order, fitting every child from index 1 onward to the preview.
        addView(cameraView, 0, params)
        addView(snapAnimationView, 1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun addCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        logger.logMethod()
        cameraStateCallbacks.add(cameraStateCallback)
    }

    override fun addFrameHandler(frameHandler: FrameHandler) {
        cameraView.previewBuffer.addFrameHandler(frameHandler)
    }

    override fun addPictureCallback(pictureCallback: BasePictureCallback) {
        logger.logMethod()
        cameraView.addPictureCallback(pictureCallback)
    }

    override fun addTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        logger.logMethod()
        takePictureCallbacks.add(cameraTakePictureCallback)
    }

    override fun autoFocus() {
        logger.logMethod()
        if (!active) {
            return
        }
        cameraView.autoFocus()
    }

    override fun continuousFocus() {
        logger.logMethod()
        if (!active) {
            return
        }
        cameraView.continuousFocus()
    }

    override fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T? {
        return cameraView.previewBuffer.getAttachedFrameHandler(clazz)
    }

    fun getPreviewBuffer(): PreviewBuffer {
        return cameraView.previewBuffer
    }

    /**
     * Returns an empty list while the CameraView has no camera parameters.
     */
    fun getSupportedPictureSizes(): List<Camera.Size> {
        logger.logMethod()
        val cameraParameters = cameraView.cameraParameters
        return cameraParameters?.supportedPictureSizes ?: emptyList()
    }

    fun getSupportedPreviewSizes(): List<Camera.Size> {
        logger.logMethod()
        val cameraParameters = cameraView.cameraParameters
        return cameraParameters?.supportedPreviewSizes ?: emptyList()
    }

    override fun lockToLandscape(lockPicture: Boolean) {
        logger.logMethod()
        cameraView.lockToLandscape(lockPicture)
    }

    override fun lockToPortrait(lockPicture: Boolean) {
        logger.logMethod()
        cameraView.lockToPortrait(lockPicture)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        snapAnimationView.cancel()
    }

    /**
     * After the normal layout, every non-CameraView child from index 1 on is measured with AT_MOST
     * the size of the CameraView's first child and placed at that child's bounds, so overlays
     * cover only the preview area. For example, a 1080 by 1440 preview container gives each
     * overlay at most 1080 by 1440 pixels. Nothing is done while the CameraView has no child yet.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        logger.logMethod()
        super.onLayout(changed, left, top, right, bottom)

        val cameraContainer = cameraView.getChildAt(0)
        if (cameraContainer != null) {
            val count = childCount

            val width = View.MeasureSpec.makeMeasureSpec(cameraContainer.width, View.MeasureSpec.AT_MOST)
            val height = View.MeasureSpec.makeMeasureSpec(cameraContainer.height, View.MeasureSpec.AT_MOST)

            for (i in 1 until count) {
                val view = getChildAt(i)

                if (view !is CameraView) {
                    view.measure(width, height)
                    view.layout(cameraContainer.left, cameraContainer.top,
                            cameraContainer.right, cameraContainer.bottom)

                }
            }
        }
    }

    private fun notifyPause() {
        for (stateCallback in cameraStateCallbacks) {
            stateCallback.onPause()
        }
    }

    private fun notifyResume() {
        for (stateCallback in cameraStateCallbacks) {
            stateCallback.onResume()
        }
    }

    private fun notifyTakePictureCancelled() {
        for (callback in takePictureCallbacks) {
            callback.onTakePictureCancelled()
        }
    }

    /**
     * Must be called on the main thread.
     */
    fun onPause() {
        ExecutionUtils.ensureMainThread()
        logger.logMethod()
        // Pausing twice is ignored; a resumed view releases the camera and notifies listeners,
        // also when the license check failed.
        if (!resumed) {
            return
        }
        resumed = false
        active = false
        // After this reset a pending shot will not be taken.
        state = State.IDLE
        cameraView.onPause()
        notifyPause()
    }

    /**
     * Main-thread only; a second call while resumed is ignored. The view becomes active only if
     * the silent check passes, but the camera is resumed and listeners are notified either way.
     */
    fun onResume() {
        ExecutionUtils.ensureMainThread()
        logger.logMethod()
        if (resumed) {
            return
        }
        resumed = true
        active = SapSingleton.getInstance().checkLicenseStatusSilently(SdkFeature.NoSdkFeature)
        state = State.IDLE
        cameraView.onResume()
        notifyResume()
    }

    override fun removeCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        logger.logMethod()
        cameraStateCallbacks.remove(cameraStateCallback)
    }

    override fun removeFrameHandler(frameHandler: FrameHandler) {
        cameraView.previewBuffer.removeFrameHandler(frameHandler)
    }

    override fun removePictureCallback(pictureCallback: BasePictureCallback) {
        logger.logMethod()
        cameraView.removePictureCallback(pictureCallback)
    }

    override fun removeTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        logger.logMethod()
        takePictureCallbacks.remove(cameraTakePictureCallback)
    }

    override fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean) {
        cameraView.setAutoFocusOnTouch(autoFocusOnTouch)
    }

    fun setAutoFocusSound(enabled: Boolean) {
        logger.logMethod()
        cameraHost.setAutoFocusSound(enabled)
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        logger.logMethod()
        this.cameraView.setCameraModule(cameraModule)
    }

    override fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback) {
        logger.logMethod()
        this.cameraView.setCameraOpenCallback(cameraOpenCallback)
    }

    /**
     * Accepts 0 to 1 inclusive; for example, 0.5 is passed on and 1.5 throws
     * IllegalArgumentException.
     */
    override fun setOpticalZoomLevel(zoomLevel: Float) {
        logger.logMethod()
        if (zoomLevel >= 0 && zoomLevel <= 1.0) {
            cameraView.setOpticalZoomLevel(zoomLevel)
        } else {
            throw IllegalArgumentException("Invalid zoom level value!")
        }
    }

    /**
     * The size is given to both the host and the view so that both use the same picture size.
     */
    fun setPictureSize(pictureSize: Camera.Size) {
        logger.logMethod()
        cameraHost.setDefaultPictureSize(pictureSize)
        cameraView.setDefaultPictureSize(pictureSize)
    }

    override fun setPreviewMode(mode: CameraPreviewMode) {
        logger.logMethod()
        cameraHost.setPreviewMode(mode)
    }

    fun setPreviewSize(previewSize: Camera.Size) {
        logger.logMethod()
        cameraHost.setDefaultPreviewSize(previewSize)
        cameraView.setDefaultPreviewSize(previewSize)
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun setShutterSound(enabled: Boolean) {
        logger.logMethod()
        cameraHost.setShutterSound(enabled)
        cameraView.setShutterSound(enabled)
    }

    /**
     * Scales this whole view, preview and overlay together, around its pivot point; it does not
     * change the camera's zoom.
     */
    override fun setUiZoomLevel(zoomLevel: Float) {
        scaleX = zoomLevel
        scaleY = zoomLevel
    }

    /**
     * Ignored while inactive; resetting the state to IDLE means a pending shot will not be taken.
     */
    fun startPreview() {
        logger.logMethod()
        if (!active) {
            return
        }
        state = State.IDLE
        cameraView.startPreview()
    }

    fun stopPreview() {
        logger.logMethod()
        if (!active) {
            return
        }
        state = State.IDLE
        cameraView.stopPreview()
    }

    override fun takePicture(acquireFocus: Boolean) {
        logger.logMethod()

        // Returns without shooting when the non-silent check fails.
        if (!SapSingleton.getInstance().checkLicenseStatus(SdkFeature.NoSdkFeature)) {
            return
        }

        // A shot that is already pending or shooting is cancelled and listeners are told; when the
        // view is inactive the call ends there, otherwise a new shot starts.
        if (state != State.IDLE) {
            state = State.IDLE
            notifyTakePictureCancelled()
            if (!active) {
                return
            }
        }
        // With focus, the shot is left to AutofocusHandler, which takes it only if the state is
        // still PENDING_SHOOT when focus completes.
        if (acquireFocus) {
            state = State.PENDING_SHOOT
            autoFocus()
        } else {
            takePictureNow()
        }
    }

    /**
     * Marks SHOOTING before calling the camera, so a second takePicture sees a shot in progress.
     * The request asks for a byte array and no bitmap, in single-shot mode, and reuses the current
     * flash mode when parameters exist. The flash animation plays after the request is sent. An
     * IllegalStateException returns the state to IDLE and reports the shot as cancelled.
     */
    private fun takePictureNow() {
        state = State.SHOOTING
        try {
            val cameraParameters = cameraView.cameraParameters
            var pictureTransaction = PictureTransaction(cameraHost)
                .needBitmap(false)
                .needByteArray(true)
                .useSingleShotMode(true)
            cameraParameters?.let {
                pictureTransaction = pictureTransaction.flashMode(it.flashMode)
            }
            cameraView.takePicture(pictureTransaction)
            snapAnimationView.playSelf()
        } catch (e: IllegalStateException) {
            state = State.IDLE
            notifyTakePictureCancelled()
        }
    }

    override fun unlockOrientation() {
        logger.logMethod()
        cameraView.unlockOrientation()
    }

    /**
     * Ignored while inactive or when Utils reports no flash support; true switches the torch on
     * for continuous light, false turns it off.
     */
    override fun useFlash(useFlash: Boolean) {
        logger.logMethod()
        if (!active) {
            return
        }
        if (Utils.isFlashSupported(cameraView.cameraParameters)) {
            cameraView.setFlashMode(if (useFlash) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF)
        }
    }

    override fun usePinchToZoom(usePinchToZoom: Boolean) {
        logger.logMethod()
        cameraView.usePinchToZoom(usePinchToZoom)
    }

    /**
     * Comes from the layout attributes read at construction.
     */
    override fun getFinderViewId(): Int {
        return finderViewAttributeHandler.finderViewId
    }
}
