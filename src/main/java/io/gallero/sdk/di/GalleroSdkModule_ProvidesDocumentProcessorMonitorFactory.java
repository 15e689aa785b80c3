/*
 * Supplies the ProcessorMonitor<Document> binding by passing a DocumentStoreStrategy to
 * GalleroSdkModule.providesDocumentProcessorMonitor. This is the same key that
 * GalleroSdkModule_ProvidesDocumentProcessorFactory requests. The static helper rejects a null
 * monitor.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.docprocessing.ProcessorMonitor;
import io.gallero.sdk.entity.Document;
import io.gallero.sdk.persistence.DocumentStoreStrategy;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesDocumentProcessorMonitorFactory implements Factory<ProcessorMonitor<Document>> {
  private final GalleroSdkModule module;

  private final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  public GalleroSdkModule_ProvidesDocumentProcessorMonitorFactory(GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider) {
    this.module = module;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
  }

  @Override
  public ProcessorMonitor<Document> get() {
    // Each call resolves the strategy again and asks the module for a new result. This class holds
    // no monitor between calls.
    return providesDocumentProcessorMonitor(module, documentStoreStrategyProvider.get());
  }

  public static GalleroSdkModule_ProvidesDocumentProcessorMonitorFactory create(
      GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider) {
    return new GalleroSdkModule_ProvidesDocumentProcessorMonitorFactory(module, documentStoreStrategyProvider);
  }

  public static ProcessorMonitor<Document> providesDocumentProcessorMonitor(
      GalleroSdkModule instance, DocumentStoreStrategy documentStoreStrategy) {
    // Null is refused here, so dependents never receive an empty monitor.
    return Preconditions.checkNotNull(instance.providesDocumentProcessorMonitor(documentStoreStrategy),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
