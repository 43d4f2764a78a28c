/*
 * Receives a launch URI, both when first created and when re-delivered through onNewIntent, and
 * hands its string form to a StartupHandler. The activity finishes when the handler reports the
 * request consumed, or when the intent carries no URI at all.
 */
package com.meldalio.tolino.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meldalio.tolino.android.protocol.StartupHandler;
import com.meldalio.tolino.reader.activities.BaseActivity;

public class TolinoSchemeActivity extends BaseActivity {
	
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_tolino_scheme);
		
		process(getIntent());
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	process(intent);
    	
    }

    /**
     * Cancelling a progress dialog is ignored here.
     */
    @Override
    protected void onProgressDialogCancel() {
    }
    
    private void process(Intent intent) {

    	Log.i("TolinoSchemeActivity", "onCreate");
        
        // Starts true so an intent without data closes the activity.
        boolean consumed = true;
       
        if(intent != null && intent.getData() != null) {
            
            String urlStr = intent.getData().toString();
            Log.i("TolinoSchemeActivity", "Got startup URI: " + urlStr);
            consumed = new StartupHandler(this).handleIncommingRequest(urlStr);
        } else {
            Log.i("TolinoSchemeActivity", "No startup URI given");
        }
        
        if(consumed) {
            finish();
        }

    }
    
}
