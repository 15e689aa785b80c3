/*
 * Hosts a CameraX preview inside a ConstraintLayout, takes JPEG pictures, streams analysis frames
 * to registered frame handlers, and handles tap-to-focus and pinch-to-zoom. Once the view is
 * attached and laid out, startCamera builds the preview, capture and analysis use cases, binds
 * them to the lifecycle owner, and then fits the finder and polygon overlays to the preview
 * resolution. Analysis frames are converted to NV21 on one executor and handed to handlers on
 * another, together with the finder rectangle mapped into frame coordinates. The finder corners
 * from the latest analysed frame are shared state that is attached to every saved picture. Capture
 * rotation follows the display listener, or the device sensor when orientation is soft-locked, and
 * every executor is shut down on detach.
 */
package io.gallero.sdk.ui.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.SensorManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.display.DisplayManager
import android.media.ImageReader
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.SurfaceHolder
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import io.gallero.sap.SdkFeature
import io.gallero.sdk.base.R
import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CameraStateCallback
import io.gallero.sdk.camera.CameraTakePictureCallback
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.IFinderView
import io.gallero.sdk.camera.SnapFlashView
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.BasePolygonView
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.ui.camera.util.FinderViewAttributeHandler
import io.gallero.sdk.ui.camera.util.FinderViewAttributeHandlerImpl
import io.gallero.sdk.ui.camera.util.PreviewImageUtil
import io.gallero.sdk.ui.camera.util.ScaleTypeTransform
import io.gallero.sdk.util.log.LoggerProvider

import java.util.LinkedHashSet
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.abs

/**
 * Construction inflates the layout and queries CameraManager for the sizes of the default back
 * lens, so it can throw CameraAccessException before the view exists.
 */
class GalleroCameraXView @Throws(CameraAccessException::class) constructor(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs), IGalleroCameraView, UiZoomDelegate, FinderViewAttributeHandler {

    /**
     * Called by startAutoFocus once the focus future finishes, whether focusing succeeded, failed
     * or was cancelled.
     */
    interface AutoFocusCallback {
        fun onAutoFocusCompleted()
    }

    /**
     * Reads the finder view id from the XML attributes; computeFinderRect and updateFinderView
     * look that id up in the parent.
     */
    private val finderViewAttributeHandler: FinderViewAttributeHandlerImpl =
        FinderViewAttributeHandlerImpl(context, attrs)

    /**
     * Filled by loadCameraSizes with the SurfaceHolder output sizes of the first camera matching
     * lensFacing. It is purely informational, because startCamera never reads it.
     */
    var supportedPreviewSizes: Array<Size> = emptyArray()

    /**
     * JPEG-capable ImageReader output sizes of the same camera; the capture resolution comes from
     * customPictureSize instead.
     */
    var supportedPictureSizes: Array<Size> = emptyArray()

    private val logger = LoggerProvider.getLogger()
    private val previewView: PreviewView //Use the TextureView mode
    private var autoFocusOnTouch = true
    /**
     * Atomic because it is read inside the touch listener and written by usePinchToZoom.
     */
    private val pinchToZoomEnabled = AtomicBoolean(true)
    private var displayId: Int = -1
    /**
     * Used both for CameraSelector.requireLensFacing and for comparison against the LENS_FACING
     * characteristic in isCameraWithLensFacing.
     */
    private var lensFacing: Int = DEFAULT_LENS_FACING
    private var cameraModule = CameraModule.BACK
    /**
     * Custom sizes are read only inside startCamera, so changing them takes effect at the next
     * bind. When they are null, the view's measured size is the target resolution.
     */
    private var customPreviewSize: Size? = null
    private var customPictureSize: Size? = null
    /**
     * Set after binding and read by the stream-state observer, which mirrors the front preview
     * only when this is non-null.
     */
    private var previewSurfaceResolution: Size? = null
    private var meteringPointFactory: PreviewViewMeteringPointFactory? = null
    private var scaleGestureDetector: ScaleGestureDetector? = null
    /**
     * Holds the scale factor of the last applied pinch step; 0 means no step has been applied, so
     * the next step is always accepted.
     */
    private var previousScaleFactor = 0f
    private var imageCapture: ImageCapture? = null
    private var imageAnalyzer: ImageAnalysis? = null
    private var camera: Camera? = null
    /**
     * LinkedHashSet keeps callbacks in registration order and ignores duplicate registrations.
     * These sets are not synchronized, and picture callbacks are iterated on cameraExecutor.
     */
    private val cameraStateCallbacks = LinkedHashSet<CameraStateCallback>()
    private val pictureCallbacks = LinkedHashSet<BasePictureCallback>()
    private val takePictureCallbacks = LinkedHashSet<CameraTakePictureCallback>()
    /**
     * Defaults to the NULL instance, so startCamera can call onCameraOpened without a null check.
     */
    private var cameraOpenCallback = CameraOpenCallback.NULL
    private var previewMode = CameraPreviewMode.FILL_IN
    /**
     * Written on frameAnalyzerExecutor for every frame that reaches the finder computation and
     * read on cameraExecutor when a picture is saved. A picture therefore carries the normalised
     * corners of the most recently analysed frame, or an empty list if no visible finder existed.
     */
    private var finderCorners: List<PointF> = emptyList()
    /**
     * Pause between focus completion and capture when takePicture is called with acquireFocus.
     */
    override var delayAfterFocusCompleteMs = 20L
    private val cameraManager: CameraManager
    private val displayManager by lazy {
        context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }
    /**
     * cameraExecutor does ImageCapture I/O, receives capture results, runs JPEGImageSaver and
     * receives focus listeners. Each executor has a single thread, so tasks on it run in
     * submission order. None of them is recreated after onDetachedFromWindow shuts them down.
     */
    private val cameraExecutor = Executors.newSingleThreadExecutor()
    /**
     * Runs FrameAnalyzer.analyze, the NV21 conversion and any mirroring.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()
    /**
     * Runs the finder mapping and the frame handlers, so slow handlers do not hold up conversion
     * of the next frame.
     */
    private val frameAnalyzerExecutor = Executors.newSingleThreadExecutor()
    /**
     * Keeps the capture and analysis target rotation in step with the display this view is shown
     * on. It is registered while the view is attached.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        override fun onDisplayChanged(displayId: Int) = this@GalleroCameraXView.let { view ->
            if (displayId == view.display.displayId) {
                logger.d(LOG_TAG, "Rotation changed: ${view.display.rotation}")
                imageCapture?.targetRotation = view.display.rotation
                imageAnalyzer?.setTargetRotation(view.display.rotation)
            }
        }
    }
    /**
     * Disabled from construction; startCamera enables it only when orientation is locked without a
     * hard lock.
     */
    private val orientationListener: RotationListener = RotationListener(context)

    private lateinit var snapAnimationView: SnapFlashView
    private val frameAnalyzer = FrameAnalyzer()

    /**
     * An explicitly set owner wins; otherwise the context is used if it is a LifecycleOwner. When
     * both are missing, startCamera builds the use cases but never binds them.
     */
    var lifecycleOwner: LifecycleOwner? = null
    get() {
        return field ?: context as? LifecycleOwner
    }

    private val touchFocusPaint = Paint()
    /**
     * Pixel thresholds from resources, passed unchanged into every FrameHandler.Frame.
     */
    private var finderInnerThresholdPx = 0
    private var finderOuterThresholdPx = 0

    init {
        // Inflation must come first, because the findViewById calls below look up children of this
        // layout.
        inflate(context, R.layout.gallero_camerax_view, this)

        touchFocusPaint.color = ContextCompat.getColor(context, android.R.color.white)
        touchFocusPaint.style = Paint.Style.STROKE
        touchFocusPaint.strokeWidth = resources.getDimension(R.dimen.touch_focus_polygon_width)
        touchFocusPaint.isAntiAlias = true

        finderInnerThresholdPx = context.resources.getDimensionPixelSize(R.dimen.default_finder_inner_threshold)
        finderOuterThresholdPx = context.resources.getDimensionPixelSize(R.dimen.default_finder_outer_threshold)

        previewView = findViewById(R.id.camera_preview_view)
        // COMPATIBLE mode makes PreviewView render into a TextureView child, which is the only
        // kind of child mirrorPreviewTexture can transform.
        previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        // The observer is registered only when the context itself is a LifecycleOwner; with any
        // other context the plain FRONT preview is never mirrored.
        if (context is LifecycleOwner) {
            // Mirroring is applied each time the stream reaches STREAMING, and only for FRONT, not
            // FRONT_MIRRORED, which mirrors the analysis frames instead.
            previewView.previewStreamState.observe(context) { streamState: PreviewView.StreamState ->
                if ((streamState == PreviewView.StreamState.STREAMING)
                    && (cameraModule == CameraModule.FRONT)
                    && (previewSurfaceResolution != null)
                ) {
                    mirrorPreviewTexture(previewSurfaceResolution!!)
                }
            }
        }

        // cameraManager must be assigned before loadCameraSizes, which queries it.
        cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        loadCameraSizes()
        snapAnimationView = findViewById(R.id.flashView)
        // Kept hidden until a saved picture triggers playSelf.
        snapAnimationView.visibility = GONE
    }

    @Throws(CameraAccessException::class)
    private fun loadCameraSizes() {
        // Takes the first id in cameraIdList whose lens faces lensFacing. If no camera matches,
        // both size arrays keep their previous values rather than being cleared.
        cameraManager.cameraIdList.firstOrNull { isCameraWithLensFacing(it) }?.let {
            val cameraCharacteristics = cameraManager.getCameraCharacteristics(it)
            val map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            supportedPreviewSizes = map?.getOutputSizes(SurfaceHolder::class.java) ?: emptyArray()
            supportedPictureSizes = map?.getOutputSizes(ImageReader::class.java) ?: emptyArray()
        }
    }

    @Throws(CameraAccessException::class)
    private fun isCameraWithLensFacing(cameraId: String): Boolean {
        val cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
        return cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == lensFacing
    }

    override fun addCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        logger.logMethod()
        this.cameraStateCallbacks.add(cameraStateCallback)
    }

    /**
     * Handlers can be added while frames are streaming; FrameAnalyzer guards its set with a lock.
     */
    override fun addFrameHandler(frameHandler: FrameHandler) {
        frameAnalyzer.addFrameHandler(frameHandler)
    }

    override fun addPictureCallback(pictureCallback: BasePictureCallback) {
        logger.logMethod()
        this.pictureCallbacks.add(pictureCallback)
    }

    override fun addTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        logger.logMethod()
        this.takePictureCallbacks.add(cameraTakePictureCallback)
    }

    /**
     * Focuses on the preview centre with no completion callback; this does nothing until
     * startCamera has created the metering point factory.
     */
    override fun autoFocus() {
        startAutoFocus(null)
    }

    /**
     * Cancels any focus or metering action started by a tap, by autoFocus or by takePicture; it is
     * also called at the start of every multi-finger touch.
     */
    override fun continuousFocus() {
        camera?.cameraControl?.cancelFocusAndMetering()
    }

    override fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T? {
        logger.logMethod()
        return frameAnalyzer.findFrameHandler(clazz)
    }

    /**
     * The activity orientation changes only when the context is an Activity. The flags are read in
     * startCamera: a soft lock enables sensor-driven capture rotation, while lockPicture set to
     * true leaves capture rotation to the display listener.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun lockToLandscape(lockPicture: Boolean) {
        if (context is Activity) {
            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        orientationLocked = true
        orientationHardLocked = lockPicture
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun lockToPortrait(lockPicture: Boolean) {
        if (context is Activity) {
            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        orientationLocked = true
        orientationHardLocked = lockPicture
    }

    /**
     * lastRotation is reset so that the first sensor reading after attach is always applied.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        orientationListener.resetLastRotation()
        // Every time the orientation of device changes, update rotation for use cases
        displayManager.registerDisplayListener(displayListener, null)
        // Wait for the views to be properly laid out
        post {
            // Keep track of the display in which this view is attached
            if (previewView.display == null) {
                // Without a display there are no metrics or rotation to read, so the camera is not
                // started on this attach.
                return@post
            }
            displayId = previewView.display.displayId

            // The scale type must be set before startCamera, because the metering point factory
            // and the overlay fitting are derived from the same preview mode.
            previewView.scaleType = when (previewMode) {
                CameraPreviewMode.FIT_IN -> PreviewView.ScaleType.FIT_CENTER
                CameraPreviewMode.FILL_IN -> PreviewView.ScaleType.FILL_CENTER
            }
            startCamera()
            setupScaleGestureDetector()
        }
    }

    /**
     * After the executors shut down, capturePhoto and the frame dispatch return early. The bound
     * use cases stay tied to the lifecycle owner and are released with it.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        snapAnimationView.cancel()
        cameraExecutor.shutdown()
        analysisExecutor.shutdown()
        frameAnalyzerExecutor.shutdown()

        // Make sure we don't leak the display listener
        displayManager.unregisterDisplayListener(displayListener)
        orientationListener.disable()
    }

    override fun removeCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        logger.logMethod()
        this.cameraStateCallbacks.remove(cameraStateCallback)
    }

    override fun removeFrameHandler(frameHandler: FrameHandler) {
        frameAnalyzer.removeFrameHandler(frameHandler)
    }

    override fun removePictureCallback(pictureCallback: BasePictureCallback) {
        logger.logMethod()
        this.pictureCallbacks.remove(pictureCallback)
    }

    override fun removeTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        logger.logMethod()
        this.takePictureCallbacks.remove(cameraTakePictureCallback)
    }

    override fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean) {
        this.autoFocusOnTouch = autoFocusOnTouch
    }

    /**
     * FRONT and FRONT_MIRRORED both select the front lens: FRONT mirrors the on-screen texture,
     * while FRONT_MIRRORED mirrors the analysis frames. Sizes are reloaded immediately, but the
     * new lens is used only at the next startCamera.
     */
    @Throws(CameraAccessException::class)
    override fun setCameraModule(cameraModule: CameraModule) {
        this.cameraModule = cameraModule
        this.lensFacing = when (cameraModule) {
            CameraModule.FRONT,
            CameraModule.FRONT_MIRRORED -> CameraSelector.LENS_FACING_FRONT
            CameraModule.BACK -> CameraSelector.LENS_FACING_BACK
        }
        this.loadCameraSizes()
    }

    override fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback) {
        this.cameraOpenCallback = cameraOpenCallback
    }

    /**
     * Linear zoom runs from 0 to 1 across the camera's zoom range, and values outside it throw. A
     * missing zoom state counts as 0, so a request for 0 is then skipped. This does nothing before
     * a camera is bound.
     */
    @Throws(IllegalArgumentException::class)
    override fun setOpticalZoomLevel(zoomLevel: Float) {
        require(zoomLevel in 0.0..1.0) {
            "Invalid zoom level value!"
        }
        camera?.let { camera ->
            if ((camera.cameraInfo.zoomState.value?.linearZoom ?: 0f) != zoomLevel) {
                camera.cameraControl.setLinearZoom(zoomLevel)
            }
        }
    }

    /**
     * Read only at the next startCamera, as the ImageCapture target resolution.
     */
    fun setPictureSize(pictureSize: Size) {
        this.customPictureSize = pictureSize
    }

    override fun setPreviewMode(previewMode: CameraPreviewMode) {
        this.previewMode = previewMode
    }

    fun setPreviewSize(previewSize: Size) {
        this.customPreviewSize = previewSize
    }

    /**
     * Scales this whole view, overlays included; the camera zoom is untouched.
     */
    override fun setUiZoomLevel(zoomLevel: Float) {
        scaleX = zoomLevel
        scaleY = zoomLevel
    }

    /**
     * A failed license check notifies the take-picture callbacks of cancellation and captures
     * nothing. With acquireFocus, capture runs delayAfterFocusCompleteMs after the focus future
     * settles, even if focus failed. postDelayed moves it from cameraExecutor back to the main
     * thread.
     */
    override fun takePicture(acquireFocus: Boolean) {
        logger.logMethod()
        if (!SapSingleton.getInstance().checkLicenseStatus(SdkFeature.NoSdkFeature)) {
            notifyTakePictureCancelled()
            return
        }

        if (acquireFocus) {
            startAutoFocus(object : AutoFocusCallback {
                override fun onAutoFocusCompleted() {
                    logger.logMethod()
                    postDelayed({
                        capturePhoto()
                    }, delayAfterFocusCompleteMs)
                }
            })
        } else {
            capturePhoto()
        }
    }

    /**
     * Clearing both flags and disabling the sensor listener leaves capture rotation to the display
     * listener.
     */
    override fun unlockOrientation() {
        orientationLocked = false
        orientationHardLocked = false
        if (context is Activity) {
            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        orientationListener.disable()
    }

    override fun useFlash(useFlash: Boolean) {
        camera?.cameraControl?.enableTorch(useFlash)
    }

    /**
     * Disabling drops the detector entirely; re-enabling builds a new one, so previous gesture
     * state is discarded.
     */
    override fun usePinchToZoom(usePinchToZoom: Boolean) {
        pinchToZoomEnabled.set(usePinchToZoom)
        setupScaleGestureDetector()
    }

    private fun notifyTakePictureCancelled() {
        takePictureCallbacks.forEach {
            it.onTakePictureCancelled()
        }
    }

    /**
     * The detector is created once and reused; the touch listener feeds it only multi-finger
     * events while pinch is enabled.
     */
    private fun setupScaleGestureDetector() {
        if (!pinchToZoomEnabled.get()) {
            scaleGestureDetector = null
            return
        }
        if (scaleGestureDetector == null) {
            scaleGestureDetector = ScaleGestureDetector(
                context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    // Returning true makes the detector restart its span baseline, so each
                    // scaleFactor is relative to the previous event and can be multiplied into the
                    // current ratio. For example, a ratio of 2.0 with a factor of 1.1 and a
                    // maximum of 8.0 becomes 2.2.
                    override fun onScale(detector: ScaleGestureDetector): Boolean {
                        camera?.let { _camera ->
                            val currentZoomRatio: Float =
                                _camera.cameraInfo.zoomState.value?.zoomRatio ?: 0F
                            val minZoomRatio: Float =
                                _camera.cameraInfo.zoomState.value?.minZoomRatio ?: 0F
                            val maxZoomRatio: Float =
                                _camera.cameraInfo.zoomState.value?.maxZoomRatio ?: 0F
                            scaleGestureDetector?.let { _detector ->
                                val scaleFactor = _detector.scaleFactor
                                // A step is applied when no previous step exists or its sign
                                // matches the previous one. Otherwise it is skipped and the memory
                                // is cleared, so the next step is accepted.
                                if (previousScaleFactor == 0f || Math.signum(scaleFactor) == Math.signum(
                                        previousScaleFactor
                                    )
                                ) {
                                    // get the current zoom ratio
                                    // set the new zoom ratio
                                    _camera.cameraControl.setZoomRatio(

                                        Math.max(
                                            minZoomRatio,
                                            Math.min(
                                                currentZoomRatio * scaleFactor,
                                                maxZoomRatio
                                            )
                                        )

                                    )
                                    previousScaleFactor = scaleFactor
                                } else {
                                    previousScaleFactor = 0f
                                }
                            }
                        }

                        return true
                    }
                }
            )
        }
    }

    /**
     * Returns without notifying anyone if no capture use case is bound or the executor is already
     * shut down. The image arrives in memory as an ImageProxy, not as a file.
     */
    private fun capturePhoto() {
        if (imageCapture == null || cameraExecutor.isShutdown) {
            return
        }
        imageCapture?.takePicture(
            cameraExecutor,
            object : ImageCapture.OnImageCapturedCallback() {
                override fun onError(exception: ImageCaptureException) {
                    logger.e(LOG_TAG, "Photo capture failed: ${exception.message}")
                    logger.logException(exception)
                    notifyTakePictureCancelled()
                }

                override fun onCaptureSuccess(imageProxy: ImageProxy) {
                    // execute on a shut-down executor throws RejectedExecutionException, so this
                    // is checked again when the result arrives.
                    if (cameraExecutor.isShutdown) {
                        return
                    }
                    cameraExecutor.execute(
                        JPEGImageSaver(
                            imageProxy,
                            cameraExecutor,
                            object : JPEGImageSaver.OnImageProcessedCallback {
                                // Runs on cameraExecutor: the flash animation is posted to the
                                // main thread, and the picture callbacks are called on this worker
                                // thread with the JPEG bytes, rotation and current finderCorners.
                                override fun onImageSaved(outputImage: ByteArray, rotationDegrees: Int) {
                                    snapAnimationView.post { snapAnimationView.playSelf() }
                                    pictureCallbacks.forEach {
                                        it.onPictureTakenInternal(
                                            outputImage,
                                            rotationDegrees,
                                            finderCorners
                                        )
                                    }
                                }

                                override fun onError(
                                    saveError: JPEGImageSaver.SaveError?,
                                    message: String?,
                                    cause: Throwable?
                                ) {
                                    logger.e(LOG_TAG, "Photo capture failed: $message")
                                    logger.logException(cause)
                                    notifyTakePictureCancelled()
                                }
                            }
                        )
                    )
                }
            }
        )
    }

    /**
     * Meters at the centre of the preview's measured size, e.g. (540, 960) for a 1080x1920
     * preview, with auto-focus and auto-exposure on that point. The callback fires only if an
     * action was actually started, which needs both a metering point factory and a bound camera.
     */
    private fun startAutoFocus(autofocusCallback: AutoFocusCallback?) {
        val point =
            meteringPointFactory?.createPoint(
                (previewView.measuredWidth / 2).toFloat(),
                (previewView.measuredHeight / 2).toFloat()
            )

        val future = point?.let {
            val action =
                FocusMeteringAction.Builder( // default is FLAG_AF | FLAG_AE | FLAG_AWB
                    point,
                    FocusMeteringAction.FLAG_AF
                )
                    .addPoint(    // The action is canceled in 5 seconds (if not called cancelFocusAndMetering).
                        // Pass 0 if you do not want to cancel the access point.
                        point,
                        FocusMeteringAction.FLAG_AE
                    )
                    .setAutoCancelDuration(AUTO_CANCEL_SECONDS, TimeUnit.SECONDS)
                    .build()

            camera?.cameraControl?.startFocusAndMetering(action)
        }

        if (future != null) {
            future.addListener(
                {
                    try {
                        future.get()
                    } catch (e: Exception) {
                        logger.logException(e)
                    } finally {
                        // In finally, so a failed or cancelled focus still lets takePicture go on
                        // to capture.
                        autofocusCallback?.onAutoFocusCompleted()
                    }
                },
                cameraExecutor
            )
        }
    }

    /**
     * Stays null until the first tap; after that the last rectangle is drawn on every dispatchDraw
     * and hidden only through the paint alpha.
     */
    private var touchRect: Rect? = null

    private fun createTouchRect(event: MotionEvent) {
        // setColor also sets the alpha, so resetting to opaque white makes the rectangle visible
        // again after an earlier hide set the alpha to 0.
        touchFocusPaint.color = ContextCompat.getColor(context, android.R.color.white)
        val x = event.x
        val y = event.y
        // A square of 2 * TOUCH_RECT_HALF_SIZE_PX (150) pixels centred on the touch point.
        touchRect = Rect(
            (x - TOUCH_RECT_HALF_SIZE_PX).toInt(),
            (y - TOUCH_RECT_HALF_SIZE_PX).toInt(),
            (x + TOUCH_RECT_HALF_SIZE_PX).toInt(),
            (y + TOUCH_RECT_HALF_SIZE_PX).toInt()
        )
        invalidate()
    }

    /**
     * Colours the rectangle green or red and hides it after AUTO_FOCUS_RESET_DELAY_MS. If the
     * paint is already not white, a result was already shown for this tap, so it hides at once.
     * Example: a tap draws white, focus succeeds and turns it green, and 1000 ms later the alpha
     * drops to 0.
     */
    private fun updateTouchRect(success: Boolean) {
        touchRect?.let {
            if (touchFocusPaint.color != Color.WHITE) {
                touchFocusPaint.alpha = 0
                invalidate()
                return
            }
            touchFocusPaint.color = ContextCompat.getColor(
                context,
                if (success) android.R.color.holo_green_light else android.R.color.holo_red_light
            )
            invalidate()

            // Hide the touch rectangle after a delay:
            // After one second the green or red rect is hidden by zeroing alpha; it stays
            // transparent until createTouchRect sets white again.
            postDelayed({
                if (touchFocusPaint.color != Color.WHITE) {
                    touchFocusPaint.alpha = 0
                    invalidate()
                }
            }, AUTO_FOCUS_RESET_DELAY_MS.toLong())
        }
    }

    /**
     * The rectangle is drawn here, after the children, so it sits above the preview.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        touchRect?.let {
            canvas.drawRect(it, touchFocusPaint)
        }
    }

    @SuppressLint("RestrictedApi", "UnsafeExperimentalUsageError")
    private fun startCamera() {
        // Reading previewView.display assumes the caller already checked it is non-null, as the
        // post block in onAttachedToWindow does.
        val metrics = DisplayMetrics().also { previewView.display.getRealMetrics(it) }
        Log.d(LOG_TAG, "Screen metrics: ${metrics.widthPixels} x ${metrics.heightPixels}")

        val rotation = previewView.display.rotation
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()
        // The listener runs on the main executor, so the views and fields it touches are used on
        // the UI thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture.addListener(
            {
                val cameraProvider = cameraProviderFuture.get()
                // Without a custom size the target is the view's measured size, which is why
                // startCamera is posted until after layout.
                val preview = Preview.Builder()
                    .setTargetResolution(customPreviewSize ?: Size(measuredWidth, measuredHeight))
                    .setTargetRotation(rotation)
                    .build()
                imageCapture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .setTargetRotation(rotation)
                    .setIoExecutor(cameraExecutor)
                    .also {
                        if (customPictureSize != null) {
                            it.setTargetResolution(customPictureSize!!)
                        }
                    }
                    .build()
                // Only the newest frame is kept when analysis falls behind, and FrameAnalyzer
                // drops further frames while one is in flight.
                imageAnalyzer = ImageAnalysis.Builder()
                    .setTargetRotation(rotation)
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .setImageQueueDepth(3)
                    .setTargetResolution(customPreviewSize ?: Size(measuredWidth, measuredHeight))
                    .build()
                    .apply {
                        setAnalyzer(analysisExecutor, frameAnalyzer)
                    }

                // Unbind use cases before rebinding
                cameraProvider.unbindAll()
                try {
                    // Bind use cases to camera
                    val lifecycleOwner: LifecycleOwner = lifecycleOwner ?: return@addListener
                    camera = cameraProvider.bindToLifecycle(
                        lifecycleOwner,
                        cameraSelector,
                        preview,
                        imageCapture, imageAnalyzer
                    )
                    preview.setSurfaceProvider(previewView.surfaceProvider)

                    // This can be null right after binding; then the overlays are not fitted and
                    // the metering factory gets a null resolution.
                    val previewSize = preview.attachedSurfaceResolution
                    if (previewSize != null) {
                        updateFinderView(previewSize)
                        fitPolygonView(previewSize)
                    }
                    previewSurfaceResolution = previewSize

                    // Maps view touch coordinates to sensor metering points using this view's
                    // current size and the same scale type as the preview.
                    meteringPointFactory = PreviewViewMeteringPointFactory(
                        display = display,
                        cameraInfo = camera!!.cameraInfo,
                        resolution = previewSurfaceResolution,
                        scaleType = toScaleType(previewMode),
                        viewWidth = width,
                        viewHeight = height
                    )

                    if (orientationLocked && !orientationHardLocked) {
                        orientationListener.enable()
                    }

                    // Forwards ON_START and ON_STOP to the state callbacks as onResume and
                    // onPause, and removes itself when the owner is destroyed.
                    val lifecycleCallback = object : LifecycleObserver {
                        @OnLifecycleEvent(Lifecycle.Event.ON_START)
                        fun onStart(lifecycleOwnerInner: LifecycleOwner) {
                            cameraStateCallbacks.forEach {
                                it.onResume()
                            }
                        }

                        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                        fun onStop(lifecycleOwnerInner: LifecycleOwner) {
                            cameraStateCallbacks.forEach {
                                it.onPause()
                            }
                        }

                        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                        fun onDestroy(lifecycleOwnerInner: LifecycleOwner) {
                            lifecycleOwnerInner.lifecycle.removeObserver(this)
                        }

                    }
                    lifecycleOwner.lifecycle.addObserver(lifecycleCallback)
                    // A single finger, or any touch while pinch is disabled, goes to tap-to-focus,
                    // which reacts only to ACTION_DOWN. Multi-finger touches cancel focus and
                    // drive the zoom detector. Every event is consumed.
                    previewView.setOnTouchListener { _, event ->
                        if (!pinchToZoomEnabled.get() || event.pointerCount == 1) {
                            handleTouchFocus(event)
                        } else {
                            continuousFocus()
                            scaleGestureDetector?.onTouchEvent(event)
                        }
                        true
                    }
                    // Reached only after a successful bind; any exception in binding or setup is
                    // logged and this callback is skipped.
                    cameraOpenCallback.onCameraOpened()
                } catch (e: Exception) {
                    logger.logException(e)
                }
            }, ContextCompat.getMainExecutor(context)
        )
    }

    /**
     * Flips x about the left edge, then shifts right by the view's width to bring the image back
     * into view.
     */
    private fun mirrorTexture(resolution: Size, textureView: TextureView) {
        val matrix = Matrix()
        matrix.setScale(-1f, 1f)
        matrix.postTranslate(textureView.width.toFloat(), 0f)
        textureView.setTransform(matrix)
    }

    /**
     * The rectangle is drawn even before the camera is ready, but without a metering factory no
     * result arrives and it stays white.
     */
    private fun handleTouchFocus(event: MotionEvent) {
        if (event.action != MotionEvent.ACTION_DOWN) {
            return
        }
        if (!autoFocusOnTouch) {
            return
        }
        // Focus the camera to new region:
        createTouchRect(event)
        val point = meteringPointFactory?.createPoint(event.x, event.y)

        val future = point?.let {
            val action =
                FocusMeteringAction.Builder( // default is FLAG_AF | FLAG_AE | FLAG_AWB
                    point,
                    FocusMeteringAction.FLAG_AF
                )
                    .addPoint(    // The action is canceled in 5 seconds (if not called cancelFocusAndMetering).
                        // Pass 0 if you do not want to cancel the access point.
                        point,
                        FocusMeteringAction.FLAG_AE
                    )
                    .setAutoCancelDuration(AUTO_CANCEL_SECONDS, TimeUnit.SECONDS)
                    .build()

            camera?.cameraControl?.startFocusAndMetering(action)
        }

        if (future != null) {
            // The future completes on cameraExecutor; posting to previewView moves updateTouchRect
            // back to the main thread. An exception, including cancellation, is shown as a failed
            // focus.
            future.addListener(
                {
                    previewView.post {
                        try {
                            val result = future.get()
                            updateTouchRect(result.isFocusSuccessful)
                        } catch (e: Exception) {
                            logger.logException(e)
                            updateTouchRect(false)
                        }
                    }
                },
                cameraExecutor
            )
        }
    }

    private fun toScaleType(previewMode: CameraPreviewMode): PreviewView.ScaleType {
        return when (previewMode) {
            CameraPreviewMode.FIT_IN -> PreviewView.ScaleType.FIT_CENTER
            CameraPreviewMode.FILL_IN -> PreviewView.ScaleType.FILL_CENTER
        }
    }

    /**
     * Only the first BasePolygonView child is fitted; if there is none, nothing changes.
     */
    private fun fitPolygonView(previewSize: Size) {
        children
            .firstOrNull { view -> view is BasePolygonView }
            ?.also { view ->
                fitPolygonToPreview(this, view, previewSize)
            }
    }

    /**
     * Shrinks or grows the polygon view to the area the preview buffer occupies by setting equal
     * margins on opposite sides. Example: a 1080x1920 view in natural portrait with wF 1.0 and hF
     * 0.75 expects a height of 1440, giving vertical margins of 240 and horizontal margins of 0.
     * Factors above 1 give negative margins.
     */
    private fun fitPolygonToPreview(
        container: View,
        polygonView: View,
        previewSize: Size
    ) {
        // wF = First item in the pair is the scale factor to be applied to the width
        // hF = Second item in the pair is the scale factor to be applied to the height
        val (wF, hF) = when (previewMode) {
            CameraPreviewMode.FIT_IN ->
                ScaleTypeTransform.getFitScaleWithBufferAspectRatio(container, polygonView, previewSize)

            CameraPreviewMode.FILL_IN ->
                ScaleTypeTransform.getFillScaleWithBufferAspectRatio(container, polygonView, previewSize)
        }

        // Expected polygon size; outside the natural portrait rotation the axes are swapped
        val width = polygonView.measuredWidth
        val height = polygonView.measuredHeight

        // The display rotation decides which factor applies to which measured side.
        val rotation = display.rotation
        val expectedWidth: Float
        val expectedHeight: Float
        if (ScaleTypeTransform.isNaturalPortrait(context, rotation)) {
            expectedWidth = width * wF.toFloat()
            expectedHeight = height * hF.toFloat()
        } else {
            expectedWidth = height * hF.toFloat()
            expectedHeight = width * wF.toFloat()
        }

        // Center the polygon view with equal margins on opposite sides
        val layoutParams = polygonView.layoutParams as LayoutParams
        val margin = ((width - expectedWidth) / 2).toInt()
        layoutParams.leftMargin = margin
        layoutParams.rightMargin = margin

        val verticalMargin = ((height - expectedHeight) / 2).toInt()
        layoutParams.topMargin = verticalMargin
        layoutParams.bottomMargin = verticalMargin

        polygonView.layoutParams = layoutParams
    }

    /**
     * The finder view is looked up in the parent, not in this layout, and must implement
     * IFinderView. In natural portrait the width and height are swapped before they are passed on,
     * e.g. 1920x1080 becomes 1080x1920.
     */
    private fun updateFinderView(previewSize: Size) {
        if (parent != null && parent is ViewGroup) {
            (parent as ViewGroup).findViewById<View>(getFinderViewId())?.also {
                if (it !is IFinderView) {
                    return
                }
                val rotation = display.rotation
                val previewSurfaceWidth: Int
                val previewSurfaceHeight: Int
                if (ScaleTypeTransform.isNaturalPortrait(context, rotation)) {
                    previewSurfaceWidth = previewSize.height
                    previewSurfaceHeight = previewSize.width
                } else {
                    previewSurfaceWidth = previewSize.width
                    previewSurfaceHeight = previewSize.height
                }
                it.setCameraParameters(previewSurfaceWidth, previewSurfaceHeight, previewMode)
            }
        }
    }

    /**
     * Does nothing when PreviewView has no TextureView child.
     */
    private fun mirrorPreviewTexture(resolution: Size) {
        (previewView.children.firstOrNull { it is TextureView } as? TextureView)
            ?.let { textureView ->
                mirrorTexture(resolution, textureView)
            }
    }

    /**
     * Receives analysis frames on analysisExecutor and dispatches them on frameAnalyzerExecutor,
     * with inFlightCount tying the two together. It is incremented here and decremented when
     * dispatch ends, so at most one frame is handled at a time.
     */
    private inner class FrameAnalyzer : ImageAnalysis.Analyzer {

        private val frameHandlers = LinkedHashSet<FrameHandler>()
        private val inFlightCount = AtomicInteger(0)

        private val isBusy get() = inFlightCount.get() >= 1

        override fun analyze(imageProxy: ImageProxy) {
            // Dropped frames must be closed at once, or CameraX stops delivering new ones.
            if (isBusy || frameHandlers.isEmpty()) {
                imageProxy.close()
                return
            }
            inFlightCount.incrementAndGet()

            // Convert the frame to NV21 before releasing the image
            val rotation = imageProxy.imageInfo.rotationDegrees
            val imageWidth = imageProxy.width
            val imageHeight = imageProxy.height
            var data: ByteArray = PreviewImageUtil.convertYUV420toNV21(imageProxy)
            imageProxy.close()
            // Only FRONT_MIRRORED alters frame data; plain FRONT frames pass through unchanged.
            if (cameraModule == CameraModule.FRONT_MIRRORED) {
                data = mirrorFrame(data, imageWidth, imageHeight)
            }
            val frame = data

            // After shutdown the count is never decremented, so isBusy stays true and every later
            // frame is closed and dropped.
            if (frameAnalyzerExecutor.isShutdown) {
                return
            }
            frameAnalyzerExecutor.execute {
                // compute the finder rect from the finder view
                val rotatedFinderRect = RectF(0f, 0f, 1f, 1f)
                val planeWidth: Int
                val planeHeight: Int
                // The plane takes the frame's upright shape: rotation 0 or 180 keeps the longer
                // side horizontal, 90 or 270 makes it vertical. Example: 640x480 at rotation 90
                // gives a 480x640 plane.
                if (rotation == 0 || rotation == 180) {
                    planeWidth = if (imageWidth < imageHeight) imageHeight else imageWidth
                    planeHeight = if (imageWidth < imageHeight) imageWidth else imageHeight
                } else {
                    planeWidth = if (imageWidth > imageHeight) imageHeight else imageWidth
                    planeHeight = if (imageWidth > imageHeight) imageWidth else imageHeight
                }
                val finderRect = computeFinderRect(planeWidth, planeHeight, previewMode)
                val previewRect = computePreviewRect(planeWidth, planeHeight, previewMode)

                var finderRectPx: Rect? = null
                // The normalised finder rectangle is scaled to plane pixels. If any edge falls
                // outside the plane or the rectangle is empty, handlers are skipped for this frame
                // and finderCorners keeps its previous value.
                if (finderRect != null) {
                    val rawFinderRect = Rect(
                        (finderRect.left * planeWidth).toInt(),
                        (finderRect.top * planeHeight).toInt(),
                        (finderRect.right * planeWidth).toInt(),
                        (finderRect.bottom * planeHeight).toInt()
                    )

                    // Bounds check.
                    if (rawFinderRect.left < 0
                        || rawFinderRect.left > planeWidth
                        || rawFinderRect.top < 0
                        || rawFinderRect.top > planeHeight
                        || rawFinderRect.right < 0
                        || rawFinderRect.right > planeWidth
                        || rawFinderRect.bottom < 0
                        || rawFinderRect.bottom > planeHeight
                        || rawFinderRect.width() <= 0 || rawFinderRect.height() <= 0
                    ) {
                        logger.e(
                            "Camera",
                            "Finder overlay layout does not fit to the Camera preview frame."
                        )
                        inFlightCount.decrementAndGet()
                        return@execute
                    }

                    finderRectPx = rawFinderRect

                    // Corners go clockwise from top-left, in normalised 0..1 plane units.
                    finderCorners = listOf(
                        PointF(finderRect.left, finderRect.top),
                        PointF(finderRect.right, finderRect.top),
                        PointF(finderRect.right, finderRect.bottom),
                        PointF(finderRect.left, finderRect.bottom)
                    )
                } else {
                    finderCorners = emptyList()
                }

                // Stop passing the frame on once a handler has handled it
                var handled = false
                // Iterates over a copy taken under the lock, so handlers can be added or removed
                // concurrently. Handlers are asked in insertion order, and the first to return
                // true wins.
                for (handler in synchronized(frameHandlers) { frameHandlers.toList() }) {
                    if (handled) {
                        continue
                    }
                    handled = handler.handleFrame(
                        FrameHandler.Frame(frame, imageWidth, imageHeight, rotation, finderRectPx, previewRect,
                            finderInnerThresholdPx,
                            finderOuterThresholdPx
                        )
                    )
                }

                // Decremented on the executor thread, so the next frame is accepted only after
                // every handler has returned.
                inFlightCount.decrementAndGet()
            }
        }

        /**
         * Returns the part of the frame visible in the parent, in normalised units. FIT_IN shows
         * the whole frame. FILL_IN scales the frame to cover the parent and crops the overflow
         * equally on both sides. Example: a 1080x1920 parent with a 480x640 plane gives ratios 3.0
         * and 2.25, so the frame scales to 1440x1920, a 180 px margin each side, and the rect is
         * (0.125, 0, 0.875, 1).
         */
        private fun computePreviewRect(
            width: Int,
            height: Int,
            previewMode: CameraPreviewMode
        ): RectF? {
            // Without a ViewGroup parent there is nothing to measure, so null is returned even in
            // FIT_IN mode.
            if (parent == null || parent !is ViewGroup)
                return null

            val parentView = parent as ViewGroup

            val scaleWidth = parentView.measuredWidth
            val scaleHeight = parentView.measuredHeight

            val heightRatio = scaleHeight / height.toDouble()
            val widthRatio = scaleWidth / width.toDouble()

            val scaledWidth: Int
            val scaledHeight: Int

            val fill = previewMode == CameraPreviewMode.FILL_IN

            if (!fill) {
                return RectF(0f, 0f, 1f, 1f)
            }

            if (heightRatio > widthRatio) {
                scaledWidth = (width * heightRatio).toInt()
                scaledHeight = scaleHeight
            } else {
                scaledWidth = scaleWidth
                scaledHeight = (height * widthRatio).toInt()
            }

            val marginLeftPx: Int = (scaledWidth - scaleWidth) / 2
            val marginTopPx: Int = (scaledHeight - scaleHeight) / 2

            return RectF(
                clampUnit(marginLeftPx / scaledWidth.toFloat()),
                clampUnit(marginTopPx / scaledHeight.toFloat()),
                clampUnit((scaledWidth - marginLeftPx) / scaledWidth.toFloat()),
                clampUnit((scaledHeight - marginTopPx) / scaledHeight.toFloat())
            )
        }

        /**
         * Pins a normalised coordinate into 0..1, so cropped or letterboxed edges land on the
         * frame border.
         */
        private fun clampUnit(rectCoordinates: Float): Float {
            return if (rectCoordinates < 0) {
                0f
            } else if (rectCoordinates > 1) {
                1f
            } else {
                rectCoordinates
            }
        }

        /**
         * Maps the finder view's padded content rect from parent coordinates into normalised frame
         * units. It returns null when there is no ViewGroup parent or the finder is missing or not
         * visible.
         */
        private fun computeFinderRect(
            width: Int,
            height: Int,
            scaleType: CameraPreviewMode
        ): RectF? {
            if (parent == null || parent !is ViewGroup) {
                return null
            }
            val parent: ViewGroup = parent as ViewGroup
            val finderView: View? = parent.findViewById(getFinderViewId())
            if (finderView == null || finderView.visibility != VISIBLE) {
                return null
            }

            val scaleWidth = parent.measuredWidth
            val scaleHeight = parent.measuredHeight

            var viewFinderRect = Rect()
            finderView.getDrawingRect(viewFinderRect)
            // Converts the finder's own drawing rect into parent coordinates, since the finder can
            // sit at any depth below the parent.
            parent.offsetDescendantRectToMyCoords(finderView, viewFinderRect)

            viewFinderRect =
                Rect(
                    viewFinderRect.left + finderView.paddingLeft,
                    viewFinderRect.top + finderView.paddingTop,
                    viewFinderRect.right - finderView.paddingRight,
                    viewFinderRect.bottom - finderView.paddingBottom
                )

            val heightRatio = scaleHeight / height.toDouble()
            val widthRatio = scaleWidth / width.toDouble()

            val scaledWidth: Int
            val scaledHeight: Int

            val fill = scaleType == CameraPreviewMode.FILL_IN

            // FILL_IN takes the larger ratio, so the frame covers the parent; FIT_IN takes the
            // smaller, so it fits inside with negative margins. Example: a 1080x1920 parent and a
            // 480x640 plane in FIT_IN scale to 1080x1440 with a top margin of -240, so a finder
            // top of 600 maps to (600 - 240) / 1440 = 0.25.
            if (if (fill) (heightRatio > widthRatio) else !(heightRatio > widthRatio)) {
                scaledWidth = (width * heightRatio).toInt()
                scaledHeight = scaleHeight
            } else {
                scaledWidth = scaleWidth
                scaledHeight = (height * widthRatio).toInt()
            }

            val marginLeftPx: Int = (scaledWidth - scaleWidth) / 2
            val marginTopPx: Int = (scaledHeight - scaleHeight) / 2

            return RectF(
                clampUnit((viewFinderRect.left + marginLeftPx) / scaledWidth.toFloat()),
                clampUnit((viewFinderRect.top + marginTopPx) / scaledHeight.toFloat()),
                clampUnit((viewFinderRect.right + marginLeftPx) / scaledWidth.toFloat()),
                clampUnit((viewFinderRect.bottom + marginTopPx) / scaledHeight.toFloat())
            )
        }

        fun removeFrameHandler(frameHandler: FrameHandler) {
            synchronized(frameHandlers) { frameHandlers.remove(frameHandler) }
        }

        /**
         * Returns the first match in insertion order; an instance of a subclass does not match the
         * requested class.
         */
        fun <T : FrameHandler> findFrameHandler(clazz: Class<T>): T? =
            // Find object with this exact type
            synchronized(frameHandlers) { frameHandlers.firstOrNull { it.javaClass == clazz } } as T?

        fun addFrameHandler(frameHandler: FrameHandler) {
            synchronized(frameHandlers) { frameHandlers.add(frameHandler) }
        }

        /**
         * Round-trips through bitmaps: decodes the NV21 data, scales y by -1 so the rows come out
         * in reverse order, then re-encodes to NV21 at the same size. Both intermediate bitmaps
         * are recycled before returning.
         */
        @Suppress("SameParameterValue")
        private fun mirrorFrame(frame: ByteArray, frameWidth: Int, frameHeight: Int): ByteArray {
            val bitmap = PreviewImageUtil.convertNV21ToBitmap(frame, frameWidth, frameHeight, 0)
            val matrix = Matrix()
            matrix.preScale(1f, -1f)
            val bitmapMirrored = Bitmap.createBitmap(bitmap, 0, 0, frameWidth, frameHeight, matrix, true)
            val nv21: ByteArray = CameraImageUtils.bitmapToNv21(bitmapMirrored, frameWidth, frameHeight)
            bitmap.recycle()
            bitmapMirrored.recycle()
            return nv21
        }

    }

    override fun getFinderViewId(): Int {
        return finderViewAttributeHandler.finderViewId
    }

    /**
     * Sensor-driven rotation for soft-locked orientation, where the display itself does not rotate
     * and the display listener therefore reports no change.
     */
    private inner class RotationListener(context: Context?) :
        OrientationEventListener(context, SensorManager.SENSOR_DELAY_FASTEST) {

        private var listening = false
        private var lastRotation = -1

        /**
         * Starts disabled, so readings begin only when startCamera enables it.
         */
        init {
            disable()
        }

        /**
         * Returns the first step within less than 45 degrees, and 0 otherwise. Example: 100 gives
         * 90, 330 gives 0 through the default, and exactly 45 also gives 0.
         */
        private fun nearestRightAngle(rotation: Int): Int {
            val allowedDeviation = 45
            for (angle in ROTATION_STEPS)
                if (abs(rotation - angle) < allowedDeviation) {
                    return angle
                }
            // 0 by default
            return 0
        }

        fun resetLastRotation() {
            lastRotation = -1
        }

        override fun disable() {
            listening = false
            super.disable()
        }

        override fun enable() {
            listening = true
            super.enable()
        }

        /**
         * Mirrors enable and disable, since OrientationEventListener exposes no enabled state.
         */
        val isListening get() = listening

        /**
         * Nothing happens before a camera is bound. Only changes of the snapped angle are applied,
         * so jitter within one sector causes no updates. Example: a reading of 85 snaps to 90 and
         * sets ROTATION_270.
         */
        override fun onOrientationChanged(orientation: Int) {
            camera ?: return

            if (!canDetectOrientation() || orientation == ORIENTATION_UNKNOWN)
                return

            // Monitors orientation values to determine the target rotation value
            val currentRotation = nearestRightAngle(orientation)
            if (currentRotation == lastRotation)
                return

            // The device angle maps to the opposite display rotation
            val computedRotation =
                when (currentRotation) {
                    90 -> Surface.ROTATION_270
                    180 -> Surface.ROTATION_180
                    270 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0 // 0 default
                }
            logger.d(LOG_TAG, "Rotation changed: $computedRotation")
            imageCapture?.targetRotation = computedRotation
            imageAnalyzer?.setTargetRotation(computedRotation)
            lastRotation = currentRotation
        }
    }

    /**
     * Written by the lock and unlock methods and read in startCamera to decide whether the sensor
     * listener runs.
     */
    private var orientationLocked = false
    private var orientationHardLocked = false

    companion object {
        private const val LOG_TAG = "GalleroCameraXView"

        private const val DEFAULT_LENS_FACING = CameraSelector.LENS_FACING_BACK
        /**
         * How long the green or red focus rectangle stays visible.
         */
        private const val AUTO_FOCUS_RESET_DELAY_MS = 1000
        private const val TOUCH_RECT_HALF_SIZE_PX = 75
        /**
         * Shared by tap focus and centre focus; each metering action cancels itself after this
         * many seconds.
         */
        private const val AUTO_CANCEL_SECONDS = 5L
        /**
         * Scanned in this order by nearestRightAngle; readings near 360 match no step and fall
         * back to 0.
         */
        private val ROTATION_STEPS = intArrayOf(
                0,
                90,
                180,
                270
        )
    }
}
