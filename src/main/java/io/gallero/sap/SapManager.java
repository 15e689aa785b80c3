/*
 * Wraps a native licensing library. install passes it a key and an error handler, and the status
 * methods read the license state back through native calls. checkLicenseStatus and
 * checkLicenseStatusSilently both test validity and feature enablement through isFeatureActive,
 * but only checkLicenseStatus reports a failure to the handler. getLicenseStatus combines the
 * native status code and the expiration timestamp into an SdkLicenseInfo.
 */
package io.gallero.sap;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.util.Date;

public class SapManager {

    /**
     * Wraps a null callback until setLicenceErrorHandler replaces it. install registers whichever
     * handler is current at that moment.
     */
    @NonNull private SDKLicenseErrorHandler handler = new SDKLicenseErrorHandler(null);

    public void install(Context context, String licenseKey) {
        if (!TextUtils.isEmpty(licenseKey)) {
            // Appends a zero byte, so the ASCII bytes passed to native code end in a terminator.
            String str2long = licenseKey + '\0';
            install(context, str2long.getBytes(Charset.forName("ASCII")));
        }
        // Runs even when the key is null or empty, so a handler is registered without any key
        // being installed.
        setLicenseFailureHandler(handler);
    }

    public boolean isLicenseActive() {
        return this.active();
    }

    public boolean checkLicenseStatusSilently(SdkFeature sdkFeature) {
        SdkLicenseInfo info = this.getLicenseStatus();
        return this.isFeatureActive(sdkFeature, info);
    }

    private boolean isFeatureActive(SdkFeature sdkFeature, SdkLicenseInfo info) {
        // NoSdkFeature needs only a valid license. Any other feature must also be enabled natively
        // by its code.
        return info.isValid() && (sdkFeature == SdkFeature.NoSdkFeature || enabled(sdkFeature.getCode()));
    }

    public Boolean checkLicenseStatus(SdkFeature sdkFeature) {
        SdkLicenseInfo info = this.getLicenseStatus();
        boolean isActive = this.isFeatureActive(sdkFeature, info);
        if (!isActive) {
            handleLicenceStatusError(info.getStatus(), sdkFeature);
        }
        return isActive;
    }

    private void handleLicenceStatusError(Status status, SdkFeature sdkFeature) {
        this.handler.handle(status.getCode(), sdkFeature.getCode());
    }

    public void setLicenceErrorHandler(IGalleroSDKLicenseErrorHandler handler) {
        this.handler = new SDKLicenseErrorHandler(handler);
        setLicenseFailureHandler(this.handler);
    }

    public SdkLicenseInfo getLicenseStatus() {
        int status = this.getStatusOfLicense();
        long timestamp = this.getLicenseExpiration();
        Status type = Status.getByCode(status);
        Date date;
        // The native expiration is in seconds and is scaled to milliseconds for Date, so 1000
        // becomes 1000000 ms. Any other status, or a zero timestamp, gives a null date.
        if ((type == Status.StatusOkay || type == Status.StatusTrial) && timestamp != 0L) {
            date = new Date((timestamp) * 1000);
        } else {
            date = null;
        }
        return new SdkLicenseInfo(type, date);
    }

    private native void install(Object context, byte[] licenseKey);

    private native boolean active();

    private native boolean enabled(int featureCode);

    private native int getStatusOfLicense();

    private native long getLicenseExpiration();

    private native void setLicenseFailureHandler(SDKLicenseErrorHandler errorHandler);
}
