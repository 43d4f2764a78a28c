/*
 * Shows a shelf's music releases as grid cells and reacts to clicks on them. For each cell,
 * populateItem fills in the artist, title, cover and download button from the DownloadManager's
 * progress for that release. getView then adds a visualizer whose state depends on the global
 * audio player. In edit mode, selections go into the shared multiSelectionHandler. Each selection
 * is stored as one album-level entry or as one entry per track, depending on the shelf's view mode
 * saved in AudioSharedPrefsHelper. MediaPlayerEvents redraw the whole grid on the UI thread, and a
 * normal click opens the release's detail page.
 */
package de.meldalio.tolino.audio.ui.adapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;
import com.meldalio.commons.events.ActivateEditModeEvent;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.dialog.BaseDialogFactory;
import com.meldalio.tolino.util.AdapterItemUtils;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.KeyboardUtils;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.ViewType;

import de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanArtist;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanGenre;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.event.MediaPlayerEvent;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.model.AlbumItem;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioPlaybackInterface;
import de.meldalio.tolino.audio.ui.controller.MediaController;
import de.meldalio.tolino.audio.ui.fragment.AudioDetailPageFragment;
import de.meldalio.tolino.audio.ui.listener.ProgressOverlayUpdater;
import de.meldalio.tolino.audio.ui.view.CoverImageView;
import de.meldalio.tolino.audio.ui.view.MusicVisualizer;
import de.meldalio.tolino.audio.ui.view.ProgressOverlayView;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every item is expected to wrap an AlbumItem in item.item. Each cast below throws
 * ClassCastException for any other kind of item.
 */
public class MusicGridAdapter extends ContentGridAdapter {

    /**
     * The constructor and handleVisualizerEvent tolerate a null activity. The other methods that
     * use it for resources, the fragment manager or dialogs call it directly.
     */
    private Activity activity;
    /**
     * Number of pixels added to every side of the download button's touch area. It stays 0 when no
     * activity is given.
     */
    private int       downloadButtonTouchExt = 0;
    private DownloadManager downloadManager;
    private MediaController mediaController;
    private Map<String, LocalBeanRelease> sevenDigitalAudioModelMap = new HashMap<String, LocalBeanRelease>();

    public MusicGridAdapter(Activity activity,
                            List<ContentAdapterItem> contentItems,
                            ShelfContentMultiSelectionHandler multiSelectionHandler,
                            Shelf shelf,
                            DownloadManager downloadManager,
                            MediaController mediaController) {
        super(activity, contentItems, multiSelectionHandler, shelf);
        this.activity = activity;
        if (activity != null) {
            // The dimension is resolved once here, so initViewHolder can apply it to every new
            // cell without a resource lookup.
            this.downloadButtonTouchExt = activity.getResources().getDimensionPixelSize(R.dimen.music_item_indicator_cloud_touch_extension);
        }
        this.downloadManager = downloadManager;
        this.mediaController = mediaController;
    }

    @Override
    protected void activateMultiSelectionMode(ShelfContentMultiSelectionHandler.MultiSelectionMode multiSelectionMode) {
        // Entering edit mode is announced on the Otto bus, so any subscriber can react to the mode
        // change.
        OttoBusManager.getBus().post(new ActivateEditModeEvent(multiSelectionMode));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.music_grid_item;
    }

    @Override
    public String getScrollIndicatorOverlayTextForPosition(int position) {
        ContentAdapterItem item = getItem(position);
        LocalBeanRelease release = ((AlbumItem) item.item).release;
        String text = " ";

        // A release-less AlbumItem gets the blank label before the sort type is even read.
        if (release == null) {
            return text;
        }

        MediaController.SortType sortType = mediaController.getSortType();
        if (sortType == MediaController.SortType.DIRECTOR_OR_ARTIST) {
            LocalBeanArtist artist = release.getArtist();
            // appearsAs may itself be null, so the next line falls back to a space in that case
            // too.
            text = artist != null ? artist.getAppearsAs() : null;
            text = text != null ? text : " ";
        } else if (sortType == MediaController.SortType.ALPHABETICAL) {
            String title = release.getTitle();
            // A null or empty title becomes " ", so substring(0, 1) cannot fail on an empty
            // string.
            title = title != null && !title.isEmpty() ? title : " ";
            text = title.substring(0, 1).toUpperCase();
        } else if (sortType == MediaController.SortType.ACTUALITY) {
            String groupIndicator = null;
            // The ACTUALITY sort groups by purchase date, not release date. A missing date or a
            // null indicator leaves the label as " ".
            Date date = release.getPurchaseDate();
            if (date != null) {
                long releaseTimestamp = date.getTime();
                groupIndicator = AdapterItemUtils.createGroupIndicator(activity, releaseTimestamp);
            }
            groupIndicator = groupIndicator != null ? groupIndicator : " ";
            text = groupIndicator;
        } else if (sortType == MediaController.SortType.GENRE) {
            LocalBeanGenre genre = release.getGenre();
            if (genre != null) {
                String name = genre.getName();
                // A genre with no name and a missing genre both fall into the same "Andere" group.
                if (name == null || "".equals(name)) {
                    name = "Andere";
                }
                text = name;
            } else {
                text = "Andere";
            }
        }

        return text;
    }

    @Override
    protected void initViewHolder(ViewHolder viewHolder, View rowView) {
        viewHolder.cover = (CoverImageView) rowView.findViewById(R.id.grid_album_art);
        viewHolder.downloadButton = (LinearLayout) rowView.findViewById(R.id.grid_album_download_button);
        // The same extension is used on all four sides, so the tappable area grows evenly around
        // the small button.
        Utils.extendTouchArea(viewHolder.downloadButton,
                downloadButtonTouchExt, downloadButtonTouchExt,
                downloadButtonTouchExt, downloadButtonTouchExt);
        viewHolder.selectionOverlay = (ImageView) rowView.findViewById(R.id.grid_album_overlay);
        viewHolder.checkbox = (CheckBox) rowView.findViewById(R.id.music_grid_checkbox);
        viewHolder.subTitle = (TextView) rowView.findViewById(R.id.grid_song_name);
        viewHolder.title = (TextView) rowView.findViewById(R.id.grid_artist_name);
        viewHolder.coverShadow = (FrameLayout)rowView.findViewById(R.id.grid_album_art_area);
        viewHolder.itemLayout = (RelativeLayout)rowView.findViewById(R.id.music_grid_item_layout);
        viewHolder.visualizer = (MusicVisualizer) rowView.findViewById(R.id.music_visualizer);
        viewHolder.downloadOverlay = (ProgressOverlayView) rowView.findViewById(R.id.download_overlay);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = super.getView(position, convertView, parent);
        final ViewHolder vHolder = (ViewHolder) v.getTag();

        // update visualizer
        if (vHolder != null) {
            // The visualizer is looked up again from the returned view each time. Its status is
            // applied only when this layout actually contains one.
            vHolder.visualizer = (MusicVisualizer)v.findViewById(R.id.music_visualizer);
            if (vHolder.visualizer != null) {
                setVisualizerStatus(vHolder, getItem(position));
            }
        }
        return v;
    }

    /**
     * Puts a cell into one of three states. The cell shows an animated visualizer when the player
     * is ready on this album and playback began from this shelf. It shows a visible but stopped
     * visualizer when the player is not ready but still holds a playlist for this album and shelf.
     * In every other case the visualizer is hidden.
     */
    protected void setVisualizerStatus(ViewHolder vHolder, ContentAdapterItem item) {
        AudioPlaybackInterface audioPlayer = AudioPlaybackController.getPlayer();
        LocalBeanTrack currentLocalTrack = audioPlayer.getCurrentTrack();

        // The album match compares the current track's release id with this cell's AlbumItem id.
        // The shelf check makes sure the same album on another shelf does not light up.
        if (audioPlayer.isReadyToPlay()
                && currentLocalTrack != null
                && currentLocalTrack.getRelease() != null
                && currentLocalTrack.getRelease().getId().equals(((AlbumItem)item.item).getId())
                && AudioSharedPrefsHelper.getPlaybackStartingShelfId().equals(shelf.getId())) {
            vHolder.visualizer.setVisibility(View.VISIBLE);
            vHolder.visualizer.startVisualizer();
        } else {
            // Same album and shelf test as above. It is reached only when the player is not ready,
            // and a non-empty playlist marks the paused case.
            if (!audioPlayer.isReadyToPlay()
                    && !audioPlayer.isPlaylistEmpty()
                    && currentLocalTrack != null
                    && currentLocalTrack.getRelease() != null
                    && currentLocalTrack.getRelease().getId().equals(((AlbumItem)item.item).getId())
                    && AudioSharedPrefsHelper.getPlaybackStartingShelfId().equals(shelf.getId())) {
                vHolder.visualizer.setVisibility(View.VISIBLE);
                vHolder.visualizer.stopVisualizer(true);
            } else {
                vHolder.visualizer.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void handleVisualizerEvent(MediaPlayerEvent event) {
        if (activity != null) {
            // The redraw is posted to the UI thread because adapter changes must happen there, and
            // the event may arrive on another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected boolean isItemSelected(ContentAdapterItem item) {
        LocalBeanRelease album = ((AlbumItem) item.item).release;
        // Checks only the album-level key, with a null track id. Whether per-track selections made
        // in other view modes count as selected depends on the handler.
        return multiSelectionHandler.isItemSelected(new ShelfItem(album.getId(), null, ContentType.MUSIC));
    }

    @Override
    protected boolean isItemValid(ContentAdapterItem item) {
        LocalBeanRelease album = ((AlbumItem) item.item).release;
        // A release without an id is not valid. The edit-mode click and saveSelection also ignore
        // such releases.
        return album.getId() != null;
    }

    @Override
    protected void onGridItemClick(View view,
                                   int position,
                                   ContentAdapterItem item) {

        // Hides the keyboard before navigating, so a search field's keyboard does not stay open
        // over the detail page.
        KeyboardUtils.hideSoftKeyboard(activity); // hide keyboard if needed

        LocalBeanRelease album = ((AlbumItem) item.item).release;

        AudioDetailPageFragment audioFragment = new AudioDetailPageFragment();
        Bundle audioArguments = new Bundle();
        // The detail fragment receives the release id under "RELEASE_ID" and the current shelf as
        // a parcelable. Both keys must match what AudioDetailPageFragment reads.
        audioArguments.putString("RELEASE_ID", album.getId());
        audioArguments.putParcelable(ShelfUtils.SHELF, shelf);
        audioFragment.setArguments(audioArguments);
        FragmentUtils.replaceFragment(activity.getFragmentManager(), R.id.container, audioFragment, true);

        // Clears the search filter after the detail page replaces the container.
        OttoBusManager.getBus().post(new ClearSearchFilterEvent());
    }

    @Override
    protected void onGridItemClickInEditMode(View view,
                                             int position,
                                             ContentAdapterItem item,
                                             final ViewHolder vHolder) {

        // The view mode is stored per shelf name and defaults to ALBUMS. valueOf throws
        // IllegalArgumentException if the stored string is not a ViewType constant.
        ViewType shelfViewType = ViewType.valueOf(AudioSharedPrefsHelper
                .getShelfViewMode(shelf.getName(), ViewType.ALBUMS.name()));

        LocalBeanRelease release = ((AlbumItem) item.item).release;
        if (release.getId() == null) {
            return;
        }
        // The checkbox is toggled by hand here, because a tap on the cell does not change it. Its
        // current state decides whether this click removes or adds the selection.
        if (vHolder.checkbox.isChecked()) {
            vHolder.checkbox.setChecked(false);
            vHolder.selectionOverlay.setVisibility(View.INVISIBLE);
            if (shelfViewType.equals(ViewType.ALBUMS)) {
                multiSelectionHandler.removeSelection(context, new ShelfItem(release.getId(), null, ContentType.MUSIC));
            } else {
                // In any mode other than ALBUMS, each track gets its own entry keyed by release id
                // and track id. For example, a release with 3 tracks adds or removes 3 entries.
                for (LocalBeanTrack track : release.getTracks()) {
                    multiSelectionHandler.removeSelection(context,
                            new ShelfItem(release.getId(), track.getIdAsString(), ContentType.MUSIC));
                }
            }
        } else {
            vHolder.selectionOverlay.setVisibility(View.VISIBLE);
            vHolder.checkbox.setChecked(true);
            if (shelfViewType.equals(ViewType.ALBUMS)) {
                multiSelectionHandler.addSelection(context, new ShelfItem(release.getId(), null, ContentType.MUSIC));
            } else {
                for (LocalBeanTrack track : release.getTracks()) {
                    multiSelectionHandler.addSelection(context,
                            new ShelfItem(release.getId(), track.getIdAsString(), ContentType.MUSIC));
                }
            }
        }
        // Redraws the grid so overlays and checkboxes in all cells match the handler's new state.
        notifyDataSetChanged();
    }

    @Override
    protected void populateItem(ViewHolder viewHolder, ContentAdapterItem item, int position) {

        LocalBeanRelease release = ((AlbumItem) item.item).release;

        release.isBookmarked();

        viewHolder.url = release.getImageUrl();
        LocalBeanArtist artist = release.getArtist();
        if (artist != null) {
            viewHolder.title.setText(artist.getAppearsAs());
        } else {
            // The text is cleared rather than left as is, so a recycled cell does not show the
            // previous release's artist.
            viewHolder.title.setText("");
        }
        viewHolder.subTitle.setText(release.getTitle());
        // Selecting the TextView is what lets it scroll as a marquee if its layout uses marquee
        // ellipsizing.
        viewHolder.title.setSelected(true);

        viewHolder.cover.initializeForMusicCover(imageProvider,
                release.getImageUrl(),
                release.getContentLocationAsType(),
                false, false, false, true, null, null, false, false);

        viewHolder.coverShadow.setBackgroundResource(R.drawable.cover_shadow);

        // for download button => start with cleanup
        viewHolder.downloadButton.setOnClickListener(null); // remove previous listeners

        // The download button appears only for releases whose content location is THALIA and that
        // isSynced(false) reports as not yet synced.
        boolean availableForDownload = release.getContentLocationAsType() == LocalContentLocation.THALIA;
        if (availableForDownload && !release.isSynced(false)) { // show download button
            viewHolder.downloadButton.setVisibility(View.VISIBLE);
            viewHolder.downloadOverlay.setVisibility(View.VISIBLE);
            // PROGRESS_NOT_REGISTERED means no download is running for this release. Any other
            // value is taken as current progress.
            double progress = downloadManager.getProgressForRelease(release.getIdWithoutPrefix());
            if (progress == DownloadManager.PROGRESS_NOT_REGISTERED) { // download not in progress
                viewHolder.downloadButton.setBackgroundResource(R.drawable.cloud_load_albumview);
                viewHolder.downloadOverlay.setProgress(0.0F);
                viewHolder.isDownloadStarted = false;
            }
            else { // download in progress
                // The progress updater is attached again on every bind while a download runs. A
                // recycled or redrawn cell therefore keeps showing progress, and the button shows
                // the stop icon.
                ProgressOverlayUpdater updateListener = new ProgressOverlayUpdater(activity, viewHolder.downloadOverlay, viewHolder.downloadButton, release);
                viewHolder.downloadOverlay.setProgress((float) progress);
                downloadManager.addListener(release.getIdWithoutPrefix(), updateListener);
                viewHolder.downloadButton.setBackgroundResource(R.drawable.cloud_load_albumview_stop);
                viewHolder.downloadListenerTh = updateListener;
                viewHolder.isDownloadStarted = true;
            }
            // The click listener is created per bind and holds this holder. The holder's
            // isDownloadStarted flag decides whether a click means start or stop.
            viewHolder.downloadButton.setOnClickListener(new DownloadReleaseButtonClickListener(release, viewHolder));
        }
        else { // hide download button
            viewHolder.downloadButton.setVisibility(View.GONE);
            // Any running overlay animation is cleared before hiding, so a recycled cell shows
            // nothing left over from its previous release.
            viewHolder.downloadOverlay.clearAnimation();
            viewHolder.downloadOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void saveSelection(ContentAdapterItem item) {
        ViewType shelfViewType = ViewType.valueOf(AudioSharedPrefsHelper
                .getShelfViewMode(shelf.getName(), ViewType.ALBUMS.name()));
        LocalBeanRelease release = ((AlbumItem) item.item).release;
        if (release.getId() != null) {
            if (shelfViewType.equals(ViewType.ALBUMS)) {
                multiSelectionHandler.addSelection(context, new ShelfItem(release.getId(), null, ContentType.MUSIC));
            } else {
                for (LocalBeanTrack track : release.getTracks()) {
                    multiSelectionHandler.addSelection(context,
                            new ShelfItem(release.getId(), track.getIdAsString(), ContentType.MUSIC));
                }
            }
        }
    }

    @Override
    protected void setCheckBoxClickListener(ContentAdapterItem item, final ViewHolder viewHolder) {
        final LocalBeanRelease release = ((AlbumItem) item.item).release;
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view mode is read at click time rather than at bind time, so a mode change
                // after the cell was bound is still respected.
                ViewType shelfViewType = ViewType.valueOf(AudioSharedPrefsHelper
                        .getShelfViewMode(shelf.getName(), ViewType.ALBUMS.name()));
                if (viewHolder.checkbox.isChecked()) {
                    viewHolder.selectionOverlay.setVisibility(View.VISIBLE);
                    if (shelfViewType.equals(ViewType.ALBUMS)) {
                        multiSelectionHandler.addSelection(context, new ShelfItem(release.getId(), null, ContentType.MUSIC));
                    } else {
                        for (LocalBeanTrack track : release.getTracks()) {
                            multiSelectionHandler.addSelection(context,
                                    new ShelfItem(release.getId(), track.getIdAsString(), ContentType.MUSIC));
                        }
                    }
                } else {
                    viewHolder.selectionOverlay.setVisibility(View.INVISIBLE);
                    if (shelfViewType.equals(ViewType.ALBUMS)) {
                        multiSelectionHandler.removeSelection(context, new ShelfItem(release.getId(), null, ContentType.MUSIC));
                    } else {
                        for (LocalBeanTrack track : release.getTracks()) {
                            multiSelectionHandler.removeSelection(context,
                                    new ShelfItem(release.getId(), track.getIdAsString(), ContentType.MUSIC));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void updateContentList(List<ContentAdapterItem> newContentList) {
        // The base adapter updates the list first, so getAllContentListSize reflects the new
        // content.
        super.updateContentList(newContentList);
        // update item count in multiselection handler (only if in 'albums' view)
        ViewType shelfViewType = ViewType.valueOf(AudioSharedPrefsHelper
                .getShelfViewMode(shelf.getName(), ViewType.ALBUMS.name()));
        // The handler's total is set to the number of albums only in ALBUMS mode. In any other
        // mode this method leaves it unchanged.
        if (shelfViewType == ViewType.ALBUMS) {
            multiSelectionHandler.setTotalNumberOfItems(context, getAllContentListSize());
        }
    }

    @Override
    protected void updateRowPadding(int position, View rowView) {
        // All three paddings come from the same cell_padding_top_bottom dimension. Only the bottom
        // value can change below.
        int paddingTop = activity.getResources().getDimensionPixelSize(R.dimen.cell_padding_top_bottom);
        int paddingBottom = activity.getResources().getDimensionPixelSize(R.dimen.cell_padding_top_bottom);
        int paddingLeftRight = activity.getResources().getDimensionPixelSize(R.dimen.cell_padding_top_bottom);
        // if last position in multi-selection mode => add extra bottom padding
        if (position == getCount() - 1 && multiSelectionHandler.isMultiSelectionModeActivated(context.getApplicationContext())) {
            paddingBottom = activity.getResources().getDimensionPixelSize(R.dimen.grid_last_row_padding_bottom);
        }
        rowView.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);
    }

    /**
     * Handles taps on a cell's download button, either starting a download or cancelling one that
     * is running. The constructor registers each instance on the Otto bus.
     */
    private class DownloadReleaseButtonClickListener implements View.OnClickListener {

        private final LocalBeanRelease release;
        private final ViewHolder holder;

        public DownloadReleaseButtonClickListener(LocalBeanRelease release, ViewHolder holder) {
            this.release = release;
            this.holder = holder;
            OttoBusManager.getBus().register(this);
        }

        @Override
        public void onClick(View v) {
            // show warning dialog about using mobile connection if there is a mobile connection
            // (and it's not a stop download button)
            if (!holder.isDownloadStarted && NetworkUtils.hasOnlyMobileConnection(context)) {
                showCellularNetworkConnectionWarning();
            } else {
                download();
            }
        }

        private void download() {
            // The location is checked again because download() can also be called later from the
            // warning dialog's continue button.
            if (release.getContentLocationAsType() == LocalContentLocation.THALIA) {
                // Progress is read fresh instead of trusting isDownloadStarted, so the start or
                // cancel choice follows the DownloadManager's real state.
                double progress = downloadManager.getProgressForRelease(release.getIdWithoutPrefix());
                // PROGRESS_NOT_REGISTERED means nothing is running, so this click starts a
                // download. Any other value means a download is in progress and this click cancels
                // it.
                if (progress == DownloadManager.PROGRESS_NOT_REGISTERED) {
                    holder.downloadButton.setBackgroundResource(R.drawable.cloud_load_albumview_stop);
                    downloadManager.removeListener(release.getIdWithoutPrefix(), null);
                    ProgressOverlayUpdater updateListener = new ProgressOverlayUpdater(activity, holder.downloadOverlay, holder.downloadButton,
                            release);
                    // The updater is registered before download() is called, so progress from the
                    // new download reaches the overlay.
                    downloadManager.addListener(release.getIdWithoutPrefix(), updateListener);
                    downloadManager.download(release, 1);
                    // The holder stores the updater and the started flag. A later populateItem and
                    // the next tap then see the same state.
                    holder.downloadListenerTh = updateListener;
                    holder.isDownloadStarted = true;

                } else {
                    // stop download
                    holder.isDownloadStarted = false;
                    // The button goes back to the plain cloud icon at once. Further progress
                    // display is left to the DownloadManager's cancel handling.
                    holder.downloadButton.setBackgroundResource(R.drawable.cloud_load_albumview);
                    downloadManager.cancel(release.getIdWithoutPrefix());
                }
            }
        }

        private void showCellularNetworkConnectionWarning() {
            // Title and message come from the activity's resources. Both buttons use their own
            // string resources, and the two empty strings passed after them are left blank.
            String warningTitle = context
                    .getString(R.string.download_over_mobile_network_warning_dialog_title);
            String warningMessage = context
                    .getString(R.string.download_no_data_size_over_mobile_network_warning_dialog_message);

            DialogFragment dialog = BaseDialogFactory.createTwoButtonDialog(context, warningTitle,
                    warningMessage, "", "",
                    context.getString(R.string.download_over_mobile_network_warning_dialog_cancel_button_text),
                    context.getString(R.string.download_over_mobile_network_warning_dialog_continue_button_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Cancelling the dialog resets the started flag, so the next tap goes
                            // through the same start path and warning again.
                            holder.isDownloadStarted = false;
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Continue runs download(), which reads the current progress again,
                            // then dismisses the dialog.
                            download();
                            dialog.dismiss();
                        }
                    }, false, false, false, null);

            // A dialog already shown under the same tag blocks a second one, so repeated taps do
            // not stack warnings. Nothing is shown while the activity is finishing or when the
            // factory returned null.
            DialogFragment old = (DialogFragment) activity.getFragmentManager()
                    .findFragmentByTag(BaseDialogFactory.MOBILE_NETWORK_WARNING_DIALOG);
            if (!activity.isFinishing() && dialog != null && old == null) {
                dialog.show(activity.getFragmentManager(), BaseDialogFactory.MOBILE_NETWORK_WARNING_DIALOG);
            }
        }
    }

}
