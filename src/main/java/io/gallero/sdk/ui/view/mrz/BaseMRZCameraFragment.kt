/*
 * Hosts the MRZ scanner's live camera preview and turns a recognised machine-readable zone into an
 * activity result. onCreate copies the known custom settings from a nested arguments bundle into a
 * map, and onCreateView applies them to the inflated MRZCameraView, its overlay and toolbar, the
 * status bar and the presenter. onStart prepares an optional success beep, binds the navigator to
 * the host activity and resumes the presenter, and onStop undoes all three. Navigation events from
 * the presenter pass through MRZCameraNavigator and become calls on the BaseMRZScannerActivity,
 * and camera permission answers go back to the presenter.
 */
package io.gallero.sdk.ui.view.mrz

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.mrzscanner.MRZScanner
import io.gallero.sdk.ui.camera.FinderAspectRatio
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.mrz.R
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes.actionNode
import io.gallero.sdk.ui.utils.navigator.Nodes.anyOf
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.mrz.configuration.MRZScannerConfigurationParams
import javax.inject.Inject

/** Base fragment for showing live preview for MRZ scanner. */
abstract class BaseMRZCameraFragment : BaseFragment(), Navigable {

    init {
        // Retaining the instance keeps the same fragment object across configuration changes, so
        // the configuration map, the beep flag and the navigator are not rebuilt on rotation.
        retainInstance = true
    }

    /**
     * Drives the preview view. onStart gives it the permission use case before calling resume.
     */
    @Inject
    lateinit var mrzCameraPresenter: MRZCameraPresenter

    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    /**
     * Handed to mrzCameraView in onCreateView, right after inflation.
     */
    @Inject
    lateinit var mrzScanner: MRZScanner

    /**
     * Built once per fragment. It is bound to the activity in onStart and unbound in onStop, so
     * events reach the activity only while the fragment is started.
     */
    private val navigator = MRZCameraNavigator()

    override fun getNavigator(): Navigator = navigator

    /**
     * Assigned in onCreateView. applyConfiguration and onStart both use it, so they can only run
     * after inflation.
     */
    lateinit var mrzCameraView: MRZCameraView

    /**
     * Defaults to on. SUCCESS_BEEP_ENABLED may change it during onCreateView, which runs before
     * onStart reads it to decide whether to create the player.
     */
    private var playSuccessBeep = true

    /**
     * Non-null only between onStart and onStop, and only when the beep is on and the clip could be
     * created.
     */
    private var mediaPlayer: MediaPlayer? = null

    //region Configuration
    private var mrzCameraConfiguration: Map<String, Any> = hashMapOf()

    /**
     * Sets the custom configuration for MRZ camera UI.
     * @param configuration - @see MRZScannerConfigurationParams
     */
    private fun setConfiguration(configuration: MutableMap<String, Any>) {
        // Replaces the whole map. Only applyConfiguration reads it afterwards.
        mrzCameraConfiguration = configuration
    }

    private fun applyConfiguration() {
        /**
         * Add new params values here
         */
        MRZScannerConfigurationParams.values().forEach {
            // Visits every enum constant once, in declaration order. A parameter with no key keeps
            // the look defined by the layout, except TOP_BAR_BUTTONS_COLOR.
            applyConfigurationValue(it)
        }
    }

    /**
     * Please add your parameter's specific implementation here
     */
    private fun applyConfigurationValue(configParam: MRZScannerConfigurationParams) {
        // Every value is cast to the type its parameter expects, so a value of another type throws
        // ClassCastException here.
        when (configParam) {
            MRZScannerConfigurationParams.FLASH_ENABLED -> {
                checkIfValuePresented(configParam) {
                    mrzCameraPresenter.setFlashEnabled(mrzCameraConfiguration[configParam.key] as Boolean)
                }
            }

            MRZScannerConfigurationParams.SUCCESS_BEEP_ENABLED -> {
                checkIfValuePresented(configParam) {
                    playSuccessBeep = mrzCameraConfiguration[configParam.key] as Boolean
                }
            }
            MRZScannerConfigurationParams.ORIENTATION_LOCK_MODE -> {
                checkIfValuePresented(configParam) {
                    mrzCameraView.setCameraOrientationMode(mrzCameraConfiguration[configParam.key] as CameraOrientationMode)
                }
            }
            MRZScannerConfigurationParams.CAMERA_MODULE ->{
                checkIfValuePresented(configParam) {
                    mrzCameraView.setCameraModule(mrzCameraConfiguration[configParam.key] as CameraModule)
                }
            }
            MRZScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> {
                checkIfValuePresented(configParam) {
                    val color = mrzCameraConfiguration[configParam.key] as Int
                    // The window is taken by casting the context, so the status bar colour goes on
                    // the hosting activity's window.
                    val window = (context as Activity).window
                    window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window?.statusBarColor = color
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The light status bar flag exists only on API 23 and later. A colour with
                        // luminance above 0.5, such as white at 1.0, makes the system icons draw
                        // dark. A dark colour such as black at 0.0 leaves the visibility flags as
                        // they are.
                        if (ColorUtils.calculateLuminance(color) > 0.5 && window != null) {
                            window.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        }
                    }

                    // The toolbar and the permission bar get the same colour, so the top area
                    // matches the status bar.
                    val topToolbar = mrzCameraView.findViewById<Toolbar>(R.id.cameraTopToolbar)
                    topToolbar.setBackgroundColor(color)
                    val permissionsBar = mrzCameraView.findViewById<LinearLayout>(R.id.cameraPermissionView)
                    permissionsBar.setBackgroundColor(color)
                }
            }

            MRZScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR -> {
                // This branch runs even when the key is absent and falls back to the accent
                // colour. The flash icon, cancel button and permission views therefore always get
                // a tint.
                val buttonsColor =
                    if(mrzCameraConfiguration.containsKey(MRZScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key)){
                        mrzCameraConfiguration[MRZScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] as Int
                    } else {
                        ContextCompat.getColor(context!!, R.color.gallero_sdk_colorAccent)
                    }
                val topToolbarButton = mrzCameraView.findViewById<CheckableImageButton>(R.id.flash_icon)
                topToolbarButton.setColorFilter(buttonsColor)
                val cancelButton = mrzCameraView.findViewById<TextView>(R.id.cancelBtn)
                cancelButton.setTextColor(buttonsColor)

                val permissionDescription = mrzCameraView.findViewById<TextView>(R.id.camera_permission_description)
                permissionDescription.setTextColor(buttonsColor)
                val enableCameraBtn = mrzCameraView.findViewById<Button>(R.id.enableCameraBtn)
                enableCameraBtn.setTextColor(buttonsColor)
                val permissionIcon = mrzCameraView.findViewById<ImageView>(R.id.camera_permission_icon)
                permissionIcon.setColorFilter(buttonsColor)
            }


            MRZScannerConfigurationParams.CAMERA_OVERLAY_COLOR -> {
                checkIfValuePresented(configParam) {
                    // The finder overlay holds the overlay colour and the stroke colour and width.
                    // The next three branches only look it up and set it.
                    mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay)
                        .setOverlayColor(mrzCameraConfiguration[configParam.key] as Int)
                }
            }

            MRZScannerConfigurationParams.FINDER_LINE_COLOR -> {
                checkIfValuePresented(configParam) {
                    mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay)
                        .setStrokeColor(mrzCameraConfiguration[configParam.key] as Int)
                }
            }

            MRZScannerConfigurationParams.FINDER_TEXT_HINT_COLOR -> {
                checkIfValuePresented(configParam) {
                    mrzCameraView.findViewById<TextView>(R.id.finder_description)
                        .setTextColor(mrzCameraConfiguration[configParam.key] as Int)
                }
            }

            MRZScannerConfigurationParams.FINDER_LINE_WIDTH -> {
                checkIfValuePresented(configParam) {
                    mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay)
                        .setStrokeWidth(mrzCameraConfiguration[configParam.key] as Int)
                }
            }

            MRZScannerConfigurationParams.FINDER_ASPECT_RATIO -> {
                checkIfValuePresented(configParam) {
                    // Clear the fixed finder size before applying the aspect ratio
                    mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay)
                        .setFixedFinderWidth(0)
                    mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay)
                        .setFixedFinderHeight(0)
                    // The ratio is wrapped in a one-element list, so this parameter allows exactly
                    // one required ratio.
                    mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay)
                        .setRequiredAspectRatios(listOf(
                            mrzCameraConfiguration[MRZScannerConfigurationParams.FINDER_ASPECT_RATIO.key] as FinderAspectRatio
                        ))
                }
            }

            MRZScannerConfigurationParams.CANCEL_BUTTON_TITLE -> {
                checkIfValuePresented(configParam) {
                    mrzCameraView.findViewById<TextView>(R.id.cancelBtn)
                        .setText(mrzCameraConfiguration[configParam.key] as String)
                }
            }

            MRZScannerConfigurationParams.FINDER_TEXT_HINT -> {
                checkIfValuePresented(configParam) {
                    mrzCameraView.findViewById<TextView>(R.id.finder_description)
                        .setText(mrzCameraConfiguration[configParam.key] as String)
                }
            }
            MRZScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> {
                checkIfValuePresented(configParam) {
                    mrzCameraView.findViewById<TextView>(R.id.camera_permission_description)
                        .setText(mrzCameraConfiguration[configParam.key] as String)
                }
            }

            MRZScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> {
                checkIfValuePresented(configParam) {
                    mrzCameraView.findViewById<Button>(R.id.enableCameraBtn)
                        .setText(mrzCameraConfiguration[configParam.key] as String)
                }
            }

            MRZScannerConfigurationParams.USE_BUTTONS_ALL_CAPS -> {
                checkIfValuePresented(configParam) {
                    val allCaps = mrzCameraConfiguration[configParam.key] as Boolean
                    // One flag sets all-caps for both the enable-camera button and the cancel
                    // button.
                    mrzCameraView.findViewById<Button>(R.id.enableCameraBtn).isAllCaps = allCaps
                    mrzCameraView.findViewById<TextView>(R.id.cancelBtn).isAllCaps = allCaps
                }
            }
        }
    }

    private fun checkIfValuePresented(
        configParam: MRZScannerConfigurationParams,
        block: (value: Any) -> Unit
    ): Boolean? {

        // Returns true after running the block when the key is present, and null otherwise.
        // Callers ignore the return value and use it only as a guard.
        return if (mrzCameraConfiguration.containsKey(configParam.key)) {
            val value = mrzCameraConfiguration.containsKey(configParam.key)
            block.invoke(value)
            true
        } else null

    }
    //endregion

    //region OnCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //region custom UI configuration
        arguments?.let {
            // The settings sit in a nested bundle under CUSTOM_CONFIGURATION. With no arguments or
            // no nested bundle, the map stays empty and only defaults apply.
            val customParams = it.getBundle(CUSTOM_CONFIGURATION)
            customParams?.let {
                val configuration = hashMapOf<String, Any>()
                // Only keys that match a known parameter are copied, so unknown keys are dropped.
                // A matched key whose serializable value reads back as null makes the not-null
                // assertion throw.
                MRZScannerConfigurationParams.values()
                    .filter { param -> customParams.containsKey(param.key) }
                    .forEach { value ->
                        configuration[value.key] = customParams.getSerializable(value.key)!!

                    }
                setConfiguration(configuration)
            }
        }
        //endregion
    }
    //endregion

    //region onCreateView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching. The container only supplies layout parameters.
        val view: View? =
            activity?.layoutInflater?.inflate(R.layout.gallero_sdk_fragment_mrz_camera, container, false)
        mrzCameraView = view!!.findViewById(R.id.mrzCameraView)
        mrzCameraView.setMrzScanner(mrzScanner)

        // Runs after mrzCameraView is assigned, because nearly every branch looks up children of
        // it.
        applyConfiguration()
        return view
    }
    //endregion

    override fun onStart() {
        super.onStart()
        if (playSuccessBeep) {
            // If MediaPlayer.create returns null, mediaPlayer stays null and finishWithResult
            // finishes at once without a beep.
            mediaPlayer = MediaPlayer.create(context, R.raw.bleep)
        }

        activity?.let { navigator.bind(it) }

        // The use case is set before resume, so the presenter already holds it when it resumes
        // with the view.
        mrzCameraPresenter.checkCameraPermissionUseCase = this.checkCameraPermissionUseCase
        mrzCameraPresenter.resume(mrzCameraView)
    }

    override fun onStop() {
        super.onStop()
        if (playSuccessBeep) {
            // Releasing the player and clearing the reference means a later finishWithResult
            // cannot start a released player.
            mediaPlayer?.release()
            mediaPlayer = null
        }
        mrzCameraPresenter.pause()
        navigator.unbind()
    }

    fun requestCameraPermission() {
        activity?.let {
            // Uses the fragment's requestPermissions, so the answer comes back to this fragment's
            // onRequestPermissionsResult with PERMISSIONS_REQUEST_CAMERA. Nothing is requested
            // while the fragment is detached.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSIONS_REQUEST_CAMERA -> {
                // Pairs each permission with its result and keeps only CAMERA. For example,
                // [CAMERA] with [PERMISSION_GRANTED] reports granted. Empty arrays, as from an
                // interrupted request, report denied.
                val map: Map<String, Int> =
                    permissions.zip(grantResults.toList()).toMap().filter { it.key == Manifest.permission.CAMERA }
                map.values.firstOrNull { it == PackageManager.PERMISSION_GRANTED }?.let {
                    mrzCameraPresenter.cameraPermissionGranted()
                } ?: run {
                    mrzCameraPresenter.cameraPermissionDenied()
                }
            }
        }
    }

    fun finishWithResult(mrzRecognitionResult: MRZRecognitionResult) {
        // With the beep on, the activity finishes only after playback completes; without a
        // player it finishes at once.
        if (playSuccessBeep && mediaPlayer != null) {
            // The listener is set before start, so the completion callback is in place for this
            // playback.
            mediaPlayer?.setOnCompletionListener {
                activity?.setResult(Activity.RESULT_OK, buildResultIntent(mrzRecognitionResult))
                activity?.finish()
            }

            mediaPlayer?.start()
        } else {
            activity?.setResult(Activity.RESULT_OK, buildResultIntent(mrzRecognitionResult))
            activity?.finish()
        }
    }

    /**
     * Puts the recognition result under EXTRACTED_FIELDS_EXTRA, the key the caller of the scanner
     * activity reads it from.
     */
    private fun buildResultIntent(mrzRecognitionResult: MRZRecognitionResult): Intent {
        val intent = Intent()
        intent.putExtra(MRZScannerActivity.EXTRACTED_FIELDS_EXTRA, mrzRecognitionResult)
        return intent
    }

    /**
     * Each node matches one presenter navigation event and acts on the bound activity, so the host
     * must be a BaseMRZScannerActivity.
     */
    private class MRZCameraNavigator : NodeNavigator<BaseMRZScannerActivity>(
        listOf(
            cancelSnapping(),
            cancelSnappingLicenseInvalid(),
            activateCameraPermission(),
            requestCameraPermission(),
            mrzCodeScanned()
        )
    ) {
        companion object {
            private fun cancelSnapping(): NodeNavigator.NavigationNode<BaseMRZScannerActivity> =
                actionNode(anyOf(listOf(MRZCameraPresenter.NAVIGATE_CANCEL_SNAPPING))) { activity, _ -> activity.onCancelScanning() }

            private fun cancelSnappingLicenseInvalid(): NodeNavigator.NavigationNode<BaseMRZScannerActivity> =
                actionNode(anyOf(listOf(MRZCameraPresenter.NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ ->
                    activity.onCancelScanninLicenseInvalid()
                }

            /**
             * shouldShowRequestPermissionRationale is true after a plain refusal, and then the
             * permission is asked for again. When it is false, for example after the user chose
             * not to be asked again, the app settings are opened.
             */
            private fun activateCameraPermission(): NodeNavigator.NavigationNode<BaseMRZScannerActivity> =
                actionNode(anyOf(listOf(MRZCameraPresenter.NAVIGATE_CAMERA_PERMISSION_SETTINGS)))
                { activity: BaseMRZScannerActivity, _ ->
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                        activity.requestCameraPermission()
                    } else {
                        activity.openPermissionSettings()
                    }
                }

            /**
             * Asks only when no rationale is due. After a plain refusal this event does nothing.
             */
            private fun requestCameraPermission(): NodeNavigator.NavigationNode<BaseMRZScannerActivity> =
                actionNode(anyOf(listOf(MRZCameraPresenter.NAVIGATE_REQUEST_CAMERA_PERMISSION)))
                { activity: BaseMRZScannerActivity, _ ->
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                        activity.requestCameraPermission()
                    }
                }

            /**
             * Matched by event type rather than by a constant, because the event carries the
             * recognition result that is passed on to finishWithResult.
             */
            private fun mrzCodeScanned(): NodeNavigator.NavigationNode<BaseMRZScannerActivity> =
                actionNode({ navigationEvent -> navigationEvent is MRZCameraPresenter.MRZCodeScanned }) { activity,
                                                                                                          data ->
                    activity.finishWithResult((data as MRZCameraPresenter.MRZCodeScanned).mrzRecognitionResult)
                }
        }
    }

    companion object {
        const val TAG = "MRZCameraFragmentTAG"
        /**
         * Argument key under which callers put the nested bundle of MRZScannerConfigurationParams
         * values that onCreate reads.
         */
        const val CUSTOM_CONFIGURATION: String = "CUSTOM_CONFIGURATION"
        /**
         * Request code that onRequestPermissionsResult matches. Results with any other code are
         * ignored.
         */
        const val PERMISSIONS_REQUEST_CAMERA = 2726
    }
}
