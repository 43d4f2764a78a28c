package com.meldalio.tolino.recents.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.content_provider.RecentActivitiesContract;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.ui.CircularProgressIndicator;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.recents.app.RecentActivityApplication;
import com.meldalio.tolino.recents.business.beans.RecentViewedItem;
import com.meldalio.tolino.recents.lib.R;
import com.meldalio.tolino.recents.ui.cache.ImageCache;
import com.meldalio.tolino.recents.ui.events.UpdateRecommendationsEvent;
import com.meldalio.tolino.recents.ui.events.UpdateStatisticsEvent;
import com.meldalio.tolino.recents.ui.views.CoverFlow;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.UIConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Recent Activity fragment, which shows the last viewed content items
 *
 */
public class RecentActivityFragment extends Fragment implements CoverFlow.UserInteractionListener,
        CoverFlow.OnItemSelectedListener, CoverFlow.OnItemClickedListener, CoverFlow.OnItemLongPressedListener {

    // Statistics info
    public static final String SAVE_STATE_CURRENTLY_SHOWN_RECENT_ITEM_INDEX = "SAVE_STATE_CURRENTLY_SHOWN_RECENT_ITEM_INDEX";
    public static final int UPDATE_STATS_DELAY_MILLIS = 1000;

    public static final String FIRST_TIME_USAGE_NOTIFICATION_DRAWER_DIALOG_FRAGMENT = "FIRST_TIME_USAGE_NOTIFICATION_DRAWER_DIALOG_FRAGMENT";
    /**
     * The first-time-usage check looks at every third counted visit to the main screen.
     */
    public static final int SHOW_FTU_DIALOG_ON_EVERY_X_CALL = 3;

    public static final int STATISTICS_ANIMATION_IN_DURATION = 500;
    public static final int STATISTICS_ANIMATION_OUT_DURATION = 500;
    /**
     * Draw alpha at which the badge becomes fully grey.
     */
    public static final float MIN_ALPHA = 60f;
    public static final float FULL_TRANSPARENT_ALPHA_FLOAT = 0f;
    public static final float FULL_OPAQUE_ALPHA_FLOAT = 1f;
    public static final int ALPHA_FULL_OPAQUE = 255;

    public static final int MIN_TIME_FOR_COUNTING_UP_USAGE = 1000;
    public static final int TIMEOUT_LOAD_COVER_ASYNC = 4000;

    public static final int DELAY_MILLIS_FOR_UPDATING_RECENTS_ON_MEDIA_UPDATE = 2000;
    private List<RecentViewedItem> allbyrecent = new ArrayList<RecentViewedItem>();
    /**
     * Initial capacity is 0 because the list starts empty. handleArguments recreates it.
     */
    private SparseBooleanArray recentViewedIsExtract = new SparseBooleanArray(allbyrecent.size());

    private CoverFlow coverFlow;
    private ImageView stat_icon;
    private View statistics;
    private TextView stat_title;
    private TextView stat_sub_title;
    private View stats_separator;
    private CircularProgressIndicator stats_progress;

    private ObjectAnimator statisticsAnimator;

    private Handler handler;
    private Runnable runnerForDisplayingStatistics;

    private ArrayList<Integer> allProgress = new ArrayList<Integer>();

    private ImageCache memoryCache;

    /**
     * Restored from saved state and applied to the cover flow in onResume.
     */
    private int currentlyShownRecentItemIndex = 0;

    private Runnable syncRecentViewedRunnable = null;
    private boolean registeredRecentViewedCallback = false;

    private static final long OPEN_TIME_THRESHOLD = 1000L;
    private static final int VIDEO_MINI_KIND_WIDTH = 512;
    private static final int VIDEO_MINI_KIND_HEIGHT = 384;
    private static final long VIDEO_THUMBNAIL_REQUESTGROUP_ID = 7568565;
    private static final String VIDEO_PACKAGE = "de.meldalio.tolino.video";

    private static long firstTimeUsageLastFinishTime = 0;
    /**
     * Static, so the open debounce is shared by every instance in the process.
     */
    private static long LAST_OPEN_TIME = 0;
    private static final int MUSIC_COVER_HEIGHT = 512;
    private static final int MUSIC_COVER_WIDTH = 512;
    /**
     * Intent extra key for the display rotation.
     */
    private static final String SCRENN_ROTATION = "rotation";

    public static final String WINDOW_SERVICE = "window";

    /**
     * Constructor that intializes a Handler instance
     */
    public RecentActivityFragment() {
        // Handler() binds to the Looper of the thread that constructs the fragment, and posted
        // runnables run there.
        handler = new Handler();
    }

    /**
     * Called when the fragment is resumed.
     */
    @Override
    public void onResume() {

        super.onResume();
        setCoverFlowAdapter();

        long currentTime = System.currentTimeMillis();
        // The visit counter only grows when more than 1000 ms have passed since the last onPause,
        // so a quick pause and resume counts once. The timestamp starts at 0, so the first resume
        // in a process always counts.
        if(currentTime - firstTimeUsageLastFinishTime > MIN_TIME_FOR_COUNTING_UP_USAGE){
        SharedPrefsHelper.setNumberOfTimesInMain(getActivity(), SharedPrefsHelper.getNumberOfTimesInMain(getActivity()) + 1);
        }

        if (BrandHelper.isTolino()) {
            if (SharedPrefsHelper
                    .isFirstTimeUsageNotificationDrawer(getActivity())) {
                if (!SharedPrefsHelper
                        .isFirstTimeUsage(getActivity().getApplicationContext())) {
                    if (SharedPrefsHelper
                            .getNumberOfTimesInMain(getActivity()) % SHOW_FTU_DIALOG_ON_EVERY_X_CALL == 0) {

                    }
                }
            }
        }

        // create broadcast receiver for media store changes
        mediaStoreReceiver = new MediaStoreReceiver();
        IntentFilter mediaStoreFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mediaStoreFilter.addDataScheme("file");
        getActivity().registerReceiver(mediaStoreReceiver, mediaStoreFilter);

        // Setting coverflow position when returning
        if (coverFlow != null) coverFlow.setPosition(currentlyShownRecentItemIndex);
        checkContentAvailability();
        OttoBusManager.getBus().register(this);

    }

    private void checkContentAvailability() {
        if (allbyrecent.size() > 0) {
            List<RecentViewedItem> tempRecentViewedItems = new ArrayList<RecentViewedItem>
                    (allbyrecent);
            ArrayList<Integer> tempProgress = new ArrayList<Integer>(allProgress);
            // Iterates the original list while removing from the copy, which avoids a
            // ConcurrentModificationException. Items with a null path are always kept. A missing
            // file removes the item here and deletes its row from the content provider by id.
            for (RecentViewedItem recentViewedItem : allbyrecent) {
                if (recentViewedItem.getContentPath() != null) {
                    File file = new File(recentViewedItem.getContentPath());
                    if (!file.exists()) {
                        int removedIndex = tempRecentViewedItems.indexOf(recentViewedItem);
                        tempRecentViewedItems.remove(removedIndex);
                        tempProgress.remove(removedIndex);
                        for (int i = removedIndex; i < tempRecentViewedItems.size(); i++) {
                            recentViewedIsExtract.put(i, recentViewedIsExtract.get(i + 1));
                        }
                        recentViewedIsExtract.delete(tempRecentViewedItems.size());
                        getActivity().getContentResolver().delete(RecentActivitiesContract.RecentActivities
                                .CONTENT_URI, "_id=?", new String[]{String.valueOf(
                                recentViewedItem.getId())});
                    }
                }
            }
            // The list is replaced only when something was removed. The adapter is reset either
            // way.
            if (tempRecentViewedItems.size() != allbyrecent.size()) {
                allbyrecent = tempRecentViewedItems;
                allProgress = tempProgress;
            }
            setCoverFlowAdapter();
        }
    }

    /**
     * This method starts the open reader activity for a given deliverable id in a given <code>Context</code>
     *
     * @param context                  the given context to start the workflow
     * @param pkDeliverable            the given deliverable id that we need to open in open reader
     * @param hideOpenReaderBackground the given boolean that indicate if we need to hide open reader activity background
     */
    public static void startOpenReaderActivity(final Context context, final long pkDeliverable,
                                               final boolean hideOpenReaderBackground) {
        long currentTime = System.currentTimeMillis();
        final Intent intent = new Intent();

        // Opens are debounced across all instances, because LAST_OPEN_TIME is static. A call
        // within 1000 ms of the last accepted one is ignored. For example, after an open at
        // t=5000, a tap at 5800 does nothing and a tap at 6001 opens. The time is recorded before
        // the intent is resolved, so even a call that launches nothing blocks the next second.
        if (currentTime > LAST_OPEN_TIME + OPEN_TIME_THRESHOLD) {
            LAST_OPEN_TIME = currentTime;

            intent.setAction("ACTION_START_READER_FROM_DELIVERABLE_" + BuildConfigHolder.BRANDING);

            intent.putExtra(UIConstants.EXTRA_PK_DELIVERABLE, pkDeliverable);
            intent.putExtra("ACTION_START_READER_FROM_EXTERNAL_FILE", true);
            intent.putExtra(UIConstants.EXTRA_HIDE_OPENREADER_BACKGROUND, hideOpenReaderBackground);

            // Passes the current display rotation (one of the Surface.ROTATION_* values) under the
            // key "rotation".
            intent.putExtra(SCRENN_ROTATION, ((WindowManager) context.getSystemService(WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation());

            // Casting to Activity means context must be an Activity, or this throws
            // ClassCastException. The slide transition is applied even when no activity handles
            // the intent.
            if (intent.resolveActivity(((Activity) context).getPackageManager()) != null) {
                // start intent
                context.startActivity(intent);
            }
            ((Activity) context).overridePendingTransition(R.anim.slide_launcher_in, R.anim.slide_app_out);
        }
    }

    /** Starts the activity that plays the selected item in <code>CoverFlow</code> on tap/click.
     * @param position <code>int</code> The position of the <code>RecentViewedItem</code> that has to be started.
     */
    @Override
    public void onItemClicked(int position) {
        // position indexes allbyrecent directly. Book ids must parse as a long, or Long.parseLong
        // throws NumberFormatException.
        ContentType type = allbyrecent.get(position).getType();
        if (type == ContentType.BOOK) {
            String id = allbyrecent.get(position).getId();
            long lId = Long.parseLong(id);
            startOpenReaderActivity(getActivity(), lId, false);
        } else if (type == ContentType.MUSIC || type == ContentType.AUDIOBOOK) {
            startAudioConsumer(allbyrecent.get(position).getContentPath());
        } else if(type == ContentType.VIDEO) {
            Logger.d("!!! Opening video for: " + allbyrecent.get(position)
                    .getContentPath());
            strartVideoConsumer(allbyrecent.get(position).getContentPath());
        }
    }

    private void startAudioConsumer(String path) {
        try {
            Intent intent = new Intent();
            intent.setAction("de.meldalio.tolino.ACTION_START_PLAYER_FROM_AUDIO_" + BuildConfigHolder.BRANDING);
            intent.putExtra(UIConstants.EXTRA_AUDIO_PATH, path);
            // Lets the broadcast reach receivers in packages that are in the stopped state. Any
            // failure to send is swallowed.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            getActivity().sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    private void strartVideoConsumer(String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (intent != null) {
                final String fileName = "file://" + path;
                intent.setPackage(VIDEO_PACKAGE);
                final Uri data = Uri.parse(fileName);
                intent.setDataAndType(data, "video/*");
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when item from CoverFlow is long pressed
     * @param index position of the long pressed item
     */
    @Override
    public void onItemLongPressed(int index) {

    }

    /**Method called when scrolling is stopped in CoverFlow.
     * @param position <code>int</code> The position of the <code>RecentViewedItem</code> in the CoverFlow.
     */
    @Override
    public void onItemSelected(int position) {
        currentlyShownRecentItemIndex = position;
        OttoBusManager.getBus().post(new UpdateRecommendationsEvent(position));
    }

    /** Updates the TextView instances above the CoverFlow with statistics information
     * about the selected focused item.
     *
     * @param rv <code>RecentViewedItem</code> which the statistics has to be updated about
     * @param progress <code>int</code> that corresponds to the reading/playing progress of the content item.
     */
    private void updateInformation(final RecentViewedItem rv, int progress) {
        String title = "";
        String subTitle = "";
        int iconId = R.drawable.statistic_read;
        switch (rv.getType()) {
            case BOOK:
                title = rv.getTitle();
                subTitle = rv.getDescription();
                break;
            case MUSIC:
                iconId = R.drawable.statistic_listen;
                title = rv.getTitle();
                subTitle = rv.getDescription();
                break;
            case VIDEO:
                iconId = R.drawable.statistic_watch;
                title = rv.getTitle();
                subTitle = rv.getDescription();
                break;
            case AUDIOBOOK:
                iconId = R.drawable.statistic_listen;
                title = rv.getTitle();
                subTitle = rv.getDescription();
                break;
            default:
                break;
        }
        if (subTitle == null) {
            subTitle = "";
        }
        // The progress indicator should displayed for books only
        if (stats_progress != null) {
            stats_progress.setVisibility(View.GONE);
            stats_separator.setVisibility(View.VISIBLE);
            stat_icon.setVisibility(View.VISIBLE);
            stat_icon.setImageResource(iconId);
            if (rv.getType() == ContentType.BOOK) {
                if (progress >= 0 && progress <= 100) {
                    stat_icon.setVisibility(View.GONE);
                    stats_progress.setVisibility(View.VISIBLE);
                    stats_separator.setVisibility(View.VISIBLE);
                    stats_progress.setProgress(progress);
                } else if (progress > 100) {
                    stat_icon.setVisibility(View.GONE);
                    stats_progress.setVisibility(View.VISIBLE);
                    stats_separator.setVisibility(View.VISIBLE);
                    stats_progress.setProgress(100);
                }
            }
        }
        // These views exist only when the recent-items layout was inflated. With the empty layout
        // they stay null.
        if (stat_title != null) {
            stat_title.setText(title);
            stat_sub_title.setText(subTitle);
        }

        if ((TextUtils.isEmpty(title)) && (TextUtils.isEmpty(subTitle)) && (stats_separator != null)) {
            stats_separator.setVisibility(View.GONE);
        }

        // Ending a running fade first snaps it to its final alpha, so the new fade-in starts from
        // a settled value.
        if (statisticsAnimator != null && statisticsAnimator.isRunning()) {
            statisticsAnimator.end();
        }

        if (statistics != null) {
            statisticsAnimator = ObjectAnimator.ofFloat(statistics, "alpha", statistics.getAlpha(), FULL_OPAQUE_ALPHA_FLOAT);
            statisticsAnimator.setDuration(STATISTICS_ANIMATION_IN_DURATION);
            statisticsAnimator.start();
        }
    }

    /**
     * Called when this fragment is removed from parent activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (registeredRecentViewedCallback) {
            registeredRecentViewedCallback = false;
        }
    }

    @Override
    public void onPause() {
        // Recorded so the next onResume can tell a quick pause and resume apart from a new visit.
        firstTimeUsageLastFinishTime=System.currentTimeMillis();
        // Pairs with the register call in onResume, so events are only handled while resumed.
        OttoBusManager.getBus().unregister(this);
        if (mediaStoreReceiver != null) {
            getActivity().unregisterReceiver(mediaStoreReceiver);
            mediaStoreReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_STATE_CURRENTLY_SHOWN_RECENT_ITEM_INDEX, currentlyShownRecentItemIndex);
    }

    /**
     * Redraws the fragment with information about the last viewed item.
     *
     * @param savedInstanceState <code>Bundle</code> instance that might contain the index of the
     *                           currently selected item in the CoverFlow.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            currentlyShownRecentItemIndex = savedInstanceState.getInt(SAVE_STATE_CURRENTLY_SHOWN_RECENT_ITEM_INDEX);
        }
        if (allbyrecent.size() > 0) {
            // The first item is always shown here, regardless of the restored index. allProgress
            // must have an entry for every index of allbyrecent.
            updateInformation(allbyrecent.get(0), allProgress.get(0));
        }
    }

    /**
     * Handles the passed arguments ( list of <code>RecentViewedItem</code> instances and the list of progresses )
     */
    private void handleArguments() {
        if (getArguments() != null) {
            // When arguments are set, both keys must be present, because allbyrecent.size() is
            // read right after. The progress list is indexed in parallel with the items list.
            allbyrecent = getArguments().getParcelableArrayList(RecentActivityContainerFragment.ALL_BY_RECENT);
            allProgress = getArguments().getIntegerArrayList(RecentActivityContainerFragment.ALL_PROGRESS);
            // Every index reads as false until set, so no badge is drawn by default.
            recentViewedIsExtract = new SparseBooleanArray(allbyrecent.size());
        }
    }

    private void runSyncRecentViewed() {
        Logger.d("remove and delay sync runnable");
        // Removing before posting means a burst of calls results in a single run 2000 ms after the
        // last one.
        handler.removeCallbacks(syncRecentViewedRunnable);
        handler.postDelayed(syncRecentViewedRunnable, DELAY_MILLIS_FOR_UPDATING_RECENTS_ON_MEDIA_UPDATE);
    }

    /**
     * Called when this Fragment is created.
     * Initializes the memory cache.
     *
     * @param savedInstanceState <code>Bundle</code> instance that might contain the index of the
     *                           currently selected item in the CoverFlow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // maxMemory is in bytes, so this is kilobytes. For example, a 128 MB heap gives 131072 KB
        // and a 16384 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        memoryCache = new ImageCache(cacheSize);
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the recent items layout, or the "no recent items" layout when there are none.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are reapplied on every view creation, and the layout choice depends on whether
        // the list is empty at that moment.
        handleArguments();
        View v = null;
        if (allbyrecent.size() > 0) {
            // With a null parent, the layout params of the inflated root are not applied.
            v = inflater.inflate(R.layout.recent_activity_layout, null);

            coverFlow = (CoverFlow) v.findViewById(R.id.coverFlow);
            coverFlow.setClickable(true);
            coverFlow.setOnItemSelectedListener(this);
            coverFlow.setOnItemClickedListener(this);
            coverFlow.setUserInteractionListener(this);
            coverFlow.setOnItemLongPressedListener(this);

            statistics = v.findViewById(R.id.statistics);
            stats_progress = (CircularProgressIndicator) v.findViewById(R.id.stats_progress);
            stat_title = (TextView) v.findViewById(R.id.stat_title);
            stat_sub_title = (TextView) v.findViewById(R.id.stat_sub_title);
            stats_separator = v.findViewById(R.id.statistic_separator);
            stat_icon = (ImageView) v.findViewById(R.id.stat_icon);

            final TelekomTextView ebookLibraryLink = (TelekomTextView) v.findViewById(R.id.ebook_library_link);
            ebookLibraryLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchBookShelvesOverview();
                }
            });

        } else {
            v = inflater.inflate(R.layout.no_recent_items, null);
            ImageView noContentAvailableVisual = (ImageView) v.findViewById(R.id.no_recent_item_visual);
            int visualResourceId = (BrandHelper.isTolino()) ?
                    R.drawable.no_recent_items_visual_tolino : R.drawable.no_recent_items_visual_partners;
            noContentAvailableVisual.setImageResource(visualResourceId);
        }
        return v;
    }

    /**
     * Launches the Bookshelves fragments containing all local books.
     */
    private void launchBookShelvesOverview() {
        final Intent activityIntent = new Intent(UIConstants.BOOKS_APPLICATION);
        activityIntent.putExtra(UIConstants.EXTRA_MY_ACCOUNT_FRAGMENT, false);
        activityIntent.putExtra(UIConstants.LAUNCH_BOOKS_ALL_CONTENT_SHELF, UIConstants.LAUNCH_BOOKS_ALL_CONTENT_SHELF);
        activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (activityIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(activityIntent);
        }
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
        // The hosting activity is finished even if no activity handled the intent.
        getActivity().finish();
    }

    /**
     * Sets the adapter for the CoverFlow instance
     */
    private void setCoverFlowAdapter() {
        if (coverFlow != null) {
            // The adapter reads allbyrecent through the fragment on every call, so a list replaced
            // by checkContentAvailability is seen after the adapter is reset.
            coverFlow.setAdapter(new CoverFlow.BitmapAdapter() {

                @Override
                public int getCount() {
                    return allbyrecent.size();
                }

                @Override
                public Bitmap getBitmap(int index) {
                    RecentViewedItem rv = allbyrecent.get(index);
                    // Covers are decoded from disk on the calling thread.
                    final Bitmap res = getBitmapForRecentViewedItemSynchronously(rv);
                    return res;
                }

                @Override
                public void onDraw(Canvas canvas, int index, Rect rect, int alpha) {
                    if (recentViewedIsExtract.get(index)) {
                        if (RecentActivityFragment.this.isAdded()) {
                            // draw little icon
                            Drawable d = getResources().getDrawable(R.drawable.recents_reading_example_badge);
                            ColorMatrix colorMatrix = new ColorMatrix();

                            // Maps the item's draw alpha to a saturation for the badge. Alpha 60
                            // (MIN_ALPHA) gives 0, which is fully grey, and alpha 255 gives 1,
                            // which is full colour. For example, alpha 138 gives 78 / 195 = 0.4.
                            // Alpha below 60 gives a negative saturation.
                            final float saturation = (alpha - MIN_ALPHA)
                                    / (ALPHA_FULL_OPAQUE - MIN_ALPHA);
                            colorMatrix.reset();
                            colorMatrix.setSaturation(saturation);
                            float[] cm = colorMatrix.getArray();
                            // Rows 15..19 of the 4x5 matrix produce the output alpha, so scaling
                            // them fades the badge together with its cover. For example, alpha 128
                            // scales by about 0.5.
                            final float alphaFloat = alpha / (float) ALPHA_FULL_OPAQUE;
                            cm[15] *= alphaFloat; // Alpha
                            cm[16] *= alphaFloat; // Alpha
                            cm[17] *= alphaFloat; // Alpha
                            cm[18] *= alphaFloat; // Alpha
                            cm[19] *= alphaFloat; // Alpha
                            colorMatrix.set(cm);

                            d.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                            // The badge is drawn at the top-left of the item's rect at its
                            // intrinsic size.
                            d.setBounds(rect.left, rect.top, rect.left + d.getIntrinsicWidth(), rect.top + d.getIntrinsicHeight());
                            d.draw(canvas);
                            // Alpha and filter are reset after drawing so the badge drawable is
                            // left as it was loaded and is not reused with this item's tint.
                            d.setAlpha(ALPHA_FULL_OPAQUE);
                            d.setColorFilter(null);
                        }
                    }
                }
            });
        }
    }

    /** Called when scrolling is started in the CoverFlow.
     */
    @Override
    public void onStartUserInteraction() {
    }

    /**
     * Called when scrolling is ended in CoverFlow.
     */
    @Override
    public void onEndUserInteraction() {
    }

    /** Called when an object in CoverFlow is temporarily focussed but the scrolling is not stopped yet.
     * @param newPosition <code>int</code> index of the currently selected item in the CoverFlow.
     */
    @Override
    public void onTemporarlyFocusedPositionChanged(int newPosition) {
        updateInformation(allbyrecent.get(newPosition), allProgress.get(newPosition));
    }

    /**
     * Schedules the statistics display and fades the statistics view out.
     *
     * @param newPosition index of the item in the CoverFlow
     */
    private void updateStatistics(int newPosition) {

        // Cancelling the pending display first means only the last position within a 1000 ms
        // window gets shown.
        if (runnerForDisplayingStatistics != null) {
            handler.removeCallbacks(runnerForDisplayingStatistics);
        }

        // Positions outside 0..size-1 are ignored.
        if (allbyrecent != null && (0 <= newPosition && newPosition < allbyrecent.size())) {
            handler.postDelayed(runnerForDisplayingStatistics, UPDATE_STATS_DELAY_MILLIS);

            if (statisticsAnimator != null) {
                if (statisticsAnimator.isRunning()) {
                    statisticsAnimator.end();
                    statisticsAnimator = null;
                }
            }
            statisticsAnimator = ObjectAnimator.ofFloat(statistics, "alpha", statistics.getAlpha(), FULL_TRANSPARENT_ALPHA_FLOAT);
            statisticsAnimator.setDuration(STATISTICS_ANIMATION_OUT_DURATION);
            statisticsAnimator.start();
        }
    }

    /**
     * Loads the media store thumbnail of a video
     *
     * @param videoId media store id of the video
     * @return the thumbnail bitmap
     */
    private Bitmap getCoverForVideo(String videoId) {
        // Requested and original sizes are both 512x384, so the sample size works out to 1.
        // RGB_565 uses 2 bytes per pixel and no alpha, half of ARGB_8888.
        BitmapFactory.Options options = getScalingBitmapOptions(VIDEO_MINI_KIND_WIDTH,
                VIDEO_MINI_KIND_HEIGHT, VIDEO_MINI_KIND_WIDTH,
                VIDEO_MINI_KIND_HEIGHT, Bitmap.Config.RGB_565);
        // videoId must be a numeric media store id, or Long.parseLong throws. The group id is what
        // a pending request could be cancelled with via cancelThumbnailRequest.
        return MediaStore.Video.Thumbnails.getThumbnail(RecentActivityApplication.getInstance().getContentResolver(),
                Long.parseLong(videoId), VIDEO_THUMBNAIL_REQUESTGROUP_ID, MediaStore.Video.Thumbnails.MINI_KIND,
                options);
    }

    /**
     * Computes the options used to scale the original image in order to be loaded into memory at the specified screen size
     *
     * @param requestedWidth requested width of the image
     * @param requestedHeight requested height of the image
     * @param originalWidth original width of the image
     * @param originalHeight original height of the image
     * @param config preferred bitmap config
     * @return the decoding options
     */
    public static BitmapFactory.Options getScalingBitmapOptions(
            final int requestedWidth, final int requestedHeight,
            final int originalWidth, final int originalHeight, final Bitmap.Config config) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = computeSampleSize(requestedWidth, requestedHeight, originalWidth, originalHeight, 1);
        // decode image bounds should be set to false, otherwise no bitmap will be returned
        options.inJustDecodeBounds = false;
        options.inDither = true;
        options.inPreferredConfig = config;
        return options;
    }

    /**
     * Computes the initial sample size for loading the image into memory, taking into account
     * the requested size of the image and the original size of this, that it is a step in setting the inSampleSize property
     * of the BitmapFactory.OPtions
     *
     * @param maxWidth maximum width of the requested image size on screen
     * @param maxHeight maximum height of the requested image size on screen
     * @param width original width of the image
     * @param height original height of the image
     * @param defaultSampleSize sample size used for a side that does not exceed its maximum
     * @return the smaller of the width and height sample sizes
     */
    private static int computeInitialSampleSize(final int maxWidth, final int maxHeight, final int width, final int height,
                                                final int defaultSampleSize) {
        double w = defaultSampleSize;
        double h = defaultSampleSize;
        if (width > maxWidth) {
            // Each side's factor is how many times the original exceeds its maximum. A side within
            // its maximum keeps defaultSampleSize. The smaller factor is returned, so the less
            // oversized side decides. For example, 2048x768 against 512x384 gives w=4, h=2 and
            // returns 2.
            w = Math.ceil(width / maxWidth);
        }
        if (height > maxHeight) {
            h = Math.ceil(height / maxHeight);
        }
        return Math.min((int) w, (int) h);
    }

    /**
     * Computes a power of 2 sample size closer to the computed initial sample size
     *
     * @param maxWidth maximum width of the requested image size on screen
     * @param maxHeight maximum height of the requested image size on screen
     * @param width original width of the image
     * @param height original height of the image
     * @param defaultSampleSize sample size used for a side that does not exceed its maximum
     * @return the rounded sample size
     */
    private static int computeSampleSize(final int maxWidth, final int maxHeight, final int width, final int height,
                                         final int defaultSampleSize) {
        final int initialSize = computeInitialSampleSize(maxWidth, maxHeight, width, height, defaultSampleSize);
        final int sampleSizeThreshold = 8;
        // Sizes up to 8 are rounded up to a power of two (3 becomes 4, 5 becomes 8). Larger sizes
        // are rounded up to a multiple of 8 (9 becomes 16, 17 becomes 24). Decoders sample most
        // predictably with powers of two.
        final int roundedSize = (initialSize <= sampleSizeThreshold) ? roundSize(initialSize) : ((initialSize + 7) / 8) * 8;
        return roundedSize;
    }

    /**
     * Values of 1 or less, including 0 and negatives, return 1. Values up to 8 double n until it
     * reaches the number (6 becomes 8). Larger values round up to a multiple of 8.
     */
    public static int roundSize(final int number) {
        final int powerValue = 1;
        final int sampleSizeThreshold = 8;
        int n = powerValue;
        if (number <= sampleSizeThreshold) {
            while (n < number) {
                n <<= powerValue;
            }
        } else {
            n = ((number + (sampleSizeThreshold - 1)) / sampleSizeThreshold) * sampleSizeThreshold;
        }
        return n;
    }


    private Bitmap getBitmapForRecentViewedItemSynchronously(RecentViewedItem recentViewedItem) {
        Bitmap res = null;
        // Returns null while the fragment is not attached or is being removed, since resources and
        // the activity are needed below.
        if (getActivity() != null && recentViewedItem != null && isAdded()
                && !isRemoving() && !isDetached()) {

            int drawableId = R.drawable.statistic_read;
            // Cached bitmaps are looked up by item id.
            if (memoryCache.getBitmap(recentViewedItem.getId()) == null) {
                if (recentViewedItem.getType() == ContentType.BOOK) {
                    final String dir = Environment.getExternalStorageDirectory() + "/.tolino/books/cover_images";
                    final File f = new File(dir);
                    if (f.isDirectory() && recentViewedItem.getCover() != null) {
                        // Cover files are named by the cover string's hashCode in decimal, which
                        // can be negative ("-123...").
                        final String fn = dir + "/" + recentViewedItem.getCover().hashCode();
                        final File file = new File(fn);


                        if (file.exists()) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            res = BitmapFactory.decodeFile(fn, options);
                        } else {
                            // the cover image is not available, try the file cached for the alternative cover url
                            res = getBitmapForBookFromHackedUrl(recentViewedItem, dir);
                        }
                    }
                } else if (recentViewedItem.getType() == ContentType.VIDEO) {
                    drawableId = R.drawable.statistic_watch;
                    res = getCoverForVideo(recentViewedItem.getId());
                } else if (recentViewedItem.getType() == ContentType.MUSIC || recentViewedItem.getType() == ContentType.AUDIOBOOK) {
                    drawableId = R.drawable.statistic_listen;
                    try {
                        // A music or audiobook item without a cover falls through to the default
                        // icon.
                        if (recentViewedItem.getCover() != null) {
                            res = getCoverImageForMusicItem(recentViewedItem);
                        }
                    } catch (Exception ignore) {
                        Logger.d("" + ignore.getMessage());
                    }
                }
            } else {
                // get image from cache
                Logger.d("Getting recents image from cache");
                res = memoryCache.getBitmap(recentViewedItem.getId());
            }

            // Without a usable bitmap, the type icon is drawn on white at its own size.
            // getResources needs the fragment to still be added.
            final Bitmap b = res;
            if (b == null || b.isRecycled()) {
                Logger.w("Got null bitmap for " + recentViewedItem + " using default.");
                if (isAdded()) {
                    Bitmap drawableBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                    Bitmap bm = Bitmap.createBitmap(drawableBitmap.getWidth(),
                            drawableBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bm);
                    c.drawColor(Color.WHITE);
                    Paint paint = new Paint();
                    paint.setFilterBitmap(true);
                    paint.setColorFilter(null);
                    Rect drawRect = new Rect(0, 0, drawableBitmap.getWidth(), drawableBitmap.getHeight());
                    c.drawBitmap(drawableBitmap, drawRect, drawRect, paint);
                    res = bm;
                }
            } else if (b.getWidth() > b.getHeight() * 1.2) {
                // wide image: use a half width bitmap with the image
                // centered vertically
                final Bitmap bm = Bitmap.createBitmap(b.getWidth() / 2, b.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas c = new Canvas(bm);
                final Paint paint = new Paint();
                paint.setFilterBitmap(true);
                paint.setColorFilter(null);
                final int nw = b.getWidth() / 2;
                final int nh = b.getHeight() / 2;
                final int y = b.getHeight() / 2 - nh / 2;
                // draw bitmap onto dest bitmap but source is smaller
                final Rect dst = new Rect(0, y, nw, y + nh);
                final Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
                c.drawColor(Color.BLACK);
                c.drawBitmap(b, src, dst, paint);
                res = bm;
            }
        }
        return res;
    }

    /**
     * Generates an image file and retrieves its associated Bitmap
     *
     * @param recentViewedItem E-book instance for which the cover image should be retrieved
     * @param dir              file path to the images directory
     * @return Bitmap instance
     */
    private Bitmap getBitmapForBookFromHackedUrl(final RecentViewedItem recentViewedItem, final String dir) {
        final String fn;
        // Builds the alternative cover name. If "IMAGE" occurs after position 0, everything from
        // its last occurrence is replaced by "cover?size=WS-B04", so "a/IMAGE/b" becomes
        // "a/cover?size=WS-B04". Otherwise "?size=WS-B04" is appended. The result is hashed into a
        // file name the same way as the primary cover.
        final int index = recentViewedItem.getCover().lastIndexOf("IMAGE");
        Bitmap resolvedBitmap = null;
        File file;
        if (index > 0) {
            final String hackedUrl = recentViewedItem.getCover().substring(0, index).concat("cover?size=WS-B04");
            fn = dir + "/" + hackedUrl.hashCode();
            file = new File(fn);
            if (file.exists()) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                resolvedBitmap = BitmapFactory.decodeFile(fn, options);
            }
        } else {
            final String hackedUrl = recentViewedItem.getCover() + "?size=WS-B04";
            fn = dir + "/" + hackedUrl.hashCode();
            file = new File(fn);
            if (file.exists()) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                resolvedBitmap = BitmapFactory.decodeFile(fn, options);
            }
        }
        return resolvedBitmap;
    }

    public Bitmap getCoverImageForMusicItem(RecentViewedItem rvi) {
        Bitmap coverImageBitmap;
        BitmapFactory.Options options = getScalingBitmapOptions(MUSIC_COVER_WIDTH,
                MUSIC_COVER_HEIGHT, MUSIC_COVER_WIDTH,
                MUSIC_COVER_HEIGHT, Bitmap.Config.RGB_565);

        // The cover is first tried as a local file path. If that decodes to nothing, it is treated
        // as a URL whose cached file is looked up under Globals.FILE_BITMAP.
        coverImageBitmap = BitmapFactory.decodeFile(rvi.getCover(), options);
        if (coverImageBitmap == null) {
            String localPath = generateUriFromUrl(rvi.getCover());
            coverImageBitmap = BitmapFactory.decodeFile(localPath, options);
        }

        return coverImageBitmap;
    }

    public static String generateUriFromUrl(String url) {
        // The name is the decimal String.hashCode of the URL, so it may start with a minus sign.
        // Different URLs with equal hashes share a file. url must not be null.
        String fileName = String.valueOf(url.hashCode());
        String uri = Globals.FILE_BITMAP.getPath() + File.separator + fileName;
        return uri;
    }

    @Override
    public void onLowMemory() {
        // Drops all cached covers when the system reports low memory.
        memoryCache.evictAll();
        super.onLowMemory();
    }

    /**
     * Handle Statistics Change Events
     *
     * @param event UpdateStatistics
     */
    @Subscribe
    public void handleStatisticsChange(UpdateStatisticsEvent event) {
        // Nothing is scheduled while either list is empty.
        if (allbyrecent.isEmpty() || allProgress.isEmpty()) {
            return;
        }
        //run update statistics
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The sizes are checked again because the lists may be replaced during the 500 ms
                // delay. The first item is always the one shown.
                if (allbyrecent.size() > 0 && allProgress.size() > 0) {
                    updateInformation(allbyrecent.get(0), allProgress.get(0));
                }
            }
        }, 500);
    }

    /**
     * Receiver class to handle content changes event
     *
     */
    public class MediaStoreReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the media scanner finished action triggers a recheck. intent.getAction() must
            // not be null.
            if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                checkContentAvailability();
            }
        }
    }

    /**
     * Created anew in every onResume.
     */
    BroadcastReceiver mediaStoreReceiver;
}
