package io.gallero.sap;

import java.util.Date;

/**
 * The licence status with its expiry date; the date is null unless the licence is okay or a trial.
 */
public class SdkLicenseInfo {
    private final Status status;
    private final Date expirationDate;

    public SdkLicenseInfo(Status status, Date expirationDate) {
        this.status = status;
        this.expirationDate = expirationDate;
    }

    public Status getStatus() {
        return status;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public boolean isValid() {
        // A trial counts as valid just as Okay does; every failure status, and a null status, does
        // not.
        return status == Status.StatusOkay || status == Status.StatusTrial;
    }
}
