package io.gallero.sdk;

/**
 * The failure a frame handler reports when the licence check refused the work.
 */
public class SdkLicenseError {
}
