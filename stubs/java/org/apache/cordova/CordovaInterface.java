/*
 * Stand-in for the Cordova Android host API (see CordovaPlugin): what the host gives its plugins.
 * The host program implements it.
 */
package org.apache.cordova;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    /** The host's activity. */
    Activity getActivity();

    /** Where plugins run their background work. */
    ExecutorService getThreadPool();
}
