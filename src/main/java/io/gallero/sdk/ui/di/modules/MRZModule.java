package io.gallero.sdk.ui.di.modules;

import dagger.Module;
import dagger.Provides;

import io.gallero.sdk.ui.view.mrz.MrzScanningSession;

/**
 * Provides the one MrzScanningSession of a screen's component, so every presenter of the screen
 * that reads or writes MRZ results (the MRZ camera's, and the NFC passport reader's) shares it.
 */
@Module
public class MRZModule {
    /**
     * The same object is returned on every call, which lets the MRZ camera and NFC presenters
     * share one session.
     */
    private final MrzScanningSession mrzScanningSession;

    public MRZModule(MrzScanningSession mrzScanningSession) {
        this.mrzScanningSession = mrzScanningSession;
    }

    @Provides
    public MrzScanningSession providesMrzScanningSession() {
        // Must not be null, or the factory's non-null check throws at injection.
        return mrzScanningSession;
    }
}
