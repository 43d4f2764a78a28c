/*
 * Confirmation dialog with two buttons. The close button only dismisses it. The delete button
 * posts a DeleteContentEvent with two false flags on the shared event bus and then dismisses, so
 * the deletion itself is left to whatever subscribes to that event.
 */
package com.meldalio.tolino.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.DeleteContentEvent;
import com.meldalio.commons.ui.dialog.BaseDialogFragment;
import com.meldalio.tolino.android.R;

public class DeleteShelfConfirmationDialogFragment extends BaseDialogFragment implements
		View.OnClickListener {
	
	private Button closeButton;
	private Button deleteShelfButton;
	private TextView dialogTitle;
	
	@Override
    public void onClick(View v) {
	    switch(v.getId()){
	    case R.id.delete_dialog_close_button:
	    	dismiss();
	        break;
	    case R.id.delete_shelf_dialog_button:
	    	// The dialog deletes nothing itself; it only announces the confirmation on the bus.
	    	OttoBusManager.getBus().post( new DeleteContentEvent(false, false) );
	    	dismiss();
	        break;
	        default:
	        	break;
	    }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The view from the base class is ignored, and the layout inflated here with no parent is
		// returned instead.
		super.onCreateView(inflater, container, savedInstanceState);
		
	    View rootView = inflater.inflate(R.layout.delete_shelf_dialog_fragment, null);
	    	
		closeButton = (Button) rootView.findViewById(R.id.delete_dialog_close_button);
		deleteShelfButton = (Button) rootView.findViewById(R.id.delete_shelf_dialog_button);
		dialogTitle = (TextView) rootView.findViewById(R.id.delete_dialog_title);
		
	    closeButton.setOnClickListener(this);
	    deleteShelfButton.setOnClickListener(this);
	    
    	// The title and button text are set in code and override whatever text the layout holds.
    	dialogTitle.setText(R.string.delete_from_default_shelf_dialog_title);
	    
	    deleteShelfButton.setText(R.string.delete_shelf_dialog_button);
    
        return rootView;
    }
}
