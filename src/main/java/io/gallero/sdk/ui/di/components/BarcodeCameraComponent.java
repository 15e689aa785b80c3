package io.gallero.sdk.ui.di.components;

import dagger.Component;

import io.gallero.sdk.ui.di.modules.BarcodeModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment;

/** Injects the barcode camera fragment: its presenter, with the fragment's navigator and session. */
@Component(dependencies = SDKUIComponent.class, modules = {NavigatorModule.class, BarcodeModule.class})
public interface BarcodeCameraComponent {
    // Sets the fragment's presenter and camera-permission use case; each call builds new instances
    // of both.
    void inject(BarcodeCameraFragment barcodeCameraFragment);
}
