package io.gallero.sdk.ui.di.modules;

import dagger.Module;
import dagger.Provides;

import io.gallero.sdk.ui.view.barcode.BarcodeScanningSession;

/** Provides the scanning session the barcode camera's presenter pushes its results to. */
@Module
public class BarcodeModule {
    /**
     * This is the caller's session. Every injection gets this same object, so the presenter and
     * the caller see the same results.
     */
    private final BarcodeScanningSession barcodeScanningSession;

    public BarcodeModule(BarcodeScanningSession barcodeScanningSession) {
        this.barcodeScanningSession = barcodeScanningSession;
    }

    @Provides
    public BarcodeScanningSession providesBarcodeScanningSession() {
        return barcodeScanningSession;
    }
}
