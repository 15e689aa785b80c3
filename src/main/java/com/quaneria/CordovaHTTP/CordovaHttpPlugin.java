/*
 * Handles a single "post" action, matched without regard to case: it reads a URL, a JSON body
 * string, a header object, a key and a value from the argument array. It adds an HMAC-SHA256
 * signature header when both key and value are non-blank, then queues a CordovaHttpPost on
 * Cordova's thread pool. The callback context travels with that job, so the JavaScript result
 * arrives later from the worker thread, not from execute.
 */
package com.quaneria.CordovaHTTP;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaHttpPlugin extends CordovaPlugin {
    private static final String TAG="CordovaHTTP";
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG,"action = "+"'"+action+"'");
        if(action.equalsIgnoreCase("post")) {
            try {
                Log.d(TAG,"args count = "+args.length());
                // Arguments are positional, from 0 to 4; a missing or mistyped entry throws
                // JSONException, which is caught below and reported as an error.
                String urlString = args.getString(0);
                String params = args.getString(1);
                JSONObject headerValues = args.getJSONObject(2);
                String secretKey = args.getString(3);
                String shaValue = args.getString(4);
                Log.d(TAG,"params = "+params);
                Map<String, Object> requestParams=new HashMap<String, Object>();
                // CordovaHttpPost reads the body back under this exact "json" key.
                requestParams.put("json", params);
                Map<String,String> headers=new HashMap<>();
                Iterator<String> hIterator=headerValues.keys();

                // sign the payload with HMAC-SHA256 when both a key and a value are given
                if(secretKey!=null && secretKey.trim().length()>0 && shaValue!=null && shaValue.trim().length()>0) {
                    try {
                        // A failure in any signing step is only printed, and the request goes out
                        // without the signature header.
                        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                        SecretKeySpec secret_key =new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256");
                        Log.d(TAG,"secret_key value="+secret_key.toString());
                        sha256_HMAC.init(secret_key);
                        Log.d(TAG,"shaValue "+shaValue);
                        // The signature covers shaValue, not the request body. Base64.DEFAULT ends
                        // its output with a newline, which is why the hash is trimmed before use.
                        String hash = Base64.encodeToString(sha256_HMAC.doFinal(shaValue.getBytes("UTF-8")), Base64.DEFAULT);
                        Log.d(TAG,"hash length="+hash.trim().length());
                        headers.put("X-Api-Key-Signature", hash.trim());
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Caller headers are copied after signing, so a caller entry named
                // "X-Api-Key-Signature" overwrites the computed one in the HashMap.
                while (hIterator.hasNext()) {
                    String key = hIterator.next();
                    String value = headerValues.getString(key);
                    headers.put(key, value);
                    Log.d(TAG, "header " + key);
                }
                CordovaHttpPost httpPost=new CordovaHttpPost(urlString,requestParams,headers,callbackContext);
                // The request runs off the calling thread, so execute returns true as soon as the
                // job is queued.
                this.cordova.getThreadPool().execute(httpPost);

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
                // Returns true because the error has already been sent through the callback.
                return true;
            }
        }else {
            Log.d(TAG,"Unknown action = "+"'"+action+"'");
        }
        // Reached only for actions other than "post"; returning false tells Cordova the action is
        // not handled.
        callbackContext.error("Unknown action: " + action);
        return false;
	}


}
