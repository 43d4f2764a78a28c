/*
 * Takes an incoming view intent for an audio file, resolves it to a filesystem path and matches it
 * against the local library before starting playback. An intent counts as audio by its MIME type
 * or, when that is missing, by file extension; content URIs are resolved through the MediaStore
 * data column. The path and a canonical or emulated-storage variant are looked up; a matching
 * track is resumed at its saved bookmark after a media-store sync, and otherwise the raw file is
 * played. receivedTrack and receivedPath carry the lookup result into the player-service callback.
 * The activity finishes right after requesting the service, and the player activity is launched
 * from the application context.
 */
package de.meldalio.tolino.audio.ui.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.HideProgressBarEvent;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseBookmark;
import de.meldalio.tolino.audio.initservice.InitializationService;
import de.meldalio.tolino.audio.initservice.SynchronizeMediaStore;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioServiceAvailableCallback;
import de.meldalio.tolino.audio.release.listener.AsyncResultListener;
import de.meldalio.tolino.audio.release.tasks.FetchBookmarksTask;
import de.meldalio.tolino.audio.shelf.listener.FindTrackByURICallback;
import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OpenExternalFileActivity extends Activity {

    private static final String TAG = OpenExternalFileActivity.class.getSimpleName();
    /**
     * Both are read once per instance from the environment; System.getenv returns null for an
     * unset variable.
     */
    private final String PATH_EXT_STORAGE = System.getenv("EXTERNAL_STORAGE");
    private final String PATH_EMU_STORAGE = System.getenv("EMULATED_STORAGE_TARGET");
    /**
     * Set only when neither lookup finds a track; otherwise receivedTrack is set instead.
     */
    private String receivedPath;

    private LocalBeanTrack receivedTrack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.open_external_file_activity);

        handleIntent(getIntent());

    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (ApplicationProperties.isDebug()) {
                Log.d(TAG, "incoming intent: " + intent.toString());
                Log.d(TAG, "action: " + intent.getAction());
            }

            // A non-audio intent returns false here, and nothing further is done with it.
            if (handleMultiMediaFile(intent)) {
                return;
            }

        } else {
            showOpenFailedDialog(null);
        }
    }

    private boolean handleMultiMediaFile(final Intent intent) {
        boolean result = false;
        String mimeType = intent.getType();
        if (mimeType == null) {
            if (intent.getData() != null && ((intent.getDataString().toLowerCase().endsWith(".mp3"))
                    || (intent.getData().getPath().toLowerCase().endsWith(".flac"))
                    || (intent.getData().getPath().toLowerCase().endsWith(".wav"))
                    || (intent.getData().getPath().toLowerCase().endsWith(".ogg"))
            )) {
                mimeType = "audio/*";
            } else {
                return result;
            }
        }

        if (mimeType.startsWith("audio")) {
            String path = intent.getData().getPath();
            // Only content URIs need a MediaStore query; for other schemes the URI path is used
            // directly.
            if (intent.getScheme().equals("content")) {
                path = getRealPathFromURI(intent.getData(), MediaStore.MediaColumns.DATA);
            }
            if (path == null) {
                showOpenFailedDialog(null);
            } else {
                handleMusicFile(path);
            }
            result = true;
        }
        return result;
    }

    /**
     * Runs the query synchronously on the calling thread through loadInBackground. It returns null
     * when the column is absent or the cursor has no rows, and the finally block closes the cursor
     * on every exit.
     */
    private String getRealPathFromURI(final Uri contentUri, final String projection) {
        final String[] proj = {projection};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (column_index < 0 || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Both the original path and its alternate are sent in one list. The lookup runs first with
     * false and, only if that finds nothing, again with true. When several tracks match, the first
     * one wins.
     */
    private void handleMusicFile(final String inPath) {

        final List<String> uris = new ArrayList<String>();
        uris.add(inPath);
        uris.add(createAlternatePath(inPath));

        Core.getInstance().getMusicItemByFileName(new FindTrackByURICallback() {
            @Override
            public void onResult(List<LocalBeanTrack> tracks, List<LocalBeanRelease> releases) {
                if (tracks == null || tracks.size() == 0) {
                    Core.getInstance().getMusicItemByFileName(new FindTrackByURICallback() {
                        @Override
                        public void onResult(List<LocalBeanTrack> tracks, List<LocalBeanRelease> releases) {
                            if (tracks == null || tracks.size() == 0) {

                                receivedPath = inPath;
                                startPlayerService();
                            } else {
                                receivedTrack = tracks.get(0);
                                startPlayerService();
                            }
                        }
                    }, uris, true);
                } else {
                    receivedTrack = tracks.get(0);
                    startPlayerService();
                }
            }
        }, uris, false);
    }

    /**
     * The canonical form resolves symbolic links. If resolving throws, the raw input path is used
     * instead, so this never returns null for a non-null input.
     */
    private String createAlternatePath(String inPath) {
        String pathToUse;
        File checkName = new File(inPath);
        try {
            pathToUse = checkLegacy(checkName.getCanonicalPath());
        } catch (IOException e1) {
            pathToUse = checkLegacy(inPath);
            e1.printStackTrace();
        }
        return pathToUse;
    }

    /**
     * Only rewrites when the emulated-storage variable is set and the path begins with the
     * external-storage root. Example: with roots /storage/sdcard0 and /storage/emulated,
     * /storage/sdcard0/a.mp3 becomes /storage/emulated/0/a.mp3.
     */
    private String checkLegacy(String path) {
        String emu = PATH_EMU_STORAGE;
        if (emu != null && !emu.isEmpty()) {
            if (path.startsWith(PATH_EXT_STORAGE)) {
                String realPath;

                String id = "/0";

                realPath = path.replace(PATH_EXT_STORAGE, emu + id);
                return realPath;
            }
        }

        return path;
    }

    /**
     * Posts a hide event so any progress bar listening on the bus closes. A null or non-network
     * throwable gets the generic open-failed dialog, and both of its dismissal paths finish the
     * activity. The tag check keeps a second dialog from stacking.
     */
    private void showOpenFailedDialog(final Throwable fail) {

        if (!isFinishing()) {
            OttoBusManager.getProgressDialogBus().post(new HideProgressBarEvent());
            // dismiss the dialog and close the activity on click
            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    finish();
                }
            };

            if (fail instanceof BackendNoNetworkException) {
                final android.app.DialogFragment dialog = AudioDialogFactory.createNoNetworkExceptionDialog(this,
                        cancelListener, cancelListener, AudioDialogFactory.WIFI_REQUEST_CODE_UNDEFINED);
	            DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
	            if (exceptionDialog == null)
	                dialog.show(getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);
            } else {
                final String title = getString(R.string.dialog_document_activity_open_document_failed_headline);
                final String message = getString(R.string.dialog_document_activity_open_document_failed_message);
                final String buttonText = getString(R.string.dialog_document_activity_open_document_failed_button_text);
                final android.app.DialogFragment dialog = AudioDialogFactory.createSingleButtonDialog(this, title,
                        message, null, null, buttonText, cancelListener, false, true, cancelListener);
	            DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
	            if (exceptionDialog == null)
	                dialog.show(getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);
            }

        }
    }

    /**
     * Start player service, open player afterwards.
     */
    private void startPlayerService() {
        // finish() runs right after the service is requested. The callback then works only from
        // the stored fields and the application context, not from this activity's window.
        AudioPlaybackController.start(new AudioServiceAvailableCallback() {
            @Override
            public void onServiceAvailable() {
                if (receivedTrack != null) {
                    syncMediaStore();
                } else {
                    startPlayingAudio(receivedPath);
                }
            }
        });
        finish();
    }

    /**
     * Bookmarks are fetched only in onFinished, so the lookup sees the synchronized media store.
     */
    private void syncMediaStore() {
        InitializationService.synchronizeMediaStore(new SynchronizeMediaStore.SynchronizeMediaStoreCallback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished() {
                fetchBookmarks();
            }
        });
    }

    private void fetchBookmarks() {
        final String trackId = receivedTrack.getIdAsString();
        // Stays null when the track has no release; the task receives the track id either way.
        String releaseId = null;
        if (receivedTrack.getRelease() != null)
            releaseId = receivedTrack.getRelease().getId();

        final FetchBookmarksTask task = new FetchBookmarksTask(releaseId, trackId);
        task.setOnResultListener(asyncResultListener);
        task.execute();
    }

    AsyncResultListener asyncResultListener = new AsyncResultListener<LocalReleaseBookmark>() {

        @Override
        public void onFinished(LocalReleaseBookmark releaseBookmark) {
            // Without a bookmark, playback starts at position 0.
            int progress = 0;
            if (releaseBookmark != null) {
                progress = releaseBookmark.getPlaybackProgress();
            }

            startPlayingAudio(receivedTrack, progress);
        }
    };

    public void startPlayingAudio(LocalBeanTrack track, int playbackPosition) {
        final Context context = TolinoApplication.getInstance().getApplicationContext();
        AudioPlaybackController.start(track, playbackPosition);
        final Intent musicPlayerIntent = new Intent(context, FullPlayerActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an Activity.
        musicPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(musicPlayerIntent);
    }

    /**
     * Plays the file directly and passes its path to the player activity as an extra. On
     * IOException the error is only logged and the player activity is not launched.
     */
    public void startPlayingAudio(String path) {
        try {
            final Context context = TolinoApplication.getInstance().getApplicationContext();
            AudioPlaybackController.getPlayer().startPlayerForFile(new File(path), false);
            final Intent musicPlayerIntent = new Intent(context, FullPlayerActivity.class);
            musicPlayerIntent.putExtra(UIConstants.EXTRA_AUDIO_PATH, path);
            musicPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(musicPlayerIntent);
        } catch (IOException e) {
            Logger.e(e);
        }
    }

}
