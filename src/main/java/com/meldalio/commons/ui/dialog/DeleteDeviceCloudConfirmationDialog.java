/*
 * Asks whether content is deleted from the device only or from device and cloud, with every text
 * and the visibility of each option supplied through newInstance. onCreateView inflates the
 * layout, fills each view from the arguments bundle and hides the options that are switched off.
 * onClick maps the pressed button to a DeleteContentEvent on the Otto bus, (true, false) for
 * device and (false, true) for device and cloud, and then dismisses; cancel only dismisses.
 */
package com.meldalio.commons.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.DeleteContentEvent;
import com.meldalio.commons.logger.R;
import com.meldalio.commons.ui.TelekomButton;
import com.meldalio.commons.ui.TelekomTextView;

public class DeleteDeviceCloudConfirmationDialog extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * The class name prefixes every argument key below, so these keys stay apart from other
	 * entries in the same bundle.
	 */
	private static final String TAG = DeleteDeviceCloudConfirmationDialog.class.getSimpleName();

	public static final String EXTRA_ENABLE_DELETE_FROM_DEVICE_BUTTON = TAG + ".EXTRA_ENABLE_DELETE_FROM_DEVICE_BUTTON";
	public static final String EXTRA_ENABLE_DELETE_FROM_DEVICE_AND_CLOUD_BUTTON = TAG + ".EXTRA_ENABLE_DELETE_FROM_DEVICE_AND_CLOUD_BUTTON";

	public static final String EXTRA_TITLE = TAG + ".EXTRA_TITLE";

	public static final String EXTRA_DEVICE_DELETE_DESCRIPTION = TAG + ".EXTRA_DEVICE_DELETE_DESCRIPTION";
	public static final String EXTRA_DEVICE_DELETE_BUTTON_TEXT = TAG + ".EXTRA_DEVICE_DELETE_BUTTON_TEXT";

	public static final String EXTRA_DEVICE_CLOUD_DELETE_DESCRIPTION = TAG + ".EXTRA_DEVICE_CLOUD_DELETE_DESCRIPTION";
	public static final String EXTRA_DEVICE_CLOUD_DELETE_BUTTON_TEXT = TAG + ".EXTRA_DEVICE_CLOUD_DELETE_BUTTON_TEXT";

	public static final String EXTRA_CANCEL_BUTTON_TEXT = TAG + ".EXTRA_CANCEL_BUTTON_TEXT";

	private TelekomTextView titleTV;

	private TelekomTextView deviceDeleteDescriptionTV;
	private TelekomButton deviceDeleteButton;

	private TelekomTextView cloudDeviceDeleteDescription;
	private TelekomButton cloudDeviceDeleteButton;

	private TelekomButton cancelButton;

	private TextView deleteFromDeviceTextView;
	private TextView deleteFromDeviceAndCloudTextView;

	/**
	 * Each parameter is written under its own key, and onCreateView reads the same keys, so adding
	 * an option means touching both places.
	 */
	public static DeleteDeviceCloudConfirmationDialog newInstance(boolean enableDeleteFromDeviceButton, boolean enableDeleteFromDeviceAndCloudButton,
																  String title,
																  String deviceDeleteDescription, String deviceDeleteButtonText,
																  String cloudDeviceDeleteDescription, String cloudDeviceDeleteButtonText,
																  String cancelButtonText) {
		DeleteDeviceCloudConfirmationDialog dialog = new DeleteDeviceCloudConfirmationDialog();
		Bundle args = new Bundle();
		args.putBoolean(EXTRA_ENABLE_DELETE_FROM_DEVICE_BUTTON, enableDeleteFromDeviceButton);
		args.putBoolean(EXTRA_ENABLE_DELETE_FROM_DEVICE_AND_CLOUD_BUTTON, enableDeleteFromDeviceAndCloudButton);
		args.putString(EXTRA_TITLE, title);
		args.putString(EXTRA_DEVICE_DELETE_DESCRIPTION, deviceDeleteDescription);
		args.putString(EXTRA_DEVICE_DELETE_BUTTON_TEXT, deviceDeleteButtonText);
		args.putString(EXTRA_DEVICE_CLOUD_DELETE_DESCRIPTION, cloudDeviceDeleteDescription);
		args.putString(EXTRA_DEVICE_CLOUD_DELETE_BUTTON_TEXT, cloudDeviceDeleteButtonText);
		args.putString(EXTRA_CANCEL_BUTTON_TEXT, cancelButtonText);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The default of true only applies when a key is missing; newInstance always writes both
		// booleans, so with it the passed values win.
		boolean enableDeleteFromDeviceButton = getArguments().getBoolean(EXTRA_ENABLE_DELETE_FROM_DEVICE_BUTTON, true);
		boolean enableDeleteFromDeviceAndCloudButton = getArguments().getBoolean(EXTRA_ENABLE_DELETE_FROM_DEVICE_AND_CLOUD_BUTTON, true);


		View rootView = inflater.inflate(R.layout.delete_device_cloud_dialog_fragment, null);

		titleTV = (TelekomTextView) rootView.findViewById(R.id.delete_dialog_title);
		titleTV.setText(getArguments().getString(EXTRA_TITLE));

		// This view and the one found as deleteFromDeviceTextView later use the same ID, so both
		// fields point to the same view.
		deviceDeleteDescriptionTV = (TelekomTextView) rootView.findViewById(R.id.delete_from_device_text_view);
		deviceDeleteDescriptionTV.setText(getArguments().getString(EXTRA_DEVICE_DELETE_DESCRIPTION));

		deviceDeleteButton = (TelekomButton) rootView.findViewById(R.id.delete_from_device_button);
		deviceDeleteButton.setText(getArguments().getString(EXTRA_DEVICE_DELETE_BUTTON_TEXT));
		deviceDeleteButton.setOnClickListener(this);

		cloudDeviceDeleteDescription = (TelekomTextView) rootView.findViewById(R.id.delete_from_device_cloud_text_view);
		cloudDeviceDeleteDescription.setText(getArguments().getString(EXTRA_DEVICE_CLOUD_DELETE_DESCRIPTION));

		cloudDeviceDeleteButton = (TelekomButton) rootView.findViewById(R.id.delete_from_device_cloud_button);
		cloudDeviceDeleteButton.setText(getArguments().getString(EXTRA_DEVICE_CLOUD_DELETE_BUTTON_TEXT));
		cloudDeviceDeleteButton.setOnClickListener(this);

		cancelButton = (TelekomButton) rootView.findViewById(R.id.cancel_button);
		cancelButton.setText(getArguments().getString(EXTRA_CANCEL_BUTTON_TEXT));
		cancelButton.setOnClickListener(this);

		// These lookups repeat the IDs used for the description views above, so the visibility
		// calls below act on those same descriptions.
		deleteFromDeviceTextView = (TextView) rootView.findViewById(R.id.delete_from_device_text_view);
		deleteFromDeviceAndCloudTextView = (TextView) rootView.findViewById(R.id.delete_from_device_cloud_text_view);

		// Button and description are hidden together, so a switched-off option leaves no stray
		// text; with both off, only the title and cancel remain.
		deviceDeleteButton.setVisibility(enableDeleteFromDeviceButton ? View.VISIBLE : View.GONE);
		deleteFromDeviceTextView.setVisibility(enableDeleteFromDeviceButton ? View.VISIBLE : View.GONE);

		cloudDeviceDeleteButton.setVisibility(enableDeleteFromDeviceAndCloudButton ? View.VISIBLE : View.GONE);
		deleteFromDeviceAndCloudTextView.setVisibility(enableDeleteFromDeviceAndCloudButton ? View.VISIBLE : View.GONE);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// One listener serves all three buttons, so the clicked view's ID chooses the event.
		if (v.getId() == R.id.delete_from_device_button) {
			// Otto delivers a post to subscribers on the posting thread before post returns, so
			// they run before dismiss closes the dialog.
			OttoBusManager.getBus().post(new DeleteContentEvent(true, false));
			dismiss();
		} else if (v.getId() == R.id.delete_from_device_cloud_button) {
			OttoBusManager.getBus().post(new DeleteContentEvent(false, true));
			dismiss();
		} else if (v.getId() == R.id.cancel_button) {
			dismiss();
		}
	}


}
