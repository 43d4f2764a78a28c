/*
 * Shows one release, an album or an audiobook, picked by the RELEASE_ID argument: a header with
 * cover, blurred background, title, artist and track count, the track list, shuffle and repeat
 * toggles, a mini player and a download overlay. Setup follows the lifecycle: onCreate resolves
 * the release and shelf, onCreateView binds the views, and onViewCreated fills the header and
 * starts two background loads, the tracks through TrackLoadTask and the bookmark through
 * FetchBookmarksTask. Both loads write the shared bookmarkedTrackIndex into the adapter. Play
 * requests travel as AudioDetailPagePlaylistEvent on the music event bus and are handled only
 * between onResume and onPause, while the fragment is registered. TracksMusicPlayerListener
 * mirrors player state onto the cover button, and for releases at the THALIA location a
 * DownloadManager listener drives the progress overlay.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.dialog.BaseDialogFactory;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.util.ApiLevelUtils;
import com.meldalio.tolino.util.BitmapUtils;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.UiUtils;

import de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.mediastore.receiver.MusicContentObserver;
import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanArtist;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseBookmark;
import de.meldalio.tolino.audio.event.AudioDetailPagePlaylistEvent;
import de.meldalio.tolino.audio.event.MiniPlayerFirstTimeUsagePopupEvent;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.MusicPlayerListener;
import de.meldalio.tolino.audio.release.listener.AsyncResultListener;
import de.meldalio.tolino.audio.release.tasks.FetchBookmarksTask;
import de.meldalio.tolino.audio.ui.adapter.AudioDetailPageAdapter;
import de.meldalio.tolino.audio.ui.listener.DownloadListener;
import de.meldalio.tolino.audio.ui.listener.ProgressOverlayUpdater;
import de.meldalio.tolino.audio.ui.util.CoverImageProvider;
import de.meldalio.tolino.audio.ui.view.CoverImageView;
import de.meldalio.tolino.audio.ui.view.ProgressOverlayView;
import de.meldalio.tolino.audio.ui.view.ShelfMiniPlayer;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment used to display the AudioDetail page
 */
@SuppressWarnings("deprecation")
public class AudioDetailPageFragment extends Fragment implements Navigable, BackHandler {

	private ListView tracksListView;
	private AudioDetailPageAdapter adapter;
	private CoverImageProvider<Bitmap> imageProvider;
	private TextView audioTitle;
	private TextView audioArtist;
	private TextView audioTracksCount;
	private CoverImageView audioCover;
	private ImageView blurredImageView;
	private TextView emptyView;
	private ImageView shuffleButton;
	private ImageView repeatButton;
	private ShelfMiniPlayer miniPlayer;
	/**
	 * Registered with the player's UI notifier in initViews; it switches the cover button between
	 * play and pause and hides the mini player when the playlist ends.
	 */
	private TracksMusicPlayerListener localMusicPlayerObserver;
	/**
	 * Resolved from the RELEASE_ID argument in onCreate and again when local music content
	 * changes; getMusicTracksFromCache may narrow its track set to the tracks the shelf holds.
	 */
	private LocalBeanRelease release;
	/**
	 * A new instance is created and registered on each onResume and unregistered in onPause.
	 */
	private LocalMusicObserverListener localMusicObserver;
	private ImageView coverImagePlayButton;
	/**
	 * The most recent track load; onPause cancels it if it has not finished, and onResume starts a
	 * new load when it finds it cancelled.
	 */
	private TrackLoadTask trackLoadTask;
	private ImageView cloudDownloadStateIcon;
	private ProgressOverlayView downloadOverlay;
	/**
	 * Only set in onResume, and only for THALIA releases.
	 */
	private DownloadManager thDownloadManager;
	private ImageView downloadProgressIndicator;
	/**
	 * Edge length in pixels of the square box the background cover is scaled into before blurring.
	 */
	public static final int BITMAP_SIZE = 600;

	/** The shelf. */
	private Shelf shelf;
	/**
	 * Subtracted from a bookmarked position that is larger than it, so resumed playback starts a
	 * little before the saved point; see handleBookmarks.
	 */
	private static final int BOOKMARK_POSITION_REWIND = 3000;
	/**
	 * List position of the bookmarked track, or -1 when none is known; the cover button treats -1
	 * as position 0.
	 */
	private int bookmarkedTrackIndex = -1;
	/**
	 * Offset at which the bookmarked track resumes, already reduced by BOOKMARK_POSITION_REWIND.
	 */
	private int bookmarkedTrackProgress = 0;
	/**
	 * Tracks from the last finished TrackLoadTask; empty until then, and sent along with every
	 * play event.
	 */
	private List<LocalBeanTrack> tracks = new ArrayList<LocalBeanTrack>();

	private Map<String, LocalBeanRelease> sevenDigitalAudioModelMap = new HashMap<String, LocalBeanRelease>();

	private Map<String, DownloadListener> sevenDigitalDownloadListenerMap = new HashMap<String, DownloadListener>();
	/**
	 * Kept from onAttach and used for dialogs, network checks, image loading and blurring.
	 */
	private Activity activity = null;

	/**
	 * Held in a field because Picasso keeps only a weak reference to a Target, so a local instance
	 * could be collected before the bitmap arrives.
	 */
	private CoverBackgroundTarget target = new CoverBackgroundTarget();

	/**
	 * Checks whether the this Fragment corresponds to the currently playing music track / song
	 */
	private final boolean isCurrentlyPlayingTrackFromThisRelease() {
		// Compares release ids, and gives false when nothing is playing or the current track has
		// no release.
		LocalBeanTrack currentTrack = AudioPlaybackController.getPlayer().getCurrentTrack();

		return currentTrack != null && currentTrack.getRelease() != null ? currentTrack.getRelease().getId().equals(release.getId())  : false;
	}

	private void handleArguments() {
		// Called from onCreate; initViews and populateViews use release and shelf directly, so
		// both must be resolved here first.
		String releaseId = getArguments().getString("RELEASE_ID");
		release = LocalContentFacade.getReleaseById(releaseId);

		shelf = (Shelf) getArguments().getParcelable(ShelfUtils.SHELF);

		// Runs last so that a global-search launch replaces the shelf read from the arguments.
		handleShelfGlobalSearchCall();
	}

	/**
	 * Set shelf from extra global search attributes.
	 */
	private void handleShelfGlobalSearchCall() {
		Intent intent = getActivity().getIntent();
		// Either the activity intent or the fragment arguments can flag the launch, but the
		// content type is read only from the intent.
		if ((intent != null) && (intent.getBooleanExtra("CALL_FROM_GLOBAL_SEARCH", false)
				|| getArguments().getBoolean("CALL_FROM_GLOBAL_SEARCH", false))) {
			ContentType contentType = (ContentType) intent.getSerializableExtra("CONTENT_TYPE");
			// Any type other than AUDIOBOOK, including a missing extra, selects the default music
			// shelf.
			if (ContentType.AUDIOBOOK.equals(contentType)) {
				shelf = Core.getInstance().getDefaultShelf(Shelf.ShelfType.DEFAULT_AUDIOBOOK);
			} else {
				shelf = Core.getInstance().getDefaultShelf(Shelf.ShelfType.DEFAULT_MUSIC);
			}
		}
	}

	/**
	 * Start player call from global search.
	 */
	private void startPlayerGlobalSearchCall() {
		// Called from TrackLoadTask.onPostExecute, so tracks holds the loaded list; it runs after
		// every completed load, not only the first.
		Intent intent = this.getActivity().getIntent();
		if ((intent != null) && (tracks != null)) {
			if (intent.getBooleanExtra("CALL_FROM_GLOBAL_SEARCH", false)) {
				// A value of 0 means no item was given, and playback starts at the first track.
				int audioItemId = intent.getIntExtra("AUDIO_ITEM_ID", 0);

				int trackPositionInAlbum = 0;
				if (audioItemId != 0) {
					LocalBeanTrack track = LocalContentFacade.getTrackById(audioItemId);
					// A track that is not in the loaded list gives -1, which is reset to 0: a
					// chapter filtered out by the shelf, for example, starts the release from its
					// first track.
					trackPositionInAlbum = tracks.indexOf(track);
					if (trackPositionInAlbum < 0) {
						trackPositionInAlbum = 0;
					}
				}

				AudioSharedPrefsHelper.setPlaybackStartingShelfId(shelf.getId());
				AudioPlaybackController.getPlayer().startPlayer(tracks, trackPositionInAlbum);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	private void initViews(View rootView) {
		imageProvider = new CoverImageProvider<Bitmap>();
		audioCover = (CoverImageView)rootView.findViewById(R.id.audio_detail_page_cover);
		audioTitle = (TextView)rootView.findViewById(R.id.audio_detail_page_title);
		audioArtist = (TextView)rootView.findViewById(R.id.audio_detail_page_artist);
		audioTracksCount = (TextView)rootView.findViewById(R.id.audio_detail_page_playlist_no_tracks);
		tracksListView = (ListView)rootView.findViewById(R.id.audio_detail_page_tracks_list);
		emptyView = (TextView)rootView.findViewById(android.R.id.empty);
		tracksListView.setEmptyView(emptyView);
		shuffleButton = (ImageView) rootView.findViewById(R.id.audio_detail_page_random_play_icon);
		repeatButton = (ImageView) rootView.findViewById(R.id.audio_detail_page_repeat_icon);
		blurredImageView = (ImageView)rootView.findViewById(R.id.audio_cover_blurred);
		miniPlayer = (ShelfMiniPlayer) rootView.findViewById(R.id.audio_detail_page_mini_player);
		coverImagePlayButton = (ImageView) rootView.findViewById(R.id.audio_cover_play_pause_button);
		//block button before the music is loaded
		coverImagePlayButton.setEnabled(false);
		cloudDownloadStateIcon = (ImageView) rootView.findViewById(R.id.cloud_download_icon);
		downloadOverlay = (ProgressOverlayView) rootView.findViewById(R.id.download_overlay);
		downloadProgressIndicator = (ImageView) rootView.findViewById(R.id.download_progress_indicator);

		// hasLocalContent(false) sets only the overlay's first visibility; populateViews and
		// onResume then refine it from sync state and download progress.
		if (release.hasLocalContent(false)) {
			downloadOverlay.setVisibility(View.GONE);
		} else {
			downloadOverlay.setVisibility(View.VISIBLE);
		}

		localMusicPlayerObserver = new TracksMusicPlayerListener();
		// Only the pause face is set here; the play face and later changes come from
		// updateCoverImagePlayButton in onResume and from the player listener.
		if (isCurrentlyPlayingTrackFromThisRelease()) {
			// setBackground does not exist below Jelly Bean, so the older setBackgroundDrawable is
			// used there; the same branch appears wherever the cover face changes.
			if(ApiLevelUtils.isSdkLowerThanJellyBean()){
				coverImagePlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_detail_page_cover_pause_drawable));
			} else{
				coverImagePlayButton.setBackground(getResources().getDrawable(R.drawable.audio_detail_page_cover_pause_drawable));
			}
		}
		// From here on, player callbacks reach TracksMusicPlayerListener, keyed by this class's
		// simple name.
		AudioPlaybackController.getUiNotifier().registerPlayerCallback(AudioDetailPageFragment.class.getSimpleName(),
				localMusicPlayerObserver);

		//shuffle button
		shuffleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The player owns the shuffle state; the icon is read back from it rather than
				// toggled locally.
				AudioPlaybackController.getPlayer().toggleShuffle();
				updateShuffleButton();
			}
		});

		//repeat button
		repeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves on by ordinal: the player receives the current ordinal + 1, then the
				// resulting mode is stored as a preference and read back again for the icon.
				AudioPlaybackController.getPlayer().setRepeatMode(AudioPlaybackController.getPlayer().getRepeatMode().ordinal() + 1);
				AudioSharedPrefsHelper.setMusicFullPlayerRepeatPreference(AudioPlaybackController.getPlayer().getRepeatMode().ordinal());
				updateRepeatButton();
			}
		});

		//cover button
		coverImagePlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pauses only when the player is ready and its current track belongs to this
				// release; in every other state a tap starts this release at the bookmark.
				if (AudioPlaybackController.getPlayer().isReadyToPlay() && isCurrentlyPlayingTrackFromThisRelease()) {
					AudioPlaybackController.getPlayer().pause();
				}else {
					// Without a bookmark, playback starts from the first track.
					if(bookmarkedTrackIndex == -1){
						bookmarkedTrackIndex = 0;
					}
					// An unsynced release may need a download, so it goes through the mobile
					// network check first; a synced one posts the play event directly.
					if (!release.isSynced(false)) {
						showCellularNetworkConnectionWarning();
					} else {
						// The event comes back to handleAudioDetailPagePlaylistEvents through the
						// music bus, which delivers it only while the fragment is registered.
						OttoBusManager.getMusicEventBus().post(new AudioDetailPagePlaylistEvent(tracks, bookmarkedTrackIndex, AudioDetailPagePlaylistEvent.Action.ACTION_PLAY_TRACK));
					}
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void showCellularNetworkConnectionWarning() {
		// Only a mobile-only connection asks for confirmation; in any other connection state the
		// event is posted at once, and the handler decides about the no-network dialog.
		if (NetworkUtils.hasOnlyMobileConnection(activity)) {
			DialogFragment dialog = BaseDialogFactory.createTwoButtonDialog(activity,
					activity.getString(R.string.download_over_mobile_network_warning_dialog_title),
					activity.getString(R.string.download_no_data_size_over_mobile_network_warning_dialog_message),
					"", "", activity.getString(R.string.download_over_mobile_network_warning_dialog_cancel_button_text),
					activity.getString(R.string.download_over_mobile_network_warning_dialog_continue_button_text), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Continue posts the same play event as the direct path, while cancel only
					// dismisses the dialog.
					OttoBusManager.getMusicEventBus().post(new AudioDetailPagePlaylistEvent(tracks, bookmarkedTrackIndex, AudioDetailPagePlaylistEvent.Action.ACTION_PLAY_TRACK));
					dialogInterface.dismiss();
				}
			}, false, false, false, null);
			showDialog(dialog);
		} else {
			OttoBusManager.getMusicEventBus().post(new AudioDetailPagePlaylistEvent(tracks, bookmarkedTrackIndex, AudioDetailPagePlaylistEvent.Action.ACTION_PLAY_TRACK));
		}
	}

	/**
	 * Shows a dialog on the screen, in order to avoid dialog duplication we are always searching for the dialog by tag before showing it
	 *
	 * @param dialog Specified dialog
	 */
	private void showDialog(DialogFragment dialog) {
		// Every dialog passed in is shown under the mobile network warning tag.
		final String DIALOG_TAG = BaseDialogFactory.MOBILE_NETWORK_WARNING_DIALOG;
		DialogFragment networkDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(DIALOG_TAG);
		// Shows nothing while the activity is finishing, when no dialog was given, or when a
		// dialog with this tag is already attached, so repeated taps yield a single dialog.
		if (!activity.isFinishing() && ((dialog != null) && (networkDialog == null))) {
			dialog.show(activity.getFragmentManager(), DIALOG_TAG);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so miniPlayer is bound when the popup is anchored to its
		// thumbnail.
		initActionbar();

		FirstTimeUsagePopupFactory.initialize(getActivity(), miniPlayer.findViewById(R.id.library_mini_cover_thumb_layout),
				FirstTimeUsagePopupFactory.PopupType.MINI_PLAYER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be resolved before onCreateView because initViews reads release.
		handleArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.audio_detail_page, container, false);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter needs the shelf id, so it is created here, after handleArguments has set the
		// shelf.
		adapter = new AudioDetailPageAdapter(getActivity(), shelf.getId());
		tracksListView.setAdapter(adapter);
		// The two loads below run in the background and may finish in either order; each writes
		// the bookmarked index into the adapter, so the end state is the same either way.
		populateViews();
		loadTracks();
		loadBookmarksForRelease();
	}

	@SuppressLint("NewApi")
	private void updateCoverImagePlayButton() {
		// Shows pause only while this release is playing and the player is ready, and play
		// otherwise.
		if (isCurrentlyPlayingTrackFromThisRelease() && AudioPlaybackController.getPlayer().isReadyToPlay()) {
			if (ApiLevelUtils.isSdkLowerThanJellyBean()) {
				coverImagePlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_detail_page_cover_pause_drawable));
			} else {
				coverImagePlayButton.setBackground(getResources().getDrawable(R.drawable.audio_detail_page_cover_pause_drawable));
			}
		} else {
			if (ApiLevelUtils.isSdkLowerThanJellyBean()) {
				coverImagePlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_detail_page_cover_play_drawable));
			} else {
				coverImagePlayButton.setBackground(getResources().getDrawable(R.drawable.audio_detail_page_cover_play_drawable));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration on both buses lasts until onPause, so playlist and popup events are handled
		// only while the page is resumed.
		OttoBusManager.getMusicEventBus().register(this);
		OttoBusManager.getBus().register(this);
		showPlayer();
		// Refreshes the cover face, since playback may have changed while the page was paused.
		updateCoverImagePlayButton();

		// A load that onPause cancelled is restarted; a finished load is kept.
		if (trackLoadTask != null && trackLoadTask.isCancelled()) {
			loadTracks();
		}

		if (release != null) {
			if (LocalContentLocation.THALIA.equals(release.getContentLocationAsType())) {
				thDownloadManager = DownloadManager.get();
				float progress = (float) thDownloadManager.getProgressForRelease(release.getIdWithoutPrefix());
				// Nothing is registered for PROGRESS_NOT_REGISTERED. At 1.0 or above the overlay is
				// hidden. Otherwise the current value is pushed at once, so the overlay is correct
				// before the next update arrives.
				if (progress != DownloadManager.PROGRESS_NOT_REGISTERED) {
					// A fresh updater is attached on each resume; onPause detaches the release's
					// listener again.
					ProgressOverlayUpdater progressOverlayUpdater = new ProgressOverlayUpdater(getActivity(), downloadOverlay, cloudDownloadStateIcon, release);
					thDownloadManager.addListener(release.getIdWithoutPrefix(), progressOverlayUpdater);

					if (progress >= 1.0F) {
						downloadOverlay.setVisibility(View.GONE);
					} else {
						// For example, a progress of 0.4 is passed as both values, so the overlay
						// shows 0.4 straight away.
						progressOverlayUpdater.onReleaseProgress(release.getIdWithoutPrefix(), progress, progress);
					}
				}
			}
		}
		localMusicObserver = new LocalMusicObserverListener();
		MusicContentObserver.getInstance().registerListener(localMusicObserver);
	}

	private void showPlayer() {
		// An empty playlist closes the mini player at once; otherwise the mini player is shown 500
		// ms later.
		if (AudioPlaybackController.getPlayer().isPlaylistEmpty()) {
			miniPlayer.close(false);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					miniPlayer.show();
				}
			}, 500);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		OttoBusManager.getMusicEventBus().unregister(this);
		OttoBusManager.getBus().unregister(this);

		FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.MINI_PLAYER);

		if (release != null) {
			if (LocalContentLocation.THALIA.equals(release.getContentLocationAsType())) {
				// Detaches the download listener that onResume or a play request added, keyed by
				// the release id.
				DownloadManager.get().removeListener(release.getIdWithoutPrefix(), null);
			}

			//cancel running tasks if any
			if(trackLoadTask != null && trackLoadTask.getStatus() != AsyncTask.Status.FINISHED){
				trackLoadTask.cancel(true);
			}
			MusicContentObserver.getInstance().unRegisterListener(localMusicObserver);
		}
	}

	/**
	 * Populate views.
	 */
	private void populateViews() {
		audioCover.initializeForMusicCover(imageProvider,
				release.getImageUrl(),
				release.getContentLocationAsType(),
				false,
				false,
				false,
				true,
				null,
				null,
				false,
				false);

		audioTitle.setText(release.getTitle());
		LocalBeanArtist artist = release.getArtist();

		if ( artist != null ){
			// Shows the artist's display name; a release without an artist shows an empty line.
			audioArtist.setText(artist.getAppearsAs());
		} else {
			audioArtist.setText("");
		}

		Shelf.ShelfType shelfType = shelf.getType();
		final int noTracks;
		// Uses the size of the track list when it exists and falls back to the release's stored
		// count when it is null.
		if(release.getTracks() != null && release.getTracks().size() >= 0){
			noTracks = release.getTracks().size();
		} else{
			noTracks = release.getNumberOfTracks();
		}

		// Music shelves show a track count with shuffle and repeat, and the default audiobook
		// shelf shows a chapter count and hides both toggles; any other shelf type leaves the
		// count text and toggles as they are.
		if ( shelfType.equals(Shelf.ShelfType.ALL_AUDIO_MEDIA)
			 || shelfType.equals(Shelf.ShelfType.MUSIC)
			 || shelfType.equals(Shelf.ShelfType.DEFAULT_MUSIC) ) {
			// getQuantityString picks the plural form from noTracks and also formats the number
			// into the text, so 1 gives the singular wording.
			audioTracksCount.setText(getActivity().getResources().getQuantityString(R.plurals.tracks_per_album, noTracks, noTracks));
			shuffleButton.setVisibility(View.VISIBLE);
			repeatButton.setVisibility(View.VISIBLE);
		} else if ( shelfType.equals(Shelf.ShelfType.DEFAULT_AUDIOBOOK) ) {
			audioTracksCount.setText(getActivity().getResources().getQuantityString(R.plurals.chapters_per_audiobook, noTracks, noTracks));
			shuffleButton.setVisibility(View.GONE);
			repeatButton.setVisibility(View.GONE);
		}

		// progress stays 0.0 for unsynced releases outside THALIA, so the overlay progress is not
		// set for them.
		double progress = 0.0;
		downloadOverlay.clearAnimation();
		// A synced release hides the cloud icon and the overlay and counts as fully downloaded.
		if (release.isSynced(false)) {
			cloudDownloadStateIcon.setVisibility(View.INVISIBLE);
			downloadOverlay.setVisibility(View.GONE);
			progress = 1.0;
		} else if (LocalContentLocation.THALIA.equals(release.getContentLocationAsType())) {
			DownloadManager thDownloadManager = DownloadManager.get();
			progress = thDownloadManager.getProgressForRelease(release.getIdWithoutPrefix());

			// PROGRESS_NOT_REGISTERED shows the load icon; every other value shows the stop icon.
			if (progress == DownloadManager.PROGRESS_NOT_REGISTERED) {
				cloudDownloadStateIcon.setBackgroundResource(R.drawable.cloud_load_trackview);
			} else {
				cloudDownloadStateIcon.setBackgroundResource(R.drawable.cloud_stop_trackview);
			}
		}

		// Only a positive value is passed to the overlay.
		if (progress > 0.0) {
			downloadOverlay.setProgress((float) progress);
		}

		updateShuffleButton();
		updateRepeatButton();


		// MEDIA_STORE releases keep a file path in imageUrl, while other locations pass the string
		// to Picasso as a URL; the bitmap lands in CoverBackgroundTarget, which builds the blurred
		// background.
		if (release.getImageUrl() != null) {
			if (release.getContentLocationAsType().equals(LocalContentLocation.MEDIA_STORE)) {
				File imageFile = new File(release.getImageUrl());
				Picasso.with(activity).load(imageFile).into(target);
			} else {
				Picasso.with(activity).load(release.getImageUrl()).into(target);
			}
		}
	}

	/**
	 * Update repeat button.
	 */
	private void updateRepeatButton() {
		//update button
		switch (AudioPlaybackController.getPlayer().getRepeatMode()) {
			// Each of the three repeat modes maps to one icon; any other mode leaves the current
			// icon in place.
			case MEDIA_PLAYER_REPEAT_LIST:
				repeatButton.setImageResource(R.drawable.icon_ls_fp_repeat_pressed);
				break;
			case MEDIA_PLAYER_REPEAT_NONE:
				repeatButton.setImageResource(R.drawable.icon_ls_fp_repeat);
				break;
			case MEDIA_PLAYER_REPEAT_SONG:
				repeatButton.setImageResource(R.drawable.icon_ls_fp_repeat_pressed_one);
				break;
			default:
				break;
		}
	}

	/**
	 * Update shuffle button.
	 */
	private void updateShuffleButton() {
		//update button
		if (AudioPlaybackController.getPlayer().isShuffleOn()) {
			shuffleButton.setImageResource(R.drawable.icon_shuffle_musiclist_press);
		} else {
			shuffleButton.setImageResource(R.drawable.icon_shuffle_musiclist);
		}
	}

	/**
	 * load tracks from cache, return empty list if not cached.
	 */
	private List<LocalBeanTrack> getMusicTracksFromCache() {
		List<LocalBeanTrack> musicTracks;
		// Runs on TrackLoadTask's background thread; a missing shelf, release or activity gives an
		// empty list rather than null.
		if( shelf == null ){
			musicTracks = new ArrayList<LocalBeanTrack>();
		} else if( release == null ){
			musicTracks = new ArrayList<LocalBeanTrack>();
		} else if ( getActivity() == null ) {
			musicTracks = new ArrayList<LocalBeanTrack>();
		} else {
			// Default shelves list every track, and other shelves get the release's unique tracks.
			if(isDefaultAudioShelf()){
				musicTracks = release.getTracksAsList(false);
			}
			else{
				musicTracks = release.getUniqueTracksAsList(false);
			}

			// List containing the identifiers of all tracks to be visible for a certain shelf and release
			List<String> trackIdsToDisplay = TolinoDbHelper.getInstance(getActivity().getApplicationContext()).getShelfItemsForRelease(shelf.getId(), release.getId());

			// Apply the filtering only if the shelf lists tracks for this release
			if (!trackIdsToDisplay.isEmpty()) {
				if (musicTracks == null) {
					musicTracks = new ArrayList<LocalBeanTrack>();
				}
				List<LocalBeanTrack> tracksToAdd = new ArrayList<LocalBeanTrack>();

				// For example, release tracks A, B and C with shelf ids for B and C keep B and C,
				// in release order.
				for(LocalBeanTrack item : musicTracks){
					// Add track to list if its identifier is contained in the list containing tracks to be displayed
					if(trackIdsToDisplay.contains(item.getIdAsString())){
						tracksToAdd.add(item);
					}
				}

				// Restrict the release to the tracks shown on this shelf
				release.setTracks(tracksToAdd);

				// The list is read again from the narrowed release, so the default or unique
				// choice applies to the filtered set; the narrowed release is also what track
				// counts and index checks in this class see afterwards.
				if (isDefaultAudioShelf()) {
					musicTracks = release.getTracksAsList(false);
				} else {
					musicTracks = release.getUniqueTracksAsList(false);
				}
			}
		}
		return musicTracks;
	}

	private boolean isDefaultAudioShelf(){
		// A missing shelf counts as a default shelf.
		boolean isDefault = true;
		if(shelf != null){
			Shelf.ShelfType shelfType = shelf.getType();
			// ALL_AUDIO_MEDIA, DEFAULT_AUDIOBOOK and DEFAULT_MUSIC are the default types; MUSIC
			// and any other type are not.
			isDefault = shelfType.equals(Shelf.ShelfType.ALL_AUDIO_MEDIA) || shelfType.equals(Shelf.ShelfType.DEFAULT_AUDIOBOOK) || shelfType.equals(Shelf.ShelfType.DEFAULT_MUSIC);
		}
		return isDefault;
	}

	@Override
	public void initActionbar() {
		// Replaces the title area with the custom actionbar_title layout and wires up its home
		// button.
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View actionBarCustomView = inflater.inflate(R.layout.actionbar_title, null);
		actionBar.setCustomView(actionBarCustomView);

		ImageButton menuButton = (ImageButton) actionBarCustomView.findViewById(R.id.home_button);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A global-search launch, flagged on the activity intent, closes the activity;
				// otherwise this page is popped from the back stack.
				if (getActivity().getIntent().getBooleanExtra("CALL_FROM_GLOBAL_SEARCH", false)) {
					getActivity().finish();
				} else {
					getFragmentManager().popBackStack();
				}
			}
		});

	}

	@Subscribe
	public void handleMiniPlayerFirstTimeUsageEvent(MiniPlayerFirstTimeUsagePopupEvent event){
		if (miniPlayer != null) {
			// Anchors the popup to the current thumbnail again before showing it.
			View thumb = miniPlayer.findViewById(R.id.library_mini_cover_thumb_layout);
			if (thumb != null) {
				FirstTimeUsagePopupFactory.initialize(activity, thumb, FirstTimeUsagePopupFactory.PopupType.MINI_PLAYER);
				int[] location = new int[2];
				thumb.getLocationInWindow(location);
				// Places the popup one thumbnail height above the thumbnail's window position: a
				// thumbnail at (40, 900) with height 80 gives (40, 820).
				FirstTimeUsagePopupFactory.showAt(activity,
						location[0],
						location[1] - thumb.getHeight(),
						thumb, FirstTimeUsagePopupFactory.PopupType.MINI_PLAYER);
			}
		}
	}

	@Subscribe
	@SuppressLint("NewApi")
	public void handleAudioDetailPagePlaylistEvents(AudioDetailPagePlaylistEvent event) {
		switch (event.getCurrentAction()) {
			case ACTION_PLAY_TRACK:

				// Checks the index against the release's own list, which getMusicTracksFromCache
				// may have narrowed; -1 or an index past the end does nothing.
				if (isIndexTrackValid(release, event.getTrackIndex())) {

					LocalBeanTrack musicTrack =  release.getTracksAsList(false).get(event.getTrackIndex());

					// For an unsynced cloud track with no network, the dialog is shown and nothing
					// is played.
					if (shouldShowNoInternetConnectionDialog(release, musicTrack)) {
						showNoInternetConnectionDialog();

					} else {
						// Current playback is paused before the new playlist starts.
						AudioPlaybackController.getPlayer().pause();
						AudioSharedPrefsHelper.setPlaybackStartingShelfId(shelf.getId());
						// Playback starts from the event's list even before a cloud download
						// finishes; the download manager is then told which track to play once it
						// is ready.
						playTrack(event.getTracks(), event.getTrackIndex());

						if(LocalContentLocation.THALIA.equals(release.getContentLocationAsType())){
							DownloadManager thDownloadManager = DownloadManager.get();
							// Track numbers for the download manager are one-based: list position
							// 0 is passed as track 1.
							double progress = thDownloadManager.getProgressForTrack(release.getIdWithoutPrefix(), event.getTrackIndex()+1);

							// PROGRESS_NOT_REGISTERED is the only value on which this page starts a
							// download itself. It also registers the overlay updater and queues
							// the track to play once it is ready.
							if(progress == DownloadManager.PROGRESS_NOT_REGISTERED){
								cloudDownloadStateIcon.setBackgroundResource(R.drawable.cloud_stop_trackview);
								ProgressOverlayUpdater progressOverlayUpdater = new ProgressOverlayUpdater(getActivity(), downloadOverlay, cloudDownloadStateIcon, release);
								thDownloadManager.addListener(release.getIdWithoutPrefix(), progressOverlayUpdater);
								thDownloadManager.download(release, event.getTrackIndex() + 1);
								thDownloadManager.setTrackToPlayWhenReady(release, event.getTrackIndex() + 1);
							} else if(progress == DownloadManager.PROGRESS_ENQUEUED || progress >= 0.0){
								if(!thDownloadManager.isTrackReadyToPlay(release.getIdWithoutPrefix(), event.getTrackIndex()+1)){
									thDownloadManager.setTrackToPlayWhenReady(release, event.getTrackIndex() + 1);
								}
							}
						}
					}
				}
				break;
			default:
				//no default action
				break;
		}
	}


	/**
	 * Starts playback of the given track, resuming from the bookmark if it is the bookmarked track.
	 */
	@SuppressLint("NewApi")
	private void playTrack(List<LocalBeanTrack> tracks, int index) {
		//play track from bookmarked progress
		if(bookmarkedTrackIndex == index){
			// Only the bookmarked track resumes at bookmarkedTrackProgress: with a bookmark at
			// position 2 and 7000, position 2 starts at 7000 and position 3 starts at 0.
			AudioPlaybackController.getPlayer().startPlayer(tracks, index, bookmarkedTrackProgress);
		} else{
			//play track from beginning
			AudioPlaybackController.getPlayer().startPlayer(tracks, index, 0);
		}
		// The played track becomes the new bookmarked index, so a later cover tap starts from it.
		bookmarkedTrackIndex = index;
		miniPlayer.show();
		// Scrolls the list to the track that started.
		tracksListView.smoothScrollToPosition(index);
	}

	/**
	 * Check if release contains bookmarks, if yes get the corresponding track.
	 */
	private void loadBookmarksForRelease() {
		// Runs FetchBookmarksTask for this release id; its result reaches handleBookmarks through
		// asyncResultListener.
		FetchBookmarksTask task = new FetchBookmarksTask(release.getId(), null);
		task.setOnResultListener(asyncResultListener);
		task.execute();
	}

	AsyncResultListener<LocalReleaseBookmark> asyncResultListener = new AsyncResultListener<LocalReleaseBookmark>() {
		@Override
		public void onFinished(LocalReleaseBookmark releaseBookmark) {
			handleBookmarks(releaseBookmark);
		}
	};

	private void handleBookmarks(LocalReleaseBookmark releaseBookmark){
		//we have bookmarks for this track
		if(releaseBookmark != null && releaseBookmark.getTrack() != null){
			LocalBeanTrack track = releaseBookmark.getTrack();
			LocalBeanRelease release = releaseBookmark.getRelease();
			// The local release hides the field: the position is looked up in the bookmark's
			// release list, not in the shelf-filtered one.
			track.setRelease(release);

			List<LocalBeanTrack> trackList = release.getTracksAsList(false);

			int playedTrackPosition = trackList.indexOf(track);
			// A track that is not found leaves the previous index in place.
			if(playedTrackPosition != -1){
				bookmarkedTrackIndex = playedTrackPosition;
			}
			//rewind from bookmark position
			bookmarkedTrackProgress = releaseBookmark.getPlaybackProgress();
			// For example, a bookmark at 10000 resumes at 7000, while 2500 or exactly 3000 are
			// kept as they are.
			if (bookmarkedTrackProgress > BOOKMARK_POSITION_REWIND) {
				bookmarkedTrackProgress -= BOOKMARK_POSITION_REWIND;
			}
		} else{
			/**
			 * No bookmarks for the track, reset values to initial ones to avoid glitches on the UI
			 * */
			bookmarkedTrackIndex = -1;
			bookmarkedTrackProgress = 0;
		}

		// The adapter exists once onViewCreated has run; it marks the bookmarked row.
		if(adapter != null){
			adapter.setBookmarkedTrackIndex(bookmarkedTrackIndex);
			adapter.notifyDataSetChanged();
		}

		if(bookmarkedTrackIndex != -1){
			// Scrolls the list so the bookmarked row is visible.
			tracksListView.setSelection(bookmarkedTrackIndex);
		}
	}

	private void loadTracks(){
		// A new task is created each time because an AsyncTask can execute only once; the field
		// keeps the latest one for onPause and onResume.
		trackLoadTask = new TrackLoadTask();
		trackLoadTask.execute();
	}

	@Override
	public boolean onBackPressed() {
		// If user launches AudioDetail from a GlobalSearch, back should close the app
		if (getArguments().getBoolean("CALL_FROM_GLOBAL_SEARCH", false)) {
			getActivity().finish();
		}
		else {
			getFragmentManager().popBackStack();
		}
		// Returns true on both paths, so the host never applies its own back handling.
		return true;
	}

	/**
	 * Shows a dialog on the screen, in order to avoid dialog duplication we are always searching for the dialog by tag before showing it
	 */
	private void showNoInternetConnectionDialog() {
		// Unlike showDialog, an existing dialog with this tag is removed and replaced instead of
		// kept.
		if (getFragmentManager() != null) {
			DialogFragment errorDialog = (DialogFragment) getFragmentManager().findFragmentByTag(BaseDialogFactory.NO_INTERNET_CONNECTION);
			if (errorDialog != null) {
				getFragmentManager().beginTransaction().remove(errorDialog).commit();
			}

			final Activity activity = getActivity();
			errorDialog = BaseDialogFactory.createNoNetworkExceptionDialog(activity, null, null, BaseDialogFactory.WIFI_REQUEST_CODE_UNDEFINED);
			errorDialog.show(getFragmentManager(), BaseDialogFactory.NO_INTERNET_CONNECTION);
		}
	}

	/**
	 * Checks for current connection and if release is from thalia
	 * @param musicTrack
	 * @return True or false
	 */
	private boolean shouldShowNoInternetConnectionDialog(LocalBeanRelease release, LocalBeanTrack musicTrack) {
		// True only for a THALIA release whose track is known, not synced and without a network
		// connection.
		return LocalContentLocation.THALIA.equals(release.getContentLocationAsType())
			   && musicTrack != null && !musicTrack.isSynced() && !NetworkUtils.hasNetworkConnection(getActivity(), false);
	}

	/**
	 * Checks validity of track index
	 * @param index
	 * @return True or false
	 */
	private boolean isIndexTrackValid(LocalBeanRelease release, int index) {
		List<LocalBeanTrack> trackList = release.getTracksAsList(false);
		return (index != -1 && trackList.size() > index);
	}

	/**
	 * AsyncTask used to load tracks from cache in a background thread.
	 */
	private class TrackLoadTask extends AsyncTask<Void, Void, List<LocalBeanTrack>> {
		@Override
		protected List<LocalBeanTrack> doInBackground(Void... params) {
			// Reads the shelf, the release and the database off the UI thread.
			return getMusicTracksFromCache();
		}

		@Override
		protected void onPostExecute(List<LocalBeanTrack> tracks) {
			// Results that arrive after the fragment has left its activity are dropped.
			if(getActivity() != null){
				AudioDetailPageFragment.this.tracks = tracks;
				// Tracks are stored before the global-search start so that it can find the
				// requested item among them.
				startPlayerGlobalSearchCall();
				adapter.updateData(tracks);
				// Applied again because the bookmark task may have finished first.
				adapter.setBookmarkedTrackIndex(bookmarkedTrackIndex);
				emptyView.setVisibility(View.GONE);
				// Enables the cover button, which initViews disabled until tracks exist.
				coverImagePlayButton.setEnabled(true);
				showPlayer();
			}
		}
	}

	/**
	 * Listener used to update the player controls for this {@link Fragment} like: Play/Pause/Progress/Buffering
	 */
	private class TracksMusicPlayerListener implements MusicPlayerListener {
		@Override
		public void onStartPlaylist() {
			//do nothing
		}

		@Override
		public void onPlaylistEnded() {
			miniPlayer.setVisibility(View.GONE);
		}

		@Override
		public void onProgressUpdate() {
			//do nothing
		}

		@Override
		public void onProgressUpdate(int progress) {
			//do nothing
		}

		@SuppressLint("NewApi")
		@Override
		public void onTrackChanged() {
			// Ignored once the fragment is detached or its activity is finishing, since the dialog
			// and the resources need both.
			if ((getActivity() != null) && (!getActivity().isFinishing()) && isAdded()) {
				LocalBeanTrack currentTrack = AudioPlaybackController.getPlayer().getCurrentTrack();
				LocalBeanRelease release = currentTrack.getRelease();
				// Checks the new current track against its own release, which may not be this
				// page's release.
				if (shouldShowNoInternetConnectionDialog(release, currentTrack)) {
					showNoInternetConnectionDialog();
					// Stops playback of the unreachable cloud track and resets the cover to its
					// play face.
					AudioPlaybackController.getPlayer().stop();

					if (ApiLevelUtils.isSdkLowerThanJellyBean()) {
						coverImagePlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_detail_page_cover_play_drawable));
					} else {
						coverImagePlayButton.setBackground(getResources().getDrawable(R.drawable.audio_detail_page_cover_play_drawable));
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		public void onRepeatPlaylist() {
			//do nothing
		}

		@Override
		public void onTrackPaused() {
			// Reacts only when this release is playing; the update is posted through
			// runOnUiThread, so the views change on the UI thread whichever thread the player
			// calls from.
			if (isCurrentlyPlayingTrackFromThisRelease()) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							if (ApiLevelUtils.isSdkLowerThanJellyBean()) {
								coverImagePlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_detail_page_cover_play_drawable));
							} else {
								coverImagePlayButton.setBackground(getResources().getDrawable(R.drawable.audio_detail_page_cover_play_drawable));
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		}

		@Override
		public void onProgressiveDownloadProgressUpdate(int progress, int totalLength) {
			//do nothing
		}

		@Override
		public void onProgressiveDownloadError(Exception exception) {
			//do nothing
		}

		@Override
		public void onShowProgress() {
			Activity activity = getActivity();
			// While this release buffers with a network available, a spinning indicator takes the
			// place of the cover button; onHideProgress reverses this.
			if(NetworkUtils.hasNetworkConnection(activity, false) && isCurrentlyPlayingTrackFromThisRelease() && activity != null ){
				UiUtils.startRotationAnimation(downloadProgressIndicator, activity, true);
				downloadProgressIndicator.setVisibility(View.VISIBLE);
				coverImagePlayButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void onHideProgress() {
			if(isCurrentlyPlayingTrackFromThisRelease()){
				UiUtils.stopRotationAnimation(downloadProgressIndicator, true);
				downloadProgressIndicator.setVisibility(View.GONE);
				coverImagePlayButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPlay() {
			if (isCurrentlyPlayingTrackFromThisRelease()) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							if (ApiLevelUtils.isSdkLowerThanJellyBean()) {
								coverImagePlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_detail_page_cover_pause_drawable));
							} else {
								coverImagePlayButton.setBackground(getResources().getDrawable(R.drawable.audio_detail_page_cover_pause_drawable));
							}

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Listener that reloads the release and its tracks when the local music content changes
	 */
	private class LocalMusicObserverListener implements MusicContentObserver.MusicContentListener {
		@Override
		public void onContentHasChanged() {
			// Reads the release again by its argument id so that added or removed tracks are seen,
			// then reloads the list; the header views are not filled again.
			String releaseId = getArguments().getString("RELEASE_ID");
			release = LocalContentFacade.getReleaseById(releaseId);
			loadTracks();
		}
	}

	/**
	 * Receives the cover bitmap requested in populateViews and turns it into the blurred page
	 * background.
	 */
	public class CoverBackgroundTarget implements Target {

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			Matrix matrix = new Matrix();
			// CENTER keeps the aspect ratio within the 600 by 600 box: a 1200 by 800 cover, for
			// example, scales by 0.5 to 600 by 400, and smaller covers are scaled up to fit.
			matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new RectF(0, 0, BITMAP_SIZE, BITMAP_SIZE),
					Matrix.ScaleToFit.CENTER);
			// createBitmap applies the matrix to produce the scaled copy.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// Blurring works on the scaled copy, so its input is at most about 600 pixels on each
			// side.
			bitmap = BitmapUtils.fastBlur(bitmap, 25, activity);
			blurredImageView.setImageBitmap(bitmap);

		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {

		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {

		}
	}
}
