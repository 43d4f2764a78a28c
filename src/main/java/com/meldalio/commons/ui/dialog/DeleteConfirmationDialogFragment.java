/*
 * Shows a delete confirmation whose title, subtitle and delete-button text depend on whether the
 * shelf is the default shelf. newInstance stores that flag in the fragment arguments, and
 * onCreateView reads it back to pick the strings. One click listener serves both buttons: close
 * only dismisses, while delete posts a DeleteContentEvent on the shared Otto bus and then
 * dismisses.
 */
package com.meldalio.commons.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.DeleteContentEvent;
import com.meldalio.commons.logger.R;

public class DeleteConfirmationDialogFragment extends BaseDialogFragment implements View.OnClickListener{


	private Button closeButton;
	private Button deleteFromShelfButton;
	private TextView dialogTitle;
	private TextView dialogSubtitle;
	private boolean isDefaultShelf;

	/**
	 * The flag goes into the arguments bundle rather than a field, so it survives fragment
	 * recreation; onCreateView reads it under the same "isDefaultShelf" key.
	 */
	public static DeleteConfirmationDialogFragment newInstance(boolean isDefaultShelf){
		DeleteConfirmationDialogFragment dialog = new DeleteConfirmationDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("isDefaultShelf", isDefaultShelf);
		dialog.setArguments(args);
		return dialog;
    }

	@Override
	public void onClick(View v) {
		// One listener serves both buttons, so the clicked view's ID decides the action.
		if(v.getId() == R.id.delete_dialog_close_button){
			dismiss();
		}else if(v.getId() == R.id.delete_dialog_from_shelf_button){
			// Both event flags are false here, whereas the device/cloud dialog sets exactly one of
			// them.
			OttoBusManager.getBus().post(new DeleteContentEvent(false, false));
			dismiss();
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.delete_dialog_fragment, null);


		closeButton = (Button) rootView.findViewById(R.id.delete_dialog_close_button);
		deleteFromShelfButton = (Button) rootView.findViewById(R.id.delete_dialog_from_shelf_button);
		dialogTitle = (TextView) rootView.findViewById(R.id.delete_dialog_title);
		dialogSubtitle = (TextView) rootView.findViewById(R.id.delete_dialog_subtitle);

		closeButton.setOnClickListener(this);
		deleteFromShelfButton.setOnClickListener(this);
		// getArguments() is only filled when the fragment comes from newInstance; created any
		// other way, this line gets no bundle to read.
		isDefaultShelf = getArguments().getBoolean("isDefaultShelf");

		// Only the texts differ between the two shelf cases; both buttons and their click handling
		// stay the same.
		if(isDefaultShelf){
			dialogTitle.setText(R.string.delete_from_default_shelf_dialog_title);
			dialogSubtitle.setText(R.string.delete_from_default_shelf_from_disk);
			deleteFromShelfButton.setText(R.string.delete_from_default_shelf_dialog_button_delete_from_sehlf);
		}else{
			dialogTitle.setText(R.string.delete_from_custom_shelf_dialog_title);
			dialogSubtitle.setText(R.string.delete_from_custom_shelf_dialog_subtitle);
			deleteFromShelfButton.setText(R.string.delete_from_custom_shelf_dialog_button_delete_from_sehlf);
		}


		return rootView;
    }
}
