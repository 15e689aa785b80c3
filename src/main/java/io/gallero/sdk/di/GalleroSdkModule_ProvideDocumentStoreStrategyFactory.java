/*
 * Supplies DocumentStoreStrategy instances built by GalleroSdkModule.provideDocumentStoreStrategy
 * from a Context and SharedPreferences, each fetched from its provider whenever get runs. The
 * static provideDocumentStoreStrategy can also be called directly and applies the same non-null
 * check.
 */
package io.gallero.sdk.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.DocumentStoreStrategy;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideDocumentStoreStrategyFactory implements Factory<DocumentStoreStrategy> {
  private final GalleroSdkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public GalleroSdkModule_ProvideDocumentStoreStrategyFactory(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public DocumentStoreStrategy get() {
    // The Context is resolved first, then the preferences. Nothing is cached by this factory, so
    // every call builds through the module again.
    return provideDocumentStoreStrategy(module, contextProvider.get(), sharedPreferencesProvider.get());
  }

  public static GalleroSdkModule_ProvideDocumentStoreStrategyFactory create(
      GalleroSdkModule module, Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new GalleroSdkModule_ProvideDocumentStoreStrategyFactory(module, contextProvider, sharedPreferencesProvider);
  }

  public static DocumentStoreStrategy provideDocumentStoreStrategy(GalleroSdkModule instance,
      Context context, SharedPreferences sharedPreferences) {
    // A null strategy from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideDocumentStoreStrategy(context, sharedPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
