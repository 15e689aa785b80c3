/*
 * Supplies OcrPdfRenderer instances by resolving a Context, a DocumentStoreStrategy, a
 * BlobStoreStrategy, a PageFileStorage and the renderer's nested BitmapBinarizer type, then
 * passing them to GalleroSdkModule.provideOcrPdfRenderer. The factory holds only the module and
 * five providers. get resolves them on each call, and the static provideOcrPdfRenderer enforces a
 * non-null result.
 */
package io.gallero.sdk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ocr.intelligence.OcrPdfRenderer;
import io.gallero.sdk.ocr.intelligence.OcrPdfRenderer.BitmapBinarizer;
import io.gallero.sdk.persistence.BlobStoreStrategy;
import io.gallero.sdk.persistence.DocumentStoreStrategy;
import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideOcrPdfRendererFactory implements Factory<OcrPdfRenderer> {
  private final GalleroSdkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  private final Provider<BlobStoreStrategy> blobStoreStrategyProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  /**
   * Provider of the BitmapBinarizer type nested in OcrPdfRenderer, so this binding depends on a
   * type declared inside the class it produces.
   */
  private final Provider<BitmapBinarizer> bitmapBinarizerProvider;

  public GalleroSdkModule_ProvideOcrPdfRendererFactory(GalleroSdkModule module,
      Provider<Context> contextProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<BlobStoreStrategy> blobStoreStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<BitmapBinarizer> bitmapBinarizerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.blobStoreStrategyProvider = blobStoreStrategyProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.bitmapBinarizerProvider = bitmapBinarizerProvider;
  }

  @Override
  public OcrPdfRenderer get() {
    // The five providers are queried left to right on every call. The result is not cached here,
    // so any caching depends on how the factory is wrapped.
    return provideOcrPdfRenderer(module, contextProvider.get(), documentStoreStrategyProvider.get(), blobStoreStrategyProvider.get(), pageFileStorageProvider.get(), bitmapBinarizerProvider.get());
  }

  /**
   * Delegates straight to the constructor; the argument order matches the fields.
   */
  public static GalleroSdkModule_ProvideOcrPdfRendererFactory create(
      GalleroSdkModule module, Provider<Context> contextProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<BlobStoreStrategy> blobStoreStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<BitmapBinarizer> bitmapBinarizerProvider) {
    return new GalleroSdkModule_ProvideOcrPdfRendererFactory(module, contextProvider, documentStoreStrategyProvider, blobStoreStrategyProvider, pageFileStorageProvider, bitmapBinarizerProvider);
  }

  public static OcrPdfRenderer provideOcrPdfRenderer(GalleroSdkModule instance, Context context,
      DocumentStoreStrategy documentStoreStrategy, BlobStoreStrategy blobStoreStrategy,
      PageFileStorage pageFileStorage, BitmapBinarizer bitmapBinarizer) {
    // Usable with already-resolved dependencies. A null renderer from the module throws a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideOcrPdfRenderer(context, documentStoreStrategy, blobStoreStrategy, pageFileStorage, bitmapBinarizer), "Cannot return null from a non-@Nullable @Provides method");
  }
}
