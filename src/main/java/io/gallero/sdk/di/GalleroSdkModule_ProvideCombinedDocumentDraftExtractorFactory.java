/*
 * Supplies CombinedDocumentDraftExtractor instances from a DocumentStoreStrategy and
 * SharedPreferences, both resolved through providers and handed to
 * GalleroSdkModule.provideCombinedDocumentDraftExtractor. The constructor and create only store
 * references, and get resolves the dependencies and builds the extractor. The static method is
 * where the non-null rule is enforced.
 */
package io.gallero.sdk.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.docprocessing.draft.CombinedDocumentDraftExtractor;
import io.gallero.sdk.persistence.DocumentStoreStrategy;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideCombinedDocumentDraftExtractorFactory implements Factory<CombinedDocumentDraftExtractor> {
  private final GalleroSdkModule module;

  private final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public GalleroSdkModule_ProvideCombinedDocumentDraftExtractorFactory(
      GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    // Providers are stored without null checks, so a null provider only shows up when get
    // dereferences it.
    this.module = module;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public CombinedDocumentDraftExtractor get() {
    // The strategy is resolved before the preferences. If the strategy provider throws, the
    // preferences provider is never queried.
    return provideCombinedDocumentDraftExtractor(module, documentStoreStrategyProvider.get(), sharedPreferencesProvider.get());
  }

  public static GalleroSdkModule_ProvideCombinedDocumentDraftExtractorFactory create(
      GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new GalleroSdkModule_ProvideCombinedDocumentDraftExtractorFactory(module, documentStoreStrategyProvider, sharedPreferencesProvider);
  }

  public static CombinedDocumentDraftExtractor provideCombinedDocumentDraftExtractor(
      GalleroSdkModule instance, DocumentStoreStrategy documentStoreStrategy,
      SharedPreferences sharedPreferences) {
    // Rejects a null extractor with a NullPointerException. The two dependencies are passed in the
    // same order they were resolved.
    return Preconditions.checkNotNull(instance.provideCombinedDocumentDraftExtractor(documentStoreStrategy, sharedPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
