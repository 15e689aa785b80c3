/*
 * Supplies BitmapLruCache instances by fetching an ActivityManager from its provider on each get
 * call and passing it to GalleroSdkModule.provideBitmapLruCache, whose result must be non-null.
 */
package io.gallero.sdk.di;

import android.app.ActivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.util.bitmap.BitmapLruCache;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideBitmapLruCacheFactory implements Factory<BitmapLruCache> {
  private final GalleroSdkModule module;

  private final Provider<ActivityManager> activityManagerProvider;

  public GalleroSdkModule_ProvideBitmapLruCacheFactory(GalleroSdkModule module,
      Provider<ActivityManager> activityManagerProvider) {
    this.module = module;
    this.activityManagerProvider = activityManagerProvider;
  }

  @Override
  public BitmapLruCache get() {
    // The ActivityManager is looked up only here, when a cache is requested, and not when the
    // factory is built.
    return provideBitmapLruCache(module, activityManagerProvider.get());
  }

  public static GalleroSdkModule_ProvideBitmapLruCacheFactory create(
      GalleroSdkModule module, Provider<ActivityManager> activityManagerProvider) {
    return new GalleroSdkModule_ProvideBitmapLruCacheFactory(module, activityManagerProvider);
  }

  public static BitmapLruCache provideBitmapLruCache(GalleroSdkModule instance,
      ActivityManager activityManager) {
    // A null cache from the module raises a NullPointerException with the message below.
    return Preconditions.checkNotNull(instance.provideBitmapLruCache(activityManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
