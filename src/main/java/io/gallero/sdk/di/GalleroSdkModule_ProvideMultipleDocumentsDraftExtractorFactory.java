/*
 * Supplies MultipleDocumentsDraftExtractor instances from SharedPreferences alone. Each get call
 * fetches the preferences from their provider and passes them to
 * GalleroSdkModule.provideMultipleDocumentsDraftExtractor, whose result must not be null.
 */
package io.gallero.sdk.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.docprocessing.draft.MultipleDocumentsDraftExtractor;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideMultipleDocumentsDraftExtractorFactory implements Factory<MultipleDocumentsDraftExtractor> {
  private final GalleroSdkModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public GalleroSdkModule_ProvideMultipleDocumentsDraftExtractorFactory(
      GalleroSdkModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public MultipleDocumentsDraftExtractor get() {
    // Preferences are resolved on each request rather than stored. A provider that returns
    // different instances therefore yields extractors bound to different preferences.
    return provideMultipleDocumentsDraftExtractor(module, sharedPreferencesProvider.get());
  }

  public static GalleroSdkModule_ProvideMultipleDocumentsDraftExtractorFactory create(
      GalleroSdkModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new GalleroSdkModule_ProvideMultipleDocumentsDraftExtractorFactory(module, sharedPreferencesProvider);
  }

  public static MultipleDocumentsDraftExtractor provideMultipleDocumentsDraftExtractor(
      GalleroSdkModule instance, SharedPreferences sharedPreferences) {
    // A null extractor triggers a NullPointerException with the message below.
    return Preconditions.checkNotNull(instance.provideMultipleDocumentsDraftExtractor(sharedPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
