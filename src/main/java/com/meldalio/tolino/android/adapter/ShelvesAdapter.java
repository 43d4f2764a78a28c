/*
 * Shows shelves as tiles in a grid, opens a shelf or the create-shelf screen when a tile is
 * tapped, and supports an edit mode where custom shelves can be renamed or removed. A caller
 * passes the list to updateData, which also keeps a snapshot copy; getView binds tiles and, on its
 * first call, registers the grid's click listener. In edit mode, delete icons remove shelves from
 * the live list and text watchers record renames in a map. getShelvesSelectedForDeletion and
 * getEditedShelves turn these pending changes into results, and cancelEditModeOperations discards
 * them. updateData must run before the snapshot-based methods, because the snapshot is only
 * created there.
 */
package com.meldalio.tolino.android.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.interfaces.AddContentToShelfCallback;
import com.meldalio.commons.model.ContentCategory;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.fragments.BaseEmptyShelfFragment;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.fragment.MediaFragment;
import com.meldalio.tolino.android.fragment.ShelfFragmentCallback;
import com.meldalio.tolino.android.provider.CoverImageProvider;
import com.meldalio.tolino.android.ui.activities.CreateShelfFragment;
import com.meldalio.tolino.android.ui.views.CoverImageView;
import com.meldalio.tolino.econtent.fragments.BookShelvesOverviewFragment;
import com.meldalio.tolino.econtent.fragments.EBooksShelfFragment;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.KeyboardListenerRelativeLayout;
import com.meldalio.tolino.util.KeyboardUtils;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.utils.business.BooksShelfUtils;

import de.meldalio.mesh.DataFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter displaying the shelves and, potentially, a tile for adding a new shelf.
 */
public abstract class ShelvesAdapter extends BaseAdapter {

    /**
     * Bundle key for the edit-mode flag that saveFragmentState writes only while edit mode is on.
     */
    public static final String EXTRA_EDIT_MODE_ENABLED = "EXTRA_EDIT_MODE_ENABLED";

    /**
     * Bundle key under which the pending renames map is saved and restored.
     */
    private static final String EDIT_MODE_RENAMED_SHELVES = "EDIT_MODE_RENAMED_SHELVES";

    /**
     * Notified by EditCollectionInOverview after it hides the soft keyboard; supplied through
     * setOnSoftKeyboardVisibilityChangeListener.
     */
    private KeyboardListenerRelativeLayout.KeyboardVisibilityChangeListener listener;

    /**
     * Live list behind getCount and getItem; edit-mode deletions remove entries here while
     * originalShelvesList keeps them. updateData stores the caller's list itself, not a copy.
     */
    protected List<Shelf> shelves = new ArrayList<Shelf>();

    /**
     * Snapshot copied in updateData; it is the baseline for cancelEditModeOperations and for the
     * deletion diff in getShelvesSelectedForDeletion.
     */
    private List<Shelf> originalShelvesList;

    protected Shelf currentShelf;

    /**
     * Forwarded unchanged to the opened shelf; it is cast to ArrayList in openShelf, so it must
     * hold an ArrayList.
     */
    protected List<ShelfItem> previousShelfItems = new ArrayList<ShelfItem>();

    protected ArrayList<ShelfItem> currentShelfItems;

    /**
     * Passed to the create-shelf screen by addNewShelf; this class never assigns it.
     */
    protected Shelf.ShelfType shelftype;

    /**
     * Forwarded as INITIAL_SHELF when a shelf is opened, and as SHELF when reopening the overview
     * to add more items.
     */
    protected Shelf initialShelf;

    /**
     * A non-null value marks the add-to-shelf flow: openShelf then sets the edit flag, and getView
     * stops showing the add tile.
     */
    protected Shelf previousShelf;

    /**
     * callback for selection of a Shelf element
     */
    protected ShelfFragmentCallback shelfFragmentCallback;

    protected Activity context;

    protected LayoutInflater layoutInflater;

    /**
     * provider for shelves' cover images.
     */
    protected CoverImageProvider<Bitmap> imageProvider;

    /**
     * Rename/delete mode: disables tile clicks through isEnabled, dims tiles that cannot be edited
     * and shows pending renames.
     */
    protected boolean isEditModeEnabled;

    /**
     * Pending renames keyed by Shelf, so lookups depend on Shelf equality; values are trimmed
     * text. Cleared by cancelEditModeOperations and getEditedShelves.
     */
    private HashMap<Shelf, String> renamedShelvesMap = new HashMap<Shelf, String>();

    /**
     * Text watcher registered on each shelf name field, reused when the field is bound again.
     */
    private final Map<EditText, ShelfNameTextWatcher> shelfNameTextWatchers = new HashMap<EditText, ShelfNameTextWatcher>();

    /**
     * Captured from the parent of the first getView call; resetShelvesGridView clears it so the
     * next bind registers the click listener again.
     */
    private GridView shelvesGridView;

    /**
     * Add-content flow, separate from isEditModeEnabled: tapping a shelf first adds selectedItems
     * to it.
     */
    protected boolean isShelfInEditMode;

    protected ArrayList<ShelfItem> selectedItems = new ArrayList<ShelfItem>();

    protected boolean includeDefaultShelves;

    private String selectedShelfName;

    /**
     * Browsing constructor: previousShelf stays null and previousShelfItems stays an empty list.
     */
    public ShelvesAdapter(final Activity context, final ShelfFragmentCallback shelfFragmentCallback) {
        this.context = context;
        this.shelfFragmentCallback = shelfFragmentCallback;
        this.layoutInflater = this.context.getLayoutInflater();
        this.imageProvider = new CoverImageProvider<Bitmap>();
    }

    /**
     * Add-to-shelf constructor: previousShelf, its items and the starting shelf are forwarded when
     * a shelf is opened.
     */
    public ShelvesAdapter(final Activity context, final ShelfFragmentCallback shelfFragmentCallback,
            final Shelf previousShelf, final ArrayList<ShelfItem> previousShelfItems, final Shelf initialShelf) {
        this.context = context;
        this.shelfFragmentCallback = shelfFragmentCallback;
        this.layoutInflater = this.context.getLayoutInflater();
        this.imageProvider = new CoverImageProvider<Bitmap>();
        this.previousShelf = previousShelf;
        this.previousShelfItems = previousShelfItems;
        this.initialShelf = initialShelf;
    }

    /**
     * Opens the create-shelf screen with the shelf type; the edit flag and selected items are
     * added only in the add-content flow, so the create screen receives them only then.
     */
    public void addNewShelf() {
        final Bundle args = new Bundle();
        args.putSerializable(ShelfUtils.SHELF_TYPE, this.shelftype);
        if (isShelfInEditMode) {
            args.putSerializable(ShelfUtils.IS_SHELF_IN_EDIT_MODE, isShelfInEditMode);
            args.putSerializable(ShelfUtils.SELECTED_SHELF_ITEM_IDS, selectedItems);
        }
        final Fragment fragment = new CreateShelfFragment();
        fragment.setArguments(args);
        FragmentUtils.replaceFragment(context.getFragmentManager(), R.id.container, fragment, true,
                MediaFragment.class.toString());
    }

    /**
     * Looks up the tile's child views once, so recycled rows skip the findViewById calls.
     */
    private ViewHolder createViewHolder(final View rowView) {
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.coverLayout = (RelativeLayout) rowView.findViewById(R.id.cover_layout);
        viewHolder.coverArt = (CoverImageView) rowView.findViewById(R.id.shelf_cover_art);
        viewHolder.shelfName = (EditText) rowView.findViewById(R.id.shelf_name);
        viewHolder.deleteShelfIcon = (ImageView) rowView.findViewById(R.id.delete_shelf_item_icon);
        return viewHolder;
    }

    /**
     * Default shelf types map to their category; any other type, including custom shelves, yields
     * ALL.
     */
    private ContentCategory getContentType(final Shelf.ShelfType type) {
        ContentCategory contentCategory = ContentCategory.ALL;

        switch (type) {
        case DEFAULT_BOOK:
            contentCategory = ContentCategory.BOOKS;
            break;
        case DEFAULT_DOCUMENTS:
            contentCategory = ContentCategory.DOCUMENTS;
            break;
        case DEFAULT_NEWSPAPERS:
            contentCategory = ContentCategory.NEWSPAPER;
            break;
        case DEFAULT_MAGAZINES:
            contentCategory = ContentCategory.MAGAZINES;
            break;
        default:
            contentCategory = ContentCategory.ALL;
            break;
        }
        return contentCategory;
    }

    @Override
    public int getCount() {
        return this.shelves.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.shelves.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position is used as the id, so ids shift when a shelf is deleted in edit mode.
        return position;
    }

    /**
     * Returns the tile for a shelf, or the add-shelf tile for the last entry without id.
     * Registers the grid's item click listener on first use.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // Only the first bind sets the grid; later calls reuse it, so the click listener is set
        // once per grid.
        if (shelvesGridView == null) {
            shelvesGridView = (GridView) parent;
            setItemClickListener();
        }

        View rowView = convertView;

        final Shelf shelf = (Shelf) getItem(position);

        // The add tile is the last entry with no id, shown unless the add-content flow has a
        // previous shelf. For example, with five shelves plus a placeholder, getCount is 6 and
        // position 5 becomes the add tile.
        if (!isShelfInEditMode || previousShelf == null) {
            if ((shelf != null) && (shelf.getId() == null) && (position == (getCount() - 1))) {
                // The add tile ignores convertView and is always inflated fresh; its holder is
                // flagged so it is never rebound as a shelf tile.
                final ViewHolder viewHolder = new ViewHolder();

                rowView = this.getAddNewItemLayoutView(parent);
                viewHolder.isAddShelfItem = true;
                viewHolder.coverLayout = (RelativeLayout) rowView.findViewById(R.id.cover_layout);
                final View view = rowView.findViewById(R.id.shelf_overview_grid_new_collection_item);
                view.getLayoutParams().width = this.getItemLayoutWidth(true);
                rowView.setTag(viewHolder);
                hideNonEditableShelves(viewHolder);
                return rowView;
            }
        }

        // A recycled add tile lacks the shelf name, cover and delete views, so it must be replaced
        // by a new shelf_item layout.
        boolean createRowView = false;

        if (rowView == null) {
            createRowView = true;
        } else {
            final ViewHolder viewHolder = (ViewHolder) rowView.getTag();

            if ((viewHolder != null) && viewHolder.isAddShelfItem) {
                createRowView = true;
            }
        }

        ViewHolder viewHolder;
        if (createRowView) {

            rowView = layoutInflater.inflate(R.layout.shelf_item, parent, false);
            final View layout = rowView.findViewById(R.id.shelf_item_layout);
            // The outer layout takes the container width, while the cover gets the smaller inner
            // width and height from the subclass.
            layout.getLayoutParams().width = this.getItemLayoutWidth(true);

            final View view = rowView.findViewById(R.id.shelf_cover_art);
            view.getLayoutParams().height = this.getItemLayoutHeight(false);
            view.getLayoutParams().width = this.getItemLayoutWidth(false);

            // cache row view
            viewHolder = createViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Only shelves with an id get their name and cover bound.
        if ((shelf != null) && (shelf.getId() != null)) {
            populateShelf(shelf, viewHolder);
        }

        // Only custom shelves can be edited; all others have a locked name field and no delete
        // icon, and are dimmed in edit mode.
        if (BooksShelfUtils.isCustomBookShelf(shelf)) {
            applyEditModeForCustomShelves(shelf, viewHolder, position);
        } else {
            viewHolder.shelfName.setFocusable(false);
            viewHolder.shelfName.setFocusableInTouchMode(false);
            viewHolder.deleteShelfIcon.setVisibility(View.INVISIBLE);
            hideNonEditableShelves(viewHolder);
        }

        return rowView;
    }

    /**
     * Opens the empty-shelf fragment for the given shelf.
     * 
     * @param shelf
     *            the corresponding shelf
     * @param shelfView
     *            clicked shelf tile
     */
    protected void openEmptyShelf(final Shelf shelf, final View shelfView) {

        FragmentUtils.replaceFragment(context.getFragmentManager(), R.id.container,
                BooksShelfUtils.getEmptyShelfFragment(shelf), false, BaseEmptyShelfFragment.class.toString());
    }

    /**
     * Open a Shelf with the corresponding shelf items.
     * 
     * @param shelf
     *            The shelf to be opened.
     * @param currentShelfTile
     *            The clicked Shelf Tile corresponding to the shelf coming at first argument of this method.
     */
    public void openShelf(final Shelf shelf, final View currentShelfTile) {
        // The edit flag comes from previousShelf, not from isShelfInEditMode, so it tells the
        // shelf screen whether it was opened from the add-to-shelf flow.
        final Bundle args = new Bundle();
        args.putParcelable(ShelfUtils.SHELF, shelf);
        args.putParcelable(ShelfUtils.PREVIOUS_SHELF, previousShelf);
        args.putParcelable(ShelfUtils.INITIAL_SHELF, initialShelf);
        args.putSerializable(ShelfUtils.PREVIOUS_SHELF_ITEMS, (ArrayList<ShelfItem>) previousShelfItems);
        args.putString(ShelfUtils.SHELF_NAME, shelf.getName());
        args.putParcelableArrayList(ShelfUtils.SELECTED_SHELF_ITEM_IDS, selectedItems);
        if (previousShelf != null) {
            args.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, true);
        } else {
            args.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);
        }

        final Fragment fragment = new EBooksShelfFragment();
        fragment.setArguments(args);
        FragmentUtils.replaceFragment(context.getFragmentManager(), R.id.container, fragment, true);
    }

    protected abstract int getItemLayoutWidth(boolean isContainer);

    protected abstract int getItemLayoutHeight(boolean isContainer);

    protected abstract View getAddNewItemLayoutView(ViewGroup parent);

    protected abstract ContentType getContentType();

    /**
     * Sets the cover of the given shelf in its view holder.
     */
    protected abstract void setShelfCover(Shelf shelf, ViewHolder viewholder);

    /**
     * Sets the shelf's name (or its pending rename in edit mode) and cover.
     */
    private void populateShelf(final Shelf shelf, final ViewHolder viewHolder) {
        // The tag is set before setText because setText fires any watcher already attached to this
        // recycled field, and that watcher reads the shelf from the tag.
        viewHolder.shelfId = shelf.getId();
        viewHolder.shelfName.setTag(shelf);
        // A pending rename replaces the stored name only while edit mode is on.
        if (isEditModeEnabled && (renamedShelvesMap.get(shelf) != null)) {
            viewHolder.shelfName.setText(renamedShelvesMap.get(shelf).toString());
        } else {
            viewHolder.shelfName.setText(shelf.getName());
        }
        viewHolder.shelfName.setCursorVisible(true);
        // Puts the cursor after the last character, so typing appends to the name.
        if (isEditModeEnabled) {
            final int length = viewHolder.shelfName.getText().length();
            viewHolder.shelfName.setSelection(length, length);
        }
        setShelfCover(shelf, viewHolder);
    }

    /**
     * Any shelf without an id counts as the add button here, whatever its position.
     */
    private void setItemClickListener() {
        shelvesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int index, final long id) {
                final Shelf shelf = (Shelf) getItem(index);
                // if this true it means it's the Add Shelf button
                if ((shelf != null) && (shelf.getId() == null)) {
                    addNewShelf();
                } else {
                    // With selected items, the content is added first and the shelf returned by
                    // the callback is opened; with none, the tapped shelf opens directly.
                    if (isShelfInEditMode) {
                        if ((selectedItems != null) && (selectedItems.size() > 0)) {
                            DataFacade.addContentToShelf(shelf.getId(), selectedItems, new AddContentToShelfCallback() {
                                @Override
                                public void onCommandCompleted(final Shelf shelf) {
                                    openShelf(shelf, view);
                                }
                            });
                        } else {
                            openShelf(shelf, view);
                        }
                    } else {
                        if (shelf != null) {
                            // A shelf opens normally unless its item list exists and is empty;
                            // default book shelves always open. For example, a custom shelf with
                            // items [] gets the empty-shelf screen, while one with null items
                            // opens normally.
                            if (!((shelf.getItems() != null) && shelf.getItems().isEmpty())
                                    || BooksShelfUtils.isDefaultBookShelf(shelf)) {
                                openShelf(shelf, view);
                            } else {
                                openEmptyShelf(shelf, view);
                            }
                        } else {
                            openShelf(shelf, view);
                        }
                    }
                }
            }
        });
    }

    private void openPreviousShelfToAddMoreItems(final Shelf previousShelfToAddMore) {
        final Bundle args = new Bundle();
        args.putParcelable(ShelfUtils.SHELF, initialShelf);
        args.putParcelable(ShelfUtils.PREVIOUS_SHELF, previousShelfToAddMore);
        args.putSerializable(ShelfUtils.IS_SHELF_IN_EDIT_MODE, true);
        final Fragment fragment = new BookShelvesOverviewFragment();
        fragment.setArguments(args);
        FragmentUtils.replaceFragment(context.getFragmentManager(), R.id.container, fragment, true, "shelf");
    }

    private String addItemsDialogMessageBuilder(final int itemsSize) {
        String dialogMessage;
        if (itemsSize > 1) {
            dialogMessage = String.valueOf(itemsSize) + " "
                    + context.getString(R.string.add_items_feedback_dialog_items_sucesfully_added_text);
        } else {
            dialogMessage = String.valueOf(itemsSize) + " "
                    + context.getString(R.string.add_items_feedback_dialog_item_sucesfully_added_text);
        }
        return dialogMessage;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must refresh the grid.
     */
    public void updateData(final List<Shelf> shelves) {
        this.shelves = shelves;
        this.originalShelvesList = new ArrayList<Shelf>(shelves);
    }

    public void setEditModeEnabled(final boolean isEditModeEnabled) {
        this.isEditModeEnabled = isEditModeEnabled;
    }

    public boolean isEditModeEnabled() {
        return isEditModeEnabled;
    }

    public void setOnSoftKeyboardVisibilityChangeListener(
            final KeyboardListenerRelativeLayout.KeyboardVisibilityChangeListener keyboardVisibilityChangeListener) {
        this.listener = keyboardVisibilityChangeListener;
    }

    /**
     * Call when the grid is recreated, so the next getView captures the new grid and registers the
     * click listener on it.
     */
    public void resetShelvesGridView() {
        this.shelvesGridView = null;
    }

    /**
     * Removes only the tagged shelf from the live list; it stays in originalShelvesList, so it can
     * be reported for deletion or restored on cancel. The listener is replaced on each bind.
     */
    private void setDeleteShelfIconOnClickListener(final View deleteShelfIcon) {
        deleteShelfIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Shelf shelf = (Shelf) deleteShelfIcon.getTag();
                shelves.remove(shelf);
                notifyDataSetChanged();

            }
        });
    }

    /**
     * Restores a fresh copy of the snapshot, so later deletions never touch the baseline, and
     * drops all pending renames.
     */
    public void cancelEditModeOperations() {
        shelves = new ArrayList<Shelf>(originalShelvesList);
        renamedShelvesMap.clear();
    }

    /**
     * Returns the shelves in the snapshot that are missing from the live list, compared by equals.
     * For example, original [A, B, C] and live [A, C] give [B].
     */
    public Shelf[] getShelvesSelectedForDeletion() {
        final List<Shelf> selectedShelves = new ArrayList<Shelf>(originalShelvesList);
        selectedShelves.removeAll(shelves);
        return selectedShelves.toArray(new Shelf[selectedShelves.size()]);
    }

    /**
     * Writes each pending name into its Shelf object, then clears the map, so a second call
     * returns an empty array. The order follows HashMap iteration, not grid order.
     */
    public Shelf[] getEditedShelves() {
        int index = 0;
        final Shelf[] shelves = new Shelf[this.renamedShelvesMap.size()];

        for (final Map.Entry<Shelf, String> renamedShelf : renamedShelvesMap.entrySet()) {

            final Shelf shelf = renamedShelf.getKey();
            shelf.setName(renamedShelf.getValue());

            shelves[index++] = shelf;
        }

        renamedShelvesMap.clear();
        return shelves;
    }

    /**
     * In edit mode every position is disabled, so tapping a tile does not open it while names are
     * being edited.
     */
    @Override
    public boolean isEnabled(final int position) {
        return !this.isEditModeEnabled;
    }

    /**
     * Custom shelves become editable in edit mode: focusable name field, black text on an edit
     * background, full-width field and a visible delete icon. Outside edit mode they are locked,
     * with white text and a hidden icon.
     */
    private void applyEditModeForCustomShelves(final Shelf shelf, final ViewHolder viewHolder, final int position) {
        viewHolder.coverLayout.setAlpha(1.0f);
        if (isEditModeEnabled) {
            viewHolder.shelfName.setFocusableInTouchMode(true);
            viewHolder.shelfName.setTag(shelf);
            viewHolder.shelfName.setOnEditorActionListener(new EditCollectionInOverview());
            viewHolder.shelfName.setTextColor(Color.BLACK);
            viewHolder.shelfName.setBackgroundResource(R.drawable.shelf_name_edit_focused_state);
            viewHolder.shelfName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(final View v, final boolean hasFocus) {
                }
            });

            // The watcher is keyed by the EditText, so a recycled field only gets its position
            // updated.
            setTextWatcher(viewHolder.shelfName, position);

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            viewHolder.shelfName.setLayoutParams(params);

            viewHolder.deleteShelfIcon.setVisibility(View.VISIBLE);
            viewHolder.deleteShelfIcon.setTag(shelf);
            setDeleteShelfIconOnClickListener(viewHolder.deleteShelfIcon);

        } else {
            viewHolder.shelfName.setFocusable(false);
            viewHolder.shelfName.setFocusableInTouchMode(false);
            viewHolder.shelfName.setTextColor(Color.WHITE);
            viewHolder.shelfName.setBackgroundResource(android.R.color.transparent);

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewHolder.shelfName.setLayoutParams(params);

            viewHolder.deleteShelfIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tiles that cannot be edited fade to 0.3 alpha in edit mode and return to full opacity
     * otherwise.
     */
    private void hideNonEditableShelves(final ViewHolder viewHolder) {
        if (this.isEditModeEnabled) {
            viewHolder.coverLayout.setAlpha(0.3f);
        } else {
            viewHolder.coverLayout.setAlpha(1.0f);
        }
    }

    /**
     * Keeps one watcher per field instance; without the lookup, each rebind would add another
     * watcher to the same field.
     */
    private void setTextWatcher(final EditText shelfNameField, final int position) {

        if (shelfNameField != null) {
            final ShelfNameTextWatcher existingWatcher = shelfNameTextWatchers.get(shelfNameField);
            if (existingWatcher != null) {
                existingWatcher.position = position;
                return;
            }
            final ShelfNameTextWatcher textWatcher = new ShelfNameTextWatcher(shelfNameField, position);
            shelfNameField.addTextChangedListener(textWatcher);
            shelfNameTextWatchers.put(shelfNameField, textWatcher);
        }

    }

    /**
     * Saves state only in edit mode, writing the pending renames together with the flag.
     */
    public void saveFragmentState(final Bundle outState) {
        if (this.isEditModeEnabled) {
            outState.putSerializable(EDIT_MODE_RENAMED_SHELVES, renamedShelvesMap);
            outState.putBoolean(EXTRA_EDIT_MODE_ENABLED, true);
        }
    }

    /**
     * Replaces the pending renames map wholesale with the one stored under
     * EDIT_MODE_RENAMED_SHELVES.
     */
    public void restoreFragmentState(final Bundle savedInstanceState) {
        this.renamedShelvesMap = (HashMap<Shelf, String>) savedInstanceState.getSerializable(EDIT_MODE_RENAMED_SHELVES);
    }

    /**
     * Handles the Enter key and the Done and Next IME actions: it hides the cursor and keyboard
     * and tells the listener. Returning false leaves the event to default handling.
     */
    private class EditCollectionInOverview implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    || ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))) {

                final EditText shelfName = ((EditText) v);
                shelfName.setCursorVisible(false);

                KeyboardUtils.hideSoftKeyboard(context, v);
                listener.onKeyboardHide();
            }

            return false;
        }

    }

    /**
     * Cached child views of one tile, stored as the row view's tag.
     */
    protected static class ViewHolder {

        public CoverImageView coverArt;

        /**
         * True only for the add tile, which getView never rebinds as a shelf.
         */
        public boolean isAddShelfItem;

        public EditText shelfName;

        public RelativeLayout coverLayout;

        public String shelfId;

        public ImageView deleteShelfIcon;

    }

    /**
     * Records renames for one name field and scrolls the grid so the focused tile stays in view
     * while typing.
     */
    private class ShelfNameTextWatcher implements TextWatcher {

        EditText editText;

        /**
         * Updated by setTextWatcher when the field is rebound to another position.
         */
        int position;

        ShelfNameTextWatcher(final EditText shelfNameField, final int position) {
            editText = shelfNameField;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // Scrolls only for user edits in a focused field; programmatic setText on an unfocused
            // field does not move the grid. The grid is found by id in the activity.
            if (editText.isFocused()) {

                final GridView shelvesGridView = (GridView) context.findViewById(R.id.shelves_grid_view);
                shelvesGridView.smoothScrollToPosition(position);
            }
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (s != null) {
                final String itemValue = s.toString().trim();

                // The shelf comes from the field's tag, which populateShelf sets before the name,
                // so a focused field bound to another shelf is read as that shelf.
                final Shelf shelf = (Shelf) editText.getTag();

                // A rename is recorded only for user input whose trimmed text differs from the
                // stored name; for example, " Novels " becomes "Novels". Typing the original name
                // back removes an earlier entry.
                if (editText.isFocused() && !shelf.getName().equals(itemValue)) {
                    renamedShelvesMap.put(shelf, itemValue);
                } else if (editText.isFocused()) {
                    renamedShelvesMap.remove(shelf);
                }
            }
        }
    }
}
