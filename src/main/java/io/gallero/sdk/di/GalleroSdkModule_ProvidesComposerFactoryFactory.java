/*
 * Produces a ComposerFactory by handing the module's providesComposerFactory method a SapManager
 * and two deferred composer factories, a BaseComposerFactory and a P2ComposerFactory. The
 * SapManager is resolved at once in get(), but the two composer factories are wrapped with
 * DoubleCheck.lazy. Neither is built unless the module's result calls get() on its Lazy. Each
 * get() on this factory creates new Lazy wrappers, so a memoized value is shared only within one
 * returned ComposerFactory.
 */
package io.gallero.sdk.di;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.docprocessing.compose.BaseComposerFactory;
import io.gallero.sdk.docprocessing.compose.ComposerFactory;
import io.gallero.sdk.process.compose.P2ComposerFactory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class GalleroSdkModule_ProvidesComposerFactoryFactory implements Factory<ComposerFactory> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BaseComposerFactory> baseComposerFactoryProvider;

  private final Provider<P2ComposerFactory> p2ComposerFactoryProvider;

  public GalleroSdkModule_ProvidesComposerFactoryFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BaseComposerFactory> baseComposerFactoryProvider,
      Provider<P2ComposerFactory> p2ComposerFactoryProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.baseComposerFactoryProvider = baseComposerFactoryProvider;
    this.p2ComposerFactoryProvider = p2ComposerFactoryProvider;
  }

  @Override
  public ComposerFactory get() {
    // DoubleCheck.lazy turns each Provider into a Lazy that calls the provider at most once and
    // then returns the stored value. It uses locking, so concurrent first calls still build only
    // one instance.
    return providesComposerFactory(module, sapManagerProvider.get(), DoubleCheck.lazy(baseComposerFactoryProvider), DoubleCheck.lazy(p2ComposerFactoryProvider));
  }

  public static GalleroSdkModule_ProvidesComposerFactoryFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BaseComposerFactory> baseComposerFactoryProvider,
      Provider<P2ComposerFactory> p2ComposerFactoryProvider) {
    return new GalleroSdkModule_ProvidesComposerFactoryFactory(module, sapManagerProvider, baseComposerFactoryProvider, p2ComposerFactoryProvider);
  }

  public static ComposerFactory providesComposerFactory(GalleroSdkModule instance,
      SapManager sapManager, Lazy<BaseComposerFactory> baseComposerFactory,
      Lazy<P2ComposerFactory> p2ComposerFactory) {
    return Preconditions.checkNotNull(instance.providesComposerFactory(sapManager, baseComposerFactory, p2ComposerFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
