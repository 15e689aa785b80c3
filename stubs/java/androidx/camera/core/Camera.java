package androidx.camera.core;

/** Stand-in for CameraX's Camera (CameraX is not served by the registries): a bound camera. */
public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
