/*
 * Shows the camera and the words it reads, and passes frame results and button clicks to a
 * listener. setGenericTextRecognizer attaches a frame handler to the camera view with this view as
 * its result handler. Each result draws word boxes on the UI thread and then goes to the listener.
 * updateState subscribes on the main thread to the state's permission, closing, flash and step
 * streams and drives the camera and widgets from them. The camera module and orientation setters
 * pass their values straight to the camera view.
 */
package io.gallero.sdk.ui.view.generictext;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.gallero.sdk.SdkLicenseError;
import io.gallero.sdk.camera.CameraModule;
import io.gallero.sdk.camera.CameraPreviewMode;
import io.gallero.sdk.camera.FrameHandlerResult;
import io.gallero.sdk.camera.GalleroCameraView;
import io.gallero.sdk.generictext.GenericTextRecognitionResult;
import io.gallero.sdk.generictext.GenericTextRecognizer;
import io.gallero.sdk.generictext.GenericTextRecognizerFrameHandler;
import io.gallero.sdk.generictext.ui.WordboxPreviewView;
import io.gallero.sdk.ui.generictext.R;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The text data scanner's camera screen: preview with the zoom finder, word box highlights, the
 * current step's guidance, flash and cancel buttons, and the camera permission panel. Java, so
 * that its camera settings are both setters and properties.
 */
public class TextDataScannerView extends FrameLayout implements ITextDataScannerView,
        GenericTextRecognizerFrameHandler.ResultHandler {

    /**
     * The defaults let the view be used before the first updateState and setListener calls.
     */
    private ITextDataScannerView.State state = ITextDataScannerView.State.Companion.getDEFAULT();
    private ITextDataScannerView.Listener listener = ITextDataScannerView.Listener.Companion.getNULL();
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    private final GalleroCameraView cameraView;
    private final WordboxPreviewView wordboxPreviewView;

    /**
     * Mirrors the value given to the camera view so the getter returns what was set; BACK until
     * set.
     */
    private CameraModule cameraModule = CameraModule.BACK;
    private CameraOrientationMode cameraOrientationMode = CameraOrientationMode.NONE;

    public TextDataScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gallero_sdk_text_data_scanner_view, this, true);
        cameraView = findViewById(R.id.galleroCameraView);
        // FILL_IN is set once here, and nothing in this view changes it later.
        cameraView.setPreviewMode(CameraPreviewMode.FILL_IN);
        wordboxPreviewView = findViewById(R.id.wordbox_preview);
        findViewById(R.id.cancelBtn).setOnClickListener(v -> listener.onCancelClicked());
        findViewById(R.id.flashBtn).setOnClickListener(v -> listener.onFlashClicked());
        findViewById(R.id.enableCameraBtn).setOnClickListener(v -> listener.onActivateCameraPermission());
        // INVISIBLE keeps the toolbar's layout on devices without a flash unit
        boolean hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        findViewById(R.id.flashBtn).setVisibility(hasFlash ? View.VISIBLE : View.INVISIBLE);
    }

    /** Starts reading the text of the preview frames with [recognizer]. */
    public void setGenericTextRecognizer(GenericTextRecognizer recognizer) {
        // This view becomes a result handler, so handle() runs for each frame result the handler
        // delivers.
        GenericTextRecognizerFrameHandler.attach(cameraView, recognizer).addResultHandler(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handle(FrameHandlerResult<? extends GenericTextRecognitionResult, ? extends SdkLicenseError> result) {
        if (result instanceof FrameHandlerResult.Success) {
            GenericTextRecognitionResult value = ((FrameHandlerResult.Success<? extends GenericTextRecognitionResult>) result).getValue();
            // Posted to the UI thread because it changes a view; finderArea() is measured when the
            // post runs, using the finder's size at that moment.
            post(() -> wordboxPreviewView.setWordBoxes(value.getWordBoxes(), finderArea()));
        }
        // Failures reach the listener too, where a licence error ends the screen; the cast narrows
        // the wildcard types to the ones the listener takes.
        listener.genericTextScanned((FrameHandlerResult<GenericTextRecognitionResult, SdkLicenseError>) result);
        return false;
    }

    /** The finder's inside, where the recogniser reads; the overlay and the word boxes share the zoom. */
    private RectF finderArea() {
        View finder = findViewById(R.id.finder_overlay);
        // For example, a 1000×600 finder with 40 padding on each side gives RectF(40, 40, 960,
        // 560).
        return new RectF(finder.getPaddingLeft(), finder.getPaddingTop(),
                finder.getWidth() - finder.getPaddingRight(), finder.getHeight() - finder.getPaddingBottom());
    }

    @Override
    public void setListener(ITextDataScannerView.Listener listener) {
        this.listener = listener;
    }

    public CameraModule getCameraModule() {
        return cameraModule;
    }

    @Override
    public void setCameraModule(CameraModule cameraModule) {
        this.cameraModule = cameraModule;
        cameraView.setCameraModule(cameraModule);
    }

    public CameraOrientationMode getCameraOrientationMode() {
        return cameraOrientationMode;
    }

    @Override
    public void setCameraOrientationMode(CameraOrientationMode cameraOrientationMode) {
        this.cameraOrientationMode = cameraOrientationMode;
        // NONE locks nothing, and setting NONE later doesn't undo an earlier lock.
        if (cameraOrientationMode == CameraOrientationMode.PORTRAIT) {
            cameraView.lockToPortrait(true);
        } else if (cameraOrientationMode == CameraOrientationMode.LANDSCAPE) {
            cameraView.lockToLandscape(true);
        }
    }

    @Override
    public void updateState(ITextDataScannerView.State newState) {
        state = newState;
        // The old state's subscriptions go first, so only the newest state drives the camera.
        subscriptions.clear();
        subscriptions.add(newState.getCameraPermissionGranted().observeOn(AndroidSchedulers.mainThread())
                .subscribe(granted -> {
                    // The camera is started only on true; false shows the panel and leaves the
                    // camera as it was.
                    if (granted) cameraView.onResume();
                    findViewById(R.id.cameraPermissionView).setVisibility(granted ? View.GONE : View.VISIBLE);
                }));
        subscriptions.add(newState.getCameraClosed().observeOn(AndroidSchedulers.mainThread())
                .subscribe(signal -> cameraView.onPause()));
        subscriptions.add(newState.getFlash().observeOn(AndroidSchedulers.mainThread())
                .subscribe(flash -> {
                    ((CheckableFrameLayout) findViewById(R.id.flashBtn)).setChecked(flash);
                    // The button's checked state and the flash follow the same value, so they stay
                    // in step.
                    cameraView.useFlash(flash);
                }));
        subscriptions.add(newState.getCurrentStep().observeOn(AndroidSchedulers.mainThread())
                .subscribe(step -> ((TextView) findViewById(R.id.finder_description)).setText(step.getGuidanceText())));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscriptions.clear();
        // Pauses the camera on detach whether or not cameraClosed has fired.
        cameraView.onPause();
    }
}
