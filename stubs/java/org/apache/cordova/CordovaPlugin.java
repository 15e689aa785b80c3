/*
 * Stand-in for the Cordova Android host API (org.apache.cordova), with only the members the SDK's
 * two plugins use. The host program (a Cordova app; here the example or a test) creates the
 * plugin, hands it its CordovaInterface in `cordova` and calls execute() for each call from JS.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    /** The host's interface, set by the host before it calls execute(). */
    public CordovaInterface cordova;

    /** Runs an action called from JS; answers whether the action was known. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
