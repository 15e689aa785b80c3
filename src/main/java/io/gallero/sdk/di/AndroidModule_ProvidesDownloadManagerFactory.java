/*
 * Dagger factory that supplies a DownloadManager by delegating to the AndroidModule stored at
 * creation. get and the static providesDownloadManager share one path.
 */
package io.gallero.sdk.di;

import android.app.DownloadManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvidesDownloadManagerFactory implements Factory<DownloadManager> {
  private final AndroidModule module;

  public AndroidModule_ProvidesDownloadManagerFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public DownloadManager get() {
    return providesDownloadManager(module);
  }

  public static AndroidModule_ProvidesDownloadManagerFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesDownloadManagerFactory(module);
  }

  public static DownloadManager providesDownloadManager(AndroidModule instance) {
    // Throws NullPointerException with this message if the module returns null, so dependents
    // never receive null.
    return Preconditions.checkNotNull(instance.providesDownloadManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
