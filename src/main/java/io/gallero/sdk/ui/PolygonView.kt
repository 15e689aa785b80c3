/*
 * Draws a detected document outline as a four-corner closed path over a camera preview, with an
 * optional fill and a progress stroke that grows around the outline during auto-snapping.
 * Detection results arrive through updatePolygon, which picks the OK or not-OK paints and sets
 * spring targets in animationPoints. Eight SpringAnimations move the matching entries of points
 * toward those targets. While the view is attached, frameAnimator rebuilds path from points on
 * every tick and invalidates, so onDraw always paints the latest spring positions. The
 * auto-snapping listener callbacks drive a second animator whose 0..100 value decides how much of
 * the outline the progress stroke covers.
 */
package io.gallero.sdk.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposePathEffect
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation

import io.gallero.sdk.bundle.R
import io.gallero.sdk.camera.autosnapping.IAutoSnappingController
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.util.view.PolygonHelper

open class PolygonView : View, BasePolygonView, IAutoSnappingController.AutoSnappingStateListener {

    /**
     * Set only by a fill colour other than transparent; chooses whether the not-OK state fills the
     * path and whether its stroke may carry a shadow.
     */
    private var useFill: Boolean = false
    private var useFillOK: Boolean = false

    /**
     * Ranges 0..animationProgressMaxValue; 0 makes updatePath leave the progress path empty, so
     * nothing of it is drawn.
     */
    private var autoSnappingProgress = 0

    /**
     * Repeats without end while attached and serves only as a per-frame redraw tick; its animated
     * value is ignored, and the spring animators never trigger a redraw by themselves.
     */
    private val frameAnimator: ValueAnimator = ObjectAnimator.ofInt(1000).run {
        duration = 1000L
        repeatMode = ObjectAnimator.RESTART
        repeatCount = ObjectAnimator.INFINITE
        addUpdateListener {
            if (visibility == VISIBLE) {
                updatePath(points, autoSnappingProgress)
                invalidate()
            }
        }
        this
    }

    /**
     * Set <code>true</code> if progress should be drawn around the border of the detected frame
     */
    var autoSnapProgressEnabled = true
        set(value) {
            // Disabling stops the running progress animation, and the guard in its update listener
            // keeps later ticks from changing the progress.
            if (!value) {
                autoSnappingState.cancel()
            }
            field = value
        }

    private val animationProgressMaxValue = 100
    /**
     * Counts from 0 to animationProgressMaxValue over the duration given by onAutoSnappingIn. It
     * only updates autoSnappingProgress and the progress path, and the next frameAnimator tick
     * does the redraw.
     */
    private var autoSnappingState: ValueAnimator = ObjectAnimator.ofInt(animationProgressMaxValue).apply {
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener {
            if (visibility == VISIBLE) {
                if (autoSnapProgressEnabled) {
                    autoSnappingProgress = it.animatedValue as Int
                    updatePath(points, autoSnappingProgress)
                }
            }
        }
    }

    @JvmField
    var contourDetectorResultHandler: ContourDetectorFrameHandler.ResultHandler

    /**
     * Detected polygon
     */
    @JvmField
    protected var polygon: List<PointF> = emptyList()
    private var drawFill: Boolean = false

    /**
     * Corners as x,y pairs (four corners, eight floats) in the order they are joined. The springs
     * write these values and updatePath reads them; the start value is a unit square.
     */
    private var points = floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
    /**
     * Spring targets, filled from each new polygon; entry i is the final position of animators[i].
     */
    private var animationPoints = floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
    /**
     * One spring per entry of points, each bound through CoordinateProperty(i). Stiffness 300 with
     * damping 0.9 settles with little overshoot.
     */
    var animators: List<SpringAnimation>

    /**
     * Kotlin runs every property initializer, including the paints declared further down, before
     * this body, so initView can configure them.
     */
    constructor(context: Context) : super(context) {
        contourDetectorResultHandler = PolygonViewResultHandler(this)
        animators = points.indices.map {
            SpringAnimation(this, CoordinateProperty(it), animationPoints[it]).apply {
                spring.stiffness = 300f
                spring.dampingRatio = 0.9f
            }
        }
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        contourDetectorResultHandler = PolygonViewResultHandler(this)
        animators = points.indices.map {
            SpringAnimation(this, CoordinateProperty(it), animationPoints[it]).apply {
                spring.stiffness = 300f
                spring.dampingRatio = 0.9f
            }
        }
        initView(context, attrs)
    }

    /**
     * Assigned only in updatePolygon. onDraw reads them only when isShouldDrawPoly is true, and
     * that flag is set only after these have been assigned.
     */
    private lateinit var currentStrokePaint: Paint
    private lateinit var currentFillPaint: Paint

    // stroke not ok
    private val strokePaint = Paint()

    // stroke ok
    private val strokePaintOK = Paint()

    private val fillPaint = Paint()
    private val fillPaintOK = Paint()

    private val autoSnappingProgressPaint = Paint()
    /**
     * Kept apart so updatePath can compose the corner rounding with a fresh dash effect on every
     * rebuild.
     */
    private var autoSnappingProgressCorner: CornerPathEffect = CornerPathEffect(0.0f)

    private val path = Path()
    private val autoSnappingProgressPath = Path()
    private var polygonHelper = PolygonHelper()
    /**
     * False until the first non-empty polygon and again after an empty one; it gates drawing and
     * tells animateToPolygon to jump rather than spring.
     */
    private var isShouldDrawPoly: Boolean = false
    private var isShouldDrawShadows: Boolean = false

    private var lastResult: DetectionResult? = DetectionResult.ERROR_NOTHING_DETECTED

    private fun animateToPolygon(polygonToAnimate: List<PointF>) {
        // Without this jump the springs would start from stale or default corners and visibly
        // slide in from there.
        if (!isShouldDrawPoly) {
            // no previous polygon: initialize points
            polygonHelper.polygonToPoints(polygonToAnimate, points)
        }
        isShouldDrawPoly = true
        polygonHelper.polygonToPoints(polygonToAnimate, animationPoints)
        // Retargets running springs, so corners move from where they are now toward the new
        // polygon.
        animators.forEachIndexed { index, anim -> anim.animateToFinalPosition(animationPoints[index]) }
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Defaults from dimension resources; loadAttributes replaces them with the XML corner
        // radius when attributes are present.
        val defaultCornerRadius = CornerPathEffect(resources.getDimension(R.dimen.polygon_stroke_radius))
        autoSnappingProgressCorner = CornerPathEffect(resources.getDimension(R.dimen.polygon_stroke_radius))

        strokePaint.also {
            it.color = Color.WHITE

            // NOT OK - stroke only
            it.style = Paint.Style.STROKE
            it.strokeWidth = resources.getDimension(R.dimen.polygon_stroke_width)
            it.isAntiAlias = true
            it.pathEffect = defaultCornerRadius
            it.strokeCap = Paint.Cap.SQUARE
        }

        fillPaint.also {
            it.color = Color.GREEN
            it.style = Paint.Style.FILL
            it.pathEffect = defaultCornerRadius
        }

        strokePaintOK.also {
            it.color = Color.WHITE

            // OK - stroke only
            it.style = Paint.Style.STROKE

            it.strokeWidth = resources.getDimension(R.dimen.polygon_stroke_width)
            it.isAntiAlias = true
            it.strokeCap = Paint.Cap.SQUARE
            it.pathEffect = defaultCornerRadius
        }

        fillPaintOK.also {
            it.color = Color.GREEN
            it.style = Paint.Style.FILL
            it.pathEffect = defaultCornerRadius
        }

        autoSnappingProgressPaint.also {
            it.color = Color.WHITE

            // stroke only
            it.style = Paint.Style.STROKE

            it.strokeWidth = resources.getDimension(R.dimen.polygon_autosnap_stroke_width)
            it.isAntiAlias = true
            it.strokeCap = Paint.Cap.SQUARE
        }

        polygon = emptyList()
        if (attrs != null) {
            loadAttributes(context, attrs)
        }
    }

    fun setAutoSnappingProgressStrokeColor(@ColorInt strokeColor: Int) {
        autoSnappingProgressPaint.color = strokeColor
        postInvalidate()
    }

    fun setAutoSnappingProgressStrokeWidth(@Px strokeWidth: Int) {
        autoSnappingProgressPaint.strokeWidth = strokeWidth.toFloat()
        postInvalidate()
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet) {
        // Non-OK colours have fixed defaults, while each OK colour falls back to its non-OK value.
        // A layout that sets only polygonStrokeColor therefore gets the same stroke in both
        // states.
        val styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.PolygonView)

        try {
            val fillColor = styleAttrs.getColor(R.styleable.PolygonView_polygonFillColor, Color.TRANSPARENT)
            useFill = fillColor != Color.TRANSPARENT
            fillPaint.color = fillColor

            val strokeColor = styleAttrs.getColor(R.styleable.PolygonView_polygonStrokeColor, Color.WHITE)
            strokePaint.color = strokeColor

            val fillColorOK = styleAttrs.getColor(R.styleable.PolygonView_polygonFillColorOK, fillColor)
            useFillOK = fillColorOK != Color.TRANSPARENT
            fillPaintOK.color = fillColorOK

            val strokeColorOK = styleAttrs.getColor(R.styleable.PolygonView_polygonStrokeColorOK, strokeColor)
            strokePaintOK.color = strokeColorOK

            val cornerRadius = styleAttrs.getDimension(R.styleable.PolygonView_polygonRoundedCornersRadius, resources.getDimension(R.dimen.polygon_stroke_radius))
            val cornerEffect = CornerPathEffect(cornerRadius)
            autoSnappingProgressCorner = cornerEffect
            strokePaintOK.pathEffect = cornerEffect
            fillPaintOK.pathEffect = cornerEffect
            strokePaint.pathEffect = cornerEffect
            fillPaint.pathEffect = cornerEffect
            autoSnappingProgressPaint.pathEffect = cornerEffect

            val strokeWidth = styleAttrs.getDimension(R.styleable.PolygonView_polygonStrokeWidth, resources.getDimension(R.dimen.polygon_stroke_width))
            val autoSnappingStrokeWidth = styleAttrs.getDimension(R.styleable.PolygonView_polygonAutoSnapStrokeWidth,
                resources.getDimension(R.dimen.polygon_autosnap_stroke_width))
            val autoSnappingStrokeColor = styleAttrs.getColor(R.styleable.PolygonView_polygonAutoSnapingProgressStrokeColor,
                autoSnappingProgressPaint.color)
            autoSnappingProgressPaint.strokeWidth = autoSnappingStrokeWidth
            autoSnappingProgressPaint.color = autoSnappingStrokeColor
            strokePaint.strokeWidth = strokeWidth
            strokePaintOK.strokeWidth = strokeWidth

            isShouldDrawShadows = styleAttrs.getBoolean(R.styleable.PolygonView_drawShadow, false)
            // Run after the fill colours are read, because a shadow is applied only to a state
            // whose fill is transparent.
            updateShadows(isShouldDrawShadows)
        } finally {
            // Release the typed array even if reading a value throws.
            styleAttrs.recycle()
        }

    }

    /**
     * Builds a closed polygon from consecutive x,y pairs. The progress path is a copy of it drawn
     * with a dash pattern whose "on" length is the progress share of the perimeter.
     */
    private fun updatePath(points: FloatArray, autoSnappingProgress: Int) {
        path.rewind()
        path.moveTo(points[0], points[1])
        for (i in 2 until points.size step 2) {
            path.lineTo(points[i], points[i + 1])
        }
        path.close()
        val pathMeasure = PathMeasure(path, false)
        val length = pathMeasure.length
        autoSnappingProgressPath.rewind()
        // Example: progress 50 on a 400 px perimeter gives a coefficient of 0.5, so the dash is
        // 200 on and 400 off and half the outline is stroked from its first corner.
        val progressCoefficient = autoSnappingProgress / animationProgressMaxValue.toFloat()
        if (autoSnappingProgress > 0) {
            autoSnappingProgressPath.addPath(path)
            val dashPathEffect = DashPathEffect(floatArrayOf(progressCoefficient * length, length), 0.0f)
            // A new ComposePathEffect is built on every call, so the dash follows the current
            // perimeter and progress. The rounding is applied first, then the dash.
            autoSnappingProgressPaint.pathEffect = ComposePathEffect(dashPathEffect, autoSnappingProgressCorner)
            autoSnappingProgressPath.rLineTo(0.0f, 0.0f)
        }
    }

    private fun updateShadows(drawShadows: Boolean) {
        // The shadow is used only on API 26 (O) and above; below that both stroke shadows are
        // cleared.
        val shadowsAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        if (useFill.not() && drawShadows && shadowsAvailable) {
            this.strokePaint.setShadowLayer(35f, 0f, 0f, Color.BLACK)
        } else {
            this.strokePaint.clearShadowLayer()
        }
        if (useFillOK.not() && drawShadows && shadowsAvailable) {
            this.strokePaintOK.setShadowLayer(35f, 0f, 0f, Color.BLACK)
        } else {
            this.strokePaintOK.clearShadowLayer()
        }
    }

    /**
     * The redraw tick runs only while attached, so corner springs are not drawn while detached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        frameAnimator.start()
    }

    override fun onAutoSnappingCanceled() {
        // Posted so the animator and the progress field are touched on the view's thread. The path
        // keeps its old progress stroke until the next frame tick rebuilds it with 0.
        post {
            autoSnappingState.cancel()
            autoSnappingProgress = 0
            invalidate()
        }
    }

    override fun onAutoSnappingIn(duration: Long) {
        post {
            // A new request is ignored while one is already running, so repeated callbacks do not
            // restart the progress from zero.
            if (!autoSnappingState.isRunning && autoSnapProgressEnabled) {
                autoSnappingState.duration = duration
                autoSnappingState.start()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        frameAnimator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Layer order: fill, then outline, then the progress stroke on top.
        if (isShouldDrawPoly) {
            if (drawFill) {
                canvas.drawPath(path, currentFillPaint)
            }
            canvas.drawPath(path, currentStrokePaint)
            canvas.drawPath(autoSnappingProgressPath, autoSnappingProgressPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Gives the helper the view bounds it uses when converting polygon points to view
        // coordinates.
        polygonHelper.setLayout(0, 0, w, h)
    }

    fun setCornerRadius(@Px cornerRadius: Int) {
        // One shared effect for every paint. The progress paint's effect is replaced on the next
        // updatePath with a dash composed over this rounding.
        CornerPathEffect(cornerRadius.toFloat()).let {
            this.strokePaintOK.pathEffect = it
            this.fillPaintOK.pathEffect = it
            this.strokePaint.pathEffect = it
            this.fillPaint.pathEffect = it

            this.autoSnappingProgressCorner = it
            this.autoSnappingProgressPaint.pathEffect = it
            postInvalidate()
        }
    }

    fun setDrawShadows(drawShadows: Boolean) {
        // Kept so later fill-colour changes can reapply the same shadow choice.
        this.isShouldDrawShadows = drawShadows
        updateShadows(drawShadows)
        postInvalidate()
    }

    fun setFillColor(@ColorInt fillColor: Int) {
        // Switching to or from transparent changes whether this state fills, and so whether its
        // stroke may carry a shadow.
        useFill = fillColor != Color.TRANSPARENT
        fillPaint.color = fillColor
        updateShadows(isShouldDrawShadows)
        postInvalidate()
    }

    fun setFillColorOK(@ColorInt fillColorOK: Int) {
        useFillOK = fillColorOK != Color.TRANSPARENT
        fillPaintOK.color = fillColorOK
        updateShadows(isShouldDrawShadows)
        postInvalidate()
    }

    fun setStrokeColor(@ColorInt strokeColor: Int) {
        strokePaint.color = strokeColor
        postInvalidate()
    }

    fun setStrokeColorOK(@ColorInt strokeColorOK: Int) {
        strokePaintOK.color = strokeColorOK
        postInvalidate()
    }

    /**
     * Applies to both outline strokes; the progress stroke width is set apart through
     * setAutoSnappingProgressStrokeWidth.
     */
    fun setStrokeWidth(@Px strokeWidth: Int) {
        val widthFloat = strokeWidth.toFloat()
        strokePaint.strokeWidth = widthFloat
        strokePaintOK.strokeWidth = widthFloat
        postInvalidate()
    }

    /**
     * Only DetectionResult.OK selects the OK paints and fill flag, and every other result uses the
     * not-OK set. Paints are chosen before the empty check, so an empty polygon still assigns
     * them.
     */
    fun updatePolygon(detectionResult: DetectionResult, frameOrientation: Int, polygon: List<PointF>) {
        lastResult = detectionResult

        currentFillPaint = if (detectionResult == DetectionResult.OK) fillPaintOK else fillPaint
        currentStrokePaint = if (detectionResult == DetectionResult.OK) strokePaintOK else strokePaint

        drawFill = if (detectionResult == DetectionResult.OK) useFillOK else useFill

        polygonHelper.setRotation(frameOrientation)

        this.polygon = polygon

        // An empty polygon hides the outline but leaves points as they were. The next non-empty
        // polygon then jumps straight to its corners.
        if (polygon.isEmpty()) {
            isShouldDrawPoly = false
            return
        }
        animateToPolygon(polygon)
    }

    /**
     * Binds one spring to one slot of points. The name includes the index so the eight properties
     * are distinct.
     */
    private class CoordinateProperty(private val index: Int) : FloatPropertyCompat<PolygonView>("coordinate$index") {
        override fun setValue(view: PolygonView, value: Float) {
            view.points[index] = value
        }

        override fun getValue(view: PolygonView): Float {
            return view.points[index]
        }
    }

}
