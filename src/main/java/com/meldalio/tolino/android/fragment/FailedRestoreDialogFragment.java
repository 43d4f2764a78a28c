/*
 * Two-button dialog. Close only dismisses it. Retry posts a new RestoreContentEvent on the shared
 * event bus and then dismisses, so any new attempt depends on a subscriber to that event.
 */
package com.meldalio.tolino.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.RestoreContentEvent;
import com.meldalio.commons.ui.dialog.BaseDialogFragment;
import com.meldalio.tolino.android.R;

public class FailedRestoreDialogFragment extends BaseDialogFragment implements
		View.OnClickListener {
	
	private Button closeButton;
	private Button retryButton;
	
	@Override
    public void onClick(View v) {
	    switch(v.getId()){
	    case R.id.failed_restore_close_button:
	    	dismiss();
	        break;
	    case R.id.failed_restore_retry_dialog_button:
	    	// The dialog starts no work itself; whatever subscribes to RestoreContentEvent on this
	    	// bus performs the retry.
	    	OttoBusManager.getBus().post( new RestoreContentEvent() );
	    	dismiss();
	        break;
	        default:
	        	break;
	    }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The result of super.onCreateView is ignored, and the layout inflated below with no
		// parent is returned instead.
		super.onCreateView(inflater, container, savedInstanceState);
		
	    View rootView = inflater.inflate(R.layout.failed_restore_books_library_dialog_fragment, null);
	    
		closeButton = (Button) rootView.findViewById(R.id.failed_restore_close_button);
		retryButton = (Button) rootView.findViewById(R.id.failed_restore_retry_dialog_button);
	    	
	    closeButton.setOnClickListener(this);
	    retryButton.setOnClickListener(this);
	    
        return rootView;
    }
}
