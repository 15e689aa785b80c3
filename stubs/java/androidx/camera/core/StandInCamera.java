/*
 * One object acts as the camera, its control and its info. Unlike CameraX, zoom values outside the
 * range are clamped instead of being refused. Cancelling focus and switching the torch do nothing,
 * and no future reports on them.
 */
package androidx.camera.core;

import android.view.Surface;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Part of the CameraX stand-in, standing in for the camera device: a camera bound to a lifecycle,
 * open while the lifecycle is started. Its sensor is mounted at 90 degrees (back) or 270 (front);
 * focus succeeds on any point inside the sensor, zoom runs from 1x to 4x, the torch is accepted.
 */
public final class StandInCamera implements Camera, CameraControl, CameraInfo {
    private static final float MIN_ZOOM = 1f, MAX_ZOOM = 4f;

    private final LifecycleOwner owner;
    private final int lensFacing;
    private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>();

    public StandInCamera(LifecycleOwner owner, int lensFacing) {
        this.owner = owner;
        this.lensFacing = lensFacing;
        zoomState.setValue(zoom(MIN_ZOOM));
    }

    boolean isOpen() {
        return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    @Override public CameraControl getCameraControl() { return this; }
    @Override public CameraInfo getCameraInfo() { return this; }
    @Override public LiveData<ZoomState> getZoomState() { return zoomState; }
    @Override public int getLensFacing() { return lensFacing; }

    @Override
    public int getSensorRotationDegrees(int relativeRotation) {
        int display = relativeRotation == Surface.ROTATION_90 ? 90
            : relativeRotation == Surface.ROTATION_180 ? 180 : relativeRotation == Surface.ROTATION_270 ? 270 : 0;
        return lensFacing == CameraSelector.LENS_FACING_FRONT ? (270 + display) % 360 : (450 - display) % 360;
    }

    @Override
    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        boolean inside = false;
        for (MeteringPoint p : action.afPoints) {
            inside |= p.getX() >= 0 && p.getX() <= 1 && p.getY() >= 0 && p.getY() <= 1;
        }
        return new ImmediateFuture<>(new FocusMeteringResult(inside));
    }

    @Override public void cancelFocusAndMetering() { }

    @Override
    public void setLinearZoom(float linearZoom) {
        setZoomRatio(MIN_ZOOM + (MAX_ZOOM - MIN_ZOOM) * linearZoom);
    }

    @Override
    public void setZoomRatio(float ratio) {
        zoomState.postValue(zoom(Math.max(MIN_ZOOM, Math.min(ratio, MAX_ZOOM))));
    }

    @Override public void enableTorch(boolean torch) { }

    private static ZoomState zoom(float ratio) {
        return new ZoomState() {
            @Override public float getZoomRatio() { return ratio; }
            @Override public float getMinZoomRatio() { return MIN_ZOOM; }
            @Override public float getMaxZoomRatio() { return MAX_ZOOM; }
            @Override public float getLinearZoom() { return (ratio - MIN_ZOOM) / (MAX_ZOOM - MIN_ZOOM); }
        };
    }
}
