package com.quaneria.CordovaHTTP;

import java.util.Map;

import org.apache.cordova.CallbackContext;

/**
 * Base of the plugin's HTTP requests: what every request carries (the address, the parameters and
 * the headers) and where its answer goes.
 */
public abstract class CordovaHttp {

    protected final String urlString;
    protected final Map<?, ?> params;
    protected final Map<String, String> headers;
    protected final CallbackContext callbackContext;

    /**
     * The maps are kept as passed, not copied, so later changes by the caller show up here.
     */
    public CordovaHttp(String urlString, Map<?, ?> params, Map<String, String> headers, CallbackContext callbackContext) {
        this.urlString = urlString;
        this.params = params;
        this.headers = headers;
        this.callbackContext = callbackContext;
    }
}
