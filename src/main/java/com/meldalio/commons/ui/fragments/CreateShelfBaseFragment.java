/*
 * Base fragment for naming a new shelf. It reads the shelf type, the edit flag and the selected
 * items from its arguments, then shows a name field with a clear button. When Enter is pressed, it
 * passes the trimmed name to the subclass's saveShelf. Empty names and names for which
 * isDefaultShelfName returns true are refused with a toast instead. The soft keyboard is shown
 * when the field gains focus and hidden when it loses focus, when the overlay is tapped and on
 * cancel. Views are bound in onActivityCreated, after onCreateView has inflated the layout,
 * because initViews finds them through getView().
 */
package com.meldalio.commons.ui.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.logger.R;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.FontManager;
import com.meldalio.commons.ui.TelekomTextView;

import java.text.MessageFormat;
import java.util.List;

/**
 * Acts as the click listener for the cancel, clear and overlay views, telling them apart by id in
 * onClick.
 */
public abstract class CreateShelfBaseFragment extends Fragment implements View.OnClickListener, Navigable, BackHandler {

    private EditText nameEditText;

    private ImageView mCancel;

    private FrameLayout frameLayout;

    /**
     * Received as a serialized list and passed as is to saveShelf.
     */
    private List<ShelfItem> selectedItems;
    private Shelf.ShelfType shelfType;

    private boolean isEditModeOn;

    private ContentType type;

    private ImageView mClearName;

    protected void handleArguments() {
        Bundle extras = getArguments();
        // Without arguments, every field keeps its default: shelfType, type and selectedItems are
        // null and isEditModeOn is false.
        if (extras == null) {
            Logger.i("The arguments are NULL");
        } else {
            this.shelfType = (Shelf.ShelfType) extras.getSerializable("SHELF_TYPE");
            this.type = Shelf.getContentTypeForShelfType(shelfType);
            this.isEditModeOn = getArguments().getBoolean("IS_SHELF_IN_EDIT_MODE", false);
            // The cast is unchecked, so the SELECTED_SHELF_ITEM_IDS argument must hold a List of
            // ShelfItem.
            this.selectedItems = (List<ShelfItem>) getArguments().getSerializable("SELECTED_SHELF_ITEM_IDS");
        }
    }

    private void initViews() {
        // getView() is non-null only after onCreateView returns, which is why this method runs
        // from onActivityCreated.
        nameEditText = (EditText) getView().findViewById(R.id.shelf_name_box);
        nameEditText.setTypeface(FontManager.getFiraSansRegular(getActivity()));

        mCancel = (ImageView) getView().findViewById(R.id.cancel_create_shelf);
        mCancel.setOnClickListener(this);

        mClearName = (ImageView) getView().findViewById(R.id.clear_name);
        mClearName.setOnClickListener(this);

        frameLayout = (FrameLayout) getView().findViewById(R.id.display_container_overlay);
        frameLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view.getId() == R.id.display_container_overlay) {
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        } else if (view.getId() == R.id.cancel_create_shelf) {
            // Cancel pops this fragment off the back stack and hides the keyboard using the name
            // field's window token.
            getFragmentManager().popBackStack();
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        } else if (view.getId() == R.id.clear_name) {
            // Clearing the text triggers afterTextChanged, which hides the clear button again.
            nameEditText.setText("");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_create_shelf, container, false);
        // shelfType is null here when no arguments were given, and setShelfIcon implementations
        // receive it as is.
        setShelfIcon((ImageView) rootView.findViewById(R.id.empty_shelf_library_icon), shelfType);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initViews binds nameEditText and mClearName before setupNameEditText and
        // handleAutoFocus use them.
        initViews();
        setupNameEditText();
        handleAutoFocus();
        initActionbar();

    }

    private void handleAutoFocus() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The focus listener is installed before requestFocus, so the initial focus already brings
        // up the keyboard.
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.showSoftInput(nameEditText, 0);
                } else {
                    imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                }
            }
        });

        nameEditText.requestFocus();
    }

    private void setupNameEditText() {
        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear button is visible only while the field holds text.
                if (s.length() == 0) {
                    mClearName.setVisibility(View.GONE);
                } else {
                    mClearName.setVisibility(View.VISIBLE);
                }
            }
        });

        nameEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The name is trimmed, so input of only spaces counts as empty and triggers the
                // empty-name toast.
                String name = nameEditText.getText().toString().trim();
                // Only the first key-down event, not its repeats, is handled, so one Enter press
                // triggers at most one save.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (name.isEmpty()) {
                            Toast.makeText(getActivity(), getString(R.string.empty_shelf_name_message),
                                    Toast.LENGTH_LONG).show();
                        } else if (isDefaultShelfName(name)) {
                            // Formats the localized message with the rejected name as its only
                            // argument.
                            String errorMsg = MessageFormat.format(getString(R.string.duplicate_shelf_name_message),
                                    name);
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                        } else {
                            saveShelf(name, shelfType, isEditModeOn, selectedItems);
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the field still receives it.
                return false;
            }
        });

    }

    private void goToPreviousFragment() {
        getActivity().onBackPressed();
    }

    @Override
    public void initActionbar() {
        ActionBar actionBar = getActivity().getActionBar();
        setHasOptionsMenu(true);

        if (!actionBar.isShowing()) {
            actionBar.show();
        }

        LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A separate title view is inflated and set as the custom view. Its title and home button
        // are then taken from that view rather than from the activity.
        View txtView = inflator.inflate(R.layout.actionbar_title, null);
        actionBar.setCustomView(txtView);

        TelekomTextView title = (TelekomTextView) txtView.findViewById(R.id.title);
        title.setText(R.string.add_new_collection);
        ImageButton menuButton = (ImageButton) txtView.findViewById(R.id.home_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousFragment();
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing leaves this screen with no options-menu items.
        menu.clear();
    }

    @Override
    public boolean onBackPressed() {
        // In edit mode, back returns false and is left to the caller. Otherwise handleBackInShelf
        // runs and the press is consumed.
        boolean backHandlingDone = false;
        if (!isEditModeOn) {
            handleBackInShelf();
            backHandlingDone = true;
        }
        return backHandlingDone;
    }

    protected abstract void saveShelf(String name, Shelf.ShelfType shelfType, boolean isEditModeOn,
            List<ShelfItem> selectedItems);

    protected abstract void setShelfIcon(ImageView library, Shelf.ShelfType shelfType);

    /**
     * A true result blocks saving and shows the duplicate-name toast for that name.
     */
    protected abstract boolean isDefaultShelfName(String shelfName);

    protected abstract void handleBackInShelf();

}
