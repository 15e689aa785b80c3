/*
 * Wraps a GalleroCameraView in FILL_IN preview mode and connects the cancel, flash and
 * enable-camera buttons to the listener. showCamera(true) starts the camera and closeCamera stops
 * it. Orientation lock and camera module are passed straight to the camera view when their
 * properties are set. The last flash request is kept and applied again each time the camera opens.
 */
package io.gallero.sdk.ui.view.idcard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.ui.idcard.R
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/**
 * Camera preview of the ID card screen with its top bar (cancel, flash) and the camera permission
 * view; hands every preview frame to its listener.
 */
class IdCardCameraView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    interface Listener {
        fun onCancelClicked()
        fun onFlashClicked()
        fun onEnableCameraClicked()

        /** Called off the main thread for each preview frame. */
        fun onPreviewFrame(frame: FrameHandler.Frame)
    }

    var listener: Listener? = null

    private val cameraView: GalleroCameraView
    /**
     * Last state passed to setFlash; the open callback in init applies it again each time the
     * camera opens.
     */
    private var flash = false

    /**
     * NONE locks nothing, and it does not undo an earlier portrait or landscape lock.
     */
    var cameraOrientationMode = CameraOrientationMode.NONE
        set(value) {
            field = value
            when (value) {
                CameraOrientationMode.PORTRAIT -> cameraView.lockToPortrait(true)
                CameraOrientationMode.LANDSCAPE -> cameraView.lockToLandscape(true)
                CameraOrientationMode.NONE -> Unit
            }
        }

    /**
     * Neither default reaches the camera view. Initialisers set the backing field without calling
     * the setter, which could not run anyway before cameraView is assigned in init.
     */
    var cameraModule = CameraModule.BACK
        set(value) {
            field = value
            cameraView.setCameraModule(value)
        }

    init {
        inflate(context, R.layout.gallero_sdk_idcard_camera_view, this)
        cameraView = findViewById(R.id.galleroCameraView)
        cameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        cameraView.setCameraOpenCallback { cameraView.useFlash(flash) }
        cameraView.addFrameHandler(object : FrameHandler {
            // Uses whichever listener is set when the frame arrives; with no listener, the frame
            // is dropped.
            override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
                listener?.onPreviewFrame(previewFrame)
                return false
            }
        })
        findViewById<View>(R.id.cancelBtn).setOnClickListener { listener?.onCancelClicked() }
        findViewById<View>(R.id.flash_icon).setOnClickListener { listener?.onFlashClicked() }
        findViewById<View>(R.id.enableCameraBtn).setOnClickListener { listener?.onEnableCameraClicked() }
    }

    /** Starts the camera when the permission is granted, else shows the permission view. */
    fun showCamera(permissionGranted: Boolean) {
        // false shows the permission view but does not pause a camera that is already running.
        findViewById<View>(R.id.cameraPermissionView).visibility = if (permissionGranted) View.GONE else View.VISIBLE
        if (permissionGranted) cameraView.onResume()
    }

    fun closeCamera() {
        cameraView.onPause()
    }

    fun setFlash(enabled: Boolean) {
        flash = enabled
        findViewById<CheckableImageButton>(R.id.flash_icon).isChecked = enabled
        cameraView.useFlash(enabled)
    }
}
