/*
 * Supplies the DraftPagesRepository binding. get() resolves a PageStorageProcessor and passes it
 * to GalleroSdkModule.providesDraftPagesRepository. The constructor and create() only store the
 * module and the provider, so building this factory builds nothing.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.DraftPagesRepository;
import io.gallero.sdk.persistence.PageStorageProcessor;

import javax.inject.Provider;

/**
 * Builds the DraftPagesRepository on top of a PageStorageProcessor. The processor itself comes
 * from GalleroSdkModule_ProvidesPageStorageProcessorFactory, so this binding depends on that whole
 * chain.
 */
public final class GalleroSdkModule_ProvidesDraftPagesRepositoryFactory implements Factory<DraftPagesRepository> {
  private final GalleroSdkModule module;

  private final Provider<PageStorageProcessor> pageStorageProcessorProvider;

  public GalleroSdkModule_ProvidesDraftPagesRepositoryFactory(GalleroSdkModule module,
      Provider<PageStorageProcessor> pageStorageProcessorProvider) {
    this.module = module;
    this.pageStorageProcessorProvider = pageStorageProcessorProvider;
  }

  @Override
  public DraftPagesRepository get() {
    // Resolving the processor may build its own dependencies first. Any exception while doing so
    // propagates out of this get() before the module method is reached.
    return providesDraftPagesRepository(module, pageStorageProcessorProvider.get());
  }

  public static GalleroSdkModule_ProvidesDraftPagesRepositoryFactory create(
      GalleroSdkModule module, Provider<PageStorageProcessor> pageStorageProcessorProvider) {
    return new GalleroSdkModule_ProvidesDraftPagesRepositoryFactory(module, pageStorageProcessorProvider);
  }

  public static DraftPagesRepository providesDraftPagesRepository(GalleroSdkModule instance,
      PageStorageProcessor pageStorageProcessor) {
    // A null repository from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesDraftPagesRepository(pageStorageProcessor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
