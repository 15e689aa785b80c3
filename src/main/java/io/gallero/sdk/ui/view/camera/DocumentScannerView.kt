package io.gallero.sdk.ui.view.camera

import android.content.Context
import android.content.res.ColorStateList
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import io.gallero.sdk.R
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.ui.PolygonView
import io.gallero.sdk.ui.camera.ShutterButton
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.EnumMap

/**
 * The document scanner's camera view: the preview with the detected page's polygon and a hint, the
 * top bar toggles (flash, auto-snapping, multi-page), the shutter, cancel, the page counter and the
 * camera permission prompt. The shutter takes a picture; with auto-snapping on, the preview frame
 * is snapped once the page has been detected well for the auto-snapping delay.
 */
class DocumentScannerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), ICameraView,
    ContourDetectorFrameHandler.ResultHandler {

    /** Gets the preview frames (NV21) snapped automatically. */
    fun interface FrameSnapListener {
        fun frameSnapped(nv21: ByteArray, width: Int, height: Int, frameOrientation: Int)
    }

    private var listener: ICameraView.Listener = ICameraView.Listener.NULL
    var frameSnapListener: FrameSnapListener? = null
    private val subscriptions = CompositeDisposable()

    lateinit var galleroCameraView: GalleroCameraView
        private set
    lateinit var polygonView: PolygonView
        private set
    lateinit var shutterButton: ShutterButton
        private set

    /** The hint shown for each detection result. */
    val hints = EnumMap<DetectionResult, String>(DetectionResult::class.java)
    /** The page counter's text, with %d for the number of pages. */
    var pageCounterTitle: String = context.getString(R.string.doc_page_counter)
    /** 0 to 1: the higher, the sooner a well detected page is snapped. */
    var autoSnappingSensitivity = 0.5f
    private var ignoreBadAspectRatio = false

    @Volatile private var autoSnapping = false
    @Volatile private var processing = false
    @Volatile private var lastFrame: FrameHandler.Frame? = null
    private var goodSince = 0L
    private var licenseInvalid = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        galleroCameraView = findViewById(R.id.galleroCameraView)
        polygonView = findViewById(R.id.polygonView)
        shutterButton = findViewById(R.id.shutterBtn)
        mapOf(DetectionResult.OK to R.string.doc_hint_ok, DetectionResult.OK_OFF_CENTER to R.string.doc_hint_ok,
            DetectionResult.OK_BUT_TOO_SMALL to R.string.doc_hint_too_small, DetectionResult.OK_BUT_BAD_ANGLES to R.string.doc_hint_bad_angles,
            DetectionResult.OK_BUT_BAD_ASPECT_RATIO to R.string.doc_hint_bad_aspect_ratio,
            DetectionResult.ERROR_NOTHING_DETECTED to R.string.doc_hint_nothing_detected,
            DetectionResult.ERROR_TOO_DARK to R.string.doc_hint_too_dark, DetectionResult.ERROR_TOO_NOISY to R.string.doc_hint_too_noisy
        ).forEach { (result, text) -> hints[result] = context.getString(text) }
        click(R.id.cancelBtn) { listener.onCancelClicked() }
        click(R.id.flashBtn) { listener.onFlashClicked() }
        click(R.id.autoSnapBtn) { listener.onAutoSnappingClicked() }
        click(R.id.multiPageBtn) { listener.onMultiPageClicked() }
        click(R.id.pageCounterBtn) { listener.onSavePagesClicked() }
        click(R.id.enableCameraBtn) { listener.onActivateCameraPermission() }
        click(R.id.shutterBtn) { if (!processing) galleroCameraView.takePicture(true) }
        galleroCameraView.setCameraOpenCallback { listener.onCameraOpened() }
        galleroCameraView.addPictureCallback(object : PictureCallback() {
            override fun onPictureTaken(image: ByteArray, imageOrientation: Int) = listener.pageSnapped(image, imageOrientation)
        })
        setTopBarButtonColors(context.getColor(R.color.gallero_sdk_colorAccent), context.getColor(R.color.gallero_sdk_camera_tool_button_color_inactive))
    }

    private fun click(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    private fun text(id: Int) = findViewById<TextView>(id)

    /** Runs [contourDetector] on the preview frames, for the polygon, the hint and auto-snapping. */
    fun setContourDetector(contourDetector: ContourDetector) {
        // Keeps the frame in hand while the detection's results are handled, for auto-snapping.
        galleroCameraView.addFrameHandler(object : FrameHandler {
            override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
                lastFrame = previewFrame
                return false
            }
        })
        ContourDetectorFrameHandler.attach(galleroCameraView, contourDetector).apply {
            addResultHandler(polygonView.contourDetectorResultHandler)
            addResultHandler(this@DocumentScannerView)
        }
    }

    fun setTopBarButtonColors(activeColor: Int, inactiveColor: Int) {
        val colors = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(activeColor, inactiveColor))
        listOf(R.id.flashBtn, R.id.autoSnapBtn, R.id.multiPageBtn).forEach { text(it).setTextColor(colors) }
    }

    override fun handle(result: FrameHandlerResult<ContourDetectorFrameHandler.DetectedFrame, SdkLicenseError>): Boolean {
        if (result !is FrameHandlerResult.Success) {
            if (!licenseInvalid) listener.onLicenseInvalid()
            licenseInvalid = true
            return false
        }
        val detection = result.value.detectionResult
        post { text(R.id.userGuidanceHint).text = hints[detection] }
        val good = detection == DetectionResult.OK ||
                ignoreBadAspectRatio && detection == DetectionResult.OK_BUT_BAD_ASPECT_RATIO
        if (!good || !autoSnapping || processing) {
            if (goodSince != 0L) polygonView.onAutoSnappingCanceled()
            goodSince = 0L
            return false
        }
        val now = SystemClock.uptimeMillis()
        val delay = ((1 - autoSnappingSensitivity) * MAX_AUTO_SNAPPING_DELAY_MS).toLong()
        if (goodSince == 0L) {
            goodSince = now
            polygonView.onAutoSnappingIn(delay)
        }
        val frame = lastFrame
        if (now - goodSince < delay || frame == null) return false
        goodSince = 0L
        processing = true
        frameSnapListener?.frameSnapped(frame.frame.clone(), frame.width, frame.height, frame.frameOrientation)
        return true
    }

    override fun setListener(listener: ICameraView.Listener) {
        this.listener = listener
    }

    override fun setCameraModule(cameraModule: CameraModule) = galleroCameraView.setCameraModule(cameraModule)

    override fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) = galleroCameraView.setPreviewMode(cameraPreviewMode)

    override fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean) {
        this.ignoreBadAspectRatio = ignoreBadAspectRatio
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) = when (cameraOrientationMode) {
        CameraOrientationMode.PORTRAIT -> galleroCameraView.lockToPortrait(true)
        CameraOrientationMode.LANDSCAPE -> galleroCameraView.lockToLandscape(true)
        CameraOrientationMode.NONE -> galleroCameraView.unlockOrientation()
    }

    override fun updateState(newState: ICameraView.State) {
        subscriptions.clear()
        val ui = AndroidSchedulers.mainThread()
        subscriptions.addAll(
            newState.cameraPermissionGranted.observeOn(ui).subscribe { granted ->
                findViewById<View>(R.id.cameraPermissionView).visibility = if (granted) GONE else VISIBLE
                if (granted) galleroCameraView.onResume()
            },
            newState.cameraClosed.observeOn(ui).subscribe { galleroCameraView.onPause() },
            newState.flash.observeOn(ui).subscribe {
                text(R.id.flashBtn).isSelected = it
                galleroCameraView.useFlash(it)
            },
            newState.autoSnapping.observeOn(ui).subscribe {
                autoSnapping = it
                text(R.id.autoSnapBtn).isSelected = it
                if (it) shutterButton.showAutoButton() else shutterButton.showManualButton()
            },
            newState.shutterSoundEnabled.observeOn(ui).subscribe { galleroCameraView.setShutterSound(it) },
            // A taken picture stops the preview; it starts again once the page is saved.
            newState.pictureProcessing.observeOn(ui).subscribe {
                processing = it
                if (!it) galleroCameraView.startPreview()
            },
            newState.multiPage.observeOn(ui).subscribe {
                text(R.id.multiPageBtn).isSelected = it
                text(R.id.pageCounterBtn).visibility = if (it) VISIBLE else INVISIBLE
            },
            newState.snappedPagesCount.observeOn(ui).subscribe { text(R.id.pageCounterBtn).text = String.format(pageCounterTitle, it) }
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        galleroCameraView.onPause()
        subscriptions.clear()
    }

    private companion object {
        const val MAX_AUTO_SNAPPING_DELAY_MS = 3000
    }
}
