/*
 * Produces a TextOrientationScanner for the graph. get() resolves a SapManager and a BlobManager
 * from their providers and passes them, with the module, to textOrientationRecognizer. That helper
 * calls the module method of the same name and rejects a null result.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.textorientation.TextOrientationScanner;

import javax.inject.Provider;

public final class GalleroSdkModule_TextOrientationRecognizerFactory implements Factory<TextOrientationScanner> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public GalleroSdkModule_TextOrientationRecognizerFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public TextOrientationScanner get() {
    // Both providers are called on every get(), SapManager first, and a failure in either stops
    // before the module is reached.
    return textOrientationRecognizer(module, sapManagerProvider.get(), blobManagerProvider.get());
  }

  public static GalleroSdkModule_TextOrientationRecognizerFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_TextOrientationRecognizerFactory(module, sapManagerProvider, blobManagerProvider);
  }

  public static TextOrientationScanner textOrientationRecognizer(GalleroSdkModule instance,
      SapManager sapManager, BlobManager blobManager) {
    // Throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(instance.textOrientationRecognizer(sapManager, blobManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
