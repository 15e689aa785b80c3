/*
 * Assembles PageFileStorage from two other graph entries, a PageStorageProcessor and a
 * PageStorage. Each is obtained from its provider on every get() and passed, with the module, to
 * the static helper. The helper calls providePageFileStorage and turns a null result into a
 * NullPointerException.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;

import javax.inject.Provider;

public final class SdkStorageModule_ProvidePageFileStorageFactory implements Factory<PageFileStorage> {
  private final SdkStorageModule module;

  private final Provider<PageStorageProcessor> pageStorageProcessorProvider;

  private final Provider<PageStorage> pageStorageProvider;

  public SdkStorageModule_ProvidePageFileStorageFactory(SdkStorageModule module,
      Provider<PageStorageProcessor> pageStorageProcessorProvider,
      Provider<PageStorage> pageStorageProvider) {
    this.module = module;
    this.pageStorageProcessorProvider = pageStorageProcessorProvider;
    this.pageStorageProvider = pageStorageProvider;
  }

  @Override
  public PageFileStorage get() {
    // The processor provider is called before the storage provider, and if either throws, no
    // PageFileStorage is built.
    return providePageFileStorage(module, pageStorageProcessorProvider.get(), pageStorageProvider.get());
  }

  public static SdkStorageModule_ProvidePageFileStorageFactory create(SdkStorageModule module,
      Provider<PageStorageProcessor> pageStorageProcessorProvider,
      Provider<PageStorage> pageStorageProvider) {
    return new SdkStorageModule_ProvidePageFileStorageFactory(module, pageStorageProcessorProvider, pageStorageProvider);
  }

  public static PageFileStorage providePageFileStorage(SdkStorageModule instance,
      PageStorageProcessor processor, PageStorage storage) {
    // The parameters are named processor and storage here, in the same order as the fields and the
    // create arguments.
    return Preconditions.checkNotNull(instance.providePageFileStorage(processor, storage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
