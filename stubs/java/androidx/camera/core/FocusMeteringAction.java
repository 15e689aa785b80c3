package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Stand-in for CameraX's FocusMeteringAction: points to focus (AF) and meter (AE, AWB) on. */
public final class FocusMeteringAction {
    public static final int FLAG_AF = 1;
    public static final int FLAG_AE = 2;
    public static final int FLAG_AWB = 4;

    final List<MeteringPoint> afPoints;

    private FocusMeteringAction(List<MeteringPoint> afPoints) {
        this.afPoints = afPoints;
    }

    public static class Builder {
        private final List<MeteringPoint> afPoints = new ArrayList<>();

        public Builder(MeteringPoint point, int meteringMode) {
            addPoint(point, meteringMode);
        }

        public Builder addPoint(MeteringPoint point, int meteringMode) {
            // Keeps only AF points; CameraX also keeps AE and AWB points.
            if ((meteringMode & FLAG_AF) != 0) afPoints.add(point);
            return this;
        }

        /** Accepted: the stand-in's focus completes at once, so there is nothing to cancel. */
        public Builder setAutoCancelDuration(long duration, TimeUnit timeUnit) {
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(new ArrayList<>(afPoints));
        }
    }
}
