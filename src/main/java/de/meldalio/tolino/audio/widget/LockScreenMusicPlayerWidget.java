/*
 * Runs an app widget that shows the current track's title, artist and cover, with previous,
 * play/pause and next buttons that act on the shared audio player. Each button tap comes back to
 * this class as a broadcast. onReceive fetches the player, executeReceiveAction carries out the
 * action, and every instance is then redrawn through updateWidget and
 * updateMusicPlayerWidgetWithoutConCheck, which builds the RemoteViews. Cover images load
 * asynchronously: getMusicCover sets the static block flag and asks CoverImageProvider, then
 * updateCover stores the result and its track id in static fields, redraws and clears the flag.
 * The cover state is static so it outlives any single receiver instance.
 */
package de.meldalio.tolino.audio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.meldalio.commons.ui.listener.CoverImageProviderListener;
import com.meldalio.commons.ui.runner.CommandUIRunner;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.mediastore.async.LoadLocalAudioContentAsyncTask;
import de.meldalio.tolino.audio.common.mediastore.listeners.LocalAudioContentCallback;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanArtist;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioPlaybackInterface;
import de.meldalio.tolino.audio.player.AudioService;
import de.meldalio.tolino.audio.player.MusicPlayerListener;
import de.meldalio.tolino.audio.ui.activity.FullPlayerActivity;
import de.meldalio.tolino.audio.ui.util.CoverImageProvider;
import de.meldalio.tolino.audio.ui.util.DeliverableDefaultCover;

import java.util.List;

public class LockScreenMusicPlayerWidget extends AppWidgetProvider implements MusicPlayerListener {

    private static final String TAG = LockScreenMusicPlayerWidget.class.getSimpleName();
    /**
     * These action strings are set on this widget's own broadcast PendingIntents and matched in
     * executeReceiveAction; LockScreenProxy also checks ACTION_OPEN_PLAYER.
     */
    public static String ACTION_PREV = "com.meldalio.tolino.android.widget.LockScreenMusicPlayerWidget.ACTION_PREV";
    public static String ACTION_NEXT = "com.meldalio.tolino.android.widget.LockScreenMusicPlayerWidget.ACTION_NEXT";
    public static String ACTION_PLAY = "com.meldalio.tolino.android.widget.LockScreenMusicPlayerWidget.ACTION_PLAY";
    public static String ACTION_PLAY_ALL = "com.meldalio.tolino.android.widget.LockScreenMusicPlayerWidget.ACTION_PLAY_ALL";
    public static String ACTION_OPEN_PLAYER = "com.meldalio.tolino.android.widget.LockScreenMusicPlayerWidget.ACTION_OPEN_PLAYER";

    /**
     * The last cover stored by updateCover, paired with the id of the track it was loaded for;
     * redraws reuse it while that id equals the current track's id.
     */
    private static Bitmap currentBitmap = null;
    private static String currentBitmapID = "";
    /**
     * True while a cover load is in flight, so only one load is started at a time; getMusicCover
     * sets it and updateCover clears it.
     */
    private static Boolean block = false;
    private static CoverImageProvider<Bitmap> imageProvider = new CoverImageProvider<Bitmap>();
    /**
     * Built lazily by getDefaultBitmap and then reused by every instance.
     */
    private static Bitmap defaultBitmap = null;

    /**
     * The context from the latest onReceive, onEnabled or onUpdate call; getDefaultBitmap reads
     * it, so one of those must run first.
     */
    private Context context = null;

    private AudioPlaybackInterface player;

    public LockScreenMusicPlayerWidget() {
        super();
    }

    /**
     * Halves both sides until the width is at most 1000, then scales down by one more pixel per
     * side; for example, 2400x1600 becomes 1200x800, then 600x400, and is scaled to 599x399. A
     * null input yields the default cover.
     */
    private Bitmap createCoverBitmapFromCache(Bitmap bitmap, Context context) {
        Bitmap cover = null;

        if (bitmap != null) {
            int newWidth = bitmap.getWidth();
            int newHeight = bitmap.getHeight();

            while (newWidth > 1000) {
                newWidth = Math.round(((float) newWidth / 2));
                newHeight = Math.round(((float) newHeight / 2));
            }

            // With filter false the scaling samples pixels without smoothing.
            cover = Bitmap.createScaledBitmap(bitmap, newWidth - 1, newHeight - 1, false);
        }

        if (cover == null) {
            cover = getDefaultBitmap();
        }

        return cover;
    }

    /**
     * Registers this instance as the player callback under the class's simple name on every
     * action, then dispatches on the action. Every path, including unknown actions, ends in
     * updateWidget.
     */
    private void executeReceiveAction(Context context, String action) {
        AudioPlaybackController.getUiNotifier().registerPlayerCallback(LockScreenMusicPlayerWidget.class.getSimpleName(), this);

        if (action.equals(AudioService.TRACK_CHANGED_ACTION)
                || action.equals(AudioService.TRACK_PAUSED_ACTION)
                || action.equals(AudioService.TRACK_PLAY_STARTED_ACTION)) {
            // player state broadcasts only refresh the widget
        } else if (action.equals(ACTION_NEXT)) {
            if (ApplicationProperties.isDebug()) Log.i(TAG, "ACTION_NEXT");
            player.playNext();
        } else if (action.equals(ACTION_PREV)) {
            if (ApplicationProperties.isDebug()) Log.i(TAG, "ACTION_PREV");
            player.playPrevious(true);
        } else if (action.equals(ACTION_PLAY)) {
            if (ApplicationProperties.isDebug()) Log.i(TAG, "ACTION_PLAY_TRACK");
            // Ready to play is treated as playing, so the tap pauses; otherwise it starts
            // playback. The button icon set in updateMusicPlayerWidgetWithoutConCheck follows the
            // same test.
            if (player.isReadyToPlay()) {
                player.pause();
            } else {
                player.play();
            }
        } else if (action.equals(ACTION_OPEN_PLAYER)) {
            // nothing to do here, only refresh the widget
        } else if (action.equals(ACTION_PLAY_ALL)) {
            Log.i(TAG, "ACTION_PLAY_ALL");
            // The library loads asynchronously, so the redraw below runs before playback starts;
            // playAll redraws again once its result arrives.
            playAll(context);
        }

        updateWidget(context);
    }

    /**
     * Draws the fallback cover once, in RGB_565 at the cover layout's pixel dimensions, and caches
     * it in the static field.
     */
    private Bitmap getDefaultBitmap() {
        if (defaultBitmap != null) return defaultBitmap;
        defaultBitmap = new DeliverableDefaultCover(context, 2).drawBitmap(context, null, null, Bitmap.Config.RGB_565,
                context.getResources().getDimensionPixelSize(R.dimen.cover_layout_width),
                context.getResources().getDimensionPixelSize(R.dimen.cover_layout_height_music));
        return defaultBitmap;
    }

    /**
     * Does nothing while a load is pending. A track without a release is looked up with an empty
     * URL and MEDIA_STORE as its location.
     */
    private void getMusicCover(LocalBeanTrack mItem,
                               AppWidgetManager appWidgetManager, Context context, int appWidgetId) {
        if (!block) {
            block = true;
            LocalBeanRelease release = mItem.getRelease();
            String coverUrl = "";
            LocalContentLocation contentLocation = LocalContentLocation.MEDIA_STORE;
            if (release != null) {
                coverUrl = release.getImageUrl();
                contentLocation = release.getContentLocationAsType();
            }

            Bitmap cover = imageProvider.getImageForRelease(coverUrl, contentLocation, new CoverListener(coverUrl, contentLocation, context, mItem, appWidgetManager, appWidgetId));
            // A bitmap returned immediately is used at once, and updateCover redraws and clears
            // the block flag. When null is returned, CoverListener finishes the job later.
            if (cover != null) {
                Log.i(TAG, "getImageForRelease not null");
                Bitmap finalCover = createCoverBitmapFromCache(cover, context);
                updateCover(finalCover, mItem, appWidgetManager, appWidgetId, context);
            } else {
                Log.i(TAG, "getImageForRelease null");
            }
        }
    }

    /**
     * Runs when the last instance of the widget is removed; the callback is unregistered under the
     * same key that executeReceiveAction registers it with.
     */
    @Override
    public void onDisabled(Context context) {
        if (ApplicationProperties.isDebug())
            Log.i(TAG, "onDisabled");
        super.onDisabled(context);
        AudioPlaybackController.getUiNotifier().unregisterPlayerCallback(LockScreenMusicPlayerWidget.class.getSimpleName());
    }

    @Override
    public void onEnabled(Context context) {
        if (ApplicationProperties.isDebug())
            Log.i(TAG, "onEnabled");
        super.onEnabled(context);
        this.context = context;

        updateWidget(context);
    }

    /**
     * These player callbacks are left empty; the widget is refreshed by the TRACK_CHANGED,
     * TRACK_PAUSED and TRACK_PLAY_STARTED broadcasts handled in executeReceiveAction.
     */
    @Override
    public void onHideProgress() {
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onPlaylistEnded() {
    }

    @Override
    public void onProgressiveDownloadError(Exception e) {
    }

    @Override
    public void onProgressiveDownloadProgressUpdate(int progress, int total) {
    }

    @Override
    public void onProgressUpdate() {
    }

    @Override
    public void onProgressUpdate(int progress) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every callback comes through here, so the player is taken here rather than when the
        // receiver object is made (a host may make receivers before the application's onCreate).
        player = AudioPlaybackController.getPlayer();
        // The base class turns the framework's widget broadcasts into calls to onUpdate, onEnabled
        // and onDisabled, so those run before the custom action handling below.
        super.onReceive(context, intent);
        this.context = context;

        if (player.isServiceRunning()) {
            executeReceiveAction(context, intent.getAction());
        } else if (intent.getAction().equals(ACTION_PLAY)) {
            executeReceiveAction(context, ACTION_PLAY_ALL);
        } else {
            executeReceiveAction(context, intent.getAction());
        }
    }

    @Override
    public void onRepeatPlaylist() {
    }

    @Override
    public void onShowProgress() {
    }

    @Override
    public void onTrackChanged() {
    }

    @Override
    public void onTrackPaused() {
    }

    @Override
    public void onStartPlaylist() {
    }

    /**
     * Redraws only the ids the framework passes in; the player is fetched here as well, so it is
     * set even without a preceding onReceive.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        this.context = context;
        player = AudioPlaybackController.getPlayer();
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateMusicPlayerWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * On a non-empty result, hands the whole track list to the player, calls playNext and redraws.
     * A null or empty result changes nothing.
     */
    private void playAll(final Context context) {
        new LoadLocalAudioContentAsyncTask(new LocalAudioContentCallback() {
            @Override
            public void onResult(List<LocalBeanTrack> result) {
                Log.i(TAG, "playAll onResult");
                if (result != null && result.size() > 0) {
                    player.startPlayer(result);
                    player.playNext();
                    updateWidget(context);
                }
            }
        });
    }

    /**
     * The bitmap and id are stored before the redraw, and block is cleared only after it. During
     * that redraw the flag is still set, so it takes the reuse branch and shows currentBitmap
     * instead of starting another load.
     */
    private void updateCover(Bitmap cover, LocalBeanTrack mItem, AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
        currentBitmap = cover;
        currentBitmapID = mItem.getIdAsString();
        updateWidget(context);
        block = false;
    }

    private void updateMusicPlayerWidget(Context context,
                                         AppWidgetManager appWidgetManager, int appWidgetId) {
        if (!player.isServiceRunning()) {
            updateMusicPlayerWidgetWithoutConCheck(context, appWidgetManager,
                    appWidgetId);
        } else {
            updateMusicPlayerWidgetWithoutConCheck(context, appWidgetManager,
                    appWidgetId);
        }
    }

    /**
     * Each button gets a broadcast back to this class carrying its own action. All use request
     * code 0 with FLAG_UPDATE_CURRENT, and the actions differ, so each button keeps a separate
     * PendingIntent.
     */
    private void updateMusicPlayerWidgetWithoutConCheck(Context context,
                                                        AppWidgetManager appWidgetManager, int appWidgetId) {
        LocalBeanTrack currentItem = player.getCurrentTrack();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lock_screen_music_player);

        Intent nextIntent = new Intent(context, LockScreenMusicPlayerWidget.class);
        nextIntent.setAction(ACTION_NEXT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_music_player_next_button,
                pendingIntent);

        Intent prevIntent = new Intent(context, LockScreenMusicPlayerWidget.class);
        prevIntent.setAction(ACTION_PREV);
        pendingIntent = PendingIntent.getBroadcast(context, 0,
                prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_music_player_previos_button,
                pendingIntent);

        Intent playIntent = new Intent(context, LockScreenMusicPlayerWidget.class);
        playIntent.setAction(ACTION_PLAY);
        pendingIntent = PendingIntent.getBroadcast(context, 0,
                playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_music_player_media_play,
                pendingIntent);
        // The area that opens the full player is clickable and visible only when the current track
        // has a non-empty id.
        if (currentItem != null && currentItem.getIdAsString() != null && currentItem.getIdAsString().length() > 0) {
            Intent bigPlayerActivityIntent = new Intent(TolinoApplication.getInstance(), FullPlayerActivity.class);
            PendingIntent bigPlayerIntent = PendingIntent.getActivity(TolinoApplication.getInstance(), 0,
                    bigPlayerActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_lock_screen_music_player_open_big_player_layout,
                    bigPlayerIntent);

            views.setViewVisibility(R.id.widget_lock_screen_music_player_open_big_player_layout,
                    View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.widget_lock_screen_music_player_open_big_player_layout,
                    View.INVISIBLE);
        }


        if (currentItem != null) {
            views.setTextViewText(R.id.widget_lock_screen_music_player_tracktitle, currentItem.getTitle());
            LocalBeanArtist artist = currentItem.getArtist();
            String appearsAs = "";
            if (artist != null) {
                appearsAs = artist.getAppearsAs();
            }
            views.setTextViewText(R.id.widget_lock_screen_music_player_artist, appearsAs);
            // When a load is still pending, this update sets no cover; updateCover refreshes again once
            // the bitmap is ready.
            if (!block && !currentBitmapID.equals(currentItem.getIdAsString())) {
                getMusicCover(currentItem, appWidgetManager, context, appWidgetId);
                // If the cover came back synchronously, updateCover has already stored it under
                // this track's id, so this set of views gets it too. Otherwise no cover is set in
                // this update.
                if (currentBitmapID.equals(currentItem.getIdAsString())) {
                    views.setImageViewBitmap(R.id.widget_music_player_cover, currentBitmap);
                }
            } else {
                // This path covers a pending load and a cover already loaded for this track; the
                // default cover is shown only when nothing has been stored yet.
                if (currentBitmap == null) {
                    views.setImageViewBitmap(R.id.widget_music_player_cover, getDefaultBitmap());
                } else {
                    views.setImageViewBitmap(R.id.widget_music_player_cover, currentBitmap);
                }
            }
        } else {
            // With no current track, the widget prompts the user to press play and shows the
            // default cover.
            views.setTextViewText(R.id.widget_lock_screen_music_player_tracktitle, context.getResources().getText(R.string.widget_player_press_play_to_start));
            views.setTextViewText(R.id.widget_lock_screen_music_player_artist, "");
            views.setImageViewBitmap(R.id.widget_music_player_cover, getDefaultBitmap());
        }
        if (player.isReadyToPlay()) {
            views.setImageViewResource(R.id.widget_music_player_media_play, R.drawable.ctrl_mp_pause_white);
        } else {
            views.setImageViewResource(R.id.widget_music_player_media_play, R.drawable.ctrl_mp_play_white);
        }

        Intent playIntentRefresh = new Intent(context, LockScreenMusicPlayerWidget.class);
        playIntentRefresh.setAction(ACTION_PLAY);
        pendingIntent = PendingIntent.getBroadcast(context, 0,
                playIntentRefresh, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.widget_music_player_media_play,
                pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * A null context skips the refresh. Otherwise every placed instance of this provider is
     * redrawn.
     */
    private void updateWidget(Context context) {
        if (context != null) {
            ComponentName thisWidget = new ComponentName(context.getPackageName(), LockScreenMusicPlayerWidget.class.getName());
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] ids = mgr.getAppWidgetIds(thisWidget);

            for (int i = 0; i < ids.length; i++) {
                int appWidgetId = ids[i];
                updateMusicPlayerWidget(context, mgr, appWidgetId);
            }
        }
    }

    /**
     * Keeps the arguments of the request that started the load, so the callback finishes the
     * update for the track that asked.
     */
    private class CoverListener implements CoverImageProviderListener {
        private final String coverUrl;
        private final LocalContentLocation contentLocation;
        private final Context context;
        private final LocalBeanTrack mItem;
        private final AppWidgetManager appWidgetManager;
        private final int appWidgetId;

        public CoverListener(String coverUrl, LocalContentLocation contentLocation, Context context, LocalBeanTrack mItem, AppWidgetManager appWidgetManager, int appWidgetId) {
            this.coverUrl = coverUrl;
            this.contentLocation = contentLocation;
            this.context = context;
            this.mItem = mItem;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
        }

        @Override
        public void onImageLoaded() {
            Log.i(TAG, "onImageLoaded");
            // Asks the provider again, with no listener, for the bitmap that just loaded. It is
            // scaled on the calling thread, and only updateCover is queued to the UI thread.
            Bitmap bitmap = imageProvider.getImageForRelease(coverUrl, contentLocation, null);
            final Bitmap finalCover = createCoverBitmapFromCache(bitmap, context);
            CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateCover(finalCover, mItem, appWidgetManager, appWidgetId, context);
                }
            });
        }

        @Override
        public void onImageLoadingFailed() {
            CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateCover(getDefaultBitmap(), mItem, appWidgetManager, appWidgetId, context);
                }
            });
        }
    }

}
