package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Stand-in for CameraX's PreviewView (CameraX is not served by the registries): shows a bound
 * preview's stream in a TextureView (COMPATIBLE) or SurfaceView child and reports STREAMING once
 * the surface request has returned.
 * The stand-in camera's stream is blank; the scale type is kept for the callers.
 */
public class PreviewView extends FrameLayout {
    public enum ImplementationMode { PERFORMANCE, COMPATIBLE }

    public enum ScaleType { FILL_START, FILL_CENTER, FILL_END, FIT_START, FIT_CENTER, FIT_END }

    public enum StreamState { IDLE, STREAMING }

    private ImplementationMode implementationMode = ImplementationMode.PERFORMANCE;
    private ScaleType scaleType = ScaleType.FILL_CENTER;
    private final MutableLiveData<StreamState> streamState = new MutableLiveData<>();

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        streamState.setValue(StreamState.IDLE);
    }

    public ImplementationMode getImplementationMode() { return implementationMode; }
    public void setImplementationMode(ImplementationMode mode) { implementationMode = mode; }
    public ScaleType getScaleType() { return scaleType; }
    public void setScaleType(ScaleType scaleType) { this.scaleType = scaleType; }
    public LiveData<StreamState> getPreviewStreamState() { return streamState; }

    /** The provider shows the stream; the preview asks for it on the main thread. */
    public Preview.SurfaceProvider getSurfaceProvider() {
        // Goes to STREAMING but never back to IDLE, unlike CameraX's view, which returns to IDLE
        // when the stream stops.
        return resolution -> {
            removeAllViews();
            addView(implementationMode == ImplementationMode.COMPATIBLE
                ? new TextureView(getContext()) : new SurfaceView(getContext()),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // As on a device, the stream starts after the surface request has returned.
            post(() -> streamState.setValue(StreamState.STREAMING));
        };
    }
}
