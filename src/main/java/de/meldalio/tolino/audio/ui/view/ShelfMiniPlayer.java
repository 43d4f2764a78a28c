package de.meldalio.tolino.audio.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.ui.adapter.MiniPlayerViewPagerAdapter;
import de.meldalio.tolino.audio.ui.anim.MiniPlayersAnimationUtil;

import java.util.List;

/**
 * The mini player at the bottom of the shelf screens: the tracks of the playlist in a pager (cover,
 * title, album), a play/pause button and a progress indicator. A tap on the pager opens the full
 * player; swiping to another page plays that track.
 */
public class ShelfMiniPlayer extends MiniPlayer {

    private static final int COLOR_ANIMATION_DURATION = 800;

    private ViewPager pager;
    private MiniPlayerViewPagerAdapter pagerAdapter;

    public ShelfMiniPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getMainLayout() {
        return R.layout.library_mini_music_player;
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(getMainLayout(), this, true);
        mainLayout = (RelativeLayout) findViewById(R.id.mini_player_bg_layout);
        playButton = (ImageButton) findViewById(R.id.library_mini_play_button);
        progressIndicator = (ImageView) findViewById(R.id.library_mini_progress_indicator);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                List<LocalBeanTrack> playList = player.getPlayList();
                if (position != playList.indexOf(player.getCurrentTrack())) {
                    player.startPlayer(playList, position);
                }
            }
        });
    }

    @Override
    protected void initMiniPlayerViewListeners() {
        super.initMiniPlayerViewListeners();
        pager.setOnTouchListener(new OnTouchListener() {
            private float downX;

            @Override
            public boolean onTouch(View view, android.view.MotionEvent event) {
                // a touch that does not move the page is a tap on the cover
                if (event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                } else if (event.getActionMasked() == android.view.MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - downX) < 10) {
                    onCoverClickListener();
                }
                return false;
            }
        });
    }

    @Override
    protected void onCoverClickListener() {
        showFullscreenPlayer();
    }

    @Override
    protected void updateTrackInfo() {
        int index = player.getPlayList().indexOf(player.getCurrentTrack());
        if (pagerAdapter != null && index >= 0 && pager.getCurrentItem() != index) {
            pager.setCurrentItem(index, false);
        }
    }

    @Override
    protected void updatePlayersViews() {
        List<LocalBeanTrack> playList = player.getPlayList();
        if (pagerAdapter == null) {
            pagerAdapter = new MiniPlayerViewPagerAdapter(context.getSupportFragmentManager(), playList);
            pager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.reloadContent(playList);
        }
        updateTrackInfo();
        updatePlayButton();
    }

    @Override
    protected void updateSeekBarProgress() {
        // the shelf mini player shows no seek bar
    }

    @Override
    public void onProgressiveDownloadProgressUpdate(int progress, int total) {
        // the shelf mini player shows no download progress
    }

    @Override
    public void onPlaylistEnded() {
        updatePlayButton();
    }

    /**
     * Shows the player with the current playlist; it then follows the playback until close.
     */
    @Override
    public void show() {
        AudioPlaybackController.getUiNotifier().registerPlayerCallback(ShelfMiniPlayer.class.getSimpleName(), this);
        updatePlayersViews();
        setVisibility(View.VISIBLE);
        MiniPlayersAnimationUtil.startTranslateAnimation(context, this, true);
    }

    public void close(boolean animate) {
        AudioPlaybackController.getUiNotifier().unregisterPlayerCallback(ShelfMiniPlayer.class.getSimpleName());
        if (animate) {
            MiniPlayersAnimationUtil.startTranslateAnimation(context, this, false);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Flashes the background when a track was added to the playlist.
     */
    public void colorMiniPlayer() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mainLayout, "alpha", 0.3f, 1f);
        animator.setDuration(COLOR_ANIMATION_DURATION);
        animator.start();
        if (pagerAdapter != null) {
            pagerAdapter.reloadContent(player.getPlayList());
        }
    }
}
