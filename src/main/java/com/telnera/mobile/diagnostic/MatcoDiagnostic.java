/*
 * Cordova launcher activity that starts the message polling service, can send itself to the
 * background, loads the start page and gives page scripts a "startup" object built from the
 * launching intent.
 */
package com.telnera.mobile.diagnostic;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.telnera.mobile.messaging.MessageReceiverService;
import com.telnera.mobile.startup.StartupInterface;

import org.apache.cordova.CordovaActivity;

public class MatcoDiagnostic extends CordovaActivity 
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        
	super.onCreate(savedInstanceState);

	// start the service from here
	Intent i = new Intent(getApplicationContext(), MessageReceiverService.class);
	// The service is started before the page loads, so polling also begins when the activity is
	// hidden right away by the background flag below.
	startService(i); 
	
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null && extras.getBoolean("cdvStartInBackground", false))
        {
            moveTaskToBack(true);
        }
                
        loadUrl(launchUrl);
        
        // appView is the Cordova web view. The interface is attached to its underlying WebView so
        // page scripts can call startup.getStartupLink().
        if (appView != null)
        {
	    WebView webView = (WebView) appView.getEngine().getView();
            webView.addJavascriptInterface(new StartupInterface(intent), "startup");
        	System.out.println("AppView not null");
        }
    }

}
