/*
 * Supplies the DocumentDraftExtractor binding. get() resolves a CombinedDocumentDraftExtractor and
 * a MultipleDocumentsDraftExtractor and hands both to
 * GalleroSdkModule.providesDocumentDraftExtractor. Whatever that method returns is what dependents
 * receive. The static helper turns a null return into an exception, and nothing is cached here.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.docprocessing.draft.CombinedDocumentDraftExtractor;
import io.gallero.sdk.docprocessing.draft.DocumentDraftExtractor;
import io.gallero.sdk.docprocessing.draft.MultipleDocumentsDraftExtractor;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesDocumentDraftExtractorFactory implements Factory<DocumentDraftExtractor> {
  private final GalleroSdkModule module;

  /**
   * Both extractors are obtained on every get(), even though only one DocumentDraftExtractor comes
   * back from the module method.
   */
  private final Provider<CombinedDocumentDraftExtractor> combinedExtractorProvider;

  private final Provider<MultipleDocumentsDraftExtractor> multipleDocumentsExtractorProvider;

  public GalleroSdkModule_ProvidesDocumentDraftExtractorFactory(GalleroSdkModule module,
      Provider<CombinedDocumentDraftExtractor> combinedExtractorProvider,
      Provider<MultipleDocumentsDraftExtractor> multipleDocumentsExtractorProvider) {
    this.module = module;
    this.combinedExtractorProvider = combinedExtractorProvider;
    this.multipleDocumentsExtractorProvider = multipleDocumentsExtractorProvider;
  }

  @Override
  public DocumentDraftExtractor get() {
    // The combined extractor is resolved before the multiple-documents one. An exception from
    // either stops the call before the module method runs.
    return providesDocumentDraftExtractor(module, combinedExtractorProvider.get(), multipleDocumentsExtractorProvider.get());
  }

  public static GalleroSdkModule_ProvidesDocumentDraftExtractorFactory create(GalleroSdkModule module,
      Provider<CombinedDocumentDraftExtractor> combinedExtractorProvider,
      Provider<MultipleDocumentsDraftExtractor> multipleDocumentsExtractorProvider) {
    return new GalleroSdkModule_ProvidesDocumentDraftExtractorFactory(module, combinedExtractorProvider, multipleDocumentsExtractorProvider);
  }

  /**
   * Callable without a factory instance when the extractors are already at hand. The null check
   * still applies.
   */
  public static DocumentDraftExtractor providesDocumentDraftExtractor(GalleroSdkModule instance,
      CombinedDocumentDraftExtractor combinedExtractor,
      MultipleDocumentsDraftExtractor multipleDocumentsExtractor) {
    return Preconditions.checkNotNull(instance.providesDocumentDraftExtractor(combinedExtractor, multipleDocumentsExtractor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
