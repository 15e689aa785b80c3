/*
 * Stand-in for the Cordova Android host API (see CordovaPlugin): where a plugin sends the answer to
 * one JS call. The host program implements it and hands the answer on to its caller.
 */
package org.apache.cordova;

/**
 * Cordova's own CallbackContext is a class, not an interface; here the host implements it.
 */
public interface CallbackContext {

    /** Answers the call with a success carrying the message. */
    void success(String message);

    /** Answers the call with an error carrying the message. */
    void error(String message);
}
