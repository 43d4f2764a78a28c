/*
 * Builds a lightbox-style dialog from one layout, plus a fragment that rebuilds it. The dialog
 * looks up its views by id, and each setter shows or hides one region: title, message, icon,
 * submessage, footer, buttons or the corner close icon. A null text or footer hides its region.
 * The nested fragment stores every setter value in a field and forwards it to the live dialog if
 * one exists. onCreateDialog replays those fields onto a fresh dialog, so setters may be called
 * before or after showing. Part of that state goes through the instance-state bundle across
 * recreation. Auto-close uses a one-shot timer that returns to the main thread before cancelling.
 */
package com.meldalio.commons.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldalio.commons.logger.R;
import com.meldalio.commons.ui.TelekomButton;
import com.meldalio.commons.ui.listener.DefaultCancelListener;
import com.meldalio.commons.ui.listener.DefaultKeyListener;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.WebViewUtils;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The dialog has no window title and a transparent window background, so only the layout's own
 * frame is drawn. All content is configured after construction through the setters.
 */
public class TelekomAlertDialog extends Dialog {

    /**
     * Looked up once in the constructor, because the corner close setters both reuse it.
     */
    private ImageView closeButton;

    /**
     * Holds the last non-null title passed to setTitle, as a plain string.
     */
    private String dialogTitle;

    /**
     * Set by enableAutoClose and read by show; while false, show starts no timer.
     */
    private boolean isAutoCloseEnabled = false;

    /**
     * The delay in milliseconds between show and the automatic cancel.
     */
    private long timeToShow = 0;

    /**
     * Listener
     */
    private Runnable onCloseRunnable;

    private int oldOrientation = -1;

    private boolean needToResetOrientation = false;

    private Activity activity;

    /**
     * Konstruktor
     * 
     * @param context
     */
    public TelekomAlertDialog(Context context) {

        super(context);
        // The title feature has to be requested before setContentView, because the platform
        // rejects window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.lightbox_dialog);
        closeButton = (ImageView) findViewById(R.id.lightbox_dialog_close_button);
        // Enlarges the close icon's touch area by a padding dimension, so the small icon is easier
        // to hit.
        Utils.extendTouchArea(context, closeButton, R.dimen.lightbox_dialog_close_button_touch_padding);
        // Outside taps never cancel this dialog.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Only stores the settings; the timer is created in show. Calling this after show affects only
     * the next show call.
     */
    public void enableAutoClose(long timeToShow, Runnable onClose) {
        this.onCloseRunnable = onClose;
        this.isAutoCloseEnabled = true;
        this.timeToShow = timeToShow;
    }

    /**
     * Moves the positive button's label and click handler onto button0 and hides button1, which is
     * the positive slot. It copies button1's text and listener as they are at that moment, so it
     * must run after setButton(BUTTON_POSITIVE, ...).
     */
    public void highlightPositiveButton() {
        TelekomButton button0 = (TelekomButton) findViewById(R.id.lightbox_dialog_button0);
        TelekomButton button1 = (TelekomButton) findViewById(R.id.lightbox_dialog_button1);
        button0.setVisibility(View.VISIBLE);
        button1.setVisibility(View.GONE);
        button0.setText(button1.getText());
        button0.setOnClickListener(button1.getOnClickListener());
    }

    @Override
    protected void onStop() {
        // Dismisses when the dialog stops, then drops the activity reference.
        dismiss();
        super.onStop();
        if (needToResetOrientation && activity != null) {
            needToResetOrientation = false;
        }
        activity = null;
    }

    /**
     * Maps the platform's positive, neutral and negative constants to button1, button2 and
     * button3; any other value matches no button, and the call does nothing. Showing any button
     * also reveals the shared button container. A null text keeps the label already on the button,
     * and a null listener keeps any earlier click handler.
     */
    public void setButton(final int whichButton, CharSequence text, final OnClickListener listener) {
        TelekomButton button = null;
        if (whichButton == BUTTON_POSITIVE) {
            button = (TelekomButton) findViewById(R.id.lightbox_dialog_button1);
        } else if (whichButton == BUTTON_NEUTRAL) {
            button = (TelekomButton) findViewById(R.id.lightbox_dialog_button2);
        } else if (whichButton == BUTTON_NEGATIVE) {
            button = (TelekomButton) findViewById(R.id.lightbox_dialog_button3);
        }
        if (button != null) {
            findViewById(R.id.lightbox_dialog_button_container).setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            if (text != null) {
                button.setText(text);
            }
            if (listener != null) {
                // Wraps the view click so the listener receives this dialog and the original which
                // constant, as with a standard alert dialog callback. The dialog is not dismissed
                // here; the listener has to do that.
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onClick(TelekomAlertDialog.this, whichButton);

                    }
                });
            }
        }
    }

    /**
     * The value goes straight to the button container, so it must be LinearLayout.HORIZONTAL or
     * VERTICAL.
     */
    public void setButtonOrientation(int orientation) {
        LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.lightbox_dialog_button_container);
        buttonContainer.setOrientation(orientation);
    }

    /**
     * The corner icon always dismisses first and then reports a negative-button click. With a null
     * listener it still dismisses.
     */
    public void setCornerCloseListener(final OnClickListener corneCloseListener) {
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (corneCloseListener != null) {
                    corneCloseListener.onClick(TelekomAlertDialog.this, BUTTON_NEGATIVE);
                }

            }
        });
    }

    public void setFooterMessage(String footerMessage) {
        TextView footerView = (TextView) findViewById(R.id.lightbox_dialog_footermessage);
        if (footerMessage != null) {
            footerView.setText(footerMessage);
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * The container is cleared before adding, so repeated calls replace the footer instead of
     * stacking views. A null argument leaves the container empty and hidden.
     */
    public void setFooterView(View footerView) {

        LinearLayout footerViewContainer = (LinearLayout) findViewById(R.id.lightbox_dialog_footer_view_container);
        footerViewContainer.removeAllViews();
        if (footerView != null) {
            footerViewContainer.addView(footerView);
            footerViewContainer.setVisibility(View.VISIBLE);
        } else {
            footerViewContainer.setVisibility(View.GONE);
        }
    }

    public void setImageUnderMessage(int imageResource) {
        ImageView imageView = (ImageView) findViewById(R.id.lightbox_dialog_middle_image);
        // The image is set as the background rather than as the image drawable, so it is stretched
        // to the view's bounds.
        imageView.setBackgroundResource(imageResource);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Both icon overloads make the icon view visible. This one takes a ready bitmap, and the other
     * loads a drawable through the context's resources.
     */
    public void setIcon(Bitmap bitmap) {
        ImageView iconView = (ImageView) findViewById(R.id.lightbox_dialog_icon);
        iconView.setImageBitmap(bitmap);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setIcon(int resourceId) {
        ImageView iconView = (ImageView) findViewById(R.id.lightbox_dialog_icon);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageDrawable(getContext().getResources().getDrawable(resourceId));
    }

    public void setMessage(String msg) {
        TextView messageView = (TextView) findViewById(R.id.lightbox_dialog_message);
        // A non-null message makes the view visible. Null hides the view.
        if (msg != null) {
            messageView.setText(msg);
            messageView.setVisibility(View.VISIBLE);
            // Email addresses become links only if some activity can handle an email intent;
            // otherwise they stay plain text.
            if (canDeviceHandleIntent(getContext().getApplicationContext())) {
                Linkify.addLinks(messageView, Linkify.EMAIL_ADDRESSES);
            }
            // The movement method makes link spans clickable, and the link color comes from the
            // branding color resource.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setLinkTextColor(getContext().getResources().getColor(R.color.UI_branding_color));
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an email intent with empty fields and asks the package manager which activities match
     * it. Returns true when at least one does.
     */
    private boolean canDeviceHandleIntent(Context context) {
        final Intent intent = WebViewUtils.newEmailIntent("", "", "", "");
        final PackageManager manager = context.getPackageManager();
        final List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        final boolean handleIntent = infos.size() > 0;
        return handleIntent;
    }

    public void setSubmessage(String submessage) {
        TextView messageView = (TextView) findViewById(R.id.lightbox_dialog_submessage);
        if (submessage != null) {
            messageView.setText(submessage);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * A null title hides the view but leaves dialogTitle holding its previous value.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView titleView = (TextView) findViewById(R.id.lightbox_dialog_title);
        if (title != null) {
            dialogTitle = title.toString();
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title.toString());
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();
        // Each show call with auto-close creates a new Timer with a single task. For example, a
        // timeToShow of 3000 fires the task about three seconds after show.
        if (isAutoCloseEnabled) {
            final Timer closeTimer = new Timer();
            closeTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The task cancels its own timer so the timer thread ends. It then posts to
                    // the main looper, because dialog and view calls have to run on the UI thread.
                    closeTimer.cancel();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            // If the dialog was dismissed before the delay ran out, neither the
                            // runnable nor cancel runs. Otherwise the runnable runs first, while
                            // the dialog is still showing. Using cancel rather than dismiss also
                            // notifies any cancel listener.
                            if (isShowing()) {
                                if (onCloseRunnable != null) {
                                    onCloseRunnable.run();
                                }
                                TelekomAlertDialog.this.cancel();
                            }
                        }
                    });

                }
            }, timeToShow);
        }
    }

    /**
     * Only toggles visibility; the click behavior comes from setCornerCloseListener.
     */
    public void showCornerCloseButton(boolean isShown) {
        if (isShown) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

    }

    /**
     * Class that enables to generate a TelekomAlertDialog and also handles rotating Orientation
     */
    public static class TelekomAlertDialogFragment extends DialogFragment {

        /**
         * The keys below are used by onSaveInstanceState to store each field and by onCreateDialog
         * to read it back.
         */
        public static final String DIALOG_TITLE = "dialogTitle";

        public static final String DIALOG_MESSAGE = "dialogMessage";

        public static final String DIALOG_ICON = "dialogIcon";

        private static final String DIALOG_SUBMESSAGE = "dialogSubMessage";

        private static final String DIALOG_FOOTER_MESSAGE = "dialogFooterMessage";

        private static final String DIALOG_IMAGE_UNDER_MESSAGE = "dialogImageUnderMessage";

        private static final String DIALOG_CLOSE_BUTTON_SHOWN = "dialogCloseButtonShown";

        private static final String DIALOG_BUTTONS = "dialogButtons";

        private static final String DIALOG_HIGHLIGHT_POSITIVE_BUTTON = "dialogHighlightPositiveButton";

        private static final String DIALOG_HAS_FOOTER_VIEW = "dialogHasFooterView";

        private String title;

        private String message;

        private int icon;

        private String submessage;

        private String footerMessage;

        private int imageResourceId;

        private boolean cornerCloseButtonShown;

        private boolean disableRotationChanges;

        /**
         * Only stored, then used in onCancel.
         */
        private DefaultCancelListener onCancelListener;

        /**
         * OnKeyListener
         */
        private DefaultKeyListener onKeyListener;

        /**
         * Only a flag for this view is saved. After recreation, a reseller footer is inflated in
         * its place.
         */
        private View footerView;

        private boolean highlightPositiveButton;

        private DialogInterface.OnClickListener cornerCloseListener;

        /**
         * -1 means unset, so the layout's own button orientation is kept.
         */
        private int buttonOrientation = -1;

        private TelekomAlertDialog dialog;

        /**
         * The auto-close settings stay only in fields and are not put into the saved bundle.
         */
        private boolean autoCloseEnabled;

        private int autoCloseTimeout;

        private Runnable autoCloseRunnable;

        /**
         * The button class that needs to be parcelable to save the state over rotation
         */
        private static class ButtonDescription implements Parcelable {

            /**
             * Only buttonText is written to and read from a Parcel; onClickListener is not part of
             * the parcel form.
             */
            public String buttonText;

            public DialogInterface.OnClickListener onClickListener;

            /**
             * Used by setButton, which fills both public fields directly.
             */
            public ButtonDescription() {

            }

            /**
             * Required by Parcelable; each instance is built through the Parcel constructor.
             */
            public static final Parcelable.Creator<ButtonDescription> CREATOR = new Parcelable.Creator<ButtonDescription>() {

                @Override
                public ButtonDescription createFromParcel(Parcel source) {
                    return new ButtonDescription(source);
                }

                @Override
                public ButtonDescription[] newArray(int size) {
                    return new ButtonDescription[size];
                }
            };

            /**
             * Deserialize this obj
             * 
             * @param in
             */
            public ButtonDescription(Parcel in) {
                readFromParcel(in);
            }

            /**
             * Has to read in the same order that writeToParcel writes; both handle the single text
             * string.
             */
            private void readFromParcel(Parcel in) {
                this.buttonText = in.readString();
            }

            @Override
            public int describeContents() {
                // Returns 0 because the parcel holds no file descriptors.
                return 0;
            }

            /**
             * Serialize this obj
             */
            @Override
            public void writeToParcel(Parcel out, int flags) {
                out.writeString(buttonText);
            }
        }

        /**
         * Keyed by the which constant, so setting the same button again replaces its earlier
         * entry. The map is replayed onto each new dialog.
         */
        private HashMap<Integer, ButtonDescription> settedButtons = new HashMap<Integer, ButtonDescription>();

        @Override
        public void onSaveInstanceState(Bundle outState) {
            outState.putString(DIALOG_TITLE, title);
            outState.putString(DIALOG_MESSAGE, message);
            outState.putInt(DIALOG_ICON, icon);
            outState.putString(DIALOG_SUBMESSAGE, submessage);
            outState.putString(DIALOG_FOOTER_MESSAGE, footerMessage);
            outState.putInt(DIALOG_IMAGE_UNDER_MESSAGE, imageResourceId);
            outState.putBoolean(DIALOG_CLOSE_BUTTON_SHOWN, cornerCloseButtonShown);
            outState.putSerializable(DIALOG_BUTTONS, settedButtons);
            outState.putBoolean(DIALOG_HIGHLIGHT_POSITIVE_BUTTON, highlightPositiveButton);
            // The footer flag is written only when a footer view exists. getBoolean yields false
            // for the missing key, so no footer is rebuilt.
            if (footerView != null) {
                outState.putBoolean(DIALOG_HAS_FOOTER_VIEW, true);
            }
            super.onSaveInstanceState(outState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // When recreating, the saved fields are restored first, so the replay below uses them.
            if (savedInstanceState != null) {
                this.title = savedInstanceState.getString(DIALOG_TITLE);
                this.message = savedInstanceState.getString(DIALOG_MESSAGE);
                this.icon = savedInstanceState.getInt(DIALOG_ICON);
                this.submessage = savedInstanceState.getString(DIALOG_SUBMESSAGE);
                this.footerMessage = savedInstanceState.getString(DIALOG_FOOTER_MESSAGE);
                this.imageResourceId = savedInstanceState.getInt(DIALOG_IMAGE_UNDER_MESSAGE);
                this.cornerCloseButtonShown = savedInstanceState.getBoolean(DIALOG_CLOSE_BUTTON_SHOWN);
                this.settedButtons = (HashMap) savedInstanceState.getSerializable(DIALOG_BUTTONS);
                this.highlightPositiveButton = savedInstanceState.getBoolean(DIALOG_HIGHLIGHT_POSITIVE_BUTTON);
                // Rebuilds a reseller footer from a layout and configuration instead of restoring
                // the original view. setFooterView only stores it here, because getDialog() is
                // still null while the dialog is being created.
                if (savedInstanceState.getBoolean(DIALOG_HAS_FOOTER_VIEW)) {
                    View footerView = getActivity().getLayoutInflater().inflate(
                            R.layout.application_dialog_reseller_footer, null);
                    ConfigurationUtils.initResellerLogo(getActivity(),
                            (ImageView) footerView.findViewById(R.id.application_dialog_reseller_footer_icon),
                            (TextView) footerView.findViewById(R.id.application_dialog_reseller_footer_name), null);
                    setFooterView(footerView);
                }

            }

            dialog = new TelekomAlertDialog(getActivity());
            dialog.setTitle(title);
            dialog.setMessage(message);
            // An icon id of 0 means no icon, so the icon view keeps its layout state.
            if (icon != 0) {
                dialog.setIcon(icon);
            }
            dialog.setCornerCloseListener(cornerCloseListener);
            dialog.setOnKeyListener(onKeyListener);
            dialog.showCornerCloseButton(cornerCloseButtonShown);
            dialog.setSubmessage(submessage);
            dialog.setFooterMessage(footerMessage);
            dialog.setImageUnderMessage(imageResourceId);
            dialog.showCornerCloseButton(cornerCloseButtonShown);
            // Each stored button is applied with its text and listener.
            Iterator<Integer> keyIterator = settedButtons.keySet().iterator();
            while (keyIterator.hasNext()) {
                Integer buttonId = keyIterator.next();
                ButtonDescription desc = settedButtons.get(buttonId);
                dialog.setButton(buttonId, desc.buttonText, desc.onClickListener);
            }
            if (footerView != null) {
                dialog.setFooterView(footerView);
            }

            // Has to follow the button loop, because it copies whatever the positive button holds.
            if (highlightPositiveButton) {
                dialog.highlightPositiveButton();
            }

            // -1 is skipped so the layout's own orientation is kept.
            if (buttonOrientation != -1) {
                dialog.setButtonOrientation(buttonOrientation);
            }
            if (autoCloseEnabled) {
                dialog.enableAutoClose(autoCloseTimeout, autoCloseRunnable);
            }

            return dialog;
        }

        /**
         * Each setter below stores its value for onCreateDialog to replay and forwards it to a
         * dialog that already exists. getDialog().setTitle reaches the overridden setTitle, so no
         * cast is needed.
         */
        public void setTitle(String title) {
            this.title = title;
            if (getDialog() != null) {
                getDialog().setTitle(title);
            }
        }

        public void setMessage(String message) {
            this.message = message;
            if (getDialog() != null) {
                ((TelekomAlertDialog) getDialog()).setMessage(message);
            }
        }

        public void setIcon(int icon) {
            this.icon = icon;
            if (getDialog() != null) {
                ((TelekomAlertDialog) getDialog()).setIcon(icon);
            }
        }

        public void setImageUnderMessage(int imageResourceId) {
            this.imageResourceId = imageResourceId;
            if (getDialog() != null) {
                ((TelekomAlertDialog) getDialog()).setImageUnderMessage(imageResourceId);
            }
        }

        /**
         * This is the OnClickListener for the corner button of telekom dialog
         * 
         * @param cornerCloseListener
         */
        public void setCornerCloseListener(OnClickListener cornerCloseListener) {
            this.cornerCloseListener = cornerCloseListener;
            if (getDialog() != null) {
                ((TelekomAlertDialog) getDialog()).setCornerCloseListener(cornerCloseListener);
            }
        }

        public void showCornerCloseButton(boolean showCornerCloseButton) {
            this.cornerCloseButtonShown = showCornerCloseButton;
            if (getDialog() != null) {
                ((TelekomAlertDialog) getDialog()).showCornerCloseButton(showCornerCloseButton);
            }
        }

        /**
         * Sets the listener that is notified when the dialog is canceled
         * 
         * @param cancelListener
         */
        public void setOnCancelListener(DefaultCancelListener cancelListener) {
            // Not forwarded to the dialog: DialogFragment receives the dialog's cancel events
            // itself, and onCancel passes them on here.
            this.onCancelListener = cancelListener;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // A cancel caused by auto-close also arrives here.
            if (onCancelListener != null) {
                onCancelListener.onCancel(dialog);
            }
        }

        public void setOnKeyListener(DefaultKeyListener onKeyListener) {
            this.onKeyListener = onKeyListener;
            if (getDialog() != null) {
                getDialog().setOnKeyListener(onKeyListener);
            }
        }

        public void setSubmessage(String submessage) {
            this.submessage = submessage;
            if (getDialog() != null) {
                ((TelekomAlertDialog) getDialog()).setSubmessage(submessage);
            }
        }

        public void setFooterMessage(String footerMessage) {
            this.footerMessage = footerMessage;
            if (getDialog() != null) {
                ((TelekomAlertDialog) getDialog()).setFooterMessage(footerMessage);
            }
        }

        /**
         * Sets the buttons to telekom dialog
         * 
         * @param which
         *            the button to set
         * @param text
         *            the text of the button
         * @param onClickListener
         *            the click callback of the button
         */
        public void setButton(int which, String text, OnClickListener onClickListener) {
            // A new description replaces any earlier one for the same which value.
            ButtonDescription buttonDesc = new ButtonDescription();
            buttonDesc.buttonText = text;
            buttonDesc.onClickListener = onClickListener;
            settedButtons.put(which, buttonDesc);
            if (getDialog() != null) {
                ((TelekomAlertDialog) getDialog()).setButton(which, text, onClickListener);
            }
        }

        public void highlightPositiveButton() {
            this.highlightPositiveButton = true;
            if (getDialog() != null) {
                ((TelekomAlertDialog) getDialog()).highlightPositiveButton();
            }
        }

        /**
         * 
         * @param orientation
         *            Must be one of {@link LinearLayout#VERTICAL} or {@link LinearLayout#HORIZONTAL}.
         */
        public void setButtonOrientation(int orientation) {
            this.buttonOrientation = orientation;
            if (getDialog() != null) {
                ((TelekomAlertDialog) getDialog()).setButtonOrientation(orientation);
            }
        }

        public void setFooterView(View footerView) {
            this.footerView = footerView;
            if (getDialog() != null) {
                ((TelekomAlertDialog) getDialog()).setFooterView(footerView);
            }
        }

        /**
         * @param timeToShow
         *            The time in ms till this dialog is closed
         * @param onClose
         *            The onClose listener that can be excuted when the dialog is auto closed
         */
        public void enableAutoClose(int timeToShow, Runnable onClose) {
            // The timeout is given in milliseconds as an int and is widened to long when forwarded
            // to the dialog.
            autoCloseEnabled = true;
            this.autoCloseTimeout = timeToShow;
            this.autoCloseRunnable = onClose;
            if (getDialog() != null) {
                ((TelekomAlertDialog) getDialog()).enableAutoClose(timeToShow, onClose);
            }
        }

        /**
         * Inidicates if the dialog is visible to the user
         * 
         * @return
         */
        public boolean isShowing() {
            // Returns false before onCreateDialog has run and whenever no dialog exists.
            if (getDialog() != null) {
                return getDialog().isShowing();
            } else {
                return false;
            }
        }
    }
}
