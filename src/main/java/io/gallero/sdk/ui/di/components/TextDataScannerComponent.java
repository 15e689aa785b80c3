package io.gallero.sdk.ui.di.components;

import dagger.Component;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.view.generictext.TextDataScannerFragment;

/** Injects the text data scanner's fragment: its presenter, navigating with the fragment's navigator. */
@Component(dependencies = SDKUIComponent.class, modules = NavigatorModule.class)
public interface TextDataScannerComponent {
    /**
     * NavigatorModule has no no-argument constructor, so the builder must be given one, along with
     * SDKUIComponent.
     */
    void inject(TextDataScannerFragment textDataScannerFragment);
}
