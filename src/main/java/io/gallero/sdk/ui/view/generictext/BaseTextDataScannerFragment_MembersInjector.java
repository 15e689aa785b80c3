/*
 * Sets the two injected fields of a BaseTextDataScannerFragment. injectMembers pulls one value
 * from each stored provider and writes it through the static setters, presenter first, then
 * recogniser. The static setters can also be called on their own, since each one only assigns its
 * field.
 */
package io.gallero.sdk.ui.view.generictext;

import dagger.MembersInjector;

import io.gallero.sdk.generictext.GenericTextRecognizer;

import javax.inject.Provider;

/**
 * Dagger members injector setting BaseTextDataScannerFragment's injected fields.
 */
public final class BaseTextDataScannerFragment_MembersInjector implements MembersInjector<BaseTextDataScannerFragment> {
  private final Provider<TextDataScannerPresenter> textDataScannerPresenterProvider;

  private final Provider<GenericTextRecognizer> genericTextRecognizerProvider;

  public BaseTextDataScannerFragment_MembersInjector(
      Provider<TextDataScannerPresenter> textDataScannerPresenterProvider,
      Provider<GenericTextRecognizer> genericTextRecognizerProvider) {
    this.textDataScannerPresenterProvider = textDataScannerPresenterProvider;
    this.genericTextRecognizerProvider = genericTextRecognizerProvider;
  }

  /**
   * Returns the injector as its interface type, built from the same two providers.
   */
  public static MembersInjector<BaseTextDataScannerFragment> create(
      Provider<TextDataScannerPresenter> textDataScannerPresenterProvider,
      Provider<GenericTextRecognizer> genericTextRecognizerProvider) {
    return new BaseTextDataScannerFragment_MembersInjector(textDataScannerPresenterProvider, genericTextRecognizerProvider);
  }

  @Override
  public void injectMembers(BaseTextDataScannerFragment instance) {
    // Must run before onCreateView, which reads both lateinit fields and would throw if either
    // were still unset.
    injectTextDataScannerPresenter(instance, textDataScannerPresenterProvider.get());
    injectGenericTextRecognizer(instance, genericTextRecognizerProvider.get());
  }

  public static void injectTextDataScannerPresenter(BaseTextDataScannerFragment instance,
      TextDataScannerPresenter textDataScannerPresenter) {
    instance.textDataScannerPresenter = textDataScannerPresenter;
  }

  public static void injectGenericTextRecognizer(BaseTextDataScannerFragment instance,
      GenericTextRecognizer genericTextRecognizer) {
    instance.genericTextRecognizer = genericTextRecognizer;
  }
}
