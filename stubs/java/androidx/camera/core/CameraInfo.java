package androidx.camera.core;

import androidx.lifecycle.LiveData;

/** Stand-in for CameraX's CameraInfo: facts about a bound camera. */
public interface CameraInfo {
    LiveData<ZoomState> getZoomState();

    int getLensFacing();

    /** Degrees an image from the sensor turns clockwise to stand upright at the given display rotation. */
    int getSensorRotationDegrees(int relativeRotation);
}
