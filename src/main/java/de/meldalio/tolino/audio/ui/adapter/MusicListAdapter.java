/*
 * Shows the tracks of one shelf as a grouped list, with a list header that shows the track or
 * chapter count and shuffle and repeat toggles. The constructor wires the header. Each getView
 * call marks the row of the playing track with a visualizer and the branding color. A tap either
 * starts playback of the whole visible list or, in multi-selection mode, toggles that track's
 * selection in the shared selection handler. MediaPlayerEvents delivered on the bus trigger a
 * redraw on the UI thread, so the visualizer state follows the player.
 */
package de.meldalio.tolino.audio.ui.adapter;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;
import com.meldalio.commons.events.ActivateEditModeEvent;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.tolino.util.KeyboardUtils;
import com.meldalio.tolino.util.ViewType;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanArtist;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.event.MediaPlayerEvent;
import de.meldalio.tolino.audio.event.PlaylistEvent;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.model.MusicItem;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioPlaybackInterface;
import de.meldalio.tolino.audio.ui.controller.MediaController;
import de.meldalio.tolino.audio.ui.fragment.MediaFragment;
import de.meldalio.tolino.audio.ui.view.MusicVisualizer;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;
import de.meldalio.tolino.audio.util.AudioShelfUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MusicListAdapter extends ContentListAdapter {
    /**
     * Shared with the superclass; selections are keyed by ShelfItem values built the same way in
     * isItemSelected, saveSelection and removeSelection.
     */
    private final ShelfContentMultiSelectionHandler multiSelectionHandler;
    /**
     * Shelf being listed; its id is compared with the stored playback starting shelf id to decide
     * which list shows the visualizer.
     */
    private Shelf shelf;
    /**
     * Captured from the parent in getView and then read by onItemClick and the scroll indicator,
     * so it stays null until the first row has been drawn.
     */
    private AdapterView adapterView;
    private TextView numberOfTracksText;
    private ImageView shuffleButton;
    private ImageView repeatButton;

    public MusicListAdapter(Activity context, Map<String, List<MusicItem>> musicItems,
            ShelfContentMultiSelectionHandler multiSelectionHandler, MediaFragment conectedFragment,
            MediaController.SortType sortType, Shelf shelf, ViewGroup listViewHeader) {
        // The superclass must run first because it sets the context and the content lists that
        // initListHeader reads.
        super(context, musicItems, multiSelectionHandler, conectedFragment);
        this.multiSelectionHandler = multiSelectionHandler;
        this.sortType = sortType;
        this.shelf = shelf;
        // initListHeader has to come before the listeners are attached, because it looks up the
        // shuffle and repeat buttons; in the other order those fields are still null.
        initListHeader(listViewHeader);
        initListHeaderClickListeners();
    }

    private void initListHeaderClickListeners() {
        // Flips shuffle on the shared player, then redraws the icon from the player's new state
        // rather than from a local flag.
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlaybackController.getPlayer().toggleShuffle();
                updateShuffleButton();
            }
        });

        // Moves the player to the next repeat mode by ordinal, stores the resulting ordinal in
        // shared preferences so it survives restarts, then redraws the icon.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlaybackController.getPlayer().setRepeatMode(
                        AudioPlaybackController.getPlayer().getRepeatMode().ordinal() + 1);
                AudioSharedPrefsHelper
                        .setMusicFullPlayerRepeatPreference(AudioPlaybackController.getPlayer().getRepeatMode().ordinal());
                updateRepeatButton();
            }
        });
    }

    /**
     * Restores the normal text color: white for synced tracks and grey for unsynced ones; items
     * that are not MusicItems keep whatever color they had.
     */
    private void resetItemColor(ViewHolder h, ContentAdapterItem item) {
        LocalBeanTrack musicTrack = convertFromContentItemToBeanTrack(item);
        if (musicTrack != null) {
            if (musicTrack.isSynced()) {
                int syncedColor = context.getResources().getColor(R.color.white);
                h.subtitle.setTextColor(syncedColor);
                h.title.setTextColor(syncedColor);
                h.duration.setTextColor(syncedColor);
            } else {
                int notSyncedColor = context.getResources().getColor(R.color.UI_grey);
                h.subtitle.setTextColor(notSyncedColor);
                h.title.setTextColor(notSyncedColor);
                h.duration.setTextColor(notSyncedColor);
            }
        }
    }

    /**
     * Paints title, subtitle and duration in the branding color to mark the playing or just-tapped
     * track.
     */
    private void colorItem(ViewHolder h) {
        h.subtitle.setTextColor(context.getResources().getColor(R.color.UI_branding_color));
        h.title.setTextColor(context.getResources().getColor(R.color.UI_branding_color));
        h.duration.setTextColor(context.getResources().getColor(R.color.UI_branding_color));
    }

    /**
     * On the all-media shelf, items can only be added to other shelves; on any other shelf, the
     * edit mode also allows removal.
     */
    @Override
    protected void activateMultiSelectionMode() {
        OttoBusManager.getBus().post(
                new ActivateEditModeEvent(AudioShelfUtils.isAllMediaContentShelf(shelf)
                        ? ShelfContentMultiSelectionHandler.MultiSelectionMode.ADD_TO
                        : ShelfContentMultiSelectionHandler.MultiSelectionMode.REMOVE_ADD_TO));
    }

    /**
     * If updateTrackList has run, both fields point to the same list, and the second clear simply
     * finds it empty.
     */
    public void clear() {
        contentList.clear();
        allContentList.clear();
    }

    /**
     * Three states. The track is playing and playback started from this shelf: the visualizer
     * shows and animates and the text turns branding-colored. Playback is paused with a non-empty
     * playlist on the same track and shelf: the visualizer shows but is stopped and colors are
     * reset. Otherwise the visualizer is hidden. The shelf check keeps the same track listed on
     * another shelf from lighting up.
     */
    protected void setVisualizerStatus(ViewHolder viewHolder, ContentAdapterItem item) {
        AudioPlaybackInterface player = AudioPlaybackController.getPlayer();
        if (player.isReadyToPlay() && player.getCurrentTrack().getId() == ((MusicItem) item.item).track.getId()
                && AudioSharedPrefsHelper.getPlaybackStartingShelfId().equals(shelf.getId())) {
            viewHolder.visualizer.setVisibility(View.VISIBLE);
            viewHolder.visualizer.startVisualizer();
            colorItem(viewHolder);
        } else if (!player.isReadyToPlay() && !player.isPlaylistEmpty()
                && player.getCurrentTrack().getId() == ((MusicItem) item.item).track.getId()
                && AudioSharedPrefsHelper.getPlaybackStartingShelfId().equals(shelf.getId())) {
            viewHolder.visualizer.setVisibility(View.VISIBLE);
            viewHolder.visualizer.stopVisualizer(true);
            resetItemColor(viewHolder, item);
        } else {
            viewHolder.visualizer.setVisibility(View.GONE);
            resetItemColor(viewHolder, item);
        }
    }

    /**
     * Returns the group name of the row at the given position for the fast-scroll overlay, or null
     * before any row has been drawn or when no item exists there.
     */
    @Override
    public String getScrollIndicatorOverlayTextForPosition(int position) {
        if (adapterView != null) {
            ContentAdapterItem adapterItem = (ContentAdapterItem) adapterView.getItemAtPosition(position);
            if (adapterItem != null) {
                return adapterItem.groupName;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stored here because onItemClick and the scroll indicator need the AdapterView and have
        // no other reference to it.
        adapterView = (AdapterView) parent;
        final View rowView = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) rowView.getTag();

        if (holder != null) {
            // Looked up again on each call so recycled rows always point at their own visualizer
            // before its state is set.
            holder.visualizer = (MusicVisualizer) rowView.findViewById(R.id.music_visualizer);
            setVisualizerStatus(holder, getItem(position));
        }

        // hide the leading group header when the list holds a single track
        if (getItem(position).isGroupHeader && position == 0) {
            // A size of 2 means one header plus one track; with more items the header must be made
            // visible again, because the row may be a recycled view that was hidden.
            if (contentList.size() == 2) {
                rowView.setVisibility(View.GONE);
            } else {
                rowView.setVisibility(View.VISIBLE);
            }
        }
        return rowView;
    }

    /**
     * Finds the header views, fills in the count text, and shows or hides the playback toggles by
     * shelf type. Music shelves get a plural "tracks" text with both toggles visible. Audiobook
     * shelves get a "chapters" text with both toggles hidden. Other shelf types leave the header
     * as inflated.
     */
    private void initListHeader(ViewGroup listViewHeader) {
        numberOfTracksText = (TextView) listViewHeader.findViewById(R.id.content_item_random_play_num_of_tracks);
        shuffleButton = (ImageView) listViewHeader.findViewById(R.id.content_item_random_play_icon);
        repeatButton = (ImageView) listViewHeader.findViewById(R.id.content_item_repeat_icon);

        int noTracks = getNumberOfNonHeaderItems();
        Shelf.ShelfType shelfType = shelf.getType();
        if (shelfType.equals(Shelf.ShelfType.ALL_AUDIO_MEDIA) || shelfType.equals(Shelf.ShelfType.MUSIC)
                || shelfType.equals(Shelf.ShelfType.DEFAULT_MUSIC)) {
            if (context != null) {
                numberOfTracksText.setText(context.getResources().getQuantityString(R.plurals.tracks_per_album, noTracks,
                        noTracks));
            }
            shuffleButton.setVisibility(View.VISIBLE);
            repeatButton.setVisibility(View.VISIBLE);
        } else if (shelfType.equals(Shelf.ShelfType.DEFAULT_AUDIOBOOK) && numberOfTracksText != null) {
            numberOfTracksText.setText(context.getResources().getQuantityString(R.plurals.chapters_per_audiobook, noTracks,
                    noTracks));
            shuffleButton.setVisibility(View.GONE);
            repeatButton.setVisibility(View.GONE);
        }
        // Icons are synced with the current player state here so the header is correct before the
        // first tap.
        updateShuffleButton();
        updateRepeatButton();
    }

    @Override
    protected boolean isItemSelected(ContentAdapterItem adapterItem) {
        LocalBeanTrack item = ((MusicItem) adapterItem.item).track;
        LocalBeanRelease release = item.getRelease();
        String id = "";
        if (release != null) {
            id = release.getId();
        }
        return multiSelectionHandler.isItemSelected(new ShelfItem(id, item.getIdAsString(), ContentType.MUSIC));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ViewHolder holder = (ViewHolder) view.getTag();
        // Read through the stored adapterView, which getView set before this row could be shown
        // and tapped.
        ContentAdapterItem item = (ContentAdapterItem) adapterView.getItemAtPosition(position);

        if (!item.isGroupHeader) {
            if (!multiSelectionHandler.isMultiSelectionModeActivated(context.getApplicationContext())) {
                if (contentList.size() > 0) {
                    // hide virtual keyboard
                    KeyboardUtils.hideSoftKeyboard(context);

                    // track play action
                    LocalBeanTrack track = ((MusicItem) item.item).track;
                    if (track.hasLocalContent()) {
                        colorItem(holder);
                        // Header entries are dropped here, so the index passed on counts only
                        // tracks: with rows [header, A, header, B], tapping B gives the list [A,
                        // B] and index 1.
                        List<LocalBeanTrack> allTracks = convertFromContentItemsToBeanTracks(contentList);
                        OttoBusManager.getMusicEventBus().post(
                                new PlaylistEvent(allTracks, allTracks.indexOf(track),
                                        PlaylistEvent.Action.ACTION_SELECT_TRACK));
                        // Must match the id that setVisualizerStatus compares against, or the
                        // visualizer would not appear on this shelf.
                        AudioSharedPrefsHelper.setPlaybackStartingShelfId(shelf.getId());
                        notifyDataSetChanged();
                    }
                }
                // remove selection image
                holder.selector.setVisibility(View.GONE);
            } else { // multi selection is active handle view elements
                if (holder.checkbox.isChecked()) {
                    holder.selector.setVisibility(View.GONE);
                    holder.checkbox.setChecked(false);
                    removeSelection(item);
                } else {
                    holder.checkbox.setChecked(true);
                    holder.selector.setVisibility(View.VISIBLE);
                    saveSelection(item);
                }
            }
            // Posted for every non-header tap, in either mode.
            OttoBusManager.getBus().post(new ClearSearchFilterEvent());
        }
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

    /**
     * Keeps only MusicItem entries, dropping group headers, so the resulting playlist contains
     * tracks alone.
     */
    private List<LocalBeanTrack> convertFromContentItemsToBeanTracks(List<ContentAdapterItem> items) {
        List<LocalBeanTrack> tracks = new ArrayList<LocalBeanTrack>();
        for (ContentAdapterItem item : items) {
            if (item.item instanceof MusicItem) {
                tracks.add(((MusicItem) item.item).track);
            }
        }
        return tracks;
    }

    private LocalBeanTrack convertFromContentItemToBeanTrack(ContentAdapterItem item) {
        // Returns null for header or non-music entries; callers must check for it, as
        // resetItemColor does.
        return (item.item instanceof MusicItem) ? ((MusicItem) item.item).track : null;
    }

    @Override
    protected void removeSelection(ContentAdapterItem adapterItem) {
        LocalBeanTrack item = ((MusicItem) adapterItem.item).track;
        LocalBeanRelease release = item.getRelease();
        String id = "";
        if (release != null) {
            id = release.getId();
        }
        multiSelectionHandler.removeSelection(context, new ShelfItem(id, item.getIdAsString(), ContentType.MUSIC));
    }

    @Override
    protected void saveSelection(ContentAdapterItem adapterItem) {
        LocalBeanTrack item = ((MusicItem) adapterItem.item).track;
        LocalBeanRelease release = item.getRelease();
        String id = "";
        if (release != null) {
            id = release.getId();
        }
        multiSelectionHandler.addSelection(context, new ShelfItem(id, item.getIdAsString(), ContentType.MUSIC));
    }

    private void updateRepeatButton() {
        if (shuffleButton != null) {
            // Three icons, one per repeat mode: off, repeat one song, and repeat the whole list.
            switch (AudioPlaybackController.getPlayer().getRepeatMode()) {
            case MEDIA_PLAYER_REPEAT_NONE:
                repeatButton.setImageResource(R.drawable.icon_ls_fp_repeat);
                break;
            case MEDIA_PLAYER_REPEAT_SONG:
                repeatButton.setImageResource(R.drawable.icon_ls_fp_repeat_pressed_one);
                break;
            case MEDIA_PLAYER_REPEAT_LIST:
                repeatButton.setImageResource(R.drawable.icon_ls_fp_repeat_pressed);
                break;
            }
        }
    }

    private void updateShuffleButton() {
        if (shuffleButton != null) {
            if (AudioPlaybackController.getPlayer().isShuffleOn()) {
                shuffleButton.setImageResource(R.drawable.icon_shuffle_musiclist_press);
            } else {
                shuffleButton.setImageResource(R.drawable.icon_shuffle_musiclist);
            }
        }
    }

    @Override
    protected void setView(ContentAdapterItem item, ViewHolder viewHolder) {
        // The subtitle is "artist - release", and either side is empty when missing; a track with
        // no artist and release "Blue" shows " - Blue".
        LocalBeanTrack musicItem = ((MusicItem) item.item).track;
        viewHolder.title.setText(musicItem.getTitle());

        LocalBeanArtist artist = musicItem.getArtist();
        String artistText = "";
        if (artist != null) {
            artistText = artist.getAppearsAs();
        }

        LocalBeanRelease release = musicItem.getRelease();
        String releaseTitle = "";
        if (release != null) {
            releaseTitle = release.getTitle();
        }
        viewHolder.subtitle.setText(artistText + " - " + releaseTitle);

        // The duration is in milliseconds and is shown as seconds; for example, 215000 ms becomes
        // 215 s, shown as "03:35".
        viewHolder.duration.setText(DateUtils.formatElapsedTime(musicItem.getDuration() / 1000L));
        viewHolder.duration.setVisibility(View.VISIBLE);
        // Runs after the music-specific fields are set, leaving the rest of the row to the
        // superclass.
        super.setView(item, viewHolder);
    }

    /**
     * Rebuilds the grouped list from the map and makes the filtered list the same object as the
     * full list, so any earlier filter is dropped; the header count is updated too.
     */
    public void updateTrackList(Map<String, List<MusicItem>> tracks) {
        allContentList = convertToAdapterList(tracks);
        contentList = allContentList;
        updateNumberOfTracks();
    }

    /**
     * The multi-selection total is set only when the shelf's stored view mode (ALBUMS by default)
     * is TRACKS. The header text uses the same plural resources as initListHeader, so the count
     * reads the same after an update.
     */
    private void updateNumberOfTracks() {
        int noTracks = getNumberOfNonHeaderItems();
        ViewType viewMode = ViewType
                .valueOf(AudioSharedPrefsHelper.getShelfViewMode(shelf.getName(), ViewType.ALBUMS.name()));
        if (viewMode == ViewType.TRACKS) {
            multiSelectionHandler.setTotalNumberOfItems(context, noTracks);
        }

        Shelf.ShelfType shelfType = shelf.getType();
        if (shelfType.equals(Shelf.ShelfType.ALL_AUDIO_MEDIA) || shelfType.equals(Shelf.ShelfType.MUSIC)
                || shelfType.equals(Shelf.ShelfType.DEFAULT_MUSIC)) {
            numberOfTracksText.setText(context.getResources()
                    .getQuantityString(R.plurals.tracks_per_album, noTracks, noTracks));
        } else if (shelfType.equals(Shelf.ShelfType.DEFAULT_AUDIOBOOK)) {
            numberOfTracksText.setText(context.getResources().getQuantityString(R.plurals.chapters_per_audiobook, noTracks,
                    noTracks));
        }
    }
}
