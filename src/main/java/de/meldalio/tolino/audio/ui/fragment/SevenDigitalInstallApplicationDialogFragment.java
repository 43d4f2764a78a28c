package de.meldalio.tolino.audio.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.meldalio.tolino.util.SharedPrefsHelper;

import de.meldalio.tolino.audio.lib.R;

/**
 * Tells the user once that music is bought through the 7digital app. The overview shows it while
 * the shown-first-time flag is not set; showing it sets the flag.
 */
public class SevenDigitalInstallApplicationDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPrefsHelper.setSevenDigitalInformationDialogShownFirstTime();
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.seven_digital_install_app)
                .setNegativeButton(R.string.seven_digital_install_app_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
