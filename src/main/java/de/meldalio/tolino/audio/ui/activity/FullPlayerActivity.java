/*
 * Shows a full-screen player for the shared audio service: it reads all state from the player
 * returned by AudioPlaybackController and renders title, cover, elapsed and remaining time and
 * download buffering. Button, seekbar and swipe input are forwarded back to that player. onCreate
 * wires the views, fetches the player and registers this activity as a MusicPlayerListener under
 * its simple class name, which onDestroy undoes; only then does it handle the launch intent, which
 * may start a one-track playlist. A track change first runs an "out" animation, then skips in that
 * animation's end listener, then runs the matching "in" animation and refreshes the views.
 * onResume re-syncs every view through init and registers on the music event bus; onPause
 * unregisters it.
 */
package de.meldalio.tolino.audio.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.exceptions.HttpBackendNoNetworkException;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.UtilsDeviceInfo;

import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.player.AnimateCoverCallback;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioPlaybackInterface;
import de.meldalio.tolino.audio.player.AudioServiceAvailableCallback;
import de.meldalio.tolino.audio.player.MusicPlayerListener;
import de.meldalio.tolino.audio.player.TrackSeekBarChangeListener;
import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;
import de.meldalio.tolino.audio.ui.listener.SwipeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FullPlayerActivity extends Activity implements MusicPlayerListener {

	/**
	 * Assigned in onCreate before handleIntent and before any listener is attached, because both
	 * read playlist and track state from it.
	 */
	public AudioPlaybackInterface player;
	
	private ViewGroup bigPlayerLayout;
	private ImageView bigPlayerAlbumCover;
	private Button bigPlayerPlayButton;
	private Button bigPlayerPrevButton;
	private Button bigPlayerNextButton;
	private View bigPlayerJumpForward;
	private View bigPlayerJumpBack;
	private TextView bigPlayerJumpBackTime;
	private TextView bigPlayerJumpForwardTime;
	private TextView bigPlayerTrackTitle;
	private TextView bigPlayerElapsedTime;
	private TextView bigPlayerTotalTime;
	private SeekBar bigPlayerSeekbar;
	private ImageView progressIndicator;
	/**
	 * Swipe gestures are read on this layout, while the cover animations run on the separate
	 * cover_layout2 view, looked up by id each time.
	 */
	private RelativeLayout coverLayout;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_music_player);

		initActionbar();
		initViews();
		// The player must be fetched before handleIntent, which calls isPlaylistEmpty on it.
		player = AudioPlaybackController.getPlayer();
		AudioPlaybackController.getUiNotifier().registerPlayerCallback(FullPlayerActivity.class.getSimpleName(), this);
		handleIntent(getIntent());
		initBigPlayerViewListeners();
		initSwipeAction();
	}

	private void handleIntent(final Intent intent) {
		// A playlist is seeded only when the player has none, so opening this screen during
		// playback keeps the current queue; a missing extra would pass -1 on as the track id.
		if (intent != null && intent.hasExtra(UIConstants.CURRENT_AUDIO_TRACK) && player.isPlaylistEmpty()) {
			final int currentTrackId = intent.getIntExtra(UIConstants.CURRENT_AUDIO_TRACK, -1);
			final List<LocalBeanTrack> tracks = new ArrayList<LocalBeanTrack>();
			tracks.add(LocalContentFacade.getTrackById(currentTrackId));

			// startPlayer waits until the service is available; init runs afterwards so the views
			// pick up the new track even if onResume already refreshed them with an empty
			// playlist.
			AudioPlaybackController.start(new AudioServiceAvailableCallback() {

				@Override
				public void onServiceAvailable() {
					player.startPlayer(tracks, 0);
					init();
				}
			});
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		Log.e(FullPlayerActivity.class.getSimpleName(), "on new intent");
		handleIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The key must equal the one used for registration in onCreate, or the callback stays
		// registered.
		AudioPlaybackController.getUiNotifier().unregisterPlayerCallback(FullPlayerActivity.class.getSimpleName());
	}

	/**
	 * Replaces the title with a custom view whose back button simply finishes the activity.
	 */
	public void initActionbar() {
		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View actionBarCustomView = inflater.inflate(R.layout.actionbar_back, null);
		actionBar.setCustomView(actionBarCustomView);
		View back = actionBarCustomView.findViewById(R.id.back_button);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private void initViews() {
		coverLayout = (RelativeLayout) findViewById(R.id.cover_layout);
		bigPlayerLayout = (ViewGroup) findViewById(R.id.fullscreen_music_player);
		bigPlayerAlbumCover = (ImageView) findViewById(R.id.fullscreen_album_cover);
		bigPlayerPlayButton = (Button) findViewById(R.id.fullscreen_play_button);
		bigPlayerPrevButton = (Button) findViewById(R.id.fullscreen_prev_button);
		bigPlayerNextButton = (Button) findViewById(R.id.fullscreen_next_button);
		bigPlayerJumpBack = findViewById(R.id.fullscreen_jump_back);
		bigPlayerJumpForward = findViewById(R.id.fullscreen_jump_forward);

		bigPlayerJumpBackTime = (TextView) findViewById(R.id.fullscreen_jump_back_time);
		bigPlayerJumpForwardTime = (TextView) findViewById(R.id.fullscreen_jump_forward_time);

		bigPlayerTrackTitle = (TextView) findViewById(R.id.fullscreen_track_title);
		bigPlayerElapsedTime = (TextView) findViewById(R.id.fullscreen_elapsed_time);
		bigPlayerTotalTime = (TextView) findViewById(R.id.fullscreen_total_time);

		bigPlayerSeekbar = (SeekBar) findViewById(R.id.fullscreen_seek_bar);
		progressIndicator = (ImageView) findViewById(R.id.fullscreen_progress_indicator);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			// On return from Wi-Fi settings, playback resumes at once if a connection exists;
			// otherwise there is a single retry after five seconds.
			case UIConstants.REQUEST_CODE_MUSIC_PLAYER_WIFI_SETTINGS: {
				if (NetworkUtils.hasNetworkConnection(this, false)) {
					resumePlaying();
				} else {
					resumePlayingDelayed();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The cover slides in while fading from 0.3 to full opacity and the title fades in from zero;
	 * refreshViews runs right away, so the new track's data is already shown as it fades in.
	 */
	public void animateNextTitleIn() {
		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_below);

		AlphaAnimation alphaAmin = new AlphaAnimation(0.3f, 1f);
		alphaAmin.setDuration(FullPlayerActivity.SWIPE_ANIMATION_DURATION);

		// true makes both animations in the set share one interpolator.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(anim1);
		set.addAnimation(alphaAmin);

		findViewById(R.id.cover_layout2).startAnimation(set);

		AlphaAnimation alphaText = new AlphaAnimation(0f, 1f);
		alphaText.setDuration(FullPlayerActivity.SWIPE_ANIMATION_DURATION);

		bigPlayerTrackTitle.startAnimation(alphaText);
		refreshViews();
	}

	/**
	 * Uses the caller's set so the caller's end listener fires when the slide ends; the skip
	 * happens there, so refreshViews here still shows the current track.
	 */
	public void animateNextTitleOut(final AnimationSet animationSet) {
		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

		AlphaAnimation alphaAmin = new AlphaAnimation(1f, 0.3f);
		alphaAmin.setDuration(FullPlayerActivity.SWIPE_ANIMATION_DURATION);

		animationSet.addAnimation(anim1);
		animationSet.addAnimation(alphaAmin);

		findViewById(R.id.cover_layout2).startAnimation(animationSet);

		AlphaAnimation alphaText = new AlphaAnimation(1f, 0f);
		alphaText.setDuration(FullPlayerActivity.SWIPE_ANIMATION_DURATION);

		bigPlayerTrackTitle.startAnimation(alphaText);
		refreshViews();
	}

	public void animatePrevTitleIn() {
		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);

		AlphaAnimation alphaAmin = new AlphaAnimation(0.3f, 1f);
		alphaAmin.setDuration(FullPlayerActivity.SWIPE_ANIMATION_DURATION);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(anim1);
		set.addAnimation(alphaAmin);

		findViewById(R.id.cover_layout2).startAnimation(set);

		AlphaAnimation alphaText = new AlphaAnimation(0f, 1f);
		alphaText.setDuration(FullPlayerActivity.SWIPE_ANIMATION_DURATION);

		bigPlayerTrackTitle.startAnimation(alphaText);
		refreshViews();
	}

	/**
	 * Same as animateNextTitleOut, but the cover leaves downwards instead of to the left.
	 */
	public void animatePrevTitleOut(final AnimationSet animationSet) {
		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_below);

		AlphaAnimation alphaAmin = new AlphaAnimation(1f, 0.3f);
		alphaAmin.setDuration(FullPlayerActivity.SWIPE_ANIMATION_DURATION);

		animationSet.addAnimation(anim1);
		animationSet.addAnimation(alphaAmin);

		findViewById(R.id.cover_layout2).startAnimation(animationSet);

		AlphaAnimation alphaText = new AlphaAnimation(1f, 0f);
		alphaText.setDuration(FullPlayerActivity.SWIPE_ANIMATION_DURATION);

		bigPlayerTrackTitle.startAnimation(alphaText);
		refreshViews();
	}

	/**
	 * Chooses the cover source: a null or empty image URL gives the default drawable, a
	 * MEDIA_STORE release loads the path as a local file, and any other release loads the URL; the
	 * default drawable is the placeholder while Picasso loads. With no current track the previous
	 * cover stays.
	 */
	public void getBigPlayerTrackCover() {
		LocalBeanTrack musicTrack = player.getCurrentTrack();

		if (musicTrack != null) {
			LocalBeanRelease release = musicTrack.getRelease();

			if (release.getImageUrl() == null || release.getImageUrl().isEmpty()) {
				bigPlayerAlbumCover.setImageResource(R.drawable.default_music_cover_catview);
			} else {
				if (release.getContentLocationAsType().equals(LocalContentLocation.MEDIA_STORE)) {
					File f = new File(release.getImageUrl());
					Picasso.with(this).load(f).fit().centerInside().placeholder(getResources().getDrawable(R.drawable.default_music_cover_catview)).into(bigPlayerAlbumCover);
				} else {
					Picasso.with(this).load(release.getImageUrl()).fit().centerInside().placeholder(getResources().getDrawable(R.drawable.default_music_cover_catview)).into(bigPlayerAlbumCover);
				}
			}
		}
	}

	/**
	 * Refreshes every view from the player, then asks the player to update its progress handler
	 * 100 ms later on the Handler of the calling thread.
	 */
	private void init() {
		initBigPlayerViews();
		updatePlayButton();
		updateBigPlayerTrackInfo();
		getBigPlayerTrackCover();
		updateProgressUI();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				player.updateProgressHandler();
			}
		}, 100);
	}

	private void initBigPlayerViewListeners() {
		bigPlayerPlayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The button toggles: a player that is ready to play is paused, any other is
				// started, and the icon is then recomputed from the new state.
				if (player.isReadyToPlay()) {
					player.pause();
				} else {
					player.play();
				}
				updatePlayButton();
			}
		});

		bigPlayerPrevButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View view, final MotionEvent event) {

				// Touch instead of click: pressing starts rewind and releasing cancels it.
				// Returning true consumes every event, so the button's own click handling never
				// runs. The player decides on a skip by calling animateCoverBefore with the step
				// to run after the out animation, then animateCoverAfter.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						player.startRewind(new AnimateCoverCallback() {

							@Override
							public void animateCoverAfter() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										animatePrevTitleIn();
									}
								});
							}

							@Override
							public void animateCoverBefore(final Runnable run) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										AnimationSet set = new AnimationSet(true);
										set.setAnimationListener(new AnimationListener() {

											@Override
											public void onAnimationStart(final Animation animation) {}

											@Override
											public void onAnimationRepeat(final Animation animation) {}

											@Override
											public void onAnimationEnd(final Animation animation) {
												run.run();
											}
										});
										// The out animation starts only when a previous track
										// exists, and the player's runnable runs only from that
										// animation's end listener.
										if (player.hasPrevious()) {
											animatePrevTitleOut(set);
										}
									}
								});
							}
						});
						break;
					case MotionEvent.ACTION_UP:
						player.cancelRewind();
						break;
				}

				return true;
			}
		});

		bigPlayerNextButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View view, final MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						player.startForward(new AnimateCoverCallback() {

							@Override
							public void animateCoverAfter() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										animateNextTitleIn();
									}
								});

							}

							@Override
							public void animateCoverBefore(final Runnable run) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										AnimationSet set = new AnimationSet(true);
										set.setAnimationListener(new AnimationListener() {

											@Override
											public void onAnimationStart(final Animation animation) {}

											@Override
											public void onAnimationRepeat(final Animation animation) {}

											@Override
											public void onAnimationEnd(final Animation animation) {
												// Runs the player's runnable only after the out
												// animation has finished, so the skip happens once
												// the old cover has left.
												animateCoverBefore(run);
											}

											private void animateCoverBefore(final Runnable run) {
												run.run();
												bigPlayerNextButtonActions();
											}

											private void bigPlayerNextButtonActions() {
											}
										});
										// Unlike the previous button, the out animation here
										// starts without a hasNext check.
										animateNextTitleOut(set);
									}
								});
							}
						});
						break;
					case MotionEvent.ACTION_UP:
						player.cancelForward();
						break;
				}

				return true;
			}
		});

		bigPlayerSeekbar.setOnSeekBarChangeListener(new TrackSeekBarChangeListener(this, R.drawable.slider_knob_xl, R.drawable.slider_knob_xl_transparent, this));

		bigPlayerJumpBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// updateProgressUI re-reads the position at once, so the labels move without
				// waiting for the next onProgressUpdate.
				player.jumpBack();
				updateProgressUI();
			}
		});
		bigPlayerJumpForward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				player.jumpForward();
				updateProgressUI();
			}
		});

	}

	private void initBigPlayerViews() {
		bigPlayerLayout.setVisibility(View.VISIBLE);

		updateBigPlayerTrackInfo();
		getBigPlayerTrackCover();
		bigPlayerSeekbar.setProgress(AudioPlaybackController.getPlayer().getTrackProgress());
		updateProgressUI();
		updatePlayButton();
		// Only the labels use this value; the distance actually jumped is decided by the player's
		// jumpBack and jumpForward.
		final int jumpSeconds = 30;
		bigPlayerJumpBackTime.setText("" + jumpSeconds);
		bigPlayerJumpForwardTime.setText("" + jumpSeconds);
	}

	private void initSwipeAction() {
		// Vertical swipes reuse the horizontal handlers: down acts as right (previous track) and
		// up acts as left (next track).
		SwipeListener swiper = new SwipeListener() {

			@Override
			public void onSwipeBottom() {
				onSwipeRight();
			}

			@Override
			public void onSwipeLeft() {
				AnimationSet set = new AnimationSet(true);
				set.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(final Animation animation) {}

					@Override
					public void onAnimationRepeat(final Animation animation) {}

					@Override
					public void onAnimationEnd(final Animation animation) {
						// The skip sits in the end listener, so it happens only when hasNext
						// allowed the out animation to start.
						player.playNext();
						animateNextTitleIn();
					}
				});
				if (player.hasNext()) {
					animateNextTitleOut(set);
				}
			}

			@Override
			public void onSwipeRight() {
				AnimationSet set = new AnimationSet(true);
				set.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(final Animation animation) {}

					@Override
					public void onAnimationRepeat(final Animation animation) {}

					@Override
					public void onAnimationEnd(final Animation animation) {

						player.playPrevious(true);
						animatePrevTitleIn();
					}
				});
				if (player.hasPrevious()) {
					animatePrevTitleOut(set);
				}
			}

			@Override
			public void onSwipeTop() {
				onSwipeLeft();
			}
		};
		coverLayout.setOnTouchListener(swiper);
	}

	@Override
	public void onHideProgress() {
		UiUtils.stopRotationAnimation(progressIndicator, true);
	}

	@Override
	public void onPlay() {
		player.updateProgressHandler();
		updateProgressUI();
	}

	@Override
	public void onPlaylistEnded() {
		player.updateProgressHandler();
		updatePlayButton();
	}

	@Override
	public void onProgressiveDownloadError(final Exception exception) {
		// No dialog is shown while the activity is finishing, and only no-network errors get one;
		// its request code returns through onActivityResult to the resume logic.
		if (!isFinishing()) {
			if (exception instanceof HttpBackendNoNetworkException) {
				AudioDialogFactory.createNoNetworkExceptionDialog(this, null, null, UIConstants.REQUEST_CODE_MUSIC_PLAYER_WIFI_SETTINGS).show(getFragmentManager(), null);

			}
		}
	}

	@Override
	public void onProgressiveDownloadProgressUpdate(final int bytesReadTotal, final int bytesToDownload) {
		if (!isFinishing()) {
			float seekbarMax = bigPlayerSeekbar.getMax();
			// The seekbar max is the duration in ms, so a 25% download on a 240 000 ms track gives
			// a secondary progress of 60 000. With zero bytes to download, the float division
			// yields Infinity, which casts to Integer.MAX_VALUE, or NaN, which casts to 0.
			float progressPercentage = ((float) bytesReadTotal / (float) bytesToDownload);
			int secondaryProgress = (int) (progressPercentage * seekbarMax);
			bigPlayerSeekbar.setSecondaryProgress(secondaryProgress);
		}
	}

	@Override
	public void onProgressUpdate() {
		updateProgressUI();
	}

	@Override
	public void onProgressUpdate(final int progress) {
		// Sets only the bar; the time labels change only through updateProgressUI.
		bigPlayerSeekbar.setProgress(progress);
	}

	@Override
	public void onRepeatPlaylist() {
		// not necessary
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views are re-synced before bus registration, so events arriving after registration see
		// current views.
		init();

		OttoBusManager.getMusicEventBus().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the register call in onResume, so the activity receives bus events only
		// while resumed.
		OttoBusManager.getMusicEventBus().unregister(this);
	}

	@Override
	public void onShowProgress() {
		UiUtils.startRotationAnimation(progressIndicator, this, true);
	}

	@Override
	public void onTrackChanged() {
		// A zero delay still queues the refresh on the calling thread's looper, so it runs after
		// the current callback returns.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshViews();
			}
		}, 0);
	}

	@Override
	public void onTrackPaused() {
		updatePlayButton();
	}

	@Override
	public void onStartPlaylist() {}

	public void refreshViews() {
		updateBigPlayerTrackInfo();
		getBigPlayerTrackCover();
		bigPlayerSeekbar.setProgress(player.getTrackProgress());
		updateProgressUI();
	}

	public void resumePlaying() {
		player.play();
		updatePlayButton();
	}

	public void resumePlayingDelayed() {
		// A single check after 5000 ms; if there is still no network, nothing else is tried.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NetworkUtils.hasNetworkConnection(FullPlayerActivity.this, false)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							resumePlaying();
						}
					});
				}
			}
		}, 5000);
	}

	/**
	 * Integer division truncates to whole seconds: 65 400 ms of a 200 000 ms track gives 65 and
	 * 200 s, shown as "01:05" and "- 02:15". Remaining time gets the minus sign only when it is
	 * above zero.
	 */
	public void updateProgressUI() {
		int elapsedTimeMillis = player.getTrackProgress();
		int totalTimeMillis = (int) player.getTrackDuration();
		int elapsedTimeSeconds = elapsedTimeMillis / 1000;
		int totalTimeSeconds = totalTimeMillis / 1000;
		int remainingTimeSeconds = (totalTimeSeconds - elapsedTimeSeconds);

		String elapsedTime = DateUtils.formatElapsedTime(elapsedTimeSeconds);
		String remainingTime = DateUtils.formatElapsedTime(remainingTimeSeconds);

		if (remainingTimeSeconds > 0) {
			remainingTime = "- " + remainingTime;
		}

		// The max is reset on every call, so progress and the secondary download progress are both
		// in milliseconds of the current track.
		bigPlayerSeekbar.setMax(totalTimeMillis);
		bigPlayerSeekbar.setProgress(elapsedTimeMillis);

		bigPlayerElapsedTime.setText(elapsedTime);
		bigPlayerTotalTime.setText(remainingTime);
	}

	public void updateBigPlayerTrackInfo() {
		LocalBeanTrack musicTrack = player.getCurrentTrack();

		if (musicTrack != null) {
			bigPlayerTrackTitle.setText(musicTrack.getTitle());
		}
	}

	/**
	 * Landscape and portrait use different icon sets; a ready player shows the pause icon and any
	 * other state shows play.
	 */
	public void updatePlayButton() {
		int playButtonDrawableResId;

		if (UtilsDeviceInfo.isLandscapeMode(this)) {
			playButtonDrawableResId = player.isReadyToPlay() ? R.drawable.ctrl_ls_fp_pause : R.drawable.ctrl_ls_fp_play;
		} else {
			playButtonDrawableResId = player.isReadyToPlay() ? R.drawable.ctrl_mp_pause_xl : R.drawable.ctrl_mp_play_xl;
		}

		bigPlayerPlayButton.setBackgroundDrawable(getResources().getDrawable(playButtonDrawableResId));
	}

	/**
	 * Milliseconds for the alpha fades only; the slide animations loaded from resources keep their
	 * own durations.
	 */
	private static final int SWIPE_ANIMATION_DURATION = 350;
}
