/*
 * Shows a one-off hint dialog for one of the DialogType features, with the type passed as a
 * Serializable argument under KEY_DIALOG_TYPE. onCreate reads that type, and onCreateView then
 * picks the matching image and text and wires all three buttons to onClick. The OK and corner
 * buttons write false through the SharedPrefsHelper setter for that type before dismissing, while
 * the show-again button dismisses without writing anything. Only PINCH_BACK reports back, through
 * the callback set with setCallback.
 */
package com.meldalio.commons.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.commons.logger.R;
import com.meldalio.commons.ui.listener.FirstTimeUsageCallback;
import com.meldalio.tolino.util.SharedPrefsHelper;

/**
 * Serves as its own click listener, so a single onClick tells the three buttons apart by view id.
 */
public class FirstTimeUsageDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key whose value must be a DialogType; onCreate casts it without a check.
     */
    public static final String KEY_DIALOG_TYPE = "key_dialog_type";

    public enum DialogType
    {
        NOTIFICATION_DRAWER, BIG_PLAYER, VIDEOPLAYER, PINCH_BACK, SIDELOADING, VOLUME, MULTISELECT, BOOK
    }

    /**
     * Set in onCreate and read by onCreateView and onClick; a missing argument leaves it null, and
     * the switch statements would then throw.
     */
    private DialogType dialogType;

    /**
     * Holds the hosting activity, which is passed to each SharedPrefsHelper setter.
     */
    private Context context;

    /**
     * Only dereferenced for PINCH_BACK, so setCallback must be called before a PINCH_BACK dialog
     * is clicked.
     */
    private FirstTimeUsageCallback firstTimeUsageCallback;

    @Override
    public void onClick(View v) {
        // The show-again button writes no preference, so whatever SharedPrefsHelper holds for this
        // type stays unchanged.
        if (v.getId() == R.id.first_time_usage_show_again_dialog_button)
        {
            switch (dialogType) {
                case PINCH_BACK:
                    // With no break, control falls into the empty default case, so it still
                    // reaches dismiss.
                    firstTimeUsageCallback.onDialogClosed();

                default:

                    break;
            }

            dismiss();
        }else if (v.getId() == R.id.first_time_usage_close_dialog_button || v.getId() == R.id.first_time_usage_close_dialog_corner_button)
        {
            switch (dialogType) {
                case PINCH_BACK:
                    // PINCH_BACK is the only case that both stores false and notifies the
                    // callback.
                    SharedPrefsHelper.setFirstTimeUsagePinchBack(context, false);
                    firstTimeUsageCallback.onDialogClosed();
                    break;

                case BIG_PLAYER:
                    SharedPrefsHelper.setFirstTimeUsageBigplayer(context, false);
                    break;

                case VIDEOPLAYER:
                    SharedPrefsHelper.setFirstTimeUsageVideoplayer(context, false);
                    break;

                case NOTIFICATION_DRAWER:
                    SharedPrefsHelper.setFirstTimeUsageNotificationDrawer(context, false);
                    break;

                case SIDELOADING:
                    SharedPrefsHelper.setFirstTimeUsageSideloading(context, false);
                    break;

                case VOLUME:
                    SharedPrefsHelper.setFirstTimeUsageVolume(context, false);
                    break;

                case MULTISELECT:
                    SharedPrefsHelper.setFirstTimeUsageMultiselect(context, false);
                    break;

                case BOOK:
                    SharedPrefsHelper.setFirstTimeUsageBook(context, false);
                    break;

                default:

                    break;
            }

            dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This requires that arguments were set before the fragment is created; getArguments()
        // returning null would throw here.
        dialogType = (DialogType) getArguments().getSerializable(KEY_DIALOG_TYPE);
        context = getActivity();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature only works before the dialog's content is set, so it runs here on the
        // fresh dialog, before the fragment attaches the view from onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Forcing not-fullscreen and clearing FLAG_FULLSCREEN keeps the status bar visible while
        // the dialog is open, even over a fullscreen activity.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.first_time_usage_dialog_fragment, null);
        TextView dialogText = (TextView) rootView.findViewById(R.id.first_time_usage_dialog_text);
        final ImageView closeButton = (ImageView) rootView.findViewById(R.id.first_time_usage_close_dialog_corner_button);
        Button showDialogAgainLaterButton = (Button) rootView.findViewById(R.id.first_time_usage_show_again_dialog_button);
        Button okButton = (Button) rootView.findViewById(R.id.first_time_usage_close_dialog_button);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.first_time_usage_dialog_image);

        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        showDialogAgainLaterButton.setOnClickListener(this);

        // Only the image and text change between types, while buttons and layout are shared.
        switch (dialogType) {
            case PINCH_BACK:
                imageView.setImageResource(R.drawable.first_timeusage_gesture_close);
                dialogText.setText(R.string.info_bubble_text_pinch_back);
                break;

            case BIG_PLAYER:
                imageView.setImageResource(R.drawable.first_timeusage_gesture_down);
                dialogText.setText(R.string.info_bubble_text_bigplayer);
                break;

            case VIDEOPLAYER:
                imageView.setImageResource(R.drawable.first_timeusage_gesture_scrolling);
                dialogText.setText(R.string.info_bubble_text_videoplayer);
                break;

            case NOTIFICATION_DRAWER:
                imageView.setImageResource(R.drawable.first_timeusage_mainmenu);
                dialogText.setText(R.string.info_bubble_text_notification_drawer);
                break;

            case SIDELOADING:
                imageView.setImageResource(R.drawable.first_timeusage_usb);
                dialogText.setText(R.string.info_bubble_text_sideloading);
                break;

            case VOLUME:
                imageView.setImageResource(R.drawable.first_timeusage_gesture_volume);
                dialogText.setText(R.string.info_bubble_text_volume);
                break;

            case MULTISELECT:
                imageView.setImageResource(R.drawable.first_timeusage_gesture_longtap);
                dialogText.setText(R.string.info_bubble_text_multiselect);
                break;

            case BOOK:
                imageView.setImageResource(R.drawable.ereading_mode_popup_illustration);
                dialogText.setText(R.string.info_bubble_text_book);
                break;

            default:

                break;
        }

        // Enlarge the touch area of the corner close button to the left and bottom
        rootView.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                closeButton.getHitRect(r);
                r.left-=40;
                r.bottom+=40;
                System.out.println(r);
                // A TouchDelegate on the root sends touches inside r to closeButton, which makes
                // the larger area act as the corner button.
                rootView.setTouchDelegate(new TouchDelegate(r, closeButton));
            }
        });

        return rootView;
    }

    /**
     * This is not saved with the fragment's arguments, so it must be set again on each new
     * instance.
     */
    public void setCallback(FirstTimeUsageCallback firstTimeUsageCallback){
        this.firstTimeUsageCallback = firstTimeUsageCallback;
    }
}
