/*
 * Hosts the health insurance card camera screen. It inflates its layout, wires the cancel, flash
 * and permission buttons to a replaceable listener, and shows scan feedback in a text view. Once
 * the camera reports it is open, a 300 ms delay passes before a scanner frame handler is attached.
 * After that, results reach handle, which posts status text to the UI thread and passes every
 * result to the listener. updateState subscribes to the permission and close streams of the given
 * state. cameraOpened and subscriptions are shared by the open callback, closeCamera and
 * updateFlashState, so flash changes apply only between open and close.
 */
package io.gallero.sdk.ui.view.hic

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.gallero.hicscanner.model.HealthInsuranceCardDetectionStatus
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner
import io.gallero.sdk.hicscanner.HealthInsuranceCardScannerFrameHandler
import io.gallero.sdk.ui.ehic.R
import io.gallero.sdk.ui.utils.CheckableFrameLayout
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reads the resource id stored in the given theme attribute.
 */
private inline fun Context.getResourceIdFromTheme(attr: Int): Int {
    val array = obtainStyledAttributes(intArrayOf(attr))
    try {
        // getResourceId returns the default 0 when the theme does not set the attribute. recycle
        // sits in finally so the styled array is released even if the lookup throws.
        return array.getResourceId(0, 0)
    } finally {
        array.recycle()
    }
}

class HealthInsuranceCardCameraView(context: Context,
                                    attrs: AttributeSet
) : FrameLayout(context, attrs),
    IHealthInsuranceCardCameraView,
    HealthInsuranceCardScannerFrameHandler.ResultHandler {

    companion object {
        private const val CAMERA_OPENED_DELAY_MILLIS: Long = 300L
    }

    /**
     * Each of these getters calls findViewById on every access and nothing is cached. They work
     * only after init has inflated the layout into this view.
     */
    private val cancelBtn: View get() = findViewById(R.id.cancelBtn)
    private val flashBtn: View get() = findViewById(R.id.flashBtn)
    private val enableCameraBtn: View get() = findViewById(R.id.enableCameraBtn)
    private val galleroCameraView: GalleroCameraView get() = findViewById(R.id.galleroCameraView)
    private val finder_description: TextView get() = findViewById(R.id.finder_description)
    private val cameraPermissionView: View get() = findViewById(R.id.cameraPermissionView)

    /**
     * Read only when the open delay runs out. If it is still null then, no frame handler is
     * attached for that opening.
     */
    private var ehicScanner: HealthInsuranceCardScanner? = null

    /**
     * Assigned at most once per view instance. The isInitialized guard in initCameraView stops a
     * reopened camera from attaching a second handler.
     */
    private lateinit var healthInsuranceCardScannerFrameHandler: HealthInsuranceCardScannerFrameHandler

    fun setHicScanner(healthInsuranceCardScanner: HealthInsuranceCardScanner) {
        ehicScanner = healthInsuranceCardScanner
    }

    private var state: IHealthInsuranceCardCameraView.State = IHealthInsuranceCardCameraView.State.DEFAULT
    private var listener: IHealthInsuranceCardCameraView.Listener = IHealthInsuranceCardCameraView.Listener.NULL
    /**
     * Becomes true only after the post-open delay and false in closeCamera. updateFlashState is
     * ignored while it is false.
     */
    internal val cameraOpened: AtomicBoolean = AtomicBoolean(false)

    internal val subscriptions = CompositeDisposable()

    /**
     * For each of these four texts, an empty string means the matching theme attribute supplies
     * the message instead.
     */
    var detectionStatusFailedDetectionText = ""

    var detectionStatusFailedValidationText = ""

    var detectionStatusSuccessText = ""

    var detectionStatusDefaultText = ""

    init {
        val inflater = LayoutInflater.from(context)
        // Inflation must come first, because the button getters below look their views up inside
        // the inflated layout.
        inflater.inflate(R.layout.gallero_sdk_hic_camera_view, this, true)

        cancelBtn.setOnClickListener { listener.onCancelClicked() }
        flashBtn.setOnClickListener { listener.onFlashClicked() }
        enableCameraBtn.setOnClickListener { listener.onActivateCameraPermission() }

        // INVISIBLE rather than GONE keeps the flash button's space in the layout on devices
        // without a flash.
        flashBtn.visibility = when (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            true -> View.VISIBLE
            false -> View.INVISIBLE
        }

        initCameraView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        closeCamera()
    }

    override fun setListener(listener: IHealthInsuranceCardCameraView.Listener) {
        this.listener = listener
    }

    /**
     * The new state is stored before subscribeViews runs, because subscribeViews reads its streams
     * from the state field. Each call adds two more subscriptions, and only closeCamera clears
     * them.
     */
    override fun updateState(newState: IHealthInsuranceCardCameraView.State) {
        state = newState
        subscribeViews()
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Any other orientation mode leaves the camera view's orientation unchanged.
        when(cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE-> galleroCameraView.lockToLandscape(true)
            else -> {
            }
        }
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        galleroCameraView.setCameraModule(cameraModule)
    }

    /**
     * Text changes are posted to finder_description so that they run on the UI thread. A Failure,
     * or a Success with a null value, passes null to showCurrentDetectionStatus, which leaves the
     * current text unchanged. The listener still receives every result.
     */
    override fun handle(result: FrameHandlerResult<HealthInsuranceCardRecognitionResult, SdkLicenseError>): Boolean {
        if (result is FrameHandlerResult.Success) {
            finder_description.post {
                showCurrentDetectionStatus(
                    result.value?.status)
            }
        } else if (result is FrameHandlerResult.Failure) {
            finder_description.post {
                showCurrentDetectionStatus(null)
            }
        }
        listener.healthInsuranceCardScanned(result)
        return false
    }

    private fun closeCamera() {
        // The flag is cleared first so that flash updates stop before the camera is paused.
        cameraOpened.set(false)
        galleroCameraView.onPause()
        // clear disposes the current subscriptions but keeps the container usable for a later
        // updateState.
        subscriptions.clear()
    }

    private fun initCameraView() {
        galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        galleroCameraView.setCameraOpenCallback(object : CameraOpenCallback {
            override fun onCameraOpened() {
                // give the camera a moment before frames are handled
                galleroCameraView.postDelayed({
                    // If a scanner is set only after this point, a later camera opening can still
                    // attach it, because the handler is still uninitialized.
                    ehicScanner?.let { scanner ->
                        if (!::healthInsuranceCardScannerFrameHandler.isInitialized) {
                            healthInsuranceCardScannerFrameHandler =
                                HealthInsuranceCardScannerFrameHandler.attach(galleroCameraView, scanner)
                            healthInsuranceCardScannerFrameHandler.addResultHandler(this@HealthInsuranceCardCameraView)
                        }
                    }
                    // Set only after the delay; the listener then hands the flash state on again,
                    // so flash changes made in the first 300 ms after opening still take effect.
                    cameraOpened.set(true)
                    listener.onCameraOpened()
                }, CAMERA_OPENED_DELAY_MILLIS)
            }
        })
    }

    private fun subscribeViews() {
        subscriptions.add(state.cameraPermissionGranted
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { cameraPermissionGranted: Boolean ->
                when (cameraPermissionGranted) {
                    // Only a granted permission resumes the camera. On false the camera is left as
                    // it is, and the permission view is shown instead.
                    true -> galleroCameraView.onResume()
                    false -> {}
                }

                updateCameraPermissionView(cameraPermissionGranted)
            }
        )

        // Any emission closes the camera. Because closeCamera clears subscriptions, this
        // subscription and the permission one are disposed as well.
        subscriptions.add(state.cameraClosed
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { closeCamera() }
        )
    }

    private fun updateCameraPermissionView(cameraPermissionGranted: Boolean) {
        when (cameraPermissionGranted) {
            true -> cameraPermissionView.visibility = View.GONE
            false -> cameraPermissionView.visibility = View.VISIBLE
        }
    }

    internal fun updateFlashState(flash: Boolean) {
        if (cameraOpened.get()) {
            (flashBtn as CheckableFrameLayout).setChecked(flash)
            galleroCameraView.useFlash(flash)
        }
    }

    private fun showCurrentDetectionStatus(status: HealthInsuranceCardDetectionStatus?) {
        // A null status changes nothing, so the previous message stays on screen.
        status?.let {
            when (status) {
                HealthInsuranceCardDetectionStatus.FAILED_DETECTION -> {
                    // A custom text wins when it is non-empty. For example,
                    // detectionStatusFailedDetectionText = "Hold card still" shows that string,
                    // while "" falls back to the theme's resource.
                    if (detectionStatusFailedDetectionText != "") finder_description.text = detectionStatusFailedDetectionText else finder_description.setText(context.getResourceIdFromTheme(R.attr.hic_detection_status_failed_detection_text))
                }
                HealthInsuranceCardDetectionStatus.FAILED_VALIDATION -> {
                    if (detectionStatusFailedValidationText != "") finder_description.text = detectionStatusFailedValidationText else finder_description.setText(context.getResourceIdFromTheme(R.attr.hic_detection_status_failed_validation_text))
                }
                HealthInsuranceCardDetectionStatus.SUCCESS -> {
                    if (detectionStatusSuccessText != "") finder_description.text = detectionStatusSuccessText else finder_description.setText(context.getResourceIdFromTheme(R.attr.hic_detection_status_success_text))
                }
                else -> {

                    // Any status not matched above shows the default finder description.
                    if (detectionStatusDefaultText != "") finder_description.text = detectionStatusDefaultText else finder_description.setText(context.getResourceIdFromTheme(R.attr.hic_finder_description))
                }
            }
        }
    }
}
