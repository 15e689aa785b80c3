package io.gallero.sdk.ui.di.components;

import dagger.Component;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.view.edit.EditPolygonFragment;

/** Injects the cropping screen's fragment: its presenter, with the fragment's Navigator. */
@Component(dependencies = SDKUIComponent.class, modules = NavigatorModule.class)
public interface EditPolygonComponent {
    void inject(EditPolygonFragment editPolygonFragment);
}
