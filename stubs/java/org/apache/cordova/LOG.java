/*
 * Stand-in for the Cordova Android host API (see CordovaPlugin): Cordova's log helper, writing to
 * the Android log.
 */
package org.apache.cordova;

import android.util.Log;

public class LOG {

    /**
     * Logs every call, unlike Cordova's LOG, which drops info messages below its set level, ERROR
     * by default.
     */
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
