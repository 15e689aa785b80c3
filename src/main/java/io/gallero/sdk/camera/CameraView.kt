/*
 * Camera preview view on the legacy android.hardware.Camera API that extends the CWAC CameraView
 * with tap-to-focus and a coloured indicator, a timed fallback to continuous focus, pinch and
 * set-level zoom, front-camera mirroring and capture parameter setup. onResume sets
 * previewRunning, which startPreview, startPreviewSync and stopPreview require. startPreviewSync
 * then resets focus state, writes parameters, sizes callback buffers and schedules continuous
 * focus; onPause clears the frame callback and pending focus tasks. Camera callbacks are re-posted
 * to the UI thread, where most focus state is read and written. The inner PreviewFrameDispatcher
 * takes preview frames, maps the on-screen finder view and the visible crop into preview
 * coordinates, and runs registered FrameHandlers on one worker thread that also reads
 * cameraParameters.
 */
package io.gallero.sdk.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Camera
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.commonsware.cwac.camera.DeviceProfile
import com.commonsware.cwac.camera.PictureTransaction
import io.gallero.sdk.base.R
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.ui.camera.util.PreviewImageUtil
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.snap.Utils
import java.util.LinkedHashSet
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Each cast of cameraHost to CameraHost assumes the host in use is this package's CameraHost; any
 * other host type makes those calls throw ClassCastException.
 */
class CameraView(context: Context) : com.commonsware.cwac.camera.CameraView(
    context
) {
    /**
     * Set in onCameraOpen and null until then; applyOpticalZoom and setShutterSound skip their
     * camera calls while it is null.
     */
    internal var camera: Camera? = null
    /**
     * Time in ms of the last successful autofocus. It is 0 at start and after a failure, so the
     * 3000 ms throttle in autoFocus lets the next request through.
     */
    private var lastAutoFocusTime: Long = 0
    /**
     * True from the start of a touch autofocus until onAutoFocus or cancelAutoFocus.
     * isAutoFocusAvailable reports false meanwhile, so taps during a focus run are ignored.
     */
    private var autoFocusInProgress = false
    /**
     * Set by onResume and cleared by onPause; startPreview, startPreviewSync and stopPreview do
     * nothing while it is false.
     */
    private var previewRunning = false
    /**
     * Touched square in view pixels. dispatchDraw draws it, and when it is set the focus area is
     * taken from it before the finder points. startPreviewSync clears it.
     */
    private var focusRect: Rect? = null
    private var initialized = false
    private var pinchDetector: ScaleGestureDetector? = null
    /**
     * Bound to the looper of the thread that builds the view. It carries the delayed
     * continuous-focus reset from autoFocus, which is a separate queue from the view's own queue
     * used by scheduleContinuousFocus.
     */
    private val handler = Handler()
    /**
     * The same Runnable is posted both through handler and through the view's postDelayed, so it
     * must be removed from both queues, as onPause does.
     */
    private val continuousFocusTask = Runnable { continuousFocus() }
    /**
     * Normalized 0..1 points. When the list is non-empty and no touch square exists, areas builds
     * the focus area from their bounds.
     */
    private var finderPoints: List<PointF> = emptyList()
    private var autoFocusOnTouch = true
    /**
     * The colour also serves as state: white means the result for the current square has not been
     * shown yet (see showFocusIndicator).
     */
    private val focusPaint = Paint()
    /**
     * One dispatcher instance serves both as the PreviewBuffer returned by getPreviewBuffer and as
     * the camera's preview callback.
     */
    internal val previewBuffer: PreviewFrameDispatcher = PreviewFrameDispatcher()
    internal val logger: Logger = LoggerProvider.getLogger()
    /**
     * No-op defaults, so callbacks are invoked without null checks; the setters map null back to
     * them.
     */
    private var autofocusCallback =
        AutofocusCallback.NULL
    private var cameraOpenCallback =
        CameraOpenCallback.NULL
    /**
     * -1 means no finder view, and computeFinderRect and updateFinderParameters then return early.
     */
    private var finderViewId = -1
    /**
     * Read on every touch event. When it is false, multi-touch events fall through to the default
     * handling and the detector is dropped.
     */
    private val pinchToZoomEnabled = AtomicBoolean(true)
    /**
     * Fraction of the camera's maxZoom. -1 means no level was requested, and applyOpticalZoom then
     * leaves zoom alone.
     */
    private var opticalZoomLevel = -1f
    /**
     * Pixel sizes from dimension resources, copied unchanged into every Frame given to handlers.
     */
    private val innerThreshold: Int
    private val outerThreshold: Int

    init {
        // getColor with a resource id gives opaque white, which showFocusIndicator treats as "no
        // result shown yet".
        focusPaint.color = resources.getColor(android.R.color.white)
        focusPaint.style = Paint.Style.STROKE
        focusPaint.strokeWidth = resources.getDimension(R.dimen.touch_focus_polygon_width)
        focusPaint.isAntiAlias = true
        innerThreshold = context.resources.getDimensionPixelSize(R.dimen.default_finder_inner_threshold)
        outerThreshold = context.resources.getDimensionPixelSize(R.dimen.default_finder_outer_threshold)
    }

    /**
     * Maps a 0..1 fraction of the view into the -1000..1000 area space as 2000 * c - 1000, rounded
     * and clamped. For example, 0.25 gives -500, 0.5 gives 0, and 1.2 gives 1400, which is clamped
     * to 1000.
     */
    private fun toFocusCoordinate(coordinate: Float): Int {
        var newCoordinate = (COORDINATE_RANGE * coordinate * 2 + COORDINATE_MIN).roundToInt()
        if (newCoordinate > COORDINATE_RANGE) {
            newCoordinate = COORDINATE_RANGE
        }
        if (newCoordinate < COORDINATE_MIN) {
            newCoordinate = COORDINATE_MIN
        }
        return newCoordinate
    }

    /**
     * Uses the same single area for both focus and metering. Each kind is set only if the device
     * supports at least one area of it; otherwise that kind stays untouched.
     */
    private fun applyFocusAreas(parameters: Camera.Parameters) {
        if (parameters.maxNumFocusAreas > 0) {
            parameters.focusAreas = areas
        }
        if (parameters.maxNumMeteringAreas > 0) {
            parameters.meteringAreas = areas
        }
    }

    /**
     * Drops the detector when pinch zoom is disabled. Otherwise it builds the detector once and
     * keeps it, so repeated calls reuse the same listener.
     */
    private fun setUpPinchToZoom() {
        if (!pinchToZoomEnabled.get()) {
            pinchDetector = null
            return
        }
        if (pinchDetector == null) {
            val listener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                // Each scale callback moves zoom by one step, whatever the size of the factor, and
                // stays within 0..maxZoom; e.g. a factor of 1.3 at zoom 5 of 10 gives 6. The step
                // is posted, and nothing happens when getHandler() is null because the view is not
                // attached.
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    val scaleFactor = detector.scaleFactor
                    getHandler()?.post {
                        try {
                            val parameters = cameraParameters
                            if (parameters.isZoomSupported) {
                                if (scaleFactor > 1.0f && parameters.zoom < parameters.maxZoom) {
                                    parameters.zoom += 1
                                }
                                if (scaleFactor < 1.0f && parameters.zoom > 0) {
                                    parameters.zoom -= 1
                                }
                                cameraParameters = parameters
                            }
                        } catch (re: RuntimeException) {
                            // A failing parameter read or write is only logged, and that zoom step
                            // is lost.
                            logger.logException(re)
                        }
                    }
                    return true
                }
            }
            pinchDetector = ScaleGestureDetector(context, listener)
        }
    }

    /**
     * Builds the single focus/metering area from, in order: the touched square, the finder point
     * bounds, or a fixed square at the centre of the camera's area space.
     */
    private val areas: List<Camera.Area>
        get() {
            val rect: Rect
            if (focusRect != null) {
                // The touch square is divided by the view size before mapping; e.g. left 465 on a
                // 1080-px-wide view is 0.4306, which maps to -139.
                rect = Rect(
                    toFocusCoordinate(focusRect!!.left.toFloat() / width),
                    toFocusCoordinate(focusRect!!.top.toFloat() / height),
                    toFocusCoordinate(focusRect!!.right.toFloat() / width),
                    toFocusCoordinate(focusRect!!.bottom.toFloat() / height)
                )
            } else if (finderPoints.isNotEmpty()) {
                // Bounds start inverted (left/top at 1, right/bottom at 0), so the first point
                // always replaces them.
                var left = 1.0f
                var right = 0.0f
                var top = 1.0f
                var bottom = 0.0f
                for (point in finderPoints) {
                    left = min(point.x, left)
                    right = max(point.x, right)
                    top = min(point.y, top)
                    bottom = max(point.y, bottom)
                }
                val focusX = (right - left) / 2
                // Only the vertical extent comes from the finder bounds. The horizontal extent is
                // 2 * 75 / 1000 = 0.15 of the width around focusX.
                rect = Rect(
                    toFocusCoordinate(focusX - FOCUS_HALF_SIZE / 1000f),
                    toFocusCoordinate(top),
                    toFocusCoordinate(focusX + FOCUS_HALF_SIZE / 1000f),
                    toFocusCoordinate(bottom)
                )
            } else {
                // Already in area units, so no mapping is needed: a 150-unit square from -75 to 75
                // around the sensor centre.
                rect = Rect(
                    -FOCUS_HALF_SIZE,
                    -FOCUS_HALF_SIZE,
                    FOCUS_HALF_SIZE,
                    FOCUS_HALF_SIZE
                )
            }
            // 1000 is the highest weight the Camera.Area API accepts.
            return listOf(
                Camera.Area(rect, AREA_WEIGHT)
            )
        }

    /**
     * Picture callbacks are kept by the host, not by the view.
     */
    fun addPictureCallback(pictureCallback: BasePictureCallback) {
        logger.logMethod()
        (cameraHost as CameraHost).addPictureCallback(pictureCallback)
    }

    /**
     * Runs on the UI thread through post. A request within 3000 ms of the last successful focus,
     * or while focus is unavailable or already running, only reports completion to the callback.
     * Otherwise a 5000 ms continuous-focus reset is scheduled first, so a focus run that never
     * calls back still ends; onAutoFocus cancels that reset.
     */
    override fun autoFocus() {
        logger.logMethod()
        post {
            if (System.currentTimeMillis() - lastAutoFocusTime < AUTOFOCUS_MIN_INTERVAL || !isAutoFocusAvailable()) {
                autofocusCallback.onAutoFocusCompleted()
                return@post
            }

            handler.removeCallbacks(continuousFocusTask)
            handler.postDelayed(continuousFocusTask, AUTOFOCUS_RESET_DELAY.toLong())
            // Set before the library call, so a tap arriving in the meantime sees
            // isAutoFocusAvailable as false.
            autoFocusInProgress = true
            try {
                // Mode and areas are written before super.autoFocus, so this run uses the area
                // from the current focusRect.
                val parameters = cameraParameters
                Utils.enableAutoFocus(parameters)
                applyFocusAreas(parameters)
                cameraParameters = parameters
                super@CameraView.autoFocus()
            } catch (re: RuntimeException) {
                logger.logException(re)
            }
        }
    }

    /**
     * Also called at the start of continuousFocus and on every multi-touch event. Hiding the
     * indicator is posted to the view's queue.
     */
    override fun cancelAutoFocus() {
        logger.logMethod()
        super.cancelAutoFocus()
        autoFocusInProgress = false
        handler.removeCallbacks(continuousFocusTask)
        post { showFocusIndicator(false) }
    }

    /**
     * Target of continuousFocusTask. It ends any touch focus, then has Utils.enableContinuousFocus
     * adjust the parameters and writes them back; a failure is only logged.
     */
    fun continuousFocus() {
        logger.logMethod()
        cancelAutoFocus()
        try {
            val parameters = cameraParameters
            Utils.enableContinuousFocus(parameters)
            cameraParameters = parameters
        } catch (e: RuntimeException) {
            logger.logException(e)
        }
    }

    /**
     * Draws the touch square above the children after the preview is drawn; focusPaint's colour
     * and alpha decide whether it shows.
     */
    public override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (focusRect != null) {
            canvas.drawRect(focusRect!!, focusPaint)
        }
    }

    /**
     * Hands out the dispatcher through its PreviewBuffer interface only.
     */
    fun getPreviewBuffer(): PreviewBuffer {
        return previewBuffer
    }

    /**
     * Adds the in-progress flag to the library check, so only one touch focus runs at a time.
     */
    override fun isAutoFocusAvailable(): Boolean {
        logger.logMethod()
        return super.isAutoFocusAvailable() && !autoFocusInProgress
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Builds the pinch detector when the view is attached, if pinch zoom is enabled.
        setUpPinchToZoom()
    }

    /**
     * Camera callback, re-posted to the UI thread. Only while a touch focus is in progress does it
     * show the green or red result, cancel the pending 5000 ms reset and forward to the library.
     * The completion callback and the timestamp are updated in every case, and a failure stores 0
     * so the next tap is not throttled.
     */
    override fun onAutoFocus(success: Boolean, camera: Camera) {
        logger.logMethod()
        post {
            if (autoFocusInProgress) {
                showFocusIndicator(success)
                handler.removeCallbacks(continuousFocusTask)
                autoFocusInProgress = false
                super@CameraView.onAutoFocus(success, camera)
            }
            lastAutoFocusTime = if (success) System.currentTimeMillis() else 0
            autofocusCallback.onAutoFocusCompleted()
        }
    }

    /**
     * Keeps the Camera for zoom and shutter calls. The open callback is posted, so listeners run
     * on the UI thread after this returns.
     */
    override fun onCameraOpen(camera: Camera) {
        logger.logMethod()
        super.onCameraOpen(camera)
        this.camera = camera
        post { cameraOpenCallback.onCameraOpened() }
    }

    public override fun onDetachedFromWindow() {
        logger.logMethod()
        super.onDetachedFromWindow()
        // The executor is not recreated, so frames are not dispatched again even if the view is
        // attached again later.
        previewBuffer.shutdown()
    }

    /**
     * The reset task may be in either queue. removeCallbacks covers scheduleContinuousFocus and
     * handler.removeCallbacks covers autoFocus. The frame callback is cleared before super pauses,
     * and previewRunning is cleared last.
     */
    override fun onPause() {
        logger.logMethod()
        removeCallbacks(continuousFocusTask)
        handler.removeCallbacks(continuousFocusTask)
        previewBuffer.clearPreviewCallback()
        super.onPause()
        previewRunning = false
    }

    public override fun onResume() {
        logger.logMethod()
        super.onResume()
        // Set after super.onResume returns, so any preview start made from inside super.onResume
        // would still see false and be skipped.
        previewRunning = true
    }

    /**
     * With pinch enabled, multi-touch cancels any touch focus and goes only to the pinch detector.
     * A single-finger ACTION_DOWN starts tap-to-focus when focus is available and enabled.
     * Everything else gets the default handling, and both handled branches consume the event.
     */
    public override fun onTouchEvent(event: MotionEvent): Boolean {
        if (pinchToZoomEnabled.get() && event.pointerCount > 1) {
            cancelAutoFocus()
            if (pinchDetector != null) {
                pinchDetector!!.onTouchEvent(event)
            }
            return true
        }
        if (event.action == MotionEvent.ACTION_DOWN && isAutoFocusAvailable() && autoFocusOnTouch && event.pointerCount == 1) {
            focusAt(event)
            return true
        }
        return super.onTouchEvent(event)
    }

    fun removePictureCallback(pictureCallback: BasePictureCallback) {
        logger.logMethod()
        (cameraHost as CameraHost).removePictureCallback(pictureCallback)
    }

    fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean) {
        this.autoFocusOnTouch = autoFocusOnTouch
    }

    fun setAutofocusCallback(autofocusCallback: AutofocusCallback?) {
        logger.logMethod()
        // Null puts back the no-op callback.
        this.autofocusCallback = autofocusCallback ?: AutofocusCallback.NULL
    }

    /**
     * Stored on the host. startPreviewSync, isFrontMirrored and queueFrame read the module to
     * decide on mirroring.
     */
    fun setCameraModule(cameraModule: CameraModule) {
        (cameraHost as CameraHost).setCameraModule(cameraModule)
    }

    fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback?) {
        logger.logMethod()
        this.cameraOpenCallback =
                cameraOpenCallback ?: CameraOpenCallback.NULL
    }

    /**
     * The id is looked up inside the view's grandparent only; a finder elsewhere in the window is
     * not found.
     */
    fun setFinderViewId(@IdRes finderViewId: Int) {
        this.finderViewId = finderViewId
    }

    /**
     * The level is a fraction of maxZoom; e.g. 0.5 with maxZoom 30 targets step 15. It is stored
     * first so startPreviewSync applies it again. When the view is not attached, only the stored
     * value changes.
     */
    fun setOpticalZoomLevel(zoomLevel: Float) {
        opticalZoomLevel = zoomLevel
        val handler = getHandler()
        if (handler != null) {
            handler.post {
                val params = cameraParameters
                applyOpticalZoom(params)
                setCameraParameters(params)
            }
        }
    }

    /**
     * Checks the info for camera id 0 and acts only when that camera can disable the sound and a
     * Camera is open; a failing call is logged.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun setShutterSound(enabled: Boolean) {
        logger.logMethod()
        val handler = getHandler()
        if (handler != null) {
            handler.post {
                val info = Camera.CameraInfo()
                Camera.getCameraInfo(0, info)
                val camera = camera
                if (camera != null && info.canDisableShutterSound) {
                    try {
                        camera.enableShutterSound(enabled)
                    } catch (e: RuntimeException) {
                        Log.e(this@CameraView.javaClass.simpleName, "Could not work with camera?", e)
                    }
                }
            }
        }
    }

    override fun startPreview() {
        logger.logMethod()
        // Starts only while resumed and once parameters are available.
        if (previewRunning && getCameraParameters() != null) {
            super.startPreview()
        }
    }

    /**
     * Order matters. Focus and finder state is cleared so applyFocusAreas uses the centre square.
     * Capture settings, areas and zoom then go into one synchronous parameter write before the
     * preview starts. Mirroring, buffer sizing and the finder update depend on the resulting
     * preview size. Continuous focus is scheduled 1000 ms later even when parameters are null.
     */
    override fun startPreviewSync() {
        logger.logMethod()
        if (previewRunning) {
            finderPoints = emptyList()
            focusRect = null
            autoFocusInProgress = false
            val params = cameraParameters
            if (params != null) {
                configureCaptureParameters(params)
                applyFocusAreas(params)
                applyOpticalZoom(params)
                setCameraParametersSync(params)
                if ((cameraHost as CameraHost).cameraModule == CameraModule.FRONT) {
                    mirrorFrontPreview()
                }
                val previewSize = getPreviewSize()
                if (previewSize != null) {
                    // Reallocates callback buffers for the new size before super starts filling
                    // them.
                    previewBuffer.setPreviewSize(previewSize.width, previewSize.height)
                    // Posted because it looks up and updates views.
                    post {
                        updateFinderParameters(previewSize)
                    }
                }
                super.startPreviewSync()
            }
            scheduleContinuousFocus()
        }
    }

    override fun stopPreview() {
        logger.logMethod()
        // Same guard as startPreview, so a paused view does not stop the preview again.
        if (previewRunning) {
            super.stopPreview()
        }
    }

    override fun takePicture(xact: PictureTransaction) {
        logger.logMethod()
        super.takePicture(xact)
    }

    fun usePinchToZoom(usePinchToZoom: Boolean) {
        // Rebuilds or drops the detector at once, without waiting for the next attach.
        pinchToZoomEnabled.set(usePinchToZoom)
        setUpPinchToZoom()
    }

    /**
     * Paint colour is the state. A call while the colour is not white hides the square by setting
     * alpha to 0. A call while it is white paints green or red and hides the square after 1000 ms,
     * unless focusAt has reset the colour to white in the meantime. Nothing happens without a
     * touch square.
     */
    private fun showFocusIndicator(success: Boolean) {
        if (focusRect != null) {
            if (focusPaint.color != Color.WHITE) {
                focusPaint.alpha = 0
                invalidate()
                return
            }

            focusPaint.color = ContextCompat.getColor(
                context,
                if (success) android.R.color.holo_green_light else android.R.color.holo_red_light
            )
            invalidate()
            postDelayed({
                if (focusPaint.color != Color.WHITE) {
                    focusPaint.alpha = 0
                    invalidate()
                }
            }, FINDER_FLASH_DELAY.toLong())
        }
    }

    /**
     * Only a TextureView preview is mirrored by a transform; other preview widgets are left
     * unchanged. The size is taken from the direct parent.
     */
    private fun mirrorFrontPreview() {
        val textureView = previewStrategy.getWidget()
        if (textureView is TextureView) {
            val container = getParent() as View
            applyPreviewTransform(container, textureView)
        }
    }

    private fun focusAt(event: MotionEvent) {
        // White re-arms showFocusIndicator, and because setColor also replaces alpha, it makes a
        // hidden square visible again.
        focusPaint.color = resources.getColor(android.R.color.white)
        val x = event.x
        val y = event.y
        // A 150-px square centred on the touch; e.g. a tap at (540, 960) gives (465, 885, 615,
        // 1035).
        focusRect = Rect(
            (x - FOCUS_HALF_SIZE).toInt(),
            (y - FOCUS_HALF_SIZE).toInt(),
            (x + FOCUS_HALF_SIZE).toInt(),
            (y + FOCUS_HALF_SIZE).toInt()
        )
        invalidate()
        autoFocus()
    }

    /**
     * Returns the visible part of the preview as 0..1 fractions of the grandparent container, or
     * null if that grandparent is not a ViewGroup. Modes other than FILL_IN get the full unit
     * rect. For FILL_IN the preview is scaled by the larger ratio and the overflow is split
     * evenly: a 1080x1440 preview in a 1080x1920 container gives a virtual 1440x1920 image, a left
     * offset of 180 and a result of (0.125, 0, 0.875, 1).
     */
    private fun computeFillInRect(previewWidth: Int, previewHeight: Int, cameraPreviewMode: CameraPreviewMode): RectF? {
        val container = (parent?.parent) as? ViewGroup ?: return null

        val containerWidth: Int = container.measuredWidth
        val containerHeight: Int = container.measuredHeight

        val heightRatio = containerHeight / previewHeight.toDouble()
        val widthRatio = containerWidth / previewWidth.toDouble()

        val fillInRectF = RectF(0f, 0f, 1f, 1f)
        return if (cameraPreviewMode == CameraPreviewMode.FILL_IN) {

            val virtualWidth: Int
            val virtualHeight: Int

            if (heightRatio > widthRatio) {
                virtualHeight = containerHeight
                virtualWidth = (previewWidth * heightRatio).toInt()
            } else {
                virtualWidth = containerWidth
                virtualHeight = (previewHeight * widthRatio).toInt()
            }

            // Integer halves, so an odd overflow loses one pixel.
            val (leftOffset, topOffset) = listOf(
                (virtualWidth - containerWidth) / 2,
                (virtualHeight - containerHeight) / 2,
                )
            fillInRectF.top = (topOffset / virtualHeight.toFloat()).coerceIn(0f, 1f)
            fillInRectF.left = (leftOffset / virtualWidth.toFloat()).coerceIn(0f, 1f)
            fillInRectF.bottom = ((virtualHeight - topOffset) / virtualHeight.toFloat()).coerceIn(0f, 1f)
            fillInRectF.right = ((virtualWidth - leftOffset) / virtualWidth.toFloat()).coerceIn(0f, 1f)

            fillInRectF
        } else fillInRectF
    }

    /**
     * Swaps the preview size to display orientation (long side horizontal at 0/180 degrees,
     * vertical otherwise). It then mirrors by scaling x by -1 and shifting right by the displayed
     * width, so the flipped image lands back inside the view; e.g. a 1080x1440 preview in a
     * 1080x1920 view under FILL_IN shifts by 1440.
     */
    private fun applyPreviewTransform(containerView: View, textureView: TextureView?) {
        val size = getPreviewSize()
        val previewWidth: Int
        val previewHeight: Int
        if (displayOrientation != 0 && displayOrientation != 180) {
            previewWidth = if (size.width > size.height) size.height else size.width
            previewHeight = if (size.width > size.height) size.width else size.height
        } else {
            previewWidth = if (size.width < size.height) size.height else size.width
            previewHeight = if (size.width < size.height) size.width else size.height
        }

        val viewWidth = containerView.measuredWidth
        val viewHeight = containerView.measuredHeight

        val heightRatio = viewHeight / previewHeight.toDouble()
        val widthRatio = viewWidth / previewWidth.toDouble()

        val toWidth: Float = if (isScaleNeeded(heightRatio, widthRatio)) (previewWidth * heightRatio).toFloat()
        else viewWidth.toFloat()

        val matrix = Matrix()
        matrix.setScale(-1f, 1f)
        matrix.postTranslate(toWidth, 0f)
        textureView!!.setTransform(matrix)
    }

    /**
     * Skipped while no level is set or no camera is open. The target is maxZoom * level,
     * truncated. With smooth zoom the camera animates and the parameters stay unchanged; otherwise
     * the zoom is written into the parameters, which the caller then applies.
     */
    private fun applyOpticalZoom(parameters: Camera.Parameters) {
        if (opticalZoomLevel == -1f) {
            return
        }
        val camera: Camera? = this.camera
        if (camera != null) {
            val currentZoomLevel = parameters.zoom
            val targetZoomLevel = (parameters.maxZoom * opticalZoomLevel).toInt()
            if (targetZoomLevel != currentZoomLevel && parameters.isZoomSupported) {
                if (parameters.isSmoothZoomSupported) {
                    camera.startSmoothZoom(targetZoomLevel)
                } else {
                    parameters.zoom = targetZoomLevel
                }
            }
        }
    }

    /**
     * True when the preview is scaled by its height ratio, which is the larger ratio for FILL_IN
     * and the smaller one for FIT_IN. Any other mode gives false, and the view width is used.
     */
    private fun isScaleNeeded(heightRatio: Double, widthRatio: Double): Boolean {
        val cameraHost = (cameraHost as CameraHost)
        val previewMode = cameraHost.previewMode
        return previewMode == CameraPreviewMode.FILL_IN && heightRatio > widthRatio ||
                previewMode == CameraPreviewMode.FIT_IN && heightRatio < widthRatio
    }

    /**
     * Maps the finder view into 0..1 fractions of the scaled preview. Returns null when the
     * grandparent is not a ViewGroup, no id is set, the view is missing or it is not VISIBLE. The
     * finder's drawing rect is moved into container coordinates and shrunk by its padding, so only
     * its content area counts.
     */
    private fun computeFinderRect(
        previewWidth: Int,
        previewHeight: Int,
        cameraPreviewMode: CameraPreviewMode
    ): RectF? {
        val container = (parent?.parent) as? ViewGroup ?: return null
        if (finderViewId == -1) return null
        val finder = container.findViewById<View>(finderViewId) ?: return null
        if (finder.visibility != View.VISIBLE) return null

        val displayWidth: Int = container.measuredWidth
        val displayHeight: Int = container.measuredHeight

        val finderR = Rect()
        finder.getDrawingRect(finderR)
        container.offsetDescendantRectToMyCoords(finder, finderR)
        finderR.set(
            finderR.left + finder.paddingLeft, finderR.top + finder.paddingTop,
            finderR.right - finder.paddingRight, finderR.bottom - finder.paddingBottom
        )

        val displayVirtualWidth: Int
        val displayVirtualHeight: Int

        val heightFactor: Double = displayHeight / previewHeight.toDouble()
        val widthFactor: Double = displayWidth / previewWidth.toDouble()

        // FILL_IN scales by the larger factor, other modes by the smaller one
        val scaleByWidth = if (cameraPreviewMode == CameraPreviewMode.FILL_IN) {
            !(heightFactor > widthFactor)
        } else {
            heightFactor > widthFactor
        }
        // Scaling by width pins the virtual width to the display and derives the height; the other
        // branch does the reverse.
        if (scaleByWidth) {
            displayVirtualHeight = (previewHeight * widthFactor).toInt()
            displayVirtualWidth = displayWidth
        } else {
            displayVirtualWidth = (previewWidth * heightFactor).toInt()
            displayVirtualHeight = displayHeight
        }

        // Half the overflow on each side is hidden off-screen. Adding it measures the finder
        // within the full scaled preview; e.g. display 1080x1920, preview 1080x1440, FILL_IN gives
        // virtual 1440x1920 and widthFixFactor 180, so a finder left of 100 becomes 280 / 1440 =
        // 0.194. Without overflow the offset is zero or negative.
        val widthFixFactor = (displayVirtualWidth - displayWidth) / 2
        val heightFixFactor = (displayVirtualHeight - displayHeight) / 2

        val topF: Float = ((heightFixFactor + finderR.top) / displayVirtualHeight.toFloat()).coerceIn(0f, 1f)
        val leftF: Float = ((widthFixFactor + finderR.left) / displayVirtualWidth.toFloat()).coerceIn(0f, 1f)
        val bottomF: Float = ((heightFixFactor + finderR.bottom) / displayVirtualHeight.toFloat()).coerceIn(0f, 1f)
        val rightF: Float = ((widthFixFactor + finderR.right) / displayVirtualWidth.toFloat()).coerceIn(0f, 1f)

        return RectF(leftF, topF, rightF, bottomF)
    }

    /**
     * Uses the CWAC DeviceProfile; frame callbacks are installed only when this returns true.
     */
    private fun isStockRom(): Boolean {
        return !DeviceProfile.getInstance(context).isCustomRom
    }

    /**
     * Uses the view's queue, not handler; onPause removes it from both.
     */
    private fun scheduleContinuousFocus() {
        postDelayed(continuousFocusTask, FOCUS_RETRY_DELAY.toLong())
    }

    /**
     * The picture size comes from the host. Output is JPEG at quality 100 except on custom ROMs,
     * and the text scene mode is used when the device lists it.
     */
    private fun configureCaptureParameters(parameters: Camera.Parameters) {
        val pictureSize = cameraHost!!.getPictureSize(null, parameters)
        parameters.setPictureSize(pictureSize.width, pictureSize.height)
        parameters.pictureFormat = ImageFormat.JPEG
        val deviceProfile = cameraHost.deviceProfile
        if (!deviceProfile.isCustomRom) {
            parameters.jpegQuality = 100
        }
        val sceneModes = parameters.supportedSceneModes
        if (sceneModes != null && sceneModes.contains(SCENE_MODE_TEXT)) {
            parameters.sceneMode = SCENE_MODE_TEXT
        }
    }

    /**
     * Passes the display-oriented preview size and the preview mode to the finder, but only when
     * it implements IFinderView. Long side horizontal at 0/180 degrees, vertical otherwise; e.g.
     * 1920x1080 at 90 degrees gives 1080x1920.
     */
    private fun updateFinderParameters(previewSize: Camera.Size) {
        val container = parent?.parent as? ViewGroup ?: return

        if (finderViewId == -1) return
        val finderView = container.findViewById<View>(finderViewId) ?: return

        if (finderView !is IFinderView) return

        var width = 0
        var height = 0
        if (displayOrientation == 0 || displayOrientation == 180) {
            width = if (previewSize.width < previewSize.height) previewSize.height else previewSize.width
            height = if (previewSize.width < previewSize.height) previewSize.width else previewSize.height
        } else {
            width = if (previewSize.width > previewSize.height) previewSize.height else previewSize.width
            height = if (previewSize.width > previewSize.height) previewSize.width else previewSize.height
        }
        val cameraPreviewMode: CameraPreviewMode = (cameraHost as CameraHost).previewMode
        finderView.setCameraParameters(
            width,
            height,
            cameraPreviewMode
        )
    }

    /**
     * Invoked on the UI thread after a completed focus and after requests skipped by the throttle
     * or by unavailability.
     */
    interface AutofocusCallback {
        fun onAutoFocusCompleted()

        companion object {
            val NULL: AutofocusCallback =
                object : AutofocusCallback {
                    override fun onAutoFocusCompleted() {}
                }
        }
    }

    /**
     * Gets filled callback buffers from the camera and passes them, with finder and crop geometry,
     * to each registered FrameHandler on one worker thread. A frame that arrives while another is
     * still counted is dropped.
     */
    inner class PreviewFrameDispatcher : PreviewBuffer, Camera.PreviewCallback {
        private var previewWidth = 0
        private var previewHeight = 0
        /**
         * Counts frames accepted but not yet recycled; it is changed only on the worker thread.
         */
        private val framesInProcessing = AtomicInteger(0)
        /**
         * Insertion-ordered, so handlers get frames in registration order, and a handler is held
         * only once.
         */
        private val frameHandlers: MutableSet<FrameHandler> = LinkedHashSet()
        /**
         * One worker and an unbounded FIFO queue, so tasks run strictly in the order they are
         * submitted. DiscardPolicy silently drops rejected tasks.
         */
        private val executor: ThreadPoolExecutor = ThreadPoolExecutor(
            1,
            1,
            0,
            TimeUnit.MILLISECONDS,
            LinkedBlockingQueue(),
            ThreadFactory { r ->
                val thread = Thread(r)
                thread.name = "FRAME_DISPATCHER"
                thread
            },
            ThreadPoolExecutor.DiscardPolicy()
        )

        override fun addFrameHandler(frameHandler: FrameHandler) {
            logger.logMethod()
            synchronized(frameHandlers) { frameHandlers.add(frameHandler) }
        }

        /**
         * Matches the exact class only, so subclasses are not found, and returns the first match
         * in registration order or null. It searches a copy, so the lock is not held during the
         * loop.
         */
        override fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T? {
            logger.logMethod()
            var handler: T? = null
            val i: Iterator<FrameHandler> = synchronized(frameHandlers) { frameHandlers.toList() }.iterator()
            while (i.hasNext()) {
                val h = i.next()
                if (h::class.java == clazz) {
                    handler = h as T?
                    break
                }
            }
            return handler
        }

        override fun removeFrameHandler(frameHandler: FrameHandler) {
            logger.logMethod()
            synchronized(frameHandlers) { frameHandlers.remove(frameHandler) }
        }

        /**
         * Camera callback. While a frame is still counted, the new buffer goes straight back to
         * the camera and its contents are discarded.
         */
        @Synchronized
        override fun onPreviewFrame(frame: ByteArray?, camera: Camera) {
            if (frame == null)
                return
            if (isBusy()) {
                addPreviewCallbackBuffer(frame)
                logger.e("Camera", "Frame rejected - too many frames in processing")
                return
            }
            synchronized(frameHandlers) { queueFrame(frame) }
        }

        /**
         * Reads camera info for the host's camera id on every frame. True for a front-facing
         * sensor when the module is FRONT_MIRRORED or the display is rotated 90 or 270 degrees.
         */
        private fun isFrontMirrored(): Boolean {
            val camInfo = Camera.CameraInfo()
            Camera.getCameraInfo(cameraHost.cameraId, camInfo)
            return camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT &&
                    ((cameraHost as CameraHost).cameraModule == CameraModule.FRONT_MIRRORED ||
                            displayOrientation % 180 != 0)
        }

        private fun isBusy(): Boolean {
            //let 1 frame live in queue
            return framesInProcessing.get() >= 1
        }

        /**
         * NV21 uses 12 bits per pixel; e.g. 1280x720 needs 921600 * 12 / 8 = 1,382,400 bytes.
         */
        private fun allocateNv21Buffer(width: Int, height: Int): ByteArray {
            val pixelsCount = width * height
            return ByteArray(pixelsCount * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8)
        }

        /**
         * Queues one handler's work behind the current task. busy is shared by all handlers of a
         * frame: once one returns true, the later ones skip the frame, and the flag is never
         * cleared again for that frame.
         */
        private fun dispatchFrame(
            busy: AtomicBoolean,
            handler: FrameHandler,
            frame: ByteArray,
            previewWidth: Int,
            previewHeight: Int,
            displayOrientation: Int,
            finderRect: Rect?,
            fillInRectF: RectF?,
        ) {
            if (executor.isShutdown)
                return
            try {
                executor.execute {
                    if (busy.get()) {
                        return@execute
                    }
                    val handlerBusy = handler.handleFrame(
                        FrameHandler.Frame(
                            frame,
                            previewWidth,
                            previewHeight,
                            displayOrientation,
                            finderRect,
                            fillInRectF,
                            innerThreshold,
                            outerThreshold,
                        )
                    )
                    busy.set(handlerBusy)
                }
            } catch (e: Exception) {
                logger.logException(e)
            }
        }

        /**
         * Submits a counter increment and then the processing task. The processing task queues one
         * task per handler and then the recycle task, which run after it in that order on the
         * single thread, so the buffer returns to the camera only after every handler has
         * returned.
         */
        private fun queueFrame(frame: ByteArray) {
            if (executor.isShutdown)
                return
            try {
                executor.execute {
                    logger.logMethod()
                    framesInProcessing.incrementAndGet()
                }
                executor.execute {
                    val shouldBeRecycled = AtomicBoolean(false)
                    // Copied once, so every handler gets the same values for this frame.
                    val previewWidth = this.previewWidth
                    val previewHeight = this.previewHeight
                    val dispOrientation = displayOrientation
                    // A mirrored front camera is reported turned a further 180 degrees; e.g. 270
                    // becomes 90.
                    val displayOrientation =
                        if (isFrontMirrored()) (dispOrientation + 180) % 360 else dispOrientation

                    var fillInRectF: RectF? = RectF(0f, 0f, 1f, 1f)
                    var finderPolygon: Rect? = null

                    val parameters = cameraParameters
                    if (parameters != null) {
                        val previewSize = parameters.previewSize
                        val width = previewSize.width
                        val height = previewSize.height
                        val widthFixed: Int
                        val heightFixed: Int
                        // Swapped to display orientation, as in updateFinderParameters.
                        if (displayOrientation == 0 || displayOrientation == 180) {
                            widthFixed = if (width < height) height else width
                            heightFixed = if (width < height) width else height
                        } else {
                            widthFixed = if (width > height) height else width
                            heightFixed = if (width > height) width else height
                        }

                        val host = (cameraHost as CameraHost)
                        val previewMode = host.previewMode
                        val finderRect = computeFinderRect(widthFixed, heightFixed, previewMode)
                        fillInRectF = computeFillInRect(widthFixed, heightFixed, previewMode)

                        // Finder fractions become preview pixels; e.g. 0.194 of a 1080-px width is
                        // 209.
                        if (finderRect != null) {
                            finderPolygon = Rect(
                                (finderRect.left * widthFixed).toInt(),
                                (finderRect.top * heightFixed).toInt(),
                                (finderRect.right * widthFixed).toInt(),
                                (finderRect.bottom * heightFixed).toInt()
                            )
                            // A rect outside the preview, or one with no area, skips all handlers
                            // for this frame; the buffer is still recycled.
                            if (finderPolygon.left < 0
                                || finderPolygon.left > widthFixed
                                || finderPolygon.top < 0
                                || finderPolygon.top > heightFixed
                                || finderPolygon.right < 0
                                || finderPolygon.right > widthFixed
                                || finderPolygon.bottom < 0
                                || finderPolygon.bottom > heightFixed
                                || finderPolygon.width() <= 0
                                || finderPolygon.height() <= 0
                            ) {
                                logger.e(
                                    "Camera",
                                    "Finder overlay layout does not fit to the Camera preview frame."
                                )
                                recycleFrame(frame, shouldBeRecycled)
                                return@execute
                            }

                            // Published clockwise from top-left as normalized points; an empty
                            // list tells the host there is no finder.
                            host.setCurrentFinderRectF(
                                listOf(
                                    PointF(finderRect.left, finderRect.top),
                                    PointF(finderRect.right, finderRect.top),
                                    PointF(finderRect.right, finderRect.bottom),
                                    PointF(finderRect.left, finderRect.bottom),
                                ))
                        } else {
                            host.setCurrentFinderRectF(emptyList())
                        }
                    }

                    val cameraHost = (cameraHost as CameraHost)
                    // Only FRONT_MIRRORED frames are flipped. Handlers then get a new array, while
                    // the original buffer is recycled.
                    val data: ByteArray = if (cameraHost.cameraModule === CameraModule.FRONT_MIRRORED) {
                        flipFrame(frame)
                    } else {
                        frame
                    }
                    // The lock is held only while queueing; the handlers themselves run later,
                    // outside it.
                    synchronized(frameHandlers) {
                        for (handler in frameHandlers) {
                            dispatchFrame(
                                shouldBeRecycled,
                                handler,
                                data,
                                previewWidth,
                                previewHeight,
                                displayOrientation,
                                finderPolygon,
                                fillInRectF
                            )
                        }
                    }
                    recycleFrame(frame, shouldBeRecycled)
                }
            } catch (e: Exception) {
                logger.logException(e)
            }
        }

        /**
         * Round trip through Bitmap: NV21 to bitmap, a vertical flip by scaling y by -1, and back
         * to NV21, all at the current preview size.
         */
        private fun flipFrame(frame: ByteArray): ByteArray {
            val bmp = PreviewImageUtil.convertNV21ToBitmap(frame, previewWidth, previewHeight, 0)
            val matrix = Matrix()
            matrix.preScale(1.0f, -1.0f)
            val flippedBitmap = Bitmap.createBitmap(bmp, 0, 0, previewWidth, previewHeight, matrix, true)
            val result = CameraImageUtils.bitmapToNv21(flippedBitmap, previewWidth, previewHeight)
            bmp.recycle()
            flippedBitmap.recycle()
            return result
        }

        /**
         * Lowers the in-process count and returns the buffer to the camera, also when a handler
         * stopped the frame.
         */
        private fun recycleFrame(frame: ByteArray, shouldBeRecycled: AtomicBoolean) {
            if (executor.isShutdown)
                return
            try {
                executor.execute {
                    logger.logMethod()
                    framesInProcessing.decrementAndGet()
                    // Without the returned buffer the camera has no free buffer to fill and drops
                    // incoming frames.
                    addPreviewCallbackBuffer(frame)
                }
            } catch (e: Exception) {
                logger.logException(e)
            }
        }

        fun shutdown() {
            // Permanent; the isShutdown checks then stop every later submission.
            executor.shutdown()
        }

        /**
         * Detaches the callback while the size changes. On stock ROMs only, it reattaches and
         * queues two buffers of the new size, so one can be filled while another is processed; on
         * custom ROMs no frames arrive.
         */
        @Synchronized
        fun setPreviewSize(width: Int, height: Int) {
            setPreviewCallbackSync(null)
            previewWidth = width
            previewHeight = height
            if (isStockRom()) {
                setPreviewCallbackSync(this)
                addPreviewCallbackBufferSync(
                    allocateNv21Buffer(
                        width,
                        height
                    )
                )
                addPreviewCallbackBufferSync(
                    allocateNv21Buffer(
                        width,
                        height
                    )
                )
            }
        }

        @Synchronized
        fun clearPreviewCallback() {
            // Synchronized with onPreviewFrame, so clearing does not interleave with frame intake.
            setPreviewCallback(null)
        }
    }

    companion object {

        /**
         * Camera.Area coordinates run from -1000 to 1000 on both axes.
         */
        private const val COORDINATE_RANGE = 1000
        private const val COORDINATE_MIN = -COORDINATE_RANGE
        private const val AREA_WEIGHT = 1000
        private const val SCENE_MODE_TEXT = "text"

        // Delay before resetting autofocus
        private const val AUTOFOCUS_RESET_DELAY = 5000

        // Minimum time allowed between autofocus calls
        private const val AUTOFOCUS_MIN_INTERVAL = 3000

        /**
         * Time in ms before a shown focus result is hidden.
         */
        private const val FINDER_FLASH_DELAY = 1000

        // Delay before retry focusing
        private const val FOCUS_RETRY_DELAY = 1000

        /**
         * Used as 75 view pixels in focusAt, 75 area units in the default area, and 0.075 of the
         * width in the finder-based area.
         */
        private const val FOCUS_HALF_SIZE = 75
    }
}
