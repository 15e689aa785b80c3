/*
 * Dagger factory that supplies Resources by delegating to the AndroidModule stored at creation.
 * get routes through the static providesResources.
 */
package io.gallero.sdk.di;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvidesResourcesFactory implements Factory<Resources> {
  private final AndroidModule module;

  public AndroidModule_ProvidesResourcesFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Resources get() {
    return providesResources(module);
  }

  public static AndroidModule_ProvidesResourcesFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesResourcesFactory(module);
  }

  public static Resources providesResources(AndroidModule instance) {
    // Throws NullPointerException with this message when the module returns null, instead of
    // injecting null.
    return Preconditions.checkNotNull(instance.providesResources(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
