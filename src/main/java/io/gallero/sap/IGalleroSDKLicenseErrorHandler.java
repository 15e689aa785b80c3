package io.gallero.sap;

/**
 * Implemented by the app to hear of failed licence checks.
 */
public interface IGalleroSDKLicenseErrorHandler {
    /**
     * The codes arrive already mapped: an unknown status comes as StatusFailureCorrupted, an
     * unknown feature as NoSdkFeature.
     */
    void handleLicenceStatusError(Status status, SdkFeature feature);
}
