/*
 * Dumps the device log buffer to a file on external storage, has the media scanner index it, and
 * opens an e-mail chooser with the file attached. The action name is never checked, so every call
 * does the same thing. Entries from args[0] become logcat filter arguments. The outcome is
 * reported once through the callback, and any exception during writing or sending becomes an
 * error.
 */
package com.quaneria.plugin.grabLogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class GrabLogs extends CordovaPlugin {
	
	/**
	 * The same path is used for logcat's output file, the scan broadcast and the attachment.
	 */
	private String LOG_FILENAME="pdmobile.log";

    @SuppressLint("NewApi")
	@Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    		Context context=cordova.getActivity().getApplicationContext();
    		 //write log file to SD card
    		List<String> filters=new ArrayList<String>();
    		JSONArray tags=args.getJSONArray(0);
    		for(int i=0;i<tags.length();i++) {
    			// Each entry is prefixed with "*:", forming a logcat filter spec that applies to
    			// all tags; an entry "W" gives "*:W".
    			filters.add("*:"+(String)tags.get(i));
    			LOG.i("I", (String)tags.get(i));
    		}
            try {
                String logPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+LOG_FILENAME;
                File log=new File(logPath);
                // The command is logcat -d, which dumps and exits; -v time adds timestamps; -r
                // 1000 is the rotation size in kilobytes; -f writes to logPath; the filters come
                // last.
                List<String> command=new ArrayList<String>();
                command.add("logcat");
                command.add("-d");
                command.add("-v");
                command.add("time");
                command.add("-r");
                command.add("1000");
                command.add("-f");
                command.add(logPath);
                command.addAll(filters);
                // waitFor blocks until logcat exits, so the file is written before it is scanned
                // and attached. The exit code is not checked.
                Runtime.getRuntime().exec(command.toArray(new String[0])).waitFor();
                // ask the media scanner to pick up the log file
                Uri fileUri = Uri.fromFile(log);
  	          	Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,fileUri);
  	          	intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
  	          	context.sendBroadcast(intent);
                 
                 // If the attachment URI cannot be built, sendEmail throws and the catch below
                 // reports an error.
                 sendEmail(log);
                callbackContext.success("SUCESS");
                return true;
            } catch (Exception e) {
            		// Any exception from writing, scanning or sending ends up here with one fixed
            		// message.
            		callbackContext.error("ERROR OCCURED WHEN WRITING A LOG FILE");
            		return false;
            }
    }
    
    // offer the log file for sending through an e-mail client
    private void sendEmail(File file) throws Exception {
    	    String[] TO = { "logs@example.com" };
    	    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    	    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
    	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Log File");
    	    emailIntent.putExtra(Intent.EXTRA_TEXT, "Android Log File");
    	    emailIntent.setType("text/plain");
    	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Log File");
    	    // The authority is the package name plus ".provider". It must match a FileProvider
    	    // declared by the app whose paths include the log file, or getUriForFile throws.
    	    Uri fileUri = FileProvider.getUriForFile(
                this.cordova.getActivity(),
                this.cordova.getActivity().getPackageName() + ".provider",
                file);
    	    emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
    	    // This replaces the earlier text/plain type, so the chooser lists mail apps.
    	    emailIntent.setType("message/rfc822");

    	    this.cordova.getActivity().startActivity(Intent.createChooser(emailIntent, "Select an Email Client:"));
    	}
}
