/*
 * Feeds a GridView of shelves, where each row is either a shelf tile (cover, name field, delete
 * icon) or an "add new shelf" tile for a trailing shelf that has no id. The first getView call
 * captures the grid and attaches one item click handler. That handler starts shelf creation, opens
 * an empty-shelf screen, or opens the shelf, and in multi-selection mode it first adds the
 * selected items to the tapped shelf. In edit mode, custom shelf names become editable and typed
 * names collect in renamedShelvesMap through one text watcher per name field, while delete icons
 * remove shelves only from the live list. The snapshot taken by updateData lets callers work out
 * the deleted shelves or restore the list on cancel, and subclasses supply cover drawing, tile
 * sizes and the add-new tile view.
 */
package de.meldalio.tolino.audio.ui.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.interfaces.AddContentToShelfCallback;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.KeyboardListenerRelativeLayout;
import com.meldalio.tolino.util.KeyboardUtils;
import com.meldalio.tolino.util.ShelfUtils;

import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.fragment.AudioEmptyShelfFragment;
import de.meldalio.tolino.audio.ui.fragment.CreateShelfFragment;
import de.meldalio.tolino.audio.ui.fragment.MediaFragment;
import de.meldalio.tolino.audio.ui.fragment.MusicShelfFragment;
import de.meldalio.tolino.audio.ui.util.CoverImageProvider;
import de.meldalio.tolino.audio.ui.view.CoverImageView;
import de.meldalio.tolino.audio.ui.view.MusicVisualizer;
import de.meldalio.tolino.audio.util.AudioShelfUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ShelvesAdapter extends BaseAdapter {
    public static final String EXTRA_EDIT_MODE_ENABLED = "EXTRA_EDIT_MODE_ENABLED";
    /**
     * Bundle key under which saveFragmentState stores the pending renames.
     */
    private static final String EDIT_MODE_RENAMED_SHELVES = "EDIT_MODE_RENAMED_SHELVES";
    protected LayoutInflater layoutInflater;
    protected CoverImageProvider<Bitmap> imageProvider;
    protected Activity context;
    /**
     * Live list shown by the grid; delete icons remove from it, and updateData replaces it with
     * the caller's list object.
     */
    protected List<Shelf> shelves = new ArrayList<>();
    protected boolean includeDefaultShelves;
    protected Shelf currentShelf;
    /**
     * A non-null previousShelf hides the add-new tile during multi-selection and sets
     * IS_SHELF_IN_EDIT_MODE to true when a shelf is opened.
     */
    protected Shelf previousShelf;
    protected Shelf initialShelf;
    protected ArrayList<ShelfItem> currentShelfItems;
    protected Shelf.ShelfType shelftype;
    /**
     * When set, a tap on a shelf first adds selectedItems to it, and addNewShelf passes those
     * items on to the create screen.
     */
    protected boolean isMultiSelectionEditMode;
    protected ArrayList<ShelfItem> selectedItems = new ArrayList<>();
    /**
     * Captured from the parent on the first getView call; resetShelvesGridView clears it so the
     * next getView attaches the click handler to the new grid.
     */
    private GridView shelvesGridView;
    /**
     * Edit mode disables grid item clicks through isEnabled and lets custom shelves be renamed or
     * deleted.
     */
    protected boolean isEditModeEnabled;
    /**
     * Pending renames, keyed by the Shelf through its equals and hashCode; an entry exists only
     * while the typed name differs from the stored name.
     */
    private HashMap<Shelf, String> renamedShelvesMap = new HashMap<>();
    // one text watcher per shelf name field, reused when the field is bound again
    private final Map<EditText, ShelfNameTextWatcher> shelfNameTextWatchers = new HashMap<>();
    /**
     * Snapshot of the list given to updateData, used to restore on cancel and to find deleted
     * shelves.
     */
    private List<Shelf> originalShelvesList;

    /**
     * Told that the keyboard was hidden when the user confirms a name edit.
     */
    private KeyboardListenerRelativeLayout.KeyboardVisibilityChangeListener listener;

    public ShelvesAdapter(Activity context) {
        this.context = context;
        this.layoutInflater = this.context.getLayoutInflater();
        this.imageProvider = new CoverImageProvider<Bitmap>();
    }

    public ShelvesAdapter(Activity context, Shelf previousShelf, Shelf initialShelf) {
        this.context = context;
        this.layoutInflater = this.context.getLayoutInflater();
        this.imageProvider = new CoverImageProvider<Bitmap>();
        this.previousShelf = previousShelf;
        this.initialShelf = initialShelf;
    }

    protected abstract void setShelfCover(Shelf shelf, ViewHolder viewHolder);

    protected abstract int getItemLayoutWidth(boolean isShelfLayout);

    protected abstract int getItemLayoutHeight(boolean isShelfLayout);

    protected abstract View getAddNewItemLayoutView(ViewGroup parent);

    /**
     * Builds the create-shelf arguments; only in multi-selection mode do they also carry the flag
     * and the selected items, so the new shelf can receive them.
     */
    public void addNewShelf() {

        Bundle bundle = new Bundle();
        bundle.putSerializable(ShelfUtils.SHELF_TYPE, this.shelftype);
        if (isMultiSelectionEditMode) {
            bundle.putSerializable(ShelfUtils.IS_SHELF_IN_EDIT_MODE, isMultiSelectionEditMode);
            bundle.putSerializable(ShelfUtils.SELECTED_SHELF_ITEM_IDS, selectedItems);
        }

        CreateShelfFragment createShelfFragment = new CreateShelfFragment();
        createShelfFragment.setArguments(bundle);

        FragmentUtils.replaceFragment(context.getFragmentManager(), R.id.container, createShelfFragment, true, MediaFragment.class.toString());
    }

    /**
     * Looks up the shelf tile's views once so that rebinding a recycled row does no further view
     * lookups; visualizer is not set here.
     */
    private ViewHolder createViewHolder(View rowView) {
        ViewHolder viewHolder;
        viewHolder = new ViewHolder();
        viewHolder.coverLayout = (RelativeLayout) rowView.findViewById(R.id.cover_layout);
        viewHolder.coverArt = (CoverImageView) rowView.findViewById(R.id.shelf_cover_art);
        viewHolder.shelfName = (EditText) rowView.findViewById(R.id.shelf_name);
        viewHolder.deleteShelfIcon = (ImageView) rowView.findViewById(R.id.delete_shelf_item_icon);
        return viewHolder;
    }

    @Override
    public int getCount() {
        return shelves.size();
    }

    @Override
    public Object getItem(int position) {
        return shelves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // The grid is only known through getView's parent, so the click handler is attached here
        // on the first call.
        if (shelvesGridView == null) {
            shelvesGridView = (GridView) parent;
            setItemClickListener();
        }

        View rowView = convertView;
        ViewHolder viewHolder;
        final Shelf shelf = (Shelf) getItem(position);

        // The add-new tile is shown only for an id-less shelf in the last position, unless
        // multi-selection runs from a previous shelf; e.g. with 5 shelves and no id on the fifth,
        // position 4 becomes the add tile, but in that mode it takes the normal branch, where
        // populateShelf is skipped.
        if (!(isMultiSelectionEditMode && previousShelf != null) && shelf != null && shelf.getId() == null && position == this.getCount() - 1) {

            // The add tile ignores convertView and is built fresh on each call.
            rowView = getAddNewItemLayoutView(parent);

            viewHolder = new ViewHolder();
            viewHolder.isAddShelfItem = true;
            viewHolder.coverLayout = (RelativeLayout) rowView.findViewById(R.id.cover_layout);
            View plusIcon = rowView.findViewById(R.id.shelf_overview_grid_new_collection_item);
            plusIcon.getLayoutParams().width = getItemLayoutWidth(true);

            rowView.setTag(viewHolder);
            //hide non editable shelves in edit mode
            hideNonEditableShelves(viewHolder);
        } else {
            // A recycled view is reused only if it is a shelf tile, because the add tile has a
            // different layout.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();

                //here need to check if this is add shelf item, coz if so, it should not be reused on other rows
                //and system is reusing the views:(
                if (viewHolder != null && viewHolder.isAddShelfItem) {
                    rowView = null;
                }
            }


            if (rowView == null) {
                // Tile and cover get their sizes from the subclass: the container width and cover
                // height use the shelf-layout values, and the cover width uses the non-shelf
                // value.
                rowView = this.layoutInflater.inflate(R.layout.shelf_item_audio_lib, parent, false);
                View coverContainer = rowView.findViewById(R.id.shelf_item_layout);
                coverContainer.getLayoutParams().width = getItemLayoutWidth(true);

                View coverArt = rowView.findViewById(R.id.shelf_cover_art);
                coverArt.getLayoutParams().height = getItemLayoutHeight(true);
                coverArt.getLayoutParams().width = getItemLayoutWidth(false);

                viewHolder = createViewHolder(rowView);

                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            // Only shelves with an id are bound to the tile.
            if (shelf != null) {
                if (shelf.getId() != null) {
                    populateShelf(shelf, viewHolder);

                }

            }


            // Only custom audio shelves take the edit styling; the others get a locked name and a
            // hidden delete icon, and are dimmed while in edit mode.
            if (AudioShelfUtils.isCustomAudioShelf(shelf)) {
                applyEditModeForCustomShelves(shelf, viewHolder, position);
            } else {
                viewHolder.shelfName.setFocusable(false);
                viewHolder.shelfName.setFocusableInTouchMode(false);
                viewHolder.deleteShelfIcon.setVisibility(View.INVISIBLE);
                //hide non editable shelves in edit mode
                hideNonEditableShelves(viewHolder);
            }
        }
        return rowView;
    }

    /**
     * Shows the fragment that AudioShelfUtils picks for this empty shelf in the container.
     */
    protected void openEmptyShelf(Shelf shelf, View view) {
        FragmentUtils.replaceFragment(this.context.getFragmentManager(), R.id.container, AudioShelfUtils.getEmptyShelfFragment(shelf), true, AudioEmptyShelfFragment.class.toString());
    }

    /**
     * Passes the shelf, the previous and initial shelves, the name and the selected items to the
     * shelf screen; IS_SHELF_IN_EDIT_MODE is true exactly when previousShelf is set.
     */
    public void openShelf(Shelf shelf, View view) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ShelfUtils.SHELF, shelf);
        bundle.putParcelable(ShelfUtils.PREVIOUS_SHELF, previousShelf);
        bundle.putParcelable(ShelfUtils.INITIAL_SHELF, initialShelf);
        bundle.putString(ShelfUtils.SHELF_NAME, shelf.getName());

        bundle.putParcelableArrayList(ShelfUtils.SELECTED_SHELF_ITEM_IDS, this.selectedItems);
        if (this.previousShelf == null) {
            bundle.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);
        } else {
            bundle.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, true);
        }

        MusicShelfFragment musicShelfFragment = new MusicShelfFragment();
        musicShelfFragment.setArguments(bundle);
        FragmentUtils.replaceFragment(this.context.getFragmentManager(), R.id.container, musicShelfFragment, true);
    }

    /**
     * The shelf is stored as the name field's tag so that the text watcher and the delete handling
     * read the shelf now bound. In edit mode a pending rename wins over the stored name, so a
     * recycled row still shows what the user typed.
     */
    private void populateShelf(Shelf shelf, ViewHolder viewHolder) {
        viewHolder.shelfId = shelf.getId();
        viewHolder.shelfName.setTag(shelf);

        if (isEditModeEnabled && renamedShelvesMap.get(shelf) != null) {
            viewHolder.shelfName.setText(renamedShelvesMap.get(shelf).toString());
        } else {
            viewHolder.shelfName.setText(AudioShelfUtils.getShelfName(shelf));
        }
        viewHolder.shelfName.setCursorVisible(true);
        if (isEditModeEnabled) {
            // Puts the cursor after the last character, e.g. at 4 for "Jazz".
            int position = viewHolder.shelfName.getText().length();
            viewHolder.shelfName.setSelection(position, position); //set cursor the last position
        }
        setShelfCover(shelf, viewHolder);
    }

    /**
     * One handler for the whole grid; it picks the action from the shelf at the tapped position.
     */
    private void setItemClickListener() {
        this.shelvesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                final Shelf shelf = (Shelf) ShelvesAdapter.this.getItem(position);

                //a shelf without id is the add new shelf item
                if (shelf.getId() == null) {
                    ShelvesAdapter.this.addNewShelf();
                } else {
                    // In multi-selection mode the items are added first and the shelf handed to
                    // the callback is opened; with nothing selected the tapped shelf opens at
                    // once.
                    if ((isMultiSelectionEditMode)) {

                        if (selectedItems != null && selectedItems.size() > 0) {
                            Core.getInstance().addContentToShelf(shelf.getId(), selectedItems, new AddContentToShelfCallback() {
                                @Override
                                public void onCommandCompleted(Shelf shelf) {
                                    openShelf(shelf, view);
                                }
                            });
                        } else {
                            openShelf(shelf, view);
                        }

                    } else if (shelf.getItems().isEmpty() && !AudioShelfUtils.isAllMediaContentShelf(shelf)) {//for previous shelf = all content shelf empty shelves are allowed
                        openEmptyShelf(shelf, view);
                    } else {
                        openShelf(shelf, view);
                    }
                }
                // Any tap on a shelf tile closes the SHOP first-use popup.
                FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.SHOP);
            }
        });
    }

    /**
     * Sets the shelves and keeps a copy of them to restore when edit mode is cancelled.
     */
    public void updateData(List<Shelf> shelves) {
        // Keeps the caller's list object itself and copies it for the snapshot; it does not call
        // notifyDataSetChanged.
        this.shelves = shelves;
        originalShelvesList = new ArrayList<>(shelves);
    }

    public void setEditModeEnabled(boolean isEditModeEnabled) {
        this.isEditModeEnabled = isEditModeEnabled;
    }

    public boolean isEditModeEnabled() {
        return isEditModeEnabled;
    }

    public void setOnSoftKeyboardVisibilityChangeListener(KeyboardListenerRelativeLayout.KeyboardVisibilityChangeListener listener) {
        this.listener = listener;
    }

    public void resetShelvesGridView() {
        shelvesGridView = null;
    }

    /**
     * The icon's tag holds its shelf. The click removes it only from the live list, and the real
     * deletions are read later through getShelvesSelectedForDeletion.
     */
    private void setDeleteShelfIconOnClickListener(final View deleteShelfIcon) {
        deleteShelfIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shelf shelfToBeDeleted = (Shelf) deleteShelfIcon.getTag();
                shelves.remove(shelfToBeDeleted);
                notifyDataSetChanged();
            }
        });
    }


    public void cancelEditModeOperations() {
        // Copies the snapshot back, so the snapshot survives a later edit session; the caller must
        // refresh the grid.
        shelves = new ArrayList<>(originalShelvesList); //as shelves might be removed
        renamedShelvesMap.clear();
    }

    /**
     * Returns the snapshot minus the live list, compared by equals; e.g. original A, B, C with
     * live A, C gives [B].
     */
    public Shelf[] getShelvesSelectedForDeletion() {
        List<Shelf> shelvesForDeletion = new ArrayList<>(originalShelvesList);
        shelvesForDeletion.removeAll(shelves);
        return shelvesForDeletion.toArray(new Shelf[shelvesForDeletion.size()]);
    }

    /**
     * Writes each pending name into its Shelf object and then empties the map, so a second call
     * returns an empty array; the order follows HashMap iteration.
     */
    public Shelf[] getEditedShelves() {
        Shelf[] editedShelves = new Shelf[renamedShelvesMap.size()];
        int index = 0;
        for (Map.Entry<Shelf, String> entry : renamedShelvesMap.entrySet()) {
            Shelf shelf = entry.getKey();
            shelf.setName(entry.getValue());
            editedShelves[index++] = shelf;
        }
        renamedShelvesMap.clear();
        return editedShelves;

    }

    @Override
    public boolean isEnabled(int position) {
        // In edit mode every position is disabled, so grid item taps do nothing.
        if (isEditModeEnabled)
            return false;
        else
            return true;
    }


    /**
     * Sets the focus, colours, background, layout and delete icon of a custom shelf's name field
     * for the current mode; every property is set in both branches because the views are recycled.
     */
    private void applyEditModeForCustomShelves(Shelf shelf, final ViewHolder viewHolder, final int position) {
        //set alpha 1 for all editable shelves, only custom shelves are allowed to apply editmode
        viewHolder.coverLayout.setAlpha(1.0f);

        if (isEditModeEnabled) {
            // Only focus in touch mode is turned on here; the non-edit branch turns off both kinds
            // of focus.
            viewHolder.shelfName.setFocusableInTouchMode(true);
            viewHolder.shelfName.setTag(shelf);
            viewHolder.shelfName.setOnEditorActionListener(new EditCollectionInOverview());
            viewHolder.shelfName.setTextColor(Color.BLACK);

            viewHolder.shelfName.setBackgroundResource(R.drawable.shelf_name_edit_focused_state);
            viewHolder.shelfName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    if (focused) {
                        ((EditText) view).setCursorVisible(true);
                    }
                }
            });

            //text watcher to save the edited values
            setTextWatcher(viewHolder.shelfName, position);

            // Edit mode aligns the name to the left, and view mode centres it; both use the same
            // 0.8 weight and zero width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.8f);
            viewHolder.shelfName.setLayoutParams(layoutParams);
            viewHolder.shelfName.setGravity(Gravity.TOP | Gravity.LEFT);


            viewHolder.deleteShelfIcon.setVisibility(View.VISIBLE);
            // The shelf in the tag tells the click handler which shelf to remove.
            viewHolder.deleteShelfIcon.setTag(shelf);
            setDeleteShelfIconOnClickListener(viewHolder.deleteShelfIcon);
        } else {
            viewHolder.shelfName.setFocusable(false);
            viewHolder.shelfName.setFocusableInTouchMode(false);
            viewHolder.shelfName.setTextColor(Color.WHITE);
            viewHolder.shelfName.setBackgroundResource(android.R.color.transparent);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.8f);
            viewHolder.shelfName.setLayoutParams(layoutParams);
            viewHolder.shelfName.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            viewHolder.deleteShelfIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void hideNonEditableShelves(ViewHolder viewHolder) {
        // Dims tiles that can't be edited while edit mode is on, and restores full opacity
        // otherwise.
        if (isEditModeEnabled) {
            viewHolder.coverLayout.setAlpha(0.3f);
        } else { //make alpha 1 for all
            viewHolder.coverLayout.setAlpha(1.0f);
        }
    }

    /**
     * Row views are recycled, so each EditText keeps one watcher and only its position is updated;
     * adding a new watcher on each bind would pile up listeners. E.g. a field first bound at
     * position 2 and reused at position 7 keeps the same watcher, now set to 7.
     */
    private void setTextWatcher(EditText editText, int position) {
        if (editText != null) {
            ShelfNameTextWatcher watcher = shelfNameTextWatchers.get(editText);
            if (watcher != null) {
                watcher.position = position;
                return;
            }
            watcher = new ShelfNameTextWatcher(editText, position);
            editText.addTextChangedListener(watcher);
            shelfNameTextWatchers.put(editText, watcher);
        }
    }

    private class EditCollectionInOverview implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Reads as (key event is ENTER) or DONE or NEXT; returning false lets the default
            // editor action run as well.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {

                ((EditText) v).setCursorVisible(false);

                KeyboardUtils.hideSoftKeyboard(context, v);
                // The keyboard listener must have been set through
                // setOnSoftKeyboardVisibilityChangeListener before the user confirms an edit.
                listener.onKeyboardHide();
            }
            return false;
        }

    }

    public void saveFragmentState(Bundle outState) {
        // Saves the renames and the flag only while in edit mode.
        if (isEditModeEnabled) {
            outState.putSerializable(EDIT_MODE_RENAMED_SHELVES, renamedShelvesMap);
            outState.putBoolean(EXTRA_EDIT_MODE_ENABLED, true);
        }
    }

    public void restoreFragmentState(Bundle savedInstanceState) {
        // Replaces the rename map with the one from the saved state.
        renamedShelvesMap = (HashMap<Shelf, String>) savedInstanceState.getSerializable(EDIT_MODE_RENAMED_SHELVES);

    }

    /**
     * Tracks typing in one name field; position follows the row the field is bound to, and the
     * grid scrolls to that row.
     */
    private class ShelfNameTextWatcher implements TextWatcher {
        EditText editText;
        int position;

        ShelfNameTextWatcher(EditText editText, int position) {
            this.editText = editText;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Keeps the row being typed into in view; the grid is looked up by id in the activity.
            if (editText.isFocused()) {
                GridView shelvesGrid = (GridView) context.findViewById(R.id.shelves_grid_view);
                shelvesGrid.smoothScrollToPosition(position);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable != null) {
                // The name is trimmed before it is compared and stored, so "Jazz " and "Jazz"
                // count as the same.
                String typedShelfName = editable.toString().trim();
                Shelf shelf = (Shelf) editText.getTag();
                // Focus filters out setText calls from populateShelf on other rows, and on a
                // focused row the tag already names the shelf bound. The name is trimmed, and text
                // equal to the stored name drops a recorded rename.
                if (editText.isFocused()) {
                    // to consider the edit events only through the user
                    if (!shelf.getName().equals(typedShelfName)) {
                        renamedShelvesMap.put(shelf, typedShelfName);
                    } else {
                        renamedShelvesMap.remove(shelf);
                    }
                }
            }
        }
    }

    /**
     * Stored as each row's tag; isAddShelfItem marks the add-new tile so that getView won't reuse
     * it for a shelf row.
     */
    protected static class ViewHolder {
        public CoverImageView coverArt;
        public EditText shelfName;
        public ImageView deleteShelfIcon;
        public String shelfId;
        public MusicVisualizer visualizer;
        public RelativeLayout coverLayout;
        public boolean isAddShelfItem;
    }



}
