/*
 * Shows the shelves of the music section as square grid tiles. The shelf from which playback
 * started gets a visualizer and its name moves to the top-left. getView sets the visualizer state
 * on every redraw, and a MediaPlayerEvent on the bus triggers a redraw on the UI thread.
 * Selection, edit-mode and filter state are handed to the superclass's protected fields in the
 * constructor.
 */
package de.meldalio.tolino.audio.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;

import de.meldalio.tolino.audio.event.MediaPlayerEvent;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioPlaybackInterface;
import de.meldalio.tolino.audio.ui.view.MusicVisualizer;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

import java.util.ArrayList;

/**
 * This Adapter is used to display music themed shelves.
 */
public class MusicShelvesAdapter extends ShelvesAdapter {

    public MusicShelvesAdapter(Activity context, ArrayList<ShelfItem> selectedItems, boolean isShelfInEditMode,
            boolean includeDefaultShelves, Shelf currentShelf, ArrayList<ShelfItem> filteredItems, Shelf previousShelf,
            Shelf initialShelf) {
        super(context, previousShelf, initialShelf);
        this.selectedItems = selectedItems;
        this.isMultiSelectionEditMode = isShelfInEditMode;
        this.includeDefaultShelves = includeDefaultShelves;
        this.currentShelf = currentShelf;
        this.currentShelfItems = filteredItems;
        // Fixed to MUSIC for every instance, whatever shelf is passed in.
        this.shelftype = Shelf.ShelfType.MUSIC;
    }

    @Override
    protected View getAddNewItemLayoutView(ViewGroup parent) {
        View twoIconView = layoutInflater.inflate(R.layout.music_shelf_add_new_item, parent, false);
        return twoIconView;
    }

    @Override
    protected int getItemLayoutHeight(boolean includeSpacing) {
        final Resources resources = context.getResources();
        int height = resources.getDimensionPixelSize(R.dimen.shelf_overview_grid_music_item_height);
        if (includeSpacing) {
            height += resources.getDimensionPixelSize(R.dimen.shelf_overview_grid_cover_spacing);
        }
        return height;
    }

    @Override
    protected int getItemLayoutWidth(boolean includeSpacing) {
        final Resources resources = context.getResources();
        // The width also uses the height dimension, so tiles are square; the spacing is added on
        // both axes when asked for.
        int width = resources.getDimensionPixelSize(R.dimen.shelf_overview_grid_music_item_height);
        if (includeSpacing) {
            width += resources.getDimensionPixelSize(R.dimen.shelf_overview_grid_cover_spacing);
        }
        return width;
    }

    /**
     * The visualizer animates when the player is ready and has a current track, and this shelf
     * started playback. It shows but stays stopped when playback is paused with a non-empty
     * playlist from this shelf. Otherwise it is hidden. The name sits top-left whenever the
     * visualizer shows or edit mode is on, and is centered otherwise.
     */
    protected void setVisualizerStatus(ViewHolder viewHolder, String shelfId) {
        AudioPlaybackInterface player = AudioPlaybackController.getPlayer();
        if (player.isReadyToPlay() && AudioSharedPrefsHelper.getPlaybackStartingShelfId().equals(shelfId)
                && player.getCurrentTrack() != null) {
            viewHolder.visualizer.setVisibility(View.VISIBLE);
            viewHolder.visualizer.startVisualizer();
            viewHolder.shelfName.setGravity(Gravity.TOP | Gravity.LEFT);
        } else if (!player.isReadyToPlay() && !player.isPlaylistEmpty()
                && AudioSharedPrefsHelper.getPlaybackStartingShelfId().equals(shelfId)) {
            viewHolder.visualizer.setVisibility(View.VISIBLE);
            viewHolder.visualizer.stopVisualizer(true);
            viewHolder.shelfName.setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            viewHolder.visualizer.setVisibility(View.GONE);
            if (isEditModeEnabled) {
                viewHolder.shelfName.setGravity(Gravity.TOP | Gravity.LEFT);
            } else {
                viewHolder.shelfName.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        Shelf shelf = (Shelf) getItem(position);
        ViewHolder holder = (ViewHolder) rowView.getTag();
        if (holder != null) {
            holder.visualizer = (MusicVisualizer) rowView.findViewById(R.id.music_visualizer);
            // Rows whose layout has no visualizer view skip the status update entirely.
            if (holder.visualizer != null) {
                setVisualizerStatus(holder, shelf.getId());
            }
        }
        return rowView;
    }

    @Subscribe
    public void handleVisualizerEvent(MediaPlayerEvent event) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void setShelfCover(Shelf shelf, ViewHolder viewHolder) {
        // Delegates cover drawing to the cover view with the adapter's image provider and fixed
        // music-shelf options.
        viewHolder.coverArt.initializeForMusicShelfCover(imageProvider, shelf, false, null, null, false);
    }
}
