/*
 * Runnable worker that sends one JSON POST with Apache HttpClient and reports the result to the
 * JavaScript callback. The constructor passes the URL, params, headers and callback to the
 * CordovaHttp constructor, and run reads them back through the inherited fields. run sets the
 * default JSON headers, then the caller headers, then the body. It maps the response status to
 * success or error and shuts down the client's connection manager in every case.
 */
package com.quaneria.CordovaHTTP;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CordovaHttpPost extends CordovaHttp implements Runnable {

	private static final String TAG = "CordovaHTTPPost";

	public CordovaHttpPost(String urlString,Map<?,?> params, Map<String, String> headerValues, CallbackContext callbackContext) {
		super(urlString,params,headerValues, callbackContext);
	}

	@Override
	public void run() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(this.urlString);
		httpPost.setHeader("Accept","application/json");
		httpPost.setHeader("Content-type","application/json");
        // Caller headers are applied after the defaults, so a caller header with the same name
        // replaces the default one.
        Iterator<String> iterator=this.headers.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value= headers.get(key);
            httpPost.setHeader(key,value);
            Log.d(TAG,"Adding header "+"key = '"+key+"'");
        }
		try {
		// The body is params' "json" entry. If encoding fails, the request is still sent without a
		// body.
		httpPost.setEntity(new StringEntity(this.params.get("json").toString(), "application/json", "UTF-8"));
        Log.d(TAG,"request body content = "+this.params.get("json").toString());
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			Log.d(TAG,"calling HTTP Post for '"+this.urlString+"'");
			HttpResponse response = httpclient.execute(httpPost);
			// A response without an entity yields an empty string instead of a null result.
			String httpResponse=response.getEntity()==null ? "" : EntityUtils.toString(response.getEntity());
			Log.d(TAG,"status = "+response.getStatusLine().getStatusCode());
			// Any 2xx status, for example 201, goes to success with the body; 404 or 500 go to
			// error with the body text.
			if(response.getStatusLine().getStatusCode()>=200 && response.getStatusLine().getStatusCode()<300) {
                this.callbackContext.success(httpResponse);
            }else {
                this.callbackContext.error(httpResponse);
            }
			Log.d(TAG,"Http Response:"+httpResponse);
		}catch(ClientProtocolException e) {
			e.printStackTrace();
			this.callbackContext.error(e.getMessage());
		}
		catch (IOException e) {
			e.printStackTrace();
			this.callbackContext.error(e.getMessage());
		} finally {
			// Runs on success and on failure alike, releasing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
	}


}
