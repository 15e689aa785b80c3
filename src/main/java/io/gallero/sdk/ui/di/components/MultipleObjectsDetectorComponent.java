package io.gallero.sdk.ui.di.components;

import dagger.Component;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.view.multiple_objects.MultipleObjectsDetectorFragment;

/**
 * Injects the multiple objects detector screen's fragment: its presenter, with the navigator of
 * the fragment's NavigatorModule, and the SDK services of the activity's SDKUIComponent.
 */
@Component(dependencies = SDKUIComponent.class, modules = NavigatorModule.class)
public interface MultipleObjectsDetectorComponent {
    void inject(MultipleObjectsDetectorFragment multipleObjectsDetectorFragment);
}
