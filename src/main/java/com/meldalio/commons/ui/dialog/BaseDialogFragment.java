package com.meldalio.commons.ui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Base of the app's light-box dialog fragments: a dialog without a title bar. Subclasses inflate
 * their own layout in onCreateView.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
}
