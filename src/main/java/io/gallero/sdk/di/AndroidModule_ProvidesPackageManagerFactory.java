/*
 * Dagger factory that supplies a PackageManager by delegating to the AndroidModule stored at
 * creation. get and the static providesPackageManager share one path.
 */
package io.gallero.sdk.di;

import android.content.pm.PackageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvidesPackageManagerFactory implements Factory<PackageManager> {
  private final AndroidModule module;

  public AndroidModule_ProvidesPackageManagerFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public PackageManager get() {
    return providesPackageManager(module);
  }

  public static AndroidModule_ProvidesPackageManagerFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesPackageManagerFactory(module);
  }

  public static PackageManager providesPackageManager(AndroidModule instance) {
    // Throws NullPointerException with this message if the module returns null, so dependents
    // never receive null.
    return Preconditions.checkNotNull(instance.providesPackageManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
