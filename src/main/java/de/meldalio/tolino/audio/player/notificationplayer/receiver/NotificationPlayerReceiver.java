/*
 * Turns taps on the notification's player buttons into calls on the shared player returned by
 * AudioPlaybackController. The four action strings are the ones MusicPlayerNotificationHandler
 * attaches to its buttons; broadcasts with any other action are ignored.
 */
package de.meldalio.tolino.audio.player.notificationplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioPlaybackInterface;

/**
 * BroadcastReceiver that handles clicks on the player controls of the player notification
 *
 */
public class NotificationPlayerReceiver extends BroadcastReceiver {

    public final static String ACTION_PLAY_PAUSE = "de.meldalio.tolino.audio.player.NotificationPlayerReceiver.ACTION_PLAY_PAUSE";
    public final static String ACTION_NEXT = "de.meldalio.tolino.audio.player.NotificationPlayerReceiver.ACTION_NEXT";
    public final static String ACTION_PREV = "de.meldalio.tolino.audio.player.NotificationPlayerReceiver.ACTION_PREV";
    public final static String ACTION_STOP = "de.meldalio.tolino.audio.player.NotificationPlayerReceiver.ACTION_STOP";

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioPlaybackInterface player = AudioPlaybackController.getPlayer();
        if (ACTION_PLAY_PAUSE.equals(intent.getAction())) {
            // A single button toggles playback: if the player reports it is ready to play, it is
            // paused; otherwise play is called.
            if (player.isReadyToPlay()) {

                player.pause();
            } else {
                player.play();
            }
        } else if (ACTION_NEXT.equals(intent.getAction())) {
            player.playNext();
        } else if (ACTION_PREV.equals(intent.getAction())) {
            // The true argument is passed unchanged for every previous-button tap.
            player.playPrevious(true);
        } else if (ACTION_STOP.equals(intent.getAction())) {
            player.stop();
        }
    }
}
