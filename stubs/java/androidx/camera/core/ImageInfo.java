package androidx.camera.core;

/** Stand-in for CameraX's ImageInfo: how far an image must turn clockwise to stand upright. */
public interface ImageInfo {
    int getRotationDegrees();
}
