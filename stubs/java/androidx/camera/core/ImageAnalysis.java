package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for CameraX's ImageAnalysis: while bound to an open camera, the camera gives a blank
 * YUV_420_888 frame of the use case's resolution every 33 ms (timed on the main looper) to the
 * analyzer, on the analyzer's executor. Until the analyzer closes a frame, newer ones are dropped.
 */
public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    /**
     * CameraX has no fixed pace; frames come at the camera's rate.
     */
    private static final long FRAME_INTERVAL_MS = 33;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = this::deliverFrame;
    private final AtomicBoolean frameOpen = new AtomicBoolean();
    private volatile Executor executor;
    private volatile Analyzer analyzer;

    private ImageAnalysis(Size targetResolution, int targetRotation) {
        super(targetResolution, targetRotation);
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    void onBound() {
        handler.removeCallbacks(nextFrame);
        handler.postDelayed(nextFrame, FRAME_INTERVAL_MS);
    }

    private void deliverFrame() {
        StandInCamera camera = this.camera;
        if (camera == null) return;
        handler.postDelayed(nextFrame, FRAME_INTERVAL_MS);
        Analyzer analyzer = this.analyzer;
        if (analyzer == null || !camera.isOpen() || !frameOpen.compareAndSet(false, true)) return;
        Size size = resolution();
        ImageProxy frame = BlankImage.yuv(size.getWidth(), size.getHeight(), rotationDegrees(camera), () -> frameOpen.set(false));
        try {
            executor.execute(() -> analyzer.analyze(frame));
        } catch (RejectedExecutionException e) {
            frame.close();
        }
    }

    public static final class Builder {
        private Size targetResolution;
        private int targetRotation;

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        /** Accepted: the stand-in always keeps only the latest frame. */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        /** Accepted: the stand-in hands out one frame at a time. */
        public Builder setImageQueueDepth(int depth) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetResolution, targetRotation);
        }
    }
}
