/*
 * Wraps a NavigatorModule for a component. get() forwards to the static providesNavigator, which
 * asks the module, and through it the Navigable's getNavigator(), again on each call. create()
 * builds the wrapper.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.utils.navigator.Navigator;

/**
 * Dagger factory delegating to NavigatorModule.providesNavigator on each get().
 */
public final class NavigatorModule_ProvidesNavigatorFactory implements Factory<Navigator> {
  private final NavigatorModule module;

  public NavigatorModule_ProvidesNavigatorFactory(NavigatorModule module) {
    this.module = module;
  }

  @Override
  public Navigator get() {
    return providesNavigator(module);
  }

  public static NavigatorModule_ProvidesNavigatorFactory create(NavigatorModule module) {
    return new NavigatorModule_ProvidesNavigatorFactory(module);
  }

  public static Navigator providesNavigator(NavigatorModule instance) {
    // If the Navigable returns null, the call fails here with this message instead of injecting a
    // null Navigator.
    return Preconditions.checkNotNull(instance.providesNavigator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
