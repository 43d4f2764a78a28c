/*
 * Stores small pieces of app state in two private SharedPreferences files through static get/set
 * pairs: first-time-usage tip flags, usage counters, saved positions, video view and sort options,
 * deep-link URLs, and login and observer flags. Each accessor opens its file by name through a
 * Context, so the class keeps no state of its own beyond constant keys, and callers share values
 * only through storage. Getters pass a default for absent keys; most tip flags default to true, so
 * a tip counts as pending until its setter writes false, and counters default to 0. Most setters
 * write with commit, one with apply. reset restores navigation positions and clears the observer
 * flags in the general file but leaves every other key and the video file alone.
 */
package com.meldalio.tolino.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

public class SharedPrefsHelper {

    /**
     * Public, so other classes can use the key directly. The int written by
     * setApplicationVersionCode is stored under this key string in the general file, so inspecting
     * stored data means looking for the string, not the constant name.
     */
    public static final String APPLICATION_VERSION_CODE = "reload_reseller_config_tablet";

    /**
     * Holds a free-form string chosen by the caller; getEditModeTypeString returns "ADD" when the
     * key is absent.
     */
    private static final String EDIT_MODE_TYPE = "edit_mode_type";
    /**
     * Both observer flags are written through saveBooleanPreferenceValue and cleared to false by
     * reset.
     */
    private static final String KEY_MUSIC_OBSERVER_STATE = "music_registered_observer";
    private static final String KEY_VIDEO_OBSERVER_STATE = "video_registered_observer";
    /**
     * All KEY_VIDEO_* keys are read and written in the VIDEO_PREFS_NAME file, not in PREFS_NAME,
     * so reset never touches them.
     */
    private static final String KEY_VIDEO_HYBRID_SORT_GENRE_OPTION = "video_hybrid_sort_genre_option";
    private static final String KEY_VIDEO_HYBRID_SORT_DIRECTOR_OPTION = "video_hybrid_sort_director_option";
    private static final String KEY_VIDEO_CATEGORY_GRID_OPTION = "video_category_grid_option";
    private static final String KEY_VIDEO_CATEGORY_HYBRID_OPTION = "video_category_hybrid_option";
    private static final String KEY_VIDEO_LIST_SORT_ALPHABETICALLY_OPTION = "video_list_sort_alphabetically_option";
    private static final String KEY_VIDEO_LIST_SORT_DATE_ADDED_OPTION = "video_list_sort_date_added_option";
    private static final String KEY_VIDEO_CATEGORY_LIST_OPTION = "video_category_list_option";
    /**
     * Lives in the video file and is independent of COPY_DEMO_CONTENT_TO_DEVICE in the general
     * file; the two flags can disagree.
     */
    private static final String KEY_VIDEO_DEMO_CONTENT_FIRST_TIME = "demo_content_added_first_time";

    /**
     * Name of the general preferences file, opened with MODE_PRIVATE on every call. Changing this
     * string would leave earlier values in the old file where no accessor reads them.
     */
    private static final String PREFS_NAME = "tolino_prefs";
    /**
     * Separate file for video layout and sorting options and the video demo-content flag.
     */
    private static final String VIDEO_PREFS_NAME = "video_tolino_prefs";

    private static final String COPY_DEMO_CONTENT_TO_DEVICE = "copy_demo_content_to_device";
    private static final String SEVEN_DIGITAL_INFORMATION_DIALOG = "seven_digital_information_dialog";
    private static final String NO_INTERNET_DIALOG_IS_SHOWN = "no_internet_dialog_is_shown";


    /**
     * First-time-usage flags: the readers below default to true, so a tip stays pending until
     * false is committed for its key.
     */
    private static final String SHOW_FIRST_TIME_USAGE = "show_first_time_usage";
    private static final String SHOW_FIRST_TIME_USAGE_BOOK = "show_first_time_usage_book";
    private static final String SHOW_FIRST_TIME_USAGE_BIGPLAYER = "show_first_time_usage_bigplayer";
    private static final String SHOW_FIRST_TIME_USAGE_VIDEOPLAYER = "show_first_time_usage_videoplayer";
    private static final String SHOW_FIRST_TIME_USAGE_PINCH_BACK = "show_first_time_usage_pinch_back";
    private static final String SHOW_FIRST_TIME_USAGE_MULTISELECT = "show_first_time_usage_multiselect";
    private static final String SHOW_FIRST_TIME_USAGE_MEDIA_QUEUE = "show_first_time_usage_media_queue";
    private static final String SHOW_FIRST_TIME_USAGE_MINIPLAYER = "show_first_time_usage_miniplayer";
    private static final String SHOW_FIRST_TIME_USAGE_MEDIA_SORTING = "show_first_time_usage_media_sorting";
    private static final String SHOW_FIRST_TIME_USAGE_MEDIA_SHOP = "show_first_time_usage_media_shop";
    private static final String SHOW_FIRST_TIME_USAGE_MEDIA_SYNC = "show_first_time_usage_media_sync";
    private static final String FIRST_AUDIO_START = "first_audio_start";
    private static final String FIRST_START = "first_start";
    private static final String SHOW_FIRST_TIME_USAGE_SHELF_SETTINGS = "show_first_time_usage_shelf_settings";
    private static final String SHOW_FIRST_TIME_USAGE_SIDEMENU = "show_first_time_usage_sidemenu";
    private static final String SHOW_FIRST_TIME_USAGE_SIDELOADING = "show_first_time_usage_sideloading";
    private static final String SHOW_FIRST_TIME_USAGE_VOLUME = "show_first_time_usage_volume";
    private static final String SHOW_FIRST_TIME_USAGE_NOTOFICATION_DRAWER = "show_first_time_usage_notification_drawer";
    private static final String SHOW_FIRST_TIME_USAGE_VIEWER_HIDE_MENU = "show_first_time_usage_viewer_hide_menu";
    /**
     * Visit counters kept as ints. Their getters default to 0, and nothing here increments them;
     * callers read, add and write back.
     */
    private static final String SHOW_FIRST_TIME_USAGE_TIMES_IN_SHELVES = "show_first_time_usage_times_in_shelves";
    private static final String SHOW_FIRST_TIME_USAGE_TIMES_IN_MAIN= "show_first_time_usage_times_in_main";
    private static final String SHOW_FIRST_TIME_USAGE_TIMES_IN_VIDEO_PALYER= "show_first_time_usage_times_in_video_player";
    private static final String SHOW_FIRST_TIME_USAGE_TIMES_IN_LIBRARY= "show_first_time_usage_times_in_library";

    /**
     * Value is stored under this key string even though the constant name differs; renaming either
     * would orphan saved values.
     */
    private static final String MULTIPLE_SELECTION_MODE_LIBRARIES_CONTENT = "multiple_selection_mode_music_content";

    /**
     * Public key; unlike the other FTU flags its reader defaults to false, so this tip shows only
     * after a caller explicitly stores true.
     */
    public static final String SHOW_MINI_PLAYER_FTU_AFTER_GLOBAL_SEARCH_CLOSED = "show_mini_playerftu_after_global_search_closed";
    /**
     * The three position keys hold String values, not ints, and reset writes "-1" or "0" into
     * them.
     */
    private static final String KEY_SEIDMENU_SELECTED_POS = "sidemenu_selected_pos";
    private static final String KEY_HOME_RECENTVIEWED_POS = "home_recentviewed_pos";
    private static final String KEY_HOME_RECOMM_POS = "home_recomm_pos";
    /**
     * Returned by getReaderBrightness when nothing has been saved; public so callers can test for
     * "no saved brightness" by comparing against it.
     */
    public static final int KEY_READER_BRIGHNTESS_VALUE_DEFAULT = -1;
    private static final String KEY_READER_BRIGHNTESS_VALUE = "reader_brightness";
    private static final String KEY_DEEP_LINK_SHOPPING_MALL_URL = "deep_link_shopping_mall_url";
    private static final String KEY_DEEP_LINK_BOOKS_MALL_URL = "deep_link_books_mall_url";
    private static final String KEY_DEEP_LINK_AUDIO_BOOKS_MALL_URL = "deep_link_audio_books_mall_url";
    private static final String KEY_LOGGED_IN_WITH_MUSIC = "logged_in_with_music";
    private static final String KEY_LOGGED_IN_WITH_BOOKS = "logged_in_with_books";

    /**
     * Runs four resets in sequence, each its own commit, so if the process dies partway the
     * earlier writes remain on disk. First-time-usage flags, counters, deep links, login flags and
     * everything in the video file are kept.
     */
    public static void reset(Context context) {
        resetSidemenuSelectedPos(context);
        resetHomeRecentviewedPos(context);
        resetHomeRecommPos(context);
        resetMediaObserverState(context);
    }

    /**
     * Sets both observer flags to false through the shared boolean helper, so the next
     * registration check sees neither observer as registered.
     */
    private static void resetMediaObserverState(Context context) {
        setMusicRegisteredObserver(context, false);
        setVideoRegisteredObserver(context, false);
    }

    /**
     * Writes the text "-1", not an int. Any reader must use getString and parse it;
     * SharedPreferences does not convert types, so getInt on this key throws ClassCastException.
     */
    public static void resetSidemenuSelectedPos(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(KEY_SEIDMENU_SELECTED_POS, "-1");
        prefsEditor.commit();
    }

    /**
     * Resets the recently-viewed position to the text "0", the same key setHomeRecentviewedPos
     * writes.
     */
    public static void resetHomeRecentviewedPos(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(KEY_HOME_RECENTVIEWED_POS, "0");
        prefsEditor.commit();
    }

    /**
     * Resets the recommendation position to the text "0"; no int setter for this key is shown
     * here, so the value stays a string.
     */
    public static void resetHomeRecommPos(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(KEY_HOME_RECOMM_POS, "0");
        prefsEditor.commit();
    }

    /**
     * Converts the int to its decimal text before storing, e.g. pos 3 becomes "3" and -2 becomes
     * "-2"; no range check is applied, so any int is kept as given.
     */
    public static void setHomeRecentviewedPos(Context context, int pos) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(KEY_HOME_RECENTVIEWED_POS, String.valueOf(pos));
        prefsEditor.commit();
    }

    /**
     * Read back by getMultipleSelectionModeForLibrariesContent, which returns false when this has
     * never been written.
     */
    public static void setMultipleSelectionModeForLibrariesContent(final Context context,
            final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(MULTIPLE_SELECTION_MODE_LIBRARIES_CONTENT, state);
        prefsEditor.commit();
    }

    public static void setBooksMallDeepLink(final Context context,
            final String deepLinkUrl) {

        // Rejects null, the literal four-letter text "null" and the empty string without writing,
        // so the previously stored URL survives; if none was ever stored, getBooksMallDeepLink
        // keeps falling back to the configured shop start page.
        if (deepLinkUrl == null || "null".equals(deepLinkUrl) || "".equals(deepLinkUrl)){
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(KEY_DEEP_LINK_BOOKS_MALL_URL, deepLinkUrl);
        prefsEditor.commit();
    }

    public static void setShoppingMallDeepLink(final Context context,
                                           final String deepLinkUrl) {
        // No input guard here: passing null to putString removes the key per the Editor contract,
        // after which getShoppingMallDeepLink returns null; an empty string is stored as is.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(KEY_DEEP_LINK_SHOPPING_MALL_URL, deepLinkUrl);
        prefsEditor.commit();
    }

    public static void setNoInternetDialogIsShownPreference(final Context context,
            final boolean noInternetDialogIsShown) {
        // Stores whether the no-internet dialog is currently marked as shown;
        // getNoInternetDialogIsShown reads it with default false.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(NO_INTERNET_DIALOG_IS_SHOWN, noInternetDialogIsShown);
        prefsEditor.commit();
    }

    public static void setDemoContentCopied(final Context context,
                                            final boolean state) {
        // Flag in the general file; isDemoContentCopied reads it with default false, so an absent
        // key means the copy has not been recorded.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(COPY_DEMO_CONTENT_TO_DEVICE, state);
        prefsEditor.commit();
    }

    public static void setShowMimiPlayerFtuAfterGlobalSearch(final Context context,
                                             boolean isFtuMiniplayer) {
        // Stored under the public key constant; the matching reader treats an absent key as false.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(SHOW_MINI_PLAYER_FTU_AFTER_GLOBAL_SEARCH_CLOSED, isFtuMiniplayer);
        prefsEditor.commit();
    }

    public static boolean shouldShowMiniPlayerFtuAfterGlobalSearch(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Default false: a fresh install does not show this tip until something stores true.
        return prefs.getBoolean(SHOW_MINI_PLAYER_FTU_AFTER_GLOBAL_SEARCH_CLOSED, false);

    }

    public static boolean isDemoContentCopied(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(COPY_DEMO_CONTENT_TO_DEVICE, false);
    }

    public static int getNumberOfTimesInVideoPlayer(final Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 until setNumberOfTimesInVideoPlayer has stored a count.
        return prefs.getInt(SHOW_FIRST_TIME_USAGE_TIMES_IN_VIDEO_PALYER,0);
    }

    public static int getApplicationVersionCode(final Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing is stored, which is below any positive version code, so a first
        // run differs from whatever code the app currently has.
        return prefs.getInt(APPLICATION_VERSION_CODE,0);
    }

    public static void setApplicationVersionCode(final Context context, int currentVersionCode){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor  = prefs.edit();
        // Overwrites the stored version code with the caller's value; no comparison with the old
        // value happens here.
        editor.putInt(APPLICATION_VERSION_CODE, currentVersionCode);
        editor.commit();
    }

    public static void setNumberOfTimesInVideoPlayer(final Context context, int times){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Stores the count exactly as passed, with no clamping. Incrementing needs a get followed
        // by this set, e.g. read 2, write 3; the two calls are separate commits.
        prefsEditor.putInt(SHOW_FIRST_TIME_USAGE_TIMES_IN_VIDEO_PALYER, times);
        prefsEditor.commit();
    }

    public static void setFirstTimeUsageVideoplayer(final Context context,
                                            final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Writes the video-player tip flag; isFirstTimeUsageVideoplayer reads it with default
        // true, so writing false hides the tip.
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_VIDEOPLAYER, state);
        prefsEditor.commit();
    }

    public static boolean isSevenDigitalInformationDialogShownFirstTime() {
        // Takes its Context from Globals rather than a parameter, so it works without a
        // caller-supplied Context but depends on Globals already holding the application context.
        final Context context = Globals.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Default false: the dialog counts as not yet shown until the setter below runs.
        return prefs.getBoolean(SEVEN_DIGITAL_INFORMATION_DIALOG, false);
    }

    public static void setSevenDigitalInformationDialogShownFirstTime() {
        final Context context = Globals.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Always stores true; this class offers no call that writes false back to this key.
        prefsEditor.putBoolean(SEVEN_DIGITAL_INFORMATION_DIALOG, true);
        prefsEditor.commit();
    }

    public static boolean getMultipleSelectionModeForLibrariesContent(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Default false matches the state before setMultipleSelectionModeForLibrariesContent is
        // first called.
        return prefs.getBoolean(MULTIPLE_SELECTION_MODE_LIBRARIES_CONTENT, false);
    }

    public static String getEditModeTypeString(final Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns "ADD" when the key is absent. Passing null to setEditModeTypeString removes the
        // key, so the next read yields "ADD" again.
        return prefs.getString(EDIT_MODE_TYPE,"ADD");
    }

    public static void setEditModeTypeString(final Context context,
                                             final String editModeType) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Any string is accepted and stored verbatim; no check against known mode names is done.
        prefsEditor.putString(EDIT_MODE_TYPE, editModeType);
        prefsEditor.commit();
    }

    public static boolean getNoInternetDialogIsShown(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Default false when setNoInternetDialogIsShownPreference has never run.
        return prefs.getBoolean(NO_INTERNET_DIALOG_IS_SHOWN, false);
    }

    public static int getNumberOfTimesInShelves(final Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Shelves visit count, 0 when never stored.
        return prefs.getInt(SHOW_FIRST_TIME_USAGE_TIMES_IN_SHELVES,0);
    }

    public static int getNumberOfTimesInMain(final Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Main-screen visit count, 0 when never stored; its setter uses apply, but reads in the
        // same process see the new value at once.
        return prefs.getInt(SHOW_FIRST_TIME_USAGE_TIMES_IN_MAIN,0);
    }

    public static int getNumberOfTimesInLibrary(final Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Library visit count, 0 when never stored.
        return prefs.getInt(SHOW_FIRST_TIME_USAGE_TIMES_IN_LIBRARY,0);
    }

    public static void setNumberOfTimesInMain(final Context context, int times){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(SHOW_FIRST_TIME_USAGE_TIMES_IN_MAIN, times);
        // Uses apply instead of commit: the in-memory value changes immediately and the disk write
        // happens in the background, so this call returns without waiting for storage and reports
        // no write failure.
        prefsEditor.apply();
    }

    public static void setNumberOfTimesInShelves(final Context context, int times){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(SHOW_FIRST_TIME_USAGE_TIMES_IN_SHELVES, times);
        // Synchronous commit; the boolean it returns is discarded, so callers never learn whether
        // the write reached disk.
        prefsEditor.commit();
    }

    public static void setNumberOfTimesInLibrary(final Context context, int times){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(SHOW_FIRST_TIME_USAGE_TIMES_IN_LIBRARY, times);
        // Same commit pattern as the shelves counter, stored under the library key.
        prefsEditor.commit();
    }

    /**
     * Shared boolean writer for the general file; the music and video observer setters route
     * through it, so both land in PREFS_NAME.
     */
    private static void saveBooleanPreferenceValue(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }


    // Miniplayer FTU
    public static void setFirstTimeUsageMiniplayer(final Context context,
                                            final boolean state) {
        // Writes the miniplayer tip flag; isFirstTimeUsageMiniplayer reads it with default true.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_MINIPLAYER, state);
        prefsEditor.commit();
    }

    public static void setFirstAudioStart(final Context context,
                                   final boolean state) {
        // Records whether audio is starting for the first time; isFirstAudioStart returns true
        // until false is stored.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(FIRST_AUDIO_START, state);
        prefsEditor.commit();
    }

    public static void setFirstStart(final Context context,
                                     final boolean state) {
        // FIRST_START is read by isFirstStart with default true, so a fresh install reports a
        // first start until false is committed.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(FIRST_START, state);
        prefsEditor.commit();
    }

    public static void setFirstTimeUsageVolume(final Context context,
                                         final boolean state) {
        // Writes the volume tip flag with the same synchronous commit as the other setters.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_VOLUME, state);
        prefsEditor.commit();
    }

    public static void setFirstTimeUsageBigplayer(final Context context,
                                                  final boolean state) {
        // Writes the big-player tip flag under its own key.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_BIGPLAYER, state);
        prefsEditor.commit();
    }

    public static boolean isFirstTimeUsageMiniplayer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Default true: the miniplayer tip is pending on a fresh install.
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE_MINIPLAYER, true);
    }

    public static boolean isFirstAudioStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Default true until setFirstAudioStart stores false.
        return prefs.getBoolean(FIRST_AUDIO_START, true);
    }

    public static boolean isFirstStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Default true until setFirstStart stores false.
        return prefs.getBoolean(FIRST_START, true);
    }

    public static boolean isFirstTimeUsageVideoplayer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // No orientation check here, unlike several readers below, so the result depends only on
        // the stored flag.
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE_VIDEOPLAYER, true);
    }

    // Multiselect FTU
    public static void setFirstTimeUsageMultiselect(final Context context,
                                             final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Stores the multiselect tip flag; the reader ignores it in landscape but still keeps it.
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_MULTISELECT, state);
        prefsEditor.commit();
    }

    public static boolean isFirstTimeUsageMultiselect(Context context) {
        // Muliselect is not available in landscape mode
        if (UtilsDeviceInfo.isLandscapeMode(context)) {
            return false;
        }

        // Portrait path: returns the stored flag, or true when it was never written.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE_MULTISELECT, true);
    }

    // Pinch Back FTU
    public static void setFirstTimeUsagePinchBack(final Context context,
                                               final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Stores the pinch-back tip flag; writing false ends the tip in portrait.
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_PINCH_BACK, state);
        prefsEditor.commit();
    }

    public static boolean isFirstTimeUsagePinchBack(Context context) {
        // Pinch Back is not available in landscape mode
        if (UtilsDeviceInfo.isLandscapeMode(context)) {
            return false;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE_PINCH_BACK, true);
    }


    // Sideloading FTU
    public static void setFirstTimeUsageSideloading(final Context context,
                                                final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Stores the sideloading tip flag under its own key.
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_SIDELOADING, state);
        prefsEditor.commit();
    }

    public static boolean isFirstTimeUsageSideloading(Context context) {
        // Sideloading is not available in landscape mode
        if (UtilsDeviceInfo.isLandscapeMode(context)) {
            return false;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE_SIDELOADING, true);
    }

    // Shelf settings FTU
    public static boolean isFirstTimeUsageShelfSettings(Context context) {
        // Shelf settings is not available in landscape mode
        if (UtilsDeviceInfo.isLandscapeMode(context)) {
            return false;
        }

        // Portrait read with default true; this class has no setter for this key, so the stored
        // value comes from elsewhere or stays absent.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE_SHELF_SETTINGS, true);
    }

    // Book/Magazine Viewer FTU
    public static void setFirstTimeUsageBook(final Context context,
                                                final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Stores the book/magazine viewer tip flag.
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_BOOK, state);
        prefsEditor.commit();
    }

    public static boolean isFirstTimeUsageBook(Context context) {
        // Books Viewer is not available in landscape mode
        if (UtilsDeviceInfo.isLandscapeMode(context)) {
            return false;
        }

        // Portrait path: true until setFirstTimeUsageBook stores false.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE_BOOK, true);
    }

    // Sidemenu open/close FTU
    public static void setFirstTimeUsageSidemenu(final Context context,
                                                    final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Stores the side-menu tip flag.
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_SIDEMENU, state);
        prefsEditor.commit();
    }

    public static boolean isFirstTimeUsageSidemenu(Context context) {
        // Sidemenu open/close is not available in landscape mode
        if (UtilsDeviceInfo.isLandscapeMode(context)) {
            return false;
        }

        // Portrait-only read; default true.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE_SIDEMENU, true);
    }

    // Notification drawer FTU
    public static void setFirstTimeUsageNotificationDrawer(final Context context,
                                                 final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Key constant and key string spell the drawer differently; stored data uses the string.
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_NOTOFICATION_DRAWER, state);
        prefsEditor.commit();
    }

    public static boolean isFirstTimeUsageNotificationDrawer(Context context) {
        // Notification drawer FTU is not available in landscape mode
        if (UtilsDeviceInfo.isLandscapeMode(context)) {
            return false;
        }

        // Portrait path reads the drawer flag with default true.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE_NOTOFICATION_DRAWER, true);
    }

    public static boolean isFirstTimeUsageViewerHideMenu(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // No landscape check, so this tip can be reported pending in either orientation.
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE_VIEWER_HIDE_MENU, true);
    }

    public static void setShowFirstTimeUsageViewerHideMenu(final Context context,
                                                   final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Writing false here makes isFirstTimeUsageViewerHideMenu return false from then on.
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_VIEWER_HIDE_MENU, state);
        prefsEditor.commit();
    }

    // Sorting FTU
    public static void setFirstTimeUsageMediaSorting(final Context context,
                                                              final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Stores the sorting tip flag.
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_MEDIA_SORTING, state);
        prefsEditor.commit();
    }

    public static boolean isFirstTimeUsageMediaSorting(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // No orientation check; default true.
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE_MEDIA_SORTING, true);
    }

    // MediaQueue FTU
    public static void setFirstTimeUsageMediaQueue(final Context context,
                                                              final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Stores the media-queue tip flag.
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_MEDIA_QUEUE, state);
        prefsEditor.commit();
    }

    public static boolean isFirstTimeUsageMediaQueue(Context context) {
        // MediaQueue FTU not visible in landscape mode
        if (UtilsDeviceInfo.isLandscapeMode(context)) {
            return false;
        }

        // Portrait path; landscape already returned false above.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE_MEDIA_QUEUE, true);
    }

    // MediaShop FTU
    public static void setFirstTimeUsageMediaShop(final Context context,
                                               final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Stores the media-shop tip flag.
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_MEDIA_SHOP, state);
        prefsEditor.commit();
    }

    public static boolean isFirstTimeUsageMediaShop(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Orientation-independent read, default true.
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE_MEDIA_SHOP, true);
    }

    // MediaSync FTU
    public static void setFirstTimeUsageMediaSync(final Context context,
                                                  final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Stores the media-sync tip flag.
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE_MEDIA_SYNC, state);
        prefsEditor.commit();
    }

    public static boolean isFirstTimeUsageMediaSync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Orientation-independent read, default true.
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE_MEDIA_SYNC, true);
    }

    public static void setFirstTimeUsage(final Context context,
                                               final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // General first-time-usage flag, separate from every feature-specific key above; setting
        // it does not change them.
        prefsEditor.putBoolean(SHOW_FIRST_TIME_USAGE, state);
        prefsEditor.commit();
    }

    public static boolean isFirstTimeUsage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Default true until setFirstTimeUsage stores false.
        return prefs.getBoolean(SHOW_FIRST_TIME_USAGE, true);
    }

    public static void setMusicRegisteredObserver(Context context, boolean state) {
        // Delegates to the shared helper so the flag is committed in the general file; reset
        // writes false here.
        saveBooleanPreferenceValue(context, KEY_MUSIC_OBSERVER_STATE, state);
    }

    //reader brightness
    public static void setReaderBrightness(final Context context, final int brightness) {
        // Stores the value unchecked, so any int, including the -1 sentinel, is kept as given.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(KEY_READER_BRIGHNTESS_VALUE, brightness);
        prefsEditor.commit();
    }

    public static int getReaderBrightness(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns KEY_READER_BRIGHNTESS_VALUE_DEFAULT (-1) when nothing is saved, letting callers
        // tell "never set" apart from a stored level.
        int brightness = prefs.getInt(KEY_READER_BRIGHNTESS_VALUE, KEY_READER_BRIGHNTESS_VALUE_DEFAULT);
        return  brightness;
    }

    public static void setAudioBooksMallDeepLink(final Context context, final String deepLinkUrl) {
        // TextUtils.isEmpty covers both null and empty, so together with the "null" text check
        // this rejects the same inputs as setBooksMallDeepLink and leaves the stored URL
        // unchanged.
        if (TextUtils.isEmpty(deepLinkUrl) || "null".equals(deepLinkUrl)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(KEY_DEEP_LINK_AUDIO_BOOKS_MALL_URL, deepLinkUrl);
        prefsEditor.commit();
    }

    public static String getAudioBooksMallDeepLink(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The fallback is the config's audio shop start page; Java evaluates it before getString
        // runs, so ApplicationProperties is consulted on every call even when a URL is stored.
        return prefs.getString(KEY_DEEP_LINK_AUDIO_BOOKS_MALL_URL,
                ApplicationProperties.getInstance().getConfigUrlShopAudioStartPage());
    }

    public static String getBooksMallDeepLink(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Same pattern as the audio getter, falling back to the configured shop start page when no
        // books URL was stored.
        return prefs.getString(KEY_DEEP_LINK_BOOKS_MALL_URL,
                ApplicationProperties.getInstance().getConfigUrlShopStartPage());
    }

    public static String getShoppingMallDeepLink(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Default null, so callers must handle a missing shopping URL themselves.
        return prefs.getString(KEY_DEEP_LINK_SHOPPING_MALL_URL, null);
    }

    public static void setLoggedInWithBooksPreference(Context context, boolean loggedIn) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Read back through loadBooleanPreferenceValue with default false.
        prefsEditor.putBoolean(KEY_LOGGED_IN_WITH_BOOKS, loggedIn);
        prefsEditor.commit();
    }

    public static boolean isLoggedInWithBooks(Context context) {
        // Routes through the shared reader, so an absent key means not logged in.
        return loadBooleanPreferenceValue(context, KEY_LOGGED_IN_WITH_BOOKS);
    }

    private static boolean loadBooleanPreferenceValue(final Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Shared boolean reader for the general file; always defaults to false for absent keys.
        return prefs.getBoolean(key, false);
    }

    public static void setVideoRegisteredObserver(Context context, boolean state) {
        // Same helper as the music observer, so both flags share one file and reset clears both.
        saveBooleanPreferenceValue(context, KEY_VIDEO_OBSERVER_STATE, state);
    }

    public static boolean getVideoCategoryListPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        // List layout defaults to false while grid defaults to true, so a fresh install reports
        // grid as the chosen category layout.
        return prefs.getBoolean(KEY_VIDEO_CATEGORY_LIST_OPTION, false);
    }

    public static boolean getVideoCategoryGridPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        // Default true, the opposite of the list default above.
        return prefs.getBoolean(KEY_VIDEO_CATEGORY_GRID_OPTION, true);
    }

    public static boolean getVideoHybridDirectorSortingPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        // Director sort flag in the video file, default false.
        return prefs.getBoolean(KEY_VIDEO_HYBRID_SORT_DIRECTOR_OPTION, false);
    }

    public static boolean getVideoHybridGenreSortingPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        // Genre sort flag in the video file, default false.
        return prefs.getBoolean(KEY_VIDEO_HYBRID_SORT_GENRE_OPTION, false);
    }

    public static boolean getVideoListAlphabeticalSortingPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        // Alphabetical sort defaults to false while date-added defaults to true, so a fresh
        // install reports date-added ordering.
        return prefs.getBoolean(KEY_VIDEO_LIST_SORT_ALPHABETICALLY_OPTION, false);
    }

    public static boolean getVideoListDateAddedSortingPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        // Default true for the date-added sort option.
        return prefs.getBoolean(KEY_VIDEO_LIST_SORT_DATE_ADDED_OPTION, true);
    }

    public static boolean isDemoContentAddedFirstTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        // Reads the video file; default false until setVideoDemoContentFirstTime stores true.
        return prefs.getBoolean(KEY_VIDEO_DEMO_CONTENT_FIRST_TIME, false);
    }

    public static void setVideoDemoContentFirstTime(final Context context,
                                                    final boolean firstTime) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Written to the video file, so reset leaves it in place.
        prefsEditor.putBoolean(KEY_VIDEO_DEMO_CONTENT_FIRST_TIME, firstTime);
        prefsEditor.commit();
    }

    public static void setVideoListDateAddedSortingPreference(final Context context,
                                                              final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Writes only this key; the alphabetical flag is not touched, so keeping exactly one sort
        // option true is up to the caller.
        prefsEditor.putBoolean(KEY_VIDEO_LIST_SORT_DATE_ADDED_OPTION, state);
        prefsEditor.commit();
    }

    public static void setVideoListAlphabeticalSortingPreference(final Context context,
                                                                 final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Independent of the date-added key; both can be true at once if callers set them that
        // way.
        prefsEditor.putBoolean(KEY_VIDEO_LIST_SORT_ALPHABETICALLY_OPTION, state);
        prefsEditor.commit();
    }

    public static void setVideoHybridGenreSortingPreference(final Context context,
                                                            final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Writes only the genre flag; the director flag keeps its stored value.
        prefsEditor.putBoolean(KEY_VIDEO_HYBRID_SORT_GENRE_OPTION, state);
        prefsEditor.commit();
    }

    public static void setVideoHybridDirectorSortingPreference(final Context context,
                                                               final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Writes only the director flag; the genre flag keeps its stored value.
        prefsEditor.putBoolean(KEY_VIDEO_HYBRID_SORT_DIRECTOR_OPTION, state);
        prefsEditor.commit();
    }

    public static void setVideoCategoryHybridPreference(final Context context,
                                                        final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Stores the hybrid layout choice in the video file alongside the grid and list flags.
        prefsEditor.putBoolean(KEY_VIDEO_CATEGORY_HYBRID_OPTION, state);
        prefsEditor.commit();
    }

    public static void setVideoCategoryGridPreference(final Context context,
                                                      final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Writes only the grid flag; list and hybrid flags keep their stored values.
        prefsEditor.putBoolean(KEY_VIDEO_CATEGORY_GRID_OPTION, state);
        prefsEditor.commit();
    }

    public static void setVideoCategoryListPreference(final Context context,
                                                      final boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Writes only the list flag; setting true here does not clear the grid flag, whose default
        // is true.
        prefsEditor.putBoolean(KEY_VIDEO_CATEGORY_LIST_OPTION, state);
        prefsEditor.commit();
    }
}
