package androidx.camera.core;

import android.graphics.PointF;
import android.view.Display;

/**
 * Stand-in for CameraX's DisplayOrientedMeteringPointFactory: maps a point of a width x height
 * area shown upright on the display to the sensor, turning it back by the sensor's rotation
 * (and mirroring it for a front camera).
 */
public class DisplayOrientedMeteringPointFactory extends MeteringPointFactory {
    private final Display display;
    private final CameraInfo cameraInfo;
    private final float width, height;

    public DisplayOrientedMeteringPointFactory(Display display, CameraInfo cameraInfo, float width, float height) {
        this.display = display;
        this.cameraInfo = cameraInfo;
        this.width = width;
        this.height = height;
    }

    @Override
    protected PointF convertPoint(float x, float y) {
        float u = x / width, v = y / height;
        if (cameraInfo.getLensFacing() == CameraSelector.LENS_FACING_FRONT) u = 1 - u;
        switch (cameraInfo.getSensorRotationDegrees(display.getRotation())) {
            case 90: return new PointF(v, 1 - u);
            case 180: return new PointF(1 - u, 1 - v);
            case 270: return new PointF(1 - v, u);
            default: return new PointF(u, v);
        }
    }
}
