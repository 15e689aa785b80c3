package androidx.camera.core;

/** Stand-in for CameraX's FocusMeteringResult: whether focusing succeeded. */
public final class FocusMeteringResult {
    private final boolean focusSuccessful;

    FocusMeteringResult(boolean focusSuccessful) {
        this.focusSuccessful = focusSuccessful;
    }

    public boolean isFocusSuccessful() {
        return focusSuccessful;
    }
}
