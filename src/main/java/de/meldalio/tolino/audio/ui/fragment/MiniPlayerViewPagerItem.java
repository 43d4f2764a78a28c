/*
 * Shows one track as a mini-player pager page. onCreate reads the track from the fragment
 * arguments, which must hold a LocalBeanTrack under the audio track key. Once the view exists, the
 * title, artist, track number and album title are written to two text views and the release cover
 * is requested.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.tolino.util.UIConstants;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanArtist;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.util.CoverImageProvider;
import de.meldalio.tolino.audio.ui.view.CoverImageView;

public class MiniPlayerViewPagerItem extends Fragment {

  protected RelativeLayout coverLayout;
  protected CoverImageView albumCoverImage;
  private TextView albumNameTextView;
  protected TextView trackTitleTextView;
  private LocalBeanRelease release;

  /**
   * Created per fragment in onCreate and handed to the cover view for loading.
   */
  protected CoverImageProvider<Bitmap> imageProvider;

  private LocalBeanTrack currentTrack;

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    currentTrack = (LocalBeanTrack) getArguments().getSerializable(UIConstants.AUDIO_TRACK);

    // The release may be null; loadMediaCoverImage then leaves the cover unset.
    release = currentTrack.getRelease();

    imageProvider = new CoverImageProvider<Bitmap>();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with attachToRoot false, because the fragment manager adds the returned view
    // itself.
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mini_player_viewpager_item, container, false);
    coverLayout = (RelativeLayout) rootView.findViewById(R.id.library_mini_cover_thumb_layout);
    albumCoverImage = (CoverImageView) rootView.findViewById(R.id.library_mini_cover_thumb);
    trackTitleTextView = (TextView) rootView.findViewById(R.id.library_mini_artist);
    albumNameTextView = (TextView) rootView.findViewById(R.id.library_mini_album);

    return rootView;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after onCreateView has assigned the text and cover views that both methods use.
    updateMediaInformation();
    loadMediaCoverImage();
  }

  /*
   * Load the media cover image.
   */
  private void loadMediaCoverImage() {
    if (release == null) {
      return;
    }
    // Passes the release's image URL, content location and bookmark state; the remaining flags and
    // the two nulls are fixed for the mini player.
    albumCoverImage.initializeForMusicCover(
        imageProvider,
        release.getImageUrl(),
        release.getContentLocationAsType(),
        false,
        false,
        release.isBookmarked(),
        true,
        null,
        null,
        false,
        false);
  }

  /*
   * Load the track artist and album name information.
   */
  private void updateMediaInformation() {
    LocalBeanArtist artist = currentTrack.getArtist();
    String appearsAs = "";
    if (artist != null) {
      appearsAs = artist.getAppearsAs();
    }
    // Example: title "Song" and an artist appearing as "Band" give "Song - Band"; with no artist
    // the text ends in " - ".
    trackTitleTextView.setText(currentTrack.getTitle() + " - " + appearsAs);

    String title = "";
    if (release != null) {
      title = release.getTitle();
    }
    // Track number 3 on release "Album" gives "3. Album"; without a release it reads "3. ".
    albumNameTextView.setText(currentTrack.getTrackNo() + ". " + title);
  }

  public LocalBeanTrack getTrack() {
    return currentTrack;
  }
}
