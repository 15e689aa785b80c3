/*
 * Supplies PDFRenderer instances to the dependency graph by pulling six dependencies from their
 * providers and passing them to GalleroSdkModule.pdfRenderer. The constructor or create only
 * stores the module and the providers. get resolves them and calls the static pdfRenderer, which
 * rejects a null result.
 */
package io.gallero.sdk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.docprocessing.DocumentProcessor;
import io.gallero.sdk.docprocessing.draft.DocumentDraftExtractor;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.cleanup.Cleaner;
import io.gallero.sdk.process.PDFRenderer;

import javax.inject.Provider;

/**
 * Dagger factory for the PDFRenderer binding; each get() call delegates to
 * GalleroSdkModule.pdfRenderer, so any caching or scoping is decided outside this class, not here.
 */
public final class GalleroSdkModule_PdfRendererFactory implements Factory<PDFRenderer> {
  /**
   * Module whose pdfRenderer method builds the result. It is not null-checked here, so a null
   * module fails with NullPointerException on the first get call.
   */
  private final GalleroSdkModule module;

  /**
   * Each provider below is consulted once per get call and never during construction, so these
   * dependencies are resolved lazily.
   */
  private final Provider<Context> contextProvider;

  private final Provider<DocumentDraftExtractor> draftExtractorProvider;

  private final Provider<DocumentProcessor> documentProcessorProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  private final Provider<Cleaner> cleanerProvider;

  private final Provider<SapManager> sapManagerProvider;

  public GalleroSdkModule_PdfRendererFactory(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<DocumentDraftExtractor> draftExtractorProvider,
      Provider<DocumentProcessor> documentProcessorProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<Cleaner> cleanerProvider,
      Provider<SapManager> sapManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.draftExtractorProvider = draftExtractorProvider;
    this.documentProcessorProvider = documentProcessorProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.cleanerProvider = cleanerProvider;
    this.sapManagerProvider = sapManagerProvider;
  }

  @Override
  public PDFRenderer get() {
    // Java evaluates arguments left to right, so the providers are queried in this order. If one
    // throws, the later providers and the module method are not called.
    return pdfRenderer(module, contextProvider.get(), draftExtractorProvider.get(), documentProcessorProvider.get(), pageFileStorageProvider.get(), cleanerProvider.get(), sapManagerProvider.get());
  }

  /**
   * Wraps the constructor with identical arguments and adds no checks.
   */
  public static GalleroSdkModule_PdfRendererFactory create(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<DocumentDraftExtractor> draftExtractorProvider,
      Provider<DocumentProcessor> documentProcessorProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<Cleaner> cleanerProvider,
      Provider<SapManager> sapManagerProvider) {
    return new GalleroSdkModule_PdfRendererFactory(module, contextProvider, draftExtractorProvider, documentProcessorProvider, pageFileStorageProvider, cleanerProvider, sapManagerProvider);
  }

  public static PDFRenderer pdfRenderer(GalleroSdkModule instance, Context context,
      DocumentDraftExtractor draftExtractor, DocumentProcessor documentProcessor,
      PageFileStorage pageFileStorage, Cleaner cleaner, SapManager sapManager) {
    // Lets callers that already hold the dependencies build a renderer without a factory object. A
    // null from the module triggers a NullPointerException with the message below, so dependents
    // are never handed null.
    return Preconditions.checkNotNull(instance.pdfRenderer(context, draftExtractor, documentProcessor, pageFileStorage, cleaner, sapManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
