/*
 * Ties a GalleroCameraView to a barcode detector and to a listener. Detector settings may arrive
 * before or after the detector itself: each setter stores its value and forwards it if a detector
 * exists, and setBarcodeDetector replays the stored values. handleFrame reads state, listener and
 * the detector on the camera's frame thread while setters write them elsewhere, so those fields
 * are volatile. closeCamera runs on detach or on the state's cameraClosed signal; it pauses the
 * camera and drops every subscription made by updateState.
 */
package io.gallero.sdk.ui.view.barcode

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.barcode.BarcodeDetectorType
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeImageGenerationType
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Barcode camera view: the camera preview with finder, top bar (cancel, flash) and the camera
 * permission view. Each preview frame goes, after the licence check, to the barcode detector, and
 * what it finds to the listener (the presenter); a picture is taken after a find when the image
 * generation type asks for one.
 */
class BarcodeCameraView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), IBarcodeCameraView, FrameHandler {

    @Volatile
    private var state: IBarcodeCameraView.State = IBarcodeCameraView.State.DEFAULT

    /**
     * Starts as Listener.NULL so that clicks and frames arriving before setListener never meet a
     * null listener.
     */
    @Volatile
    private var listener: IBarcodeCameraView.Listener = IBarcodeCameraView.Listener.NULL

    @Volatile
    private var barcodeDetector: GalleroBarcodeDetector? = null
    /**
     * Kept so a detector set later receives the same list. If it is still null when
     * setBarcodeDetector runs, BarcodeFormat.COMMON_CODES is used instead.
     */
    private var barcodeFormats: List<BarcodeFormat>? = null
    private var detectorType: BarcodeDetectorType? = null
    /**
     * NONE saves no preview frame and takes no picture. VIDEO_FRAME turns on the detector's frame
     * saving. CAPTURED_IMAGE takes a picture after each find.
     */
    private var barcodeImageGenerationType = BarcodeImageGenerationType.NONE

    /**
     * Holds updateState's subscriptions until closeCamera calls clear(), which leaves the
     * container usable for the next updateState.
     */
    private val subscriptions = CompositeDisposable()

    private val galleroCameraView: GalleroCameraView

    init {
        LayoutInflater.from(context).inflate(R.layout.gallero_sdk_barcode_camera_view, this, true)
        galleroCameraView = findViewById(R.id.galleroCameraView)

        findViewById<TextView>(R.id.cancelBtn).setOnClickListener { listener.onCancelClicked() }
        findViewById<CheckableImageButton>(R.id.flash_icon).setOnClickListener { listener.onFlashClicked() }
        findViewById<Button>(R.id.enableCameraBtn).setOnClickListener { listener.onActivateCameraPermission() }
        // hide flash button if device has no flash unit
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            findViewById<CheckableImageButton>(R.id.flash_icon).visibility = View.INVISIBLE
        }

        galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        // These callbacks read the listener field when they run, so a listener set later still
        // receives them.
        galleroCameraView.setCameraOpenCallback { listener.onCameraOpened() }
        galleroCameraView.addFrameHandler(this)
        galleroCameraView.addPictureCallback(object : PictureCallback() {
            override fun onPictureTaken(image: ByteArray, imageOrientation: Int) {
                listener.pageSnapped(image, imageOrientation)
            }
        })
    }

    override fun setListener(listener: IBarcodeCameraView.Listener) {
        this.listener = listener
    }

    override fun updateState(newState: IBarcodeCameraView.State) {
        state = newState
        // The camera is resumed only on a granted value. A false value does not resume it and
        // shows the permission view with its enable button instead.
        subscriptions.add(newState.cameraPermissionGranted.observeOn(AndroidSchedulers.mainThread())
                .subscribe { granted ->
                    if (granted) galleroCameraView.onResume()
                    findViewById<LinearLayout>(R.id.cameraPermissionView).visibility = if (granted) View.GONE else View.VISIBLE
                })
        subscriptions.add(newState.flash.observeOn(AndroidSchedulers.mainThread())
                .subscribe { flash ->
                    findViewById<CheckableImageButton>(R.id.flash_icon).isChecked = flash
                    galleroCameraView.useFlash(flash)
                })
        // Any emission pauses the camera and ends all of these subscriptions, this one included.
        subscriptions.add(newState.cameraClosed.observeOn(AndroidSchedulers.mainThread())
                .subscribe { closeCamera() })
    }

    /** Runs on the camera's frame thread; a refused licence is reported as a failure. */
    override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
        val detector = barcodeDetector ?: return false
        // Comparing with == true treats a null value like false, so frames keep flowing until
        // stopNewFrames holds true.
        if (state.stopNewFrames.value == true) return false
        // The licence is checked again on each frame. A refusal skips the detector for that frame.
        if (!SapSingleton.getInstance().checkLicenseStatus(SdkFeature.Barcode)) {
            handle(FrameHandlerResult.Failure(SdkLicenseError()))
            return false
        }
        // A null result from the detector means nothing is reported for this frame.
        detector.detectFromNv21(previewFrame.frame, previewFrame.width, previewFrame.height,
                previewFrame.frameOrientation, previewFrame.finderRect)?.let {
            handle(FrameHandlerResult.Success(it))
        }
        return false
    }

    /** Hands a frame's result to the listener; a found code is pictured if the type asks for it. */
    fun handle(result: FrameHandlerResult<BarcodeScanningResult, SdkLicenseError>) {
        // When handle is reached from handleFrame, the listener is called on the frame thread, not
        // the main thread.
        listener.barcodeScanned(result)
        if (result is FrameHandlerResult.Success && barcodeImageGenerationType == BarcodeImageGenerationType.CAPTURED_IMAGE) {
            // Posted to the view's main-thread queue because handle can run on the frame thread.
            // The JPEG comes back through the picture callback as pageSnapped.
            post { galleroCameraView.takePicture(false) }
        }
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        galleroCameraView.setCameraModule(cameraModule)
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> galleroCameraView.lockToLandscape(true)
            else -> Unit
        }
    }

    /**
     * The detector gets the formats (the default ones when none are set), type and frame saving
     * set before it, and those set later.
     */
    override fun setBarcodeDetector(galleroBarcodeDetector: GalleroBarcodeDetector) {
        barcodeDetector = galleroBarcodeDetector
        // Replays stored settings. For example, formats set before the detector are applied here,
        // while a detectorType that is still null leaves the detector's own type in place.
        galleroBarcodeDetector.setBarcodeFormatsFilter(barcodeFormats ?: BarcodeFormat.COMMON_CODES)
        detectorType?.let { galleroBarcodeDetector.setDetectorType(it) }
        galleroBarcodeDetector.saveCameraPreviewFrame(barcodeImageGenerationType == BarcodeImageGenerationType.VIDEO_FRAME)
    }

    override fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>) {
        this.barcodeFormats = barcodeFormats
        barcodeDetector?.setBarcodeFormatsFilter(barcodeFormats)
    }

    override fun setDetectorType(type: BarcodeDetectorType) {
        detectorType = type
        barcodeDetector?.setDetectorType(type)
    }

    fun setBarcodeImageGenerationType(barcodeImageGenerationType: BarcodeImageGenerationType) {
        this.barcodeImageGenerationType = barcodeImageGenerationType
        // Only VIDEO_FRAME keeps preview frames. Switching to CAPTURED_IMAGE turns frame saving
        // off and relies on handle taking a picture instead.
        barcodeDetector?.saveCameraPreviewFrame(barcodeImageGenerationType == BarcodeImageGenerationType.VIDEO_FRAME)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Leaving the window pauses the camera and ends the subscriptions even if the state never
        // signalled cameraClosed.
        closeCamera()
    }

    /** The state subscriptions end here; the presenter's next resume hands the state again. */
    private fun closeCamera() {
        galleroCameraView.onPause()
        subscriptions.clear()
    }
}
