/*
 * Keeps the injected Application in a final field and declares nothing else.
 */
package io.gallero.sdk.security;

import android.app.Application;

import javax.inject.Inject;

public class SapProvider {
    private final Application application;

    @Inject
    public SapProvider(Application application) {
        this.application = application;
    }
}
