package androidx.camera.core;

/** Stand-in for CameraX's ZoomState: the zoom of a bound camera. */
public interface ZoomState {
    float getZoomRatio();

    float getMinZoomRatio();

    float getMaxZoomRatio();

    float getLinearZoom();
}
