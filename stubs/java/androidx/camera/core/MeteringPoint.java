package androidx.camera.core;

/** Stand-in for CameraX's MeteringPoint: a point in normalised (0..1) sensor coordinates. */
public class MeteringPoint {
    /**
     * No size here; CameraX's MeteringPoint also has getSize.
     */
    private final float x, y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
