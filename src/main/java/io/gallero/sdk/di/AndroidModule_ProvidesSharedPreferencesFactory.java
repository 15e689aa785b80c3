/*
 * Dagger factory that supplies SharedPreferences by delegating to the AndroidModule stored at
 * creation. get and the static providesSharedPreferences follow the same path.
 */
package io.gallero.sdk.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvidesSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AndroidModule module;

  public AndroidModule_ProvidesSharedPreferencesFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return providesSharedPreferences(module);
  }

  public static AndroidModule_ProvidesSharedPreferencesFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesSharedPreferencesFactory(module);
  }

  public static SharedPreferences providesSharedPreferences(AndroidModule instance) {
    // Throws NullPointerException with this message if the module returns null, so null
    // preferences are never injected into dependents.
    return Preconditions.checkNotNull(instance.providesSharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
