/*
 * Base fragment for a shelf with no content. It restores the Shelf from saved state or from the
 * arguments under the key SHELF and inflates a layout chosen by the subclass. It then wires an
 * add-content button whose target depends on how many default shelves of that type exist.
 * Subclasses supply the icon, the default-shelf test, the navigation targets and the shop menu
 * entries through abstract hooks. While resumed, the fragment is registered on the Otto bus. The
 * action bar shows the shelf name, and both the home button and the back key lead to
 * handleBackInEmptyShelf.
 */
package com.meldalio.commons.ui.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.logger.R;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.listener.PinchListener;

/**
 * The fragment is shown for an empty shelf. Subclasses provide the shelf
 * specific behaviour through the abstract methods.
 *
 */
public abstract class BaseEmptyShelfFragment extends Fragment implements Navigable, BackHandler {

    protected ImageView shelfIcon;
    protected Button addContentButton;
    protected Activity context;

    protected Shelf shelf;

    /**
     * Initialize the button click listeners.
     */
    protected void initShelfFragmentViewsListeners() {
        // With exactly one default shelf of this type, the button opens that shelf directly and
        // adds it to the back stack. Zero or several shelves lead to the overview instead.
        addContentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 1. If there are more default shelves of given type go to OverviewFragment
                // 2. There is only one default shelf of the type in question.
                if (getNumberOfDefaultShelvesForType() == 1) {
                    // so we start the respective default shelf fragment.
                    startDefaultShelfFragment(true);
                } else {
                    // go to overview
                    startOverviewFragment();
                }

            }
        });
        // Because the icon is set here, a subclass's setShelfIcon runs only when the shelf and its
        // type are non-null.
        setShelfIcon();
    }

    /**
     * Reads the shelf from the saved state or, if there is none, from the
     * fragment arguments.
     */
    protected void handleArguments(Bundle savedInstanceState) {
        // Saved state takes priority over arguments, so a recreated fragment keeps the shelf it
        // held. With neither present, shelf stays null.
        if (savedInstanceState != null) {
            shelf = savedInstanceState.getParcelable("SHELF");
        } else {
            Bundle extras = getArguments();
            if (extras != null) {
                shelf = extras.getParcelable("SHELF");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that handleArguments reads, so the restore in onCreate finds
        // it.
        outState.putParcelable("SHELF", shelf);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        handleArguments(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The action bar is rebuilt on every resume as well as in onCreateView, so the title and
        // home-button listener are set again each time the fragment returns to the foreground.
        initActionbar();
        // Registration here is paired with unregistration in onPause, so bus events reach this
        // fragment only while it is resumed.
        OttoBusManager.getBus().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        OttoBusManager.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getEmptyLayoutid(), container, false);

        addContentButton = (Button) rootView.findViewById(R.id.add_content_button);
        shelfIcon = (ImageView) rootView.findViewById(R.id.empty_shelf_library_icon);

        // Listeners are wired only when the shelf and its type are known. Otherwise the button
        // gets no click handler and no icon.
        if (shelf != null && shelf.getType() != null) {
            initShelfFragmentViewsListeners();
        }

        PinchListener pinchListener = new PinchListener(getActivity());
        rootView.setOnTouchListener(pinchListener);
        // isDefaultShelf is called even when shelf is null, so implementations must accept null.
        if (isDefaultShelf(shelf)) {
            rootView.findViewById(R.id.add_content_layout).setVisibility(View.GONE);
            addContentButton.setVisibility(View.GONE);
            shelfIcon.setVisibility(View.GONE);
        }

        initActionbar();
        return rootView;
    }

    protected void goToPreviousFragment() {
        handleBackInEmptyShelf();
    }

    @Override
    public void initActionbar() {
        ActionBar actionBar = getActivity().getActionBar();
        setHasOptionsMenu(true);
        if (!actionBar.isShowing()) {
            actionBar.show();
        }
        actionBar.setCustomView(R.layout.actionbar_title);
        // The title is looked up in the activity after setCustomView has put the custom layout
        // into the action bar.
        TelekomTextView title = (TelekomTextView) getActivity().findViewById(R.id.title);
        setTitle(title);

        ImageButton menuButton = (ImageButton) getActivity().findViewById(R.id.home_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousFragment();
            }
        });
    }

    public void setTitle(TextView title) {
        // Requires a non-null shelf, since initActionbar calls this whether or not the arguments
        // supplied one.
        title.setText(shelf.getName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared before inflating so that no earlier items remain. The removals then
        // keep only the items this screen uses, and the subclass adds its shop entries last.
        menu.clear();
        inflater.inflate(R.menu.actionbar_shelf_menu, menu);
        
        menu.removeItem(R.id.delete_menu_item);
        menu.removeItem(R.id.search_button);
        menu.removeItem(R.id.edit_button);
        menu.removeItem(R.id.search_button);
        menu.removeItem(R.id.sync_button);
        
        initShop(menu);
    }

    @Override
    public boolean onBackPressed() {
        handleBackInEmptyShelf();
        // Always returns true, so every back press is consumed here and handled only by
        // handleBackInEmptyShelf.
        return true;
    }

    protected abstract void handleBackInEmptyShelf();

    protected abstract void setShelfIcon();

    protected abstract boolean isDefaultShelf(Shelf shelf);

    protected abstract int getNumberOfDefaultShelvesForType();

    protected abstract void startDefaultShelfFragment(boolean addToBackstack);

    protected abstract void startOverviewFragment();

    public abstract int getEmptyLayoutid();
    
    protected abstract void initShop(Menu menu);
}
