package androidx.camera.core;

import android.graphics.PointF;

/** Stand-in for CameraX's MeteringPointFactory: makes metering points from view coordinates. */
public abstract class MeteringPointFactory {
    public MeteringPointFactory() {
    }

    /** The point in normalised sensor coordinates. */
    protected abstract PointF convertPoint(float x, float y);

    public final MeteringPoint createPoint(float x, float y) {
        PointF point = convertPoint(x, y);
        return new MeteringPoint(point.x, point.y);
    }
}
