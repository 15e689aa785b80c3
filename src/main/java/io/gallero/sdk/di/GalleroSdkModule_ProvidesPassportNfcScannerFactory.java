/*
 * Exposes the module's providesPassportNfcScanner method as a Dagger Factory with no dependencies.
 * get() delegates to the static helper, which calls the module on every request and keeps nothing
 * between calls.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.nfcscanner.passport.PassportNfcScanner;

public final class GalleroSdkModule_ProvidesPassportNfcScannerFactory implements Factory<PassportNfcScanner> {
  private final GalleroSdkModule module;

  public GalleroSdkModule_ProvidesPassportNfcScannerFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public PassportNfcScanner get() {
    return providesPassportNfcScanner(module);
  }

  public static GalleroSdkModule_ProvidesPassportNfcScannerFactory create(GalleroSdkModule module) {
    return new GalleroSdkModule_ProvidesPassportNfcScannerFactory(module);
  }

  public static PassportNfcScanner providesPassportNfcScanner(GalleroSdkModule instance) {
    // A null return from the module raises NullPointerException instead of reaching the caller.
    return Preconditions.checkNotNull(instance.providesPassportNfcScanner(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
