package io.gallero.sap;

/**
 * Licence states as the native licence check reports them. Only StatusOkay and StatusTrial let the
 * SDK work.
 */
public enum Status {
    StatusFailureNotSet(0),
    StatusOkay(1),
    StatusTrial(2),
    StatusFailureCorrupted(3),
    StatusFailureWrongOS(4),
    StatusFailureAppIDMismatch(5),
    /**
     * The codes must stay in step with the native licence check, or its reports would map to the
     * wrong state.
     */
    StatusFailureExpired(6);

    private final int code;

    Status(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code counts as a corrupted licence, never as a valid one.
     */
    public static Status getByCode(int code) {
        for (Status status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return StatusFailureCorrupted;
    }
}
