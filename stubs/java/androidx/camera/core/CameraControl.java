package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

/** Stand-in for CameraX's CameraControl: focus, zoom and torch of a bound camera. */
public interface CameraControl {
    ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action);

    void cancelFocusAndMetering();

    /**
     * Returns nothing here; in CameraX the zoom, torch and cancel calls return a ListenableFuture.
     */
    void setLinearZoom(float linearZoom);

    void setZoomRatio(float ratio);

    void enableTorch(boolean torch);
}
