/*
 * A Dagger factory that produces an OpticalCharacterRecognizer: it pulls a context, SapManager,
 * TextRecognition, BlobManager and PageFileStorage from its providers and passes them to the
 * module's ocrRecogniser method. It is unscoped, so each get() resolves all five providers again
 * and asks the module for a new recognizer.
 */
package io.gallero.sdk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.ocr.OpticalCharacterRecognizer;
import io.gallero.sdk.ocr.process.TextRecognition;
import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Provider;

public final class GalleroSdkModule_OcrRecogniserFactory implements Factory<OpticalCharacterRecognizer> {
  private final GalleroSdkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<TextRecognition> textRecognitionProvider;

  private final Provider<BlobManager> blobManagerProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  public GalleroSdkModule_OcrRecogniserFactory(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<SapManager> sapManagerProvider,
      Provider<TextRecognition> textRecognitionProvider,
      Provider<BlobManager> blobManagerProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sapManagerProvider = sapManagerProvider;
    this.textRecognitionProvider = textRecognitionProvider;
    this.blobManagerProvider = blobManagerProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
  }

  @Override
  public OpticalCharacterRecognizer get() {
    // The providers are read in parameter order on each call; with the component's wiring, the
    // TextRecognition and BlobManager are new each time, while the context, SapManager and
    // PageFileStorage are shared singletons.
    return ocrRecogniser(module, contextProvider.get(), sapManagerProvider.get(), textRecognitionProvider.get(), blobManagerProvider.get(), pageFileStorageProvider.get());
  }

  /**
   * Only stores the providers, and nothing is resolved until get() is called.
   */
  public static GalleroSdkModule_OcrRecogniserFactory create(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<SapManager> sapManagerProvider,
      Provider<TextRecognition> textRecognitionProvider,
      Provider<BlobManager> blobManagerProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    return new GalleroSdkModule_OcrRecogniserFactory(module, contextProvider, sapManagerProvider, textRecognitionProvider, blobManagerProvider, pageFileStorageProvider);
  }

  /**
   * Used both by get() and directly by DaggerSdkComponent.ocrRecogniser(); if the module returns
   * null, checkNotNull throws a NullPointerException with this message.
   */
  public static OpticalCharacterRecognizer ocrRecogniser(GalleroSdkModule instance,
      Context context, SapManager sapManager, TextRecognition textRecognition, BlobManager blobManager,
      PageFileStorage pageFileStorage) {
    return Preconditions.checkNotNull(instance.ocrRecogniser(context, sapManager, textRecognition, blobManager, pageFileStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
