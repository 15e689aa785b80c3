/*
 * Wires the DocumentProcessor binding. A SapManager, a DocumentStoreStrategy, a BitmapLruCache, a
 * ComposerFactory and a ProcessorMonitor typed to Document are pulled from their providers in that
 * order. They are then passed to GalleroSdkModule.providesDocumentProcessor. The constructor and
 * create() only store the six references, so nothing is built until get(). Each get() resolves all
 * five providers again and calls the module method afresh, and a null result raises an exception
 * rather than being returned.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.docprocessing.DocumentProcessor;
import io.gallero.sdk.docprocessing.ProcessorMonitor;
import io.gallero.sdk.docprocessing.compose.ComposerFactory;
import io.gallero.sdk.entity.Document;
import io.gallero.sdk.persistence.DocumentStoreStrategy;
import io.gallero.sdk.util.bitmap.BitmapLruCache;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesDocumentProcessorFactory implements Factory<DocumentProcessor> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  private final Provider<BitmapLruCache> bitmapLruCacheProvider;

  private final Provider<ComposerFactory> composerFactoryProvider;

  /**
   * The monitor is requested with its generic type, so the graph must bind exactly
   * ProcessorMonitor<Document>. A binding for a raw or differently typed ProcessorMonitor would
   * not satisfy this key.
   */
  private final Provider<ProcessorMonitor<Document>> processorMonitorProvider;

  public GalleroSdkModule_ProvidesDocumentProcessorFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<BitmapLruCache> bitmapLruCacheProvider,
      Provider<ComposerFactory> composerFactoryProvider,
      Provider<ProcessorMonitor<Document>> processorMonitorProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.bitmapLruCacheProvider = bitmapLruCacheProvider;
    this.composerFactoryProvider = composerFactoryProvider;
    this.processorMonitorProvider = processorMonitorProvider;
  }

  @Override
  public DocumentProcessor get() {
    // Providers are resolved left to right in parameter order. If one throws, the later ones are
    // not resolved and no processor is built.
    return providesDocumentProcessor(module, sapManagerProvider.get(), documentStoreStrategyProvider.get(), bitmapLruCacheProvider.get(), composerFactoryProvider.get(), processorMonitorProvider.get());
  }

  public static GalleroSdkModule_ProvidesDocumentProcessorFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<BitmapLruCache> bitmapLruCacheProvider,
      Provider<ComposerFactory> composerFactoryProvider,
      Provider<ProcessorMonitor<Document>> processorMonitorProvider) {
    return new GalleroSdkModule_ProvidesDocumentProcessorFactory(module, sapManagerProvider, documentStoreStrategyProvider, bitmapLruCacheProvider, composerFactoryProvider, processorMonitorProvider);
  }

  /**
   * The arguments are forwarded to the module method in the same order they arrive. Because the
   * five parameters have distinct types, a swapped argument fails to compile rather than
   * misbehaving at run time.
   */
  public static DocumentProcessor providesDocumentProcessor(GalleroSdkModule instance,
      SapManager sapManager, DocumentStoreStrategy documentStoreStrategy,
      BitmapLruCache bitmapLruCache, ComposerFactory composerFactory,
      ProcessorMonitor<Document> processorMonitor) {
    // A null from the module method becomes a NullPointerException with the message below.
    return Preconditions.checkNotNull(instance.providesDocumentProcessor(sapManager, documentStoreStrategy, bitmapLruCache, composerFactory, processorMonitor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
