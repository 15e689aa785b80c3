/*
 * Dagger factory that supplies the Application by delegating to the AndroidModule stored at
 * creation. get routes through the static providesApplication.
 */
package io.gallero.sdk.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvidesApplicationFactory implements Factory<Application> {
  private final AndroidModule module;

  public AndroidModule_ProvidesApplicationFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return providesApplication(module);
  }

  public static AndroidModule_ProvidesApplicationFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesApplicationFactory(module);
  }

  public static Application providesApplication(AndroidModule instance) {
    // Throws NullPointerException with this message when the module returns null, so null is never
    // injected.
    return Preconditions.checkNotNull(instance.providesApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
