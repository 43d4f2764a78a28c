/*
 * Dialog button handler that opens the book seller handshake screen in device-management mode. It
 * does so only when the token manager holds a non-empty access token. The dialog is dismissed
 * before the activity starts. A nested listener can run the same start once a re-login call
 * completes.
 */
package com.meldalio.tolino.android.ui.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.econtent.activities.BookSellersHandshakeActivity;
import com.meldalio.tolino.util.UIConstants;

/**
 * <p>
 * Implementation of {@link DialogInterface.OnClickListener}, which
 * opens an Intent to start the {@link BookSellersHandshakeActivity} with
 * the information contained in the marker String "whereToGoToDeviceManagement"
 * </p>
 *
 */
public class DeviceManagementClickListener implements DialogInterface.OnClickListener {
    /**
     * The activity that starts the handshake screen, receives its result and plays the slide
     * transition; it is held for the listener's whole lifetime.
     */
    private final Activity activity;

    public DeviceManagementClickListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // With a null or empty access token nothing happens: the dialog stays open and no activity
        // starts. The token is fetched twice, so both checks see whatever the manager returns at
        // each call.
        if (TokenManager.getInstance().getAccessToken() != null && !TokenManager.getInstance().getAccessToken().isEmpty()) {
            startDeviceManagement(dialog);
        }
    }

    private void startDeviceManagement(DialogInterface dialog) {
        dialog.dismiss();

        Intent toBeStarted = new Intent(activity, BookSellersHandshakeActivity.class);
        toBeStarted.putExtra(UIConstants.INTENT_WHERE_TO_GO_TO_DEVICE_MANAGEMENT, UIConstants.INTENT_DEVICE_MANAGEMENT);
        toBeStarted.putExtra(BookSellersHandshakeActivity.INTENT_START_FROM_LOGIN, true);
        // The request code 1000 is what the activity's onActivityResult sees when the handshake
        // screen returns. The transition override must follow startActivityForResult to apply to
        // this start.
        activity.startActivityForResult(toBeStarted, 1000);
        activity.overridePendingTransition(R.anim.right_slide_in_mediumanimtime, R.anim.left_slide_out_mediumanimtime);
    }

    /**
     * Holds the dialog so that a successful re-login can dismiss it and start device management;
     * on failure the dialog is left untouched.
     */
    private class ReLoginWithRefreshTokenBusinessServiceListener implements BusinessServiceListener {
        private final DialogInterface dialog;

        public ReLoginWithRefreshTokenBusinessServiceListener(DialogInterface dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onCallFinished() {
            startDeviceManagement(dialog);
        }

        @Override
        public void onCallFailed(Throwable fail) {
            // nothing to do
        }
    }

}
