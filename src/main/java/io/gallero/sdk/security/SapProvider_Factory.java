/*
 * Supplies SapProvider objects by reading the Application from its provider on each get() and
 * passing it to the SapProvider constructor, without caching either value.
 */
package io.gallero.sdk.security;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SapProvider_Factory implements Factory<SapProvider> {
  private final Provider<Application> applicationProvider;

  public SapProvider_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SapProvider get() {
    return newInstance(applicationProvider.get());
  }

  public static SapProvider_Factory create(Provider<Application> applicationProvider) {
    return new SapProvider_Factory(applicationProvider);
  }

  public static SapProvider newInstance(Application application) {
    return new SapProvider(application);
  }
}
