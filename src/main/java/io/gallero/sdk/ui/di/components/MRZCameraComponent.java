package io.gallero.sdk.ui.di.components;

import dagger.Component;

import io.gallero.sdk.ui.di.modules.MRZModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.view.mrz.MRZCameraFragment;

/** Injects the MRZ camera fragment: its presenter, the camera permission use case and the MRZ scanner. */
@Component(dependencies = SDKUIComponent.class, modules = {NavigatorModule.class, MRZModule.class})
public interface MRZCameraComponent {
    // The builder needs SDKUIComponent, NavigatorModule and MRZModule. Dagger cannot create either
    // module, since both take constructor arguments.
    void inject(MRZCameraFragment mrzCameraFragment);
}
