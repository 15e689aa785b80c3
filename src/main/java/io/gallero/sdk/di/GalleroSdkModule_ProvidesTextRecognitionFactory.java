/*
 * Provides TextRecognition by passing the module two things: a SapManager resolved at once, and a
 * TextRecognizerFactory wrapped in a Lazy. The Lazy means that factory is only built if the
 * module's result asks for it. The static helper takes the already-resolved SapManager and the
 * Lazy, and applies the usual null check.
 */
package io.gallero.sdk.di;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.ocr.intelligence.TextRecognizerFactory;
import io.gallero.sdk.ocr.process.TextRecognition;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesTextRecognitionFactory implements Factory<TextRecognition> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<TextRecognizerFactory> textRecognizerFactoryProvider;

  public GalleroSdkModule_ProvidesTextRecognitionFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<TextRecognizerFactory> textRecognizerFactoryProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.textRecognizerFactoryProvider = textRecognizerFactoryProvider;
  }

  @Override
  public TextRecognition get() {
    // DoubleCheck.lazy wraps the provider so it is not called until Lazy.get() is invoked, and
    // later calls on the same Lazy return that first value.
    return providesTextRecognition(module, sapManagerProvider.get(), DoubleCheck.lazy(textRecognizerFactoryProvider));
  }

  public static GalleroSdkModule_ProvidesTextRecognitionFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<TextRecognizerFactory> textRecognizerFactoryProvider) {
    return new GalleroSdkModule_ProvidesTextRecognitionFactory(module, sapManagerProvider, textRecognizerFactoryProvider);
  }

  public static TextRecognition providesTextRecognition(GalleroSdkModule instance,
      SapManager sapManager, Lazy<TextRecognizerFactory> textRecognizerFactory) {
    // A null TextRecognition from the module raises NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesTextRecognition(sapManager, textRecognizerFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
