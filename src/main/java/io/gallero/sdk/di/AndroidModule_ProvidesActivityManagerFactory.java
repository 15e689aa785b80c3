/*
 * Dagger factory that supplies an ActivityManager by delegating to the AndroidModule given at
 * creation. get and the static providesActivityManager share one path.
 */
package io.gallero.sdk.di;

import android.app.ActivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvidesActivityManagerFactory implements Factory<ActivityManager> {
  private final AndroidModule module;

  public AndroidModule_ProvidesActivityManagerFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public ActivityManager get() {
    return providesActivityManager(module);
  }

  public static AndroidModule_ProvidesActivityManagerFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesActivityManagerFactory(module);
  }

  public static ActivityManager providesActivityManager(AndroidModule instance) {
    // Throws NullPointerException with this message if the module returns null, instead of
    // injecting null into dependents.
    return Preconditions.checkNotNull(instance.providesActivityManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
