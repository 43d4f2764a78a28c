/*
 * MiniPlayer is an abstract compact player bar that reacts to playback callbacks and drives a
 * shared player obtained from AudioPlaybackController. Subclasses build the views and supply track
 * info, seek progress and visibility, while this class wires the play/pause button, the spinning
 * progress indicator and error forwarding. Construction runs initViews, then attaches listeners,
 * then creates the cover provider and fetches the player, so subclasses must assign playButton and
 * progressIndicator inside initViews.
 */
package de.meldalio.tolino.audio.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.tolino.util.UiUtils;

import de.meldalio.tolino.audio.event.ExceptionEvent;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioPlaybackInterface;
import de.meldalio.tolino.audio.player.MusicPlayerListener;
import de.meldalio.tolino.audio.ui.activity.FullPlayerActivity;
import de.meldalio.tolino.audio.ui.util.CoverImageProvider;

public abstract class MiniPlayer extends RelativeLayout implements MusicPlayerListener {

    protected static final int TOTAL_TIME_THRESHOLD = 500;

    protected RelativeLayout mainLayout;
    protected FragmentActivity context;
    protected ImageView progressIndicator;
    protected CoverImageProvider<Bitmap> imageProvider;
    protected ImageButton playButton;

    protected AudioPlaybackInterface player;

    public MiniPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast means the view can only be inflated in a FragmentActivity; any other Context
        // throws ClassCastException here.
        this.context = (FragmentActivity) context;
        init();
    }


    private void init() {

        // initViews has to come first because initMiniPlayerViewListeners dereferences playButton
        // right away.
        initViews();
        initMiniPlayerViewListeners();
        imageProvider = new CoverImageProvider<Bitmap>();
        // player is assigned after the click listener is attached; that works because the listener
        // reads the field only when a click happens.
        player = AudioPlaybackController.getPlayer();

    }


    protected void initMiniPlayerViewListeners() {
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // isReadyToPlay is treated as "currently playing", so a tap pauses in that case
                // and starts playback otherwise, then the icon is refreshed from the new state.
                if (player.isReadyToPlay()) {
                    player.pause();
                } else {
                    player.play();
                }
                updatePlayButton();
            }
        });

    }

    protected abstract void onCoverClickListener();

    protected abstract void initViews();

    protected abstract int getMainLayout();

    protected void showFullscreenPlayer() {

        Intent intent = new Intent(context, FullPlayerActivity.class);
        context.startActivity(intent);

    }

    protected abstract void updateTrackInfo();

    @Override
    public void onTrackChanged() {
        updateTrackInfo();
    }


    private void updateRepeatButtonState() {

    }

    protected void updatePlayButton() {

        // The icon shows the action a tap would perform: pause while ready to play, play
        // otherwise.
        playButton.setImageResource(player.isReadyToPlay() ? R.drawable.ctrl_mp_pause : R.drawable.ctrl_mp_play);

    }

    @Override
    public void onTrackPaused() {

        updatePlayButton();

    }

    @Override
    public void onHideProgress() {
        // The indicator spins only between onShowProgress and onHideProgress.
        UiUtils.stopRotationAnimation(progressIndicator, true);
    }

    @Override
    public void onShowProgress() {
        UiUtils.startRotationAnimationForMiniplayer(progressIndicator, context, true);
    }

    @Override
    public void onPlay() {

        // The player's progress handler is restarted before reading progress so the seek bar
        // resumes updating after playback begins.
        player.updateProgressHandler();
        updateSeekBarProgress();
        updatePlayButton();

    }


    @Override
    public void onProgressUpdate(int position) {
        // intentionally left blank
    }

    @Override
    public void onProgressUpdate() {

        updateSeekBarProgress();

    }

    @Override
    public void onRepeatPlaylist() {
        // intentionally left blank
    }

    @Override
    public abstract void onPlaylistEnded();

    @Override
    public void onStartPlaylist() {

        updatePlayersViews();

    }

    @Override
    public void onProgressiveDownloadError(Exception exception) {

        // Download errors are not handled here; they are posted on the shared bus as an
        // ExceptionEvent for whoever subscribes.
        OttoBusManager.getBus().post(new ExceptionEvent(exception, ExceptionEvent.Type.MUSIC_PROGRESSIVE_DOWNLOAD_EXCEPTION));

    }

    protected abstract void updateSeekBarProgress();

    protected abstract void updatePlayersViews();

    public abstract void show();


}
