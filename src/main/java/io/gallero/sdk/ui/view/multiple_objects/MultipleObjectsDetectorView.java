/*
 * Lays out the detector screen and connects it to a presenter in both directions. Button clicks,
 * the camera opening and every taken picture go to the listener, which does nothing until
 * setListener is called. The state given to updateState is followed by subscriptions on the main
 * thread that drive the camera, the permission panel, the button selections and the page counter.
 * The detector must be set before its params. The subscriptions end on a new state, on the state's
 * camera closed signal or when the view is detached.
 */
package io.gallero.sdk.ui.view.multiple_objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.gallero.multipleobjectsscanner.MultipleObjectsDetector;
import io.gallero.sap.SdkFeature;
import io.gallero.sdk.camera.CameraModule;
import io.gallero.sdk.camera.CameraPreviewMode;
import io.gallero.sdk.camera.GalleroCameraView;
import io.gallero.sdk.camera.PictureCallback;
import io.gallero.sdk.security.SapSingleton;
import io.gallero.sdk.ui.camera.ShutterButton;
import io.gallero.sdk.ui.multipleobjects.R;
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;

/**
 * The multiple objects detector screen's view: the camera, whose pictures go to the listener once
 * the shutter passed the licence check, and the bars showing the presenter's state. Java, because
 * its presenter sets the listener both as a property and through setListener.
 */
public class MultipleObjectsDetectorView extends FrameLayout implements IMultipleObjectsDetectorView {

    /**
     * A no-op listener, so clicks and camera callbacks that arrive before setListener are dropped
     * instead of failing.
     */
    private IMultipleObjectsDetectorView.Listener listener = IMultipleObjectsDetectorView.Companion.getNULL();

    /**
     * setSaveButtonFormat reads the current page count from this, even before any updateState.
     */
    private IMultipleObjectsDetectorView.State state = IMultipleObjectsDetectorView.State.Companion.getDEFAULT();

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    private final GalleroCameraView cameraView;

    private MultipleObjectsDetector multipleObjectsDetector;

    /**
     * Starts as the string resource and is replaced by setSaveButtonFormat.
     */
    private String saveButtonFormat;

    public MultipleObjectsDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gallero_sdk_multiple_objects_detector_view, this, true);
        saveButtonFormat = context.getString(R.string.multiple_objects_page_counter_button_title_format);
        cameraView = findViewById(R.id.multipleObjectsCameraView);
        // The callbacks read the listener field when they fire, so a later setListener takes
        // effect without registering them again.
        cameraView.setCameraOpenCallback(() -> listener.onCameraOpened());
        cameraView.addPictureCallback(new PictureCallback() {
            @Override
            public void onPictureTaken(byte[] image, int imageOrientation) {
                listener.imageSnapped(image, imageOrientation);
            }
        });
        findViewById(R.id.shutterBtn).setOnClickListener(v -> {
            // The licence is checked on every press; when the check fails, no picture is taken and
            // the listener hears onLicenseInvalid instead.
            if (SapSingleton.getInstance().checkLicenseStatus(SdkFeature.NoSdkFeature)) {
                cameraView.takePicture(false);
            } else {
                listener.onLicenseInvalid();
            }
        });
        findViewById(R.id.flashBtn).setOnClickListener(v -> listener.onFlashClicked());
        findViewById(R.id.batchBtn).setOnClickListener(v -> listener.onBatchModeClicked());
        findViewById(R.id.cancelBtn).setOnClickListener(v -> listener.onCancelClicked());
        findViewById(R.id.saveBtn).setOnClickListener(v -> listener.onSaveClicked());
        findViewById(R.id.enableCameraBtn).setOnClickListener(v -> listener.onActivateCameraPermission());
    }

    public IMultipleObjectsDetectorView.Listener getListener() {
        return listener;
    }

    @Override
    public void setListener(IMultipleObjectsDetectorView.Listener listener) {
        this.listener = listener;
    }

    /** The detector the pictures are searched with; the configured aspect ratio range goes to it. */
    public void setMultipleObjectsDetector(MultipleObjectsDetector multipleObjectsDetector) {
        this.multipleObjectsDetector = multipleObjectsDetector;
    }

    @Override
    public void setMultipleObjectsDetectorParams(MultipleObjectsDetector.Params params) {
        multipleObjectsDetector.setParams(params);
    }

    /** [format] takes the number of pages so far, e.g. "%d Pages". */
    @Override
    public void setSaveButtonFormat(String format) {
        saveButtonFormat = format;
        showPageCount(state.getSnappedObjectsCount().getValue());
    }

    @Override
    public void setCameraOrientationMode(CameraOrientationMode cameraOrientationMode) {
        // Any other mode leaves the current lock as it is.
        if (cameraOrientationMode == CameraOrientationMode.PORTRAIT) {
            cameraView.lockToPortrait(true);
        } else if (cameraOrientationMode == CameraOrientationMode.LANDSCAPE) {
            cameraView.lockToLandscape(true);
        }
    }

    @Override
    public void setCameraModule(CameraModule cameraModule) {
        cameraView.setCameraModule(cameraModule);
    }

    @Override
    public void setCameraPreviewMode(CameraPreviewMode cameraPreviewMode) {
        cameraView.setPreviewMode(cameraPreviewMode);
    }

    /** Shows the new state and follows its processors until the camera closes. */
    @Override
    public void updateState(IMultipleObjectsDetectorView.State newState) {
        state = newState;
        // Drops the previous state's subscriptions so that its processors no longer drive this
        // view.
        subscriptions.clear();
        // distinctUntilChanged keeps a repeated true from resuming the camera again; a false shows
        // the permission panel and leaves the camera as it is.
        subscriptions.add(state.getCameraPermissionGranted().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(granted -> {
            if (granted) {
                cameraView.onResume();
            }
            findViewById(R.id.cameraPermissionView).setVisibility(granted ? View.GONE : View.VISIBLE);
        }));
        // The close signal pauses the camera and ends all subscriptions, this one included, so
        // later emissions are ignored until the next updateState.
        subscriptions.add(state.getCameraClosed().observeOn(AndroidSchedulers.mainThread()).subscribe(signal -> {
            cameraView.onPause();
            subscriptions.clear();
        }));
        // The selected flag picks the active color from the fragment's color list for this button.
        subscriptions.add(state.getFlash().observeOn(AndroidSchedulers.mainThread()).subscribe(flash -> {
            findViewById(R.id.flashBtn).setSelected(flash);
            cameraView.useFlash(flash);
        }));
        subscriptions.add(state.getBatch().observeOn(AndroidSchedulers.mainThread())
                .subscribe(batch -> findViewById(R.id.batchBtn).setSelected(batch)));
        subscriptions.add(state.getShutterSoundEnabled().observeOn(AndroidSchedulers.mainThread())
                .subscribe(cameraView::setShutterSound));
        // The shutter is disabled while a picture is being processed, so no second shot can start.
        subscriptions.add(state.getPictureProcessing().observeOn(AndroidSchedulers.mainThread())
                .subscribe(processing -> findViewById(R.id.shutterBtn).setEnabled(!processing)));
        subscriptions.add(state.getSnappedObjectsCount().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showPageCount));
    }

    private void showPageCount(int count) {
        TextView saveButton = findViewById(R.id.saveBtn);
        // The format gets the count as its only argument and is formatted in the default locale;
        // e.g. "Save (%d)" with a count of 3 gives "Save (3)".
        saveButton.setText(String.format(Locale.getDefault(), saveButtonFormat, count));
        // With no pages, the save button is disabled.
        saveButton.setEnabled(count > 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window pauses the camera and ends the subscriptions, just as the close
        // signal does.
        cameraView.onPause();
        subscriptions.clear();
    }
}
