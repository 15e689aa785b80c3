/*
 * Shows the camera preview with cancel, flash and permission controls, and feeds the camera frames
 * to an MRZ scanner. When the camera reports that it has opened, the view applies the flash, waits
 * 300 ms, installs a fresh frame handler whose results come back through handle, and signals
 * cameraOpened on the shared state. The presenter's state streams drive the view: a granted
 * permission resumes the preview, flash values switch the torch, and cameraClosed pauses the
 * preview. User clicks and scan results are forwarded to the current listener.
 */
package io.gallero.sdk.ui.view.mrz

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.mrzscanner.MRZScanner
import io.gallero.sdk.mrzscanner.MRZScannerFrameHandler
import io.gallero.sdk.ui.mrz.R
import io.gallero.sdk.ui.utils.CheckableFrameLayout
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.util.log.LoggerProvider
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * MRZ camera view with camera overlay, flash button and MRZ
 * scanning behaviour.
 *
 *
 * This class implements MRZScannerFrameHandler.ResultHandler and needed for frame processing.
 */
open class MRZCameraView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), IMRZCameraView, MRZScannerFrameHandler.ResultHandler {

    companion object {
        //Delay CAMERA_OPENED_DELAY_MILLIS ms to not open the camera immediately
        private val CAMERA_OPENED_DELAY_MILLIS = 300L
    }

    /**
     * When this is null, the SDK's own scanner is fetched at the moment each frame handler is
     * created.
     */
    private var mrzScanner: MRZScanner? = null
    /**
     * Assigned only inside the delayed open callback; handle is reached only through this handler,
     * so it is set by the time handle runs.
     */
    private lateinit var mrzScannerFrameHandler: MRZScannerFrameHandler

    /**
     * States observed from the [MRZCameraPresenter].
     **/
    private var state: IMRZCameraView.State = IMRZCameraView.State.DEFAULT

    /**
     * Placeholder that holds until the presenter calls setListener during resume.
     */
    private var listener: IMRZCameraView.Listener = IMRZCameraView.Listener.NULL

    /**
     * Gates updateFlashState: set true in the open callback and false in closeCamera, so flash
     * values that arrive while the camera is closed are not applied.
     */
    private val cameraOpened = AtomicBoolean(false)

    /**
     * Holds both the state subscriptions and the pending open delay, so closeCamera cancels all of
     * them. The state is not observed again until the next updateState.
     */
    private val subscriptions = CompositeDisposable()

    /**
     * Flag controls single recognition mode: if we return successful result from `mrzCodeScanned()` method on `Listener`
     * we will stop taking camera frames further.
     */
    var singleCodeScanningMode = true

    init {
        // The layout must be inflated before any findViewById call below.
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true)

        // cancel button listener
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener { _ -> listener.onCancelClicked() }

        // flash toggle button listener
        findViewById<CheckableFrameLayout>(R.id.flashBtn).setOnClickListener { _ -> listener.onFlashClicked() }

        // camera permission activation button listener
        findViewById<Button>(R.id.enableCameraBtn).setOnClickListener { _ -> listener.onActivateCameraPermission() }

        // hide flash button if device has no flash unit
        findViewById<CheckableFrameLayout>(R.id.flashBtn).visibility = when (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            false -> View.INVISIBLE
            else -> View.VISIBLE
        }
        // Runs last because it looks up the inflated camera view.
        initCameraView()
    }

    /**
     * A subclass layout must still contain every id this class looks up.
     */
    protected open fun getLayoutRes(): Int = R.layout.gallero_sdk_mrz_camera_view

    fun setMrzScanner(scanner: MRZScanner) {
        this.mrzScanner = scanner
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching pauses the camera even if the presenter never sends cameraClosed.
        closeCamera()
    }

    override fun setListener(listener: IMRZCameraView.Listener) {
        this.listener = listener
    }

    override fun updateState(newState: IMRZCameraView.State) {
        this.state = newState
        // Subscribes to the streams of the new state.
        subscribeViews()
    }

    override fun handle(result: FrameHandlerResult<MRZRecognitionResult, SdkLicenseError>): Boolean {
        // The listener sees every result first; the handler is disabled afterwards only in single
        // mode and only for a successful recognition.
        listener.mrzCodeScanned(result)
        if (singleCodeScanningMode && result is FrameHandlerResult.Success) {
            val mrzResult = result.value
            if (mrzResult != null && mrzResult.recognitionSuccessful) {
                mrzScannerFrameHandler.setEnabled(false)
            }
        }
        return false
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Any other mode leaves the orientation unlocked.
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> findViewById<GalleroCameraView>(R.id.galleroCameraView).lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> findViewById<GalleroCameraView>(R.id.galleroCameraView).lockToLandscape(true)
            else -> Unit
        }
    }

    /**
     * Set the camera module to be used.
     *
     * @param cameraModule to be used.
     */
    override fun setCameraModule(cameraModule: CameraModule) {
        this.findViewById<GalleroCameraView>(R.id.galleroCameraView).setCameraModule(cameraModule)
    }

    private fun closeCamera() {
        cameraOpened.set(false)
        findViewById<GalleroCameraView>(R.id.galleroCameraView).onPause()
        // Clearing also cancels a pending open delay, so no frame handler is added after the
        // camera closes.
        subscriptions.clear()
    }

    private fun initCameraView() {
        findViewById<GalleroCameraView>(R.id.galleroCameraView).setPreviewMode(CameraPreviewMode.FILL_IN)

        findViewById<GalleroCameraView>(R.id.galleroCameraView).setCameraOpenCallback {
            cameraOpened.set(true)
            // Flash updates were ignored while the camera was closed, so the current value is
            // replayed now.
            state.flash.value?.let { updateFlashState(it) }

            // delay processing start a bit after camera open event
            subscriptions.add(Observable.defer { Observable.just(true) }
                    .delay(CAMERA_OPENED_DELAY_MILLIS, TimeUnit.MILLISECONDS)
                    .subscribe({
                        // A fresh handler per open makes sure a handler disabled by single mode
                        // never carries over to the next camera session; the last one goes.
                        if (::mrzScannerFrameHandler.isInitialized) findViewById<GalleroCameraView>(R.id.galleroCameraView).removeFrameHandler(mrzScannerFrameHandler)
                        mrzScannerFrameHandler = MRZScannerFrameHandler() // create new frame handler per camera open.
                        // delay emits on the RxJava computation scheduler, so blockingGet blocks a
                        // computation thread and not the main thread.
                        mrzScannerFrameHandler.mrzScanner = mrzScanner ?: run {
                            GalleroSDK(this.context).mrzScanner.blockingGet()
                        }
                        // Frame results are routed back into handle.
                        mrzScannerFrameHandler.resultHandler = this
                        findViewById<GalleroCameraView>(R.id.galleroCameraView).addFrameHandler(mrzScannerFrameHandler)
                    }, LoggerProvider.getLogger()::logException))
            // Emitted straight away rather than after the delay, which triggers the presenter's
            // permission check.
            state.cameraOpened.onNext(Signal.signal())
        }
    }

    private fun subscribeViews() {
        subscriptions.add(
                state.cameraPermissionGranted.subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { cameraPermissionGranted: Boolean ->
                            if (cameraPermissionGranted) findViewById<GalleroCameraView>(R.id.galleroCameraView).onResume()
                            // Shows or hides the permission panel to match the granted state.
                            updateCameraPermissionView(cameraPermissionGranted)
                        })

        // Flash changes are applied on the main thread; updateFlashState ignores them while the
        // camera is closed.
        subscriptions.add(state.flash.observeOn(AndroidSchedulers.mainThread()).subscribe { updateFlashState(it) })

        subscriptions.add(
                state.cameraClosed.subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { closeCamera() })
    }

    /**
     * Updates UI if there is no camera permission.
     */
    protected open fun updateCameraPermissionView(cameraPermissionGranted: Boolean) {
        if (cameraPermissionGranted) {
            findViewById<LinearLayout>(R.id.cameraPermissionView).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.cameraPermissionView).visibility = View.VISIBLE
        }
    }

    /**
     * Toggle flash state.
     *
     * @param flash Boolean indicator of flash state.
     */
    internal fun updateFlashState(flash: Boolean) {
        // Both the checked state of the button and the torch change only while the camera is open.
        if (cameraOpened.get()) {
            findViewById<CheckableFrameLayout>(R.id.flashBtn).setChecked(flash)
            findViewById<GalleroCameraView>(R.id.galleroCameraView).useFlash(flash)
        }
    }
}
