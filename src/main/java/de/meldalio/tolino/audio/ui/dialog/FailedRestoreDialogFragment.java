/*
 * Dialog shown after a failed restore that offers to close or retry. Both buttons share one click
 * handler that tells them apart by view id. Retry posts a RestoreContentEvent on the Otto bus for
 * whichever subscriber restarts the restore, then dismisses the dialog.
 */
package de.meldalio.tolino.audio.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.RestoreContentEvent;
import com.meldalio.commons.ui.dialog.BaseDialogFragment;

import de.meldalio.tolino.audio.lib.R;

public class FailedRestoreDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private Button closeButton;
    private Button retryButton;


    @Override
    public void onClick(final View v) {
        // A click from any other view is ignored.
        if (v.getId() == R.id.failed_restore_close_button) {
            dismiss();
        } else if (v.getId() == R.id.failed_restore_retry_dialog_button) {
            OttoBusManager.getBus().post(new RestoreContentEvent());
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so the layout root's own layout parameters are not applied.
        final View rootView = inflater.inflate(R.layout.failed_restore_books_library_dialog_fragment, null);
        closeButton = (Button) rootView.findViewById(R.id.failed_restore_close_button);
        retryButton = (Button) rootView.findViewById(R.id.failed_restore_retry_dialog_button);

        closeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        return rootView;
    }

}
