package io.gallero.sap;

/**
 * Receives failed licence checks as codes (from SapManager and from native code) and hands them on
 * to the app's handler, if it gave one.
 */
public class SDKLicenseErrorHandler {
    private final IGalleroSDKLicenseErrorHandler handler;

    public SDKLicenseErrorHandler(IGalleroSDKLicenseErrorHandler handler) {
        this.handler = handler;
    }

    public void handle(int statusCode, int featureCode) {
        // A null handler is allowed; the failure is then dropped without any call.
        if (handler != null) {
            handler.handleLicenceStatusError(Status.getByCode(statusCode), SdkFeature.getByCode(featureCode));
        }
    }
}
