/*
 * Lets the user name and create a new shelf of the type given in the fragment arguments, and
 * optionally fill it with items picked earlier. Arguments are read in onCreate. Once the activity
 * exists, the views are bound, the name box gets clear-button and Enter handling, focus opens the
 * soft keyboard, and the action bar gets a title and a back button. Enter checks the trimmed name
 * and saves the shelf through DataFacade. The save callback either swaps this screen for an
 * empty-shelf screen or, in edit mode, opens the new shelf after adding any selected items.
 * Outside edit mode, Back returns to the book shelves overview.
 */
package com.meldalio.tolino.android.ui.activities;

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

import com.meldalio.commons.exceptions.DuplicateShelfNameException;
import com.meldalio.commons.interfaces.AddContentToShelfCallback;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.Callback;
import com.meldalio.commons.interfaces.ShelfCreatedCallback;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.FontManager;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.fragment.BookEmptyShelfFragment;
import com.meldalio.tolino.econtent.fragments.BookShelvesOverviewFragment;
import com.meldalio.tolino.econtent.fragments.EBooksShelfFragment;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.utils.business.BooksShelfUtils;

import de.meldalio.mesh.DataFacade;

import java.text.MessageFormat;
import java.util.List;

/**
 * Allows the user to create a new shelf.
 */
public class CreateShelfFragment extends Fragment implements View.OnClickListener, BackHandler {

    /**
     * Bound in initViews; every listener below reads it, so they depend on onActivityCreated
     * having run.
     */
    private EditText      nameEditText;
    private ContentType   type;
    private Shelf.ShelfType shelfType;
    /**
     * Items chosen before this screen opened; in edit mode they are added to the new shelf once it
     * is saved. May be null.
     */
    private List<ShelfItem> selectedItems;
    /**
     * False when there are no arguments or the key is missing. It decides where a saved shelf
     * leads and whether Back is consumed.
     */
    private boolean       isEditModeOn;
    private FrameLayout   frameLayout;
    private ImageView mCancel;
    private ImageView mClearName;

    protected void handleArguments() {
        Bundle arguments = getArguments();

        // With no arguments, every field keeps its default: shelfType and selectedItems stay null
        // and isEditModeOn stays false.
        if (null == arguments) {
            Logger.i("The arguments are NULL");
        } else {
            shelfType = (Shelf.ShelfType)getArguments().getSerializable(
                    ShelfUtils.SHELF_TYPE);
            // The content type is derived from the shelf type, so the two always come from the
            // same argument.
            type = Shelf.getContentTypeForShelfType(shelfType);
            isEditModeOn = getArguments().getBoolean(
                    ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);
            this.selectedItems = (List<ShelfItem>)getArguments()
                    .getSerializable(ShelfUtils.SELECTED_SHELF_ITEM_IDS);
        }
    }

    private void initViews() {
        // getView() returns the root here because initViews is called from onActivityCreated,
        // after onCreateView has returned it.
        nameEditText = (EditText)getView().findViewById(R.id.shelf_name_box);
        nameEditText.setTypeface(FontManager.getFiraSansRegular(getActivity()));
        mCancel = (ImageView)getView().findViewById(R.id.cancel_create_shelf);
        mCancel.setOnClickListener(this);
        mClearName = (ImageView)getView().findViewById(R.id.clear_name);
        mClearName.setOnClickListener(this);
        frameLayout = (FrameLayout)getView().findViewById(R.id.display_container_overlay);
        // The overlay takes taps outside the name box so that onClick can hide the keyboard.
        frameLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Looked up on every click, although only the cancel and overlay cases use it.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
        case R.id.cancel_create_shelf:
            // Pops this fragment off the back stack, then hides the keyboard using the name box's
            // window token.
            getFragmentManager().popBackStack();
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);

            break;
        case R.id.clear_name:
            // Emptying the text triggers afterTextChanged, which hides the clear button again.
            nameEditText.setText("");
            break;
        case R.id.display_container_overlay:
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
            break;
        default:

            break;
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
        // The icon depends on shelfType, which handleArguments set in onCreate, before this runs.
        BooksShelfUtils.setShelfIcon(shelfType, (ImageView)rootView.findViewById(R.id.empty_shelf_library_icon));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Views must be bound first, because setupNameEditText and handleAutoFocus attach
        // listeners to nameEditText and mClearName.
        initViews();
        setupNameEditText();
        handleAutoFocus();
        initActionbar();
    }

    private void handleAutoFocus() {

        final InputMethodManager imm = (InputMethodManager)getActivity().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The listener is attached before requestFocus, so the first focus gain already shows the
        // keyboard.
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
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

    private void openShelf(Shelf shelf) {

        Bundle args = new Bundle();
        // The shelf is passed as a Parcelable under ShelfUtils.SHELF for EBooksShelfFragment to
        // read.
        args.putParcelable(ShelfUtils.SHELF, shelf);
        Fragment shelvesFragment = new EBooksShelfFragment();
        shelvesFragment.setArguments(args);
        // Replaces the container content and adds the transaction to the back stack, unlike the
        // empty-shelf replacement below, which passes false.
        FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, shelvesFragment, true);
    }

    private void setupNameEditText() {

        nameEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // The clear button is shown whenever the box holds any character, including only
                // spaces.
                if (s.length() == 0) {
                    mClearName.setVisibility(View.GONE);
                } else {
                    mClearName.setVisibility(View.VISIBLE);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        nameEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Trimmed, so "  " counts as empty and spaces at either end are never saved into
                // the shelf name.
                String name = nameEditText.getText().toString().trim();
                // Only the first Enter key-down acts. Its repeats, key-up and other keys fall
                // through untouched.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // An empty name only shows a message; nothing is saved.
                    if (name.isEmpty()) {
                        Toast.makeText(getActivity(),
                                getString(R.string.empty_shelf_name_message),
                                Toast.LENGTH_LONG).show();
                    } else if (BooksShelfUtils.isDefaultShelfName(name)) {
                        // MessageFormat inserts the name into the resource string's {0}
                        // placeholder.
                        String message = MessageFormat.format(getString(R.string.duplicate_shelf_name_message), name);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    } else {
                        try {

                            // saveShelf can throw DuplicateShelfNameException synchronously, which
                            // is caught below. The last argument is true only for book shelves.
                            DataFacade.saveShelf(name, shelfType,
                                    new ShelfCreatedCallback() {
                                        public void onCommandError(Callback.ErrorType... arg0) {
                                            // On a save error the message is only logged; the
                                            // screen stays open with the typed name.
                                            Logger.e("Could not save shelf");
                                        }

                                        @Override
                                        public void onCommandCompleted(final Shelf shelf) {

                                            // Outside edit mode, the saved shelf has its type set
                                            // and this screen is replaced by the empty-shelf
                                            // fragment, tagged with BookEmptyShelfFragment's class
                                            // string and kept off the back stack.
                                            if (!isEditModeOn) {
                                                shelf.setType(shelfType);
                                                FragmentUtils
                                                        .replaceFragment(
                                                                getFragmentManager(),
                                                                R.id.container,
                                                                BooksShelfUtils
                                                                        .getEmptyShelfFragment(shelf),
                                                                /* addToBackStack */false,
                                                                BookEmptyShelfFragment.class.toString());

                                            } else if (selectedItems != null) {

                                                // In edit mode with selected items, the shelf opens
                                                // only after the items are added, using the shelf
                                                // returned by the add callback.
                                                DataFacade.addContentToShelf(
                                                        shelf.getId(),
                                                        selectedItems,
                                                        new AddContentToShelfCallback() {
                                                            @Override
                                                            public void onCommandCompleted(Shelf shelf) {

                                                                openShelf(shelf);
                                                            }
                                                        });

                                            } else {
                                                // In edit mode with no selected items, the new shelf
                                                // opens directly.
                                                openShelf(shelf);
                                            }
                                        }
                                    }, shelfType.equals(Shelf.ShelfType.BOOK));
                        } catch (DuplicateShelfNameException e) {
                            // A duplicate found by the facade gets the same message as the
                            // default-name case.
                            Logger.e("DuplicateShelfNameException", e);
                            String message = MessageFormat.format(getString(R.string.duplicate_shelf_name_message), name);
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            // Any other exception is logged, and the key event continues as usual.
                            Logger.e("Exception", e);
                        }
                    }

                }
                // The listener returns false on every path, so the EditText also processes the key
                // itself, Enter included.
                return false;
            }
        });
    }

    /**
     * Hands off to the host activity's back handling; the cast requires the host to be a
     * NavigationActivity.
     */
    private void goToPreviousFragment() {

        ((NavigationActivity)getActivity()).onBackPressed();
    }

    public void initActionbar() {

        ActionBar actionBar = getActivity().getActionBar();
        // Makes onCreateOptionsMenu run for this fragment, where the menu is cleared.
        setHasOptionsMenu(true);
        if (actionBar.isShowing() == false) {
            actionBar.show();
        }
        // The title and home button are looked up through the activity after setCustomView has
        // attached the custom layout.
        actionBar.setCustomView(R.layout.actionbar_title);
        ((TelekomTextView)getActivity().findViewById(R.id.title))
                .setText(R.string.add_new_collection);
        ImageButton menuButton = (ImageButton)getActivity()
                .findViewById(R.id.home_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                goToPreviousFragment();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever the super call and the host added, so this screen shows no menu items.
        menu.clear();
    }

    @Override
    public boolean onBackPressed() {
        // In edit mode it returns false so the caller's default handling applies; otherwise it
        // opens the shelves overview and reports true.
        boolean result = false;
        if (!isEditModeOn) {
            handleBackInShelf();
            result = true;
        }
        return result;
    }

    protected void handleBackInShelf() {

        // Always opens the book shelves overview in normal mode, whatever shelfType was, and adds
        // the replacement to the back stack.
        Fragment shelfOverviewFragment = new BookShelvesOverviewFragment();
        MediaType mediatType = MediaType.BOOKS;
        Bundle bundle = new Bundle();
        bundle.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);
        bundle.putSerializable(UiUtils.INTENT_EXTRA, mediatType);
        shelfOverviewFragment.setArguments(bundle);

        FragmentUtils.replaceFragment(getActivity().getFragmentManager(),
                R.id.container, shelfOverviewFragment, true);
    }

}
