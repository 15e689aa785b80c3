package io.gallero.sdk.security;

import android.app.Application;
import android.preference.PreferenceManager;

import io.gallero.sap.SapManager;

/**
 * Holds the one licence manager of the process. It installs the key that
 * GalleroSDKInitializer.license() stored in the default shared preferences.
 */
public final class SapSingleton {
    /**
     * Null until initializeSapManager has run, and getInstance returns null before that.
     */
    private static SapManager instance;

    private SapSingleton() {
    }

    public static synchronized void initializeSapManager(Application application) {
        // Later calls reuse the manager but install the stored key again, so a key changed in
        // preferences takes effect.
        if (instance == null) {
            instance = new SapManager();
        }
        // A missing key reaches install as null.
        String licenseKey = PreferenceManager.getDefaultSharedPreferences(application)
                .getString("GALLERO_SDK_LICENSE_KEY", null);
        instance.install(application, licenseKey);
    }

    /**
     * Synchronized together with initialization, so callers see the assigned manager.
     */
    public static synchronized SapManager getInstance() {
        return instance;
    }
}
