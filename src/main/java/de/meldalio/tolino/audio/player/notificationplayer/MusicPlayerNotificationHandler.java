/*
 * Posts an ongoing playback notification built from a custom layout, showing a track's artist,
 * title and album. Its four control buttons send broadcasts with the actions that
 * NotificationPlayerReceiver handles, and its icon and info areas open FullPlayerActivity.
 * startMusicPlayerNotification creates the builder and RemoteViews that
 * updateMusicPlayerNotification later reuses, so updates do nothing until a start has run. Every
 * post and cancel uses NOTIFICATION_ID, so a new post replaces the shown notification rather than
 * adding a second one.
 */
package de.meldalio.tolino.audio.player.notificationplayer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.meldalio.tolino.util.UIConstants;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.player.AudioService;
import de.meldalio.tolino.audio.player.notificationplayer.receiver.NotificationPlayerReceiver;
import de.meldalio.tolino.audio.ui.activity.FullPlayerActivity;

/**
 * Shows a media player notification with a custom layout and playback controls.
 */
public class MusicPlayerNotificationHandler {
	
	/**
	 * Single ID shared by notify and cancel, so posting again replaces the notification and cancel
	 * removes it.
	 */
	public static final int NOTIFICATION_ID = 20;
    /**
     * Set only by startMusicPlayerNotification and reused by updateMusicPlayerNotification; while
     * it is null, updates return at once.
     */
    private NotificationCompat.Builder notificationBuilder = null;
    /**
     * Holds the layout built by startMusicPlayerNotification; updates change text and the play
     * icon on this same object and then re-post it.
     */
    private RemoteViews remoteDrawerViews = null;

    /**
     * Gives an empty string for a null track; otherwise it returns whatever getTitle returns.
     */
    private static String getTrackTitle(LocalBeanTrack audioTrack) {
        return audioTrack == null ? "" : audioTrack.getTitle();
    }

    private static String getTrackArtistName(LocalBeanTrack audioTrack) {
        // Guards against both a null track and a track without an artist, falling back to an empty
        // string in either case.
        return audioTrack != null && audioTrack.getArtist() != null ? audioTrack.getArtist().getName() : "";
    }
    
    /**
     * Builds a fresh layout and builder on every call, which discards any play or pause icon set
     * by earlier updates. A null track is accepted: all three text fields become empty and the
     * open-player intent carries no track id.
     */
    public void startMusicPlayerNotification(LocalBeanTrack currentTrack) {
        remoteDrawerViews = new RemoteViews(TolinoApplication.getInstance().getPackageName(), R.layout.notification_drawer_player);
        notificationBuilder = new NotificationCompat.Builder(TolinoApplication.getInstance());
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notify_audio_player);

        // An ongoing notification cannot be swiped away by the user; it stays until
        // removeMusicPlayerNotification cancels it.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setWhen(0);

        remoteDrawerViews.setTextViewText(R.id.notification_drawer_artist, getTrackArtistName(currentTrack));
        remoteDrawerViews.setTextViewText(R.id.notification_drawer_title, getTrackTitle(currentTrack));
        remoteDrawerViews.setTextViewText(R.id.notification_drawer_album, (currentTrack != null && currentTrack.getRelease() != null) ? currentTrack.getRelease().getTitle() : "");

        Intent intent = new Intent(TolinoApplication.getInstance(), FullPlayerActivity.class);
        if (currentTrack != null) {
            // The track id lets the opened player activity know which track was showing; without a
            // track, the extra is simply left off.
            intent.putExtra(UIConstants.CURRENT_AUDIO_TRACK, currentTrack.getId());
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, a later start call reuses the existing
        // PendingIntent and replaces its extras, so tapping always opens the most recent track.
        PendingIntent viewAudioIntent = PendingIntent.getActivity(TolinoApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteDrawerViews.setOnClickPendingIntent(R.id.notification_drawer_icon, viewAudioIntent);
        remoteDrawerViews.setOnClickPendingIntent(R.id.notification_drawer_info, viewAudioIntent);

        Intent nextIntent = new Intent(NotificationPlayerReceiver.ACTION_NEXT);
        // All four control broadcasts use request code 0, but their actions differ, so each button
        // gets its own PendingIntent; the nextIntent variables are reused for every button.
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(TolinoApplication.getInstance(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteDrawerViews.setOnClickPendingIntent(R.id.notification_drawer_next_button, nextPendingIntent);

        nextIntent = new Intent(NotificationPlayerReceiver.ACTION_PREV);
        nextPendingIntent = PendingIntent.getBroadcast(TolinoApplication.getInstance(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteDrawerViews.setOnClickPendingIntent(R.id.notification_drawer_previous_button, nextPendingIntent);

        nextIntent = new Intent(NotificationPlayerReceiver.ACTION_PLAY_PAUSE);
        nextPendingIntent = PendingIntent.getBroadcast(TolinoApplication.getInstance(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteDrawerViews.setOnClickPendingIntent(R.id.notification_drawer_media_play, nextPendingIntent);

        nextIntent = new Intent(NotificationPlayerReceiver.ACTION_STOP);
        nextPendingIntent = PendingIntent.getBroadcast(TolinoApplication.getInstance(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteDrawerViews.setOnClickPendingIntent(R.id.notification_drawer_exit_button, nextPendingIntent);

        notificationBuilder.setContent(remoteDrawerViews);

        NotificationManager mNotificationManager = (NotificationManager) TolinoApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification is the builder's older call for producing the Notification; posting
        // under the fixed ID shows it or replaces the current one.
        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.getNotification());
    }

    /**
     * Does nothing if start was never called or the track is null. Otherwise it rewrites the three
     * text fields, sets the play button image from isPlaying and re-posts the notification. Any
     * exception is logged at debug level and swallowed.
     */
    public void updateMusicPlayerNotification(LocalBeanTrack currentTrack, boolean isPlaying) {
        if (notificationBuilder == null || remoteDrawerViews == null || currentTrack == null) {
            return;
        }

        try {
            NotificationManager notificationManager = (NotificationManager) TolinoApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

            remoteDrawerViews.setTextViewText(R.id.notification_drawer_artist, getTrackArtistName(currentTrack));
            remoteDrawerViews.setTextViewText(R.id.notification_drawer_title, getTrackTitle(currentTrack));
            LocalBeanRelease release = currentTrack.getRelease();
            remoteDrawerViews.setTextViewText(R.id.notification_drawer_album, release != null ? release.getTitle() : "");

            // The button shows the action a tap would take: the pause image while playing, the
            // play image otherwise.
            if (isPlaying) {
                remoteDrawerViews.setImageViewResource(R.id.notification_drawer_media_play, R.drawable.ctrl_mp_pause_white);
            } else {
                remoteDrawerViews.setImageViewResource(R.id.notification_drawer_media_play, R.drawable.ctrl_mp_play_white);
            }

            notificationBuilder.setContent(remoteDrawerViews);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.getNotification());
        } catch (Exception ignore) {
        	Log.d(AudioService.class.getSimpleName(), ignore.toString());
        } 
    }

    public void removeMusicPlayerNotification() {
        NotificationManager notificationManager = (NotificationManager) TolinoApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by ID alone, so it works even on an instance that never posted.
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
