/*
 * Shows the tracks of one release as a playlist and draws each row in one of three states. In the
 * playing state the visualizer runs and the row uses the branding colors. In the paused state the
 * current track shows a stopped visualizer, and in the idle state a row may show the bookmark icon
 * and uses grey colors that depend on its sync state. The adapter registers on the music event bus
 * when it is built, and play events move the bookmark, save an automatic bookmark and refresh the
 * rows. Tapping a row posts a play-track event with the whole list and the tapped position, after
 * a mobile-data warning for unsynced tracks.
 */
package de.meldalio.tolino.audio.ui.adapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.ui.dialog.BaseDialogFactory;
import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.event.AudioDetailPagePlaylistEvent;
import de.meldalio.tolino.audio.event.MediaPlayerEvent;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.release.tasks.SaveBookmarkTask;
import de.meldalio.tolino.audio.ui.view.MusicVisualizer;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class AudioDetailPageAdapter extends BaseAdapter {
    private final Activity context;
    /**
     * The adapter owns this list and updateData replaces only its contents, never the reference,
     * so positions used by getView and by the posted events always index the same list.
     */
    private final List<LocalBeanTrack> tracks = new java.util.ArrayList<LocalBeanTrack>();
    /**
     * This is the row position that shows the bookmark icon in the idle state. On play events it
     * is set from indexOf, which gives -1 when the track is not in the list, and then no row
     * matches.
     */
    private int bookmarkedTrackIndex;
    /**
     * This is compared with the shelf id stored when playback started, so the same track opened
     * from a different shelf is not drawn as playing or paused.
     */
    private final String shelfId;

    public AudioDetailPageAdapter(final Activity context, final String shelfId) {
        this.context = context;
        // Registration happens here, so play events can reach this adapter before updateData has
        // supplied any tracks.
        OttoBusManager.getMusicEventBus().register(this);
        this.shelfId = shelfId;
    }

    public void setBookmarkedTrackIndex(final int position) {
        this.bookmarkedTrackIndex = position;
    }

    /** get darker variant of color */
    private final int computePercentageColor(final int color, final int percents) {
        // Scales each RGB channel by percents/100 with integer division and keeps alpha unchanged.
        // For example, a channel of 200 at 70 percent gives 140, and 255 at 75 percent gives 191.
        final int alphaValue = Color.alpha(color);
        final int redValue = (Color.red(color) * percents) / 100;
        final int greenValue = (Color.green(color) * percents) / 100;
        final int blueValue = (Color.blue(color) * percents) / 100;

        return Color.argb(alphaValue, redValue, greenValue, blueValue);
    }

    private void setItemColors(final ViewHolder h, final int titleColor, final int othersColor) {
        // The title gets the first color, and the index and duration share the second.
        h.trackTitle.setTextColor(titleColor);
        h.trackIndex.setTextColor(othersColor);
        h.trackDuration.setTextColor(othersColor);
    }

    private void resetItemColorNotSynched(final ViewHolder h) {
        final int titleColor = context.getResources().getColor(R.color.UI_grey);
        // Unsynced rows get a grey title, with the index and duration at 70 percent of that grey's
        // channel values.
        final int othersColor = computePercentageColor(titleColor, 70);
        setItemColors(h, titleColor, othersColor);
    }

    private void resetItemColorSynched(final ViewHolder h) {
        setItemColors(h, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.ui_grey_bright));
    }

    private void colorItem(final ViewHolder h) {
        // This highlights the active track: the title uses the branding color and the secondary
        // text is 75 percent as bright.
        final int titleColor = context.getResources().getColor(R.color.UI_branding_color);
        final int othersColor = computePercentageColor(titleColor, 75);
        setItemColors(h, titleColor, othersColor);
    }

    @Override
    public int getCount() {
        return this.tracks.size();
    }

    @Override
    public Object getItem(final int i) {
        return this.tracks.get(i);
    }

    @Override
    public long getItemId(final int i) {
        // The position doubles as the id, so an id belongs to a row slot and not to a track.
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        final LocalBeanTrack musicTrack = (LocalBeanTrack) getItem(position);

        final LayoutInflater layoutInflater = this.context.getLayoutInflater();
        ViewHolder viewHolder;

        // Views are inflated and the lookups cached only for new rows. Recycled rows reuse the
        // holder from the tag, so every visual property below must be set on each call, or state
        // from a previously shown track would remain.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.album_playlist_track_item, null);
            // configure view holder
            viewHolder = new ViewHolder();

            viewHolder.trackTitle = (TextView) view.findViewById(R.id.album_playlist_track_title);
            viewHolder.trackIndex = (TextView) view.findViewById(R.id.album_playlist_track_index);
            viewHolder.trackDuration = (TextView) view.findViewById(R.id.album_playlist_item_duration);
            viewHolder.trackBookmark = (ImageView) view.findViewById(R.id.album_playlist_track_bookmark);
            viewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.playlist_item_parent_layout);
            viewHolder.visualizer = (MusicVisualizer) view.findViewById(R.id.music_visualizer);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.trackTitle.setText(musicTrack.getTitle().trim());

        // Format player track index and duration
        viewHolder.trackIndex.setText(String.format("%d%s", position + 1, "."));
        // The duration is in milliseconds, but formatElapsedTime expects seconds; for example,
        // 185000 ms becomes 185 and is shown as "03:05". A non-positive duration hides the field
        // while keeping its space, and the index above shows position 0 as "1.".
        if (musicTrack.getDuration() > 0) {
            viewHolder.trackDuration.setVisibility(View.VISIBLE);
            viewHolder.trackDuration.setText(
                    DateUtils.formatElapsedTime(musicTrack.getDuration() / 1000)
            );
        } else {
            viewHolder.trackDuration.setVisibility(View.INVISIBLE);
        }

        // color item when player is playing related track
        if (AudioPlaybackController.getPlayer().isPlaying() && AudioPlaybackController.getPlayer().getCurrentTrack() != null &&
                AudioPlaybackController.getPlayer().getCurrentTrack().getId() == musicTrack.getId() && AudioSharedPrefsHelper.getPlaybackStartingShelfId().equals(shelfId)) {

            // Playing state applies when the player is playing, its current track has this row's
            // id, and playback began on this shelf. The visualizer then takes the bookmark icon's
            // place.
            viewHolder.visualizer.setVisibility(View.VISIBLE);
            viewHolder.trackBookmark.setVisibility(View.INVISIBLE);
            if (AudioPlaybackController.getPlayer().isPlaying()) {
                viewHolder.visualizer.startVisualizer();
            } else {
                viewHolder.visualizer.startingVisualizer();
            }
            colorItem(viewHolder);
        } else if (!AudioPlaybackController.getPlayer().isPlaying() && !AudioPlaybackController.getPlayer().isPlaylistEmpty() &&
                AudioPlaybackController.getPlayer().getCurrentTrack() != null &&
                AudioPlaybackController.getPlayer().getCurrentTrack().getId() == musicTrack.getId() && AudioSharedPrefsHelper.getPlaybackStartingShelfId().equals(shelfId)) {
            // Paused state uses the same track and shelf match while the player is not playing but
            // its playlist still holds tracks. The visualizer stays visible but is stopped with
            // the sync flag, and the colors fall back from the highlight.
            viewHolder.visualizer.setVisibility(View.VISIBLE);
            viewHolder.trackBookmark.setVisibility(View.INVISIBLE);
            viewHolder.visualizer.stopVisualizer(musicTrack.isSynced());

            // reset just in case item was previously in playback
            if (musicTrack.isSynced()) {
                resetItemColorSynched(viewHolder);
            } else {
                resetItemColorNotSynched(viewHolder);
            }
        } else {
            // Idle rows remove the visualizer from layout entirely. They show the bookmark only at
            // the bookmarked position, and only when the track's content location differs from the
            // one excluded location type.
            viewHolder.visualizer.setVisibility(View.GONE);
            viewHolder.trackBookmark.setVisibility(position == bookmarkedTrackIndex
                    && !LocalContentLocation.SEVEN_DIGITAL.equals(
                    tracks.get(position).getContentLocationAsType()) ? View.VISIBLE
                    : View.INVISIBLE);
            if (musicTrack.isSynced()) {
                resetItemColorSynched(viewHolder);
            } else {
                resetItemColorNotSynched(viewHolder);
            }
        }

        // A final copy lets the anonymous listener capture the holder. Each bind installs a new
        // listener, so a click always uses the track and position of the current binding.
        final ViewHolder holder = viewHolder;
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // only show warning for not synched items
                showCellularNetworkConnectionWarning(musicTrack, holder, position);
            }
        });

        return view;
    }

    @Subscribe
    public void handleMediaPlayerEvent(final MediaPlayerEvent e) {
        // Only play-track events change state. If the current track belongs to this adapter's
        // release, the bookmark moves to its index and an automatic bookmark is saved. Every
        // event, including ignored ones, ends in a refresh.
        switch (e.getCurrentAction()) {
            case ACTION_PLAY_TRACK:
                final LocalBeanTrack currentTrack = AudioPlaybackController.getPlayer().getCurrentTrack();
                if (currentTrack != null && currentTrack.getRelease().equals(getRelease())) {
                    bookmarkedTrackIndex = tracks.indexOf(currentTrack);
                    SaveBookmarkTask.saveAutomaticBookmark();
                }
                break;
            default:
                // ignore
        }

        // The refresh is posted to the UI thread, so the list redraw happens there whichever
        // thread delivered the event.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AudioDetailPageAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void updateData(final List<LocalBeanTrack> tracks) {
        // The list is replaced in place and refreshed on the calling thread, so this call belongs
        // on the UI thread, as adapter data changes do.
        this.tracks.clear();
        this.tracks.addAll(tracks);

        this.notifyDataSetChanged();
    }

    private LocalBeanRelease getRelease() {
        // The first track's release stands for the whole list, and the result is null when there
        // are no tracks.
        LocalBeanRelease release = null;

        if (tracks != null && tracks.size() > 0) {
            release = tracks.get(0).getRelease();
        }

        return release;
    }

    private void showCellularNetworkConnectionWarning(final LocalBeanTrack musicTrack, final ViewHolder viewHolder, final int position) {
        // Synced tracks play at once. Each play path highlights the tapped row immediately, posts
        // a play-track event with the full list and the position, and then refreshes so the other
        // rows lose any earlier highlight.
        if (musicTrack.isSynced()) {
            colorItem(viewHolder);
            final AudioDetailPagePlaylistEvent event = new AudioDetailPagePlaylistEvent(tracks, position, AudioDetailPagePlaylistEvent.Action.ACTION_PLAY_TRACK);
            OttoBusManager.getMusicEventBus().post(event);
            notifyDataSetChanged();
        } else {
            // Unsynced tracks on a mobile-only connection first get a two-button warning. Cancel
            // only dismisses it, while continue runs the same play steps as the direct path.
            if (NetworkUtils.hasOnlyMobileConnection(context)) {
                final DialogFragment dialog = BaseDialogFactory.createTwoButtonDialog(context, context.getString(R.string.download_over_mobile_network_warning_dialog_title),
                        context.getString(R.string.download_no_data_size_over_mobile_network_warning_dialog_message), "", "",
                        context.getString(R.string.download_over_mobile_network_warning_dialog_cancel_button_text),
                        context.getString(R.string.download_over_mobile_network_warning_dialog_continue_button_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                //cancel
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                //continue
                                colorItem(viewHolder);
                                final AudioDetailPagePlaylistEvent event = new AudioDetailPagePlaylistEvent(tracks, position, AudioDetailPagePlaylistEvent.Action.ACTION_PLAY_TRACK);
                                OttoBusManager.getMusicEventBus().post(event);
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }, false, false, false, null);

                showDialog(dialog);
            } else {
                // Unsynced tracks with any other connection state play without a warning.
                colorItem(viewHolder);
                final AudioDetailPagePlaylistEvent event = new AudioDetailPagePlaylistEvent(tracks, position, AudioDetailPagePlaylistEvent.Action.ACTION_PLAY_TRACK);
                OttoBusManager.getMusicEventBus().post(event);
                notifyDataSetChanged();
            }
        }
    }

    private void showDialog(final DialogFragment dialog) {
        // A dialog already attached under the shared warning tag blocks a new one, so repeated
        // taps do not stack dialogs. Nothing is shown while the activity is finishing.
        final DialogFragment oldDownloadWarningDialog = (DialogFragment) context.getFragmentManager().findFragmentByTag(BaseDialogFactory.MOBILE_NETWORK_WARNING_DIALOG);

        //show dialog if activity is not finished and dialog is not already visible
        if (!context.isFinishing() && dialog != null && oldDownloadWarningDialog == null) {
            dialog.show(context.getFragmentManager(), BaseDialogFactory.MOBILE_NETWORK_WARNING_DIALOG);
        }
    }

    /**
     * This holds cached child views for one row and is stored as the row view's tag.
     */
    static class ViewHolder {
        public TextView trackTitle;
        public TextView trackIndex;
        public TextView trackDuration;
        public MusicVisualizer visualizer;
        public ImageView trackBookmark;
        public RelativeLayout itemLayout;
    }
}
