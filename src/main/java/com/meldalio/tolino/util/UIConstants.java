/*
 * Collects the string keys, action names, tags and integer codes that the app's screens, intents
 * and broadcasts share, so that a sender and a receiver agree by using the same constant instead
 * of repeating a literal. At runtime only the string or number itself matters. Two constants with
 * equal values are interchangeable, and changing a value cuts off any code or saved state that
 * still uses the old one. Three strings are built with BuildConfigHolder.BRANDING, so they differ
 * between brand builds. A few fields are not final and can be reassigned at runtime, and one
 * nested enum lists the places a shop was opened from.
 */
package com.meldalio.tolino.util;

public class UIConstants {

    /**
     * BRAND_NAME and INTENT_BRAND_NAME further down hold the same value "brand_name", so either
     * constant reads or writes the same extra.
     */
    public static final String BRAND_NAME = "brand_name";
    /**
     * Extras are looked up by their full string, so the two package-style prefixes used in this
     * block carry no meaning of their own; what counts is that sender and receiver use the same
     * constant.
     */
    public static final String EXTRA_FILE_PATH = "com.meldalio.tolino.application.EXTRA_FILE_PATH";
    public static final String EXTRA_AUDIO_PATH = "extra_audio_path";
    public static final String EXTRA_LAUNCH_MUSIC_SHOP_DEEP_LINK = "launch_music_shop_deep_link";
    public static final String EXTRA_LAUNCH_MUSIC_SHOP_ARGUMENT = "launch_music_shop_argument";
    public static final String EXTRA_LAUNCH_AUDIOBOOKS_SHOP_DEEP_LINK = "launch_audiobooks_shop_deep_link";
    public static final String EXTRA_LAUNCH_AUDIOBOOKS_SHOP_ARGUMENT = "launch_audiobooks_shop_argument";
    public static final String LAUNCH_BOOKS_ALL_CONTENT_SHELF = "launch_books_all_content_shelf";
    public static final String EXTRA_SHOP_DEEP_LINK = "de.meldalio.tolino.intent.EXTRA_SHOP_DEEP_LINK";
    /**
     * The EXTRA_ACTIVITY_AFTER_SPLASH_VALUE_* codes further down share this name prefix and take
     * the distinct values 1 to 7.
     */
    public static final String EXTRA_ACTIVITY_AFTER_SPLASH =
            "de.meldalio.tolino.intent.EXTRA_ACTIVITY_AFTER_SPLASH";
    public static final String EXTRA_SHOP_AUDIOBOOK = "de.meldalio.tolino.intent.EXTRA_SHOP_AUDIOBOOK";
    public static final String EXTRA_SHOP_VIDEO_ITEM = "de.meldalio.tolino.intent.EXTRA_SHOP_VIDEO_ITEM";
    public static final String EXTRA_TARGET_URL = "de.meldalio.tolino.application.EXTRA_TARGET_URL";
    public static final String EXTRA_LOGIN_ERROR_URL = "de.meldalio.tolino.application.EXTRA_LOGIN_ERROR_URL";
    public static final String EXTRA_LOGIN_SUCCESS_URL = "de.meldalio.tolino.application.EXTRA_LOGIN_SUCCESS_URL";
    public static final String EXTRA_PUBLISHING_ID = "de.meldalio.tolino.intent.EXTRA_PUBLISHING_ID";
    public static final String EXTRA_SETTINGS_START_FRAGMENT =
            "de.meldalio.tolino.intent.EXTRA_SETTINGS_START_FRAGMENT";
    public static final String EXTRA_LAUNCH_HANDSHAKE = "de.meldalio.tolino.intent.EXTRA_LAUNCH_HANDSHAKE";
    public static final String EXTRA_GOTO_DOCUMENT_CONTENT =
            "de.meldalio.tolino.EXTRA_GOTO_DOCUMENT_ACTIVITY";
    /**
     * Keys without a package-style prefix, like this one, can collide with a same-named extra that
     * another component puts into the same Intent or Bundle.
     */
    public static final String EXTRA_IS_FROM_LIBRARY = "is_from_library";

    public static final String INTENT_LIBRARY_HANDSHAKE = "LibraryHandshake";
    public static final String INTENT_DEVICE_MANAGEMENT = "DeviceManagement";
    public static final String INTENT_WHERE_TO_GO_TO_DEVICE_MANAGEMENT = "whereToGoToDeviceManagement";
	public static final String INTENT_BRAND_NAME = "brand_name";

    /**
     * The values 1 and 2 differ, so a receiver can tell the two cases apart when one of them
     * arrives under EXTRA_LOGIN_ADDITION_TYPE, which is declared a little below.
     */
    public static final int EXTRA_LOGIN_ADDITION_TYPE_REGISTRATION = 1;
    public static final int EXTRA_LOGIN_ADDITION_TYPE_PASSWORD = 2;
    /**
     * Keys for saving instance state in a Bundle. Each must be unique among the keys written to
     * the same Bundle, or a later put overwrites an earlier one.
     */
    public static final String SAVE_INSTANCE_KEY_PROGRESS_TITLE =
            "com.meldalio.tolino.application.SAVE_INSTANCE_KEY_PROGRESS_TITLE";
    public static final String SAVE_INSTANCE_KEY_PROGRESS_MESSAGE = "com.meldalio.epub.application.SAVE_INSTANCE_KEY_PROGRESS_MESSAGE";
    public static final String SAVE_INSTANCE_KEY_PROGRESS_CONFIC =
            "com.meldalio.tolino.application.SAVE_INSTANCE_KEY_PROGRESS_CONFIC";
    public static final String SAVE_INSTANCE_KEY_PROGRESS_DELIVERABLE_ID = "com.meldalio.tolino.application.SAVE_INSTANCE_KEY_PROGRESS_DELIVERABLE_ID";
    public static final String SAVE_INSTANCE_KEY_EMAIL =
            "com.meldalio.tolino.application.SAVE_INSTANCE_KEY_EMAIL";
    public static final String SAVE_INSTANCE_KEY_PASSWORD =
            "com.meldalio.tolino.application.SAVE_INSTANCE_KEY_PASSWORD";
    public static final String SAVE_INSTANCE_KEY_CURRENT_CONTENT_CATEGORY =
            "com.meldalio.tolino.application.SAVE_INSTANCE_KEY_CURRENT_CONTENT_CATEGORY";
    public static final String EXTRA_LOGIN_ADDITION_TYPE =
            "de.meldalio.tolino.application.EXTRA_LOGIN_ADDITION_TYPE";
    /**
     * Its value starts like EXTRA_COUNTRIES_LIST's but ends differently, so the two lists travel
     * under separate keys.
     */
    public static final String EXTRA_RESELLER_CONFIG_LIST =
            "extra_countries_reseller_config_list";

    public static final String BROADCAST_RECOMMENDATIONS_INIT = "broadcast_recommendations_init";
    public static final String COLOR_SCHEME_ACTIVE = "is_color_scheme_active";
    public static final String INITIALIZE_ALL_BOOKS = "INITIALIZE_ALL_BOOKS";
    public static final String EXTRA_SCREEN_TITLE = "de.meldalio.tolino.application.EXTRA_SCREEN_TITLE";
    public static final String EXTRA_SHOW_MENU_BUTTON = "de.meldalio.tolino.application.EXTRA_SHOW_MENU_BUTTON";

    /**
     * The header name and the scheme are kept apart, and "Bearer" has no trailing space. Whoever
     * builds the header value must add the separator, e.g. "Bearer" + " " + token.
     */
    public static final String AUTHORIZATION_HEADER_NAME = "Authorization";
    public static final String AUTHORIZATION_BEARER = "Bearer";
    public static final String MEDIA_TYPE = "media_type";

    public static final String EXTRA_HIDE_OPENREADER_BACKGROUND =
            "de.meldalio.tolino.application.EXTRA_REDIRECTED_FROM_SEARCH";
    public static final String EXTRA_PU_NO_MSG = "de.meldalio.tolino.intent.EXTRA_PU_NO_MSG";
    public static final String EXTRA_PU_NO_TITLE = "de.meldalio.tolino.intent.EXTRA_PU_NO_TITLE";
    public static final String EXTRA_PU_NO_URL = "de.meldalio.tolino.intent.EXTRA_PU_NO_URL";
    public static final String ACTION_START_PU_NO_ACT = "de.meldalio.tolino.intent.ACTION_START_PU_NO_ACT";
    /**
     * ACTION_OPEN_EXTRACT and the four EXTRA_EXTRACT_* keys below share one prefix: an action name
     * plus deliverable ID, download, purchase and cover URL extras.
     */
    public static final String ACTION_OPEN_EXTRACT = "de.meldalio.tolino.intent.ACTION_OPEN_EXTRACT";
    public static final String EXTRA_EXTRACT_DELIVERABLE_ID =
            "de.meldalio.tolino.intent.EXTRA_EXTRACT_DELIVERABLE_ID";
    public static final String EXTRA_EXTRACT_DOWNLOAD_URL =
            "de.meldalio.tolino.intent.EXTRA_EXTRACT_DOWNLOAD_URL";
    public static final String EXTRA_EXTRACT_PURCHASE_URL =
            "de.meldalio.tolino.intent.EXTRA_EXTRACT_PURCHASE_URL";
    public static final String EXTRA_EXTRACT_COVER_URL =
            "de.meldalio.tolino.intent.EXTRA_EXTRACT_COVER_URL";
    /**
     * Android treats notifications posted with the same ID and tag as one, so a second
     * notification posted under this ID replaces the first instead of adding another.
     */
    public static final int NOTIFICATION_ID_C2DM = 1;
    /**
     * ISO-8859-1 is a single-byte charset that covers Latin-1 only. Characters outside it cannot
     * be encoded, and Java's String.getBytes replaces each of them with '?'.
     */
    public static final String THALIA_SHOP_SUPPORTED_ENCODING = "ISO-8859-1";
    public static final String FIRST_START_BOOK_LOGIN_DIALOG = "FIRST_START_BOOK_LOGIN_DIALOG";
    public static final String FIRST_START_MUSIC_LOGIN_DIALOG = "FIRST_START_MUSIC_LOGIN_DIALOG";

    /**
     * AUDIO_LIBRARY and AUDIO_LIBRARY_PAGE hold the identical string, so any comparison by value
     * cannot tell them apart.
     */
    public static final String AUDIO_LIBRARY = "com.meldalio.tolino.audio.AUDIO_LIBRARY";
    public static final String AUDIO_LIBRARY_PAGE = "com.meldalio.tolino.audio.AUDIO_LIBRARY";
    public static final String AUDIO_DETAIL_PAGE = "com.meldalio.tolino.audio.AUDIO_DETAIL_PAGE";

    public static final String AUDIO_TRACK = "AUDIO_TRACK";

    public static final String CURRENT_AUDIO_TRACK = "CURRENT_AUDIO_TRACK";

    /**
     * Fixed start actions for audio, video and recents. Unlike BOOKS_APPLICATION below, these do
     * not change with the brand build.
     */
    public static final String AUDIO_APPLICATION = "de.meldalio.tolino.audio.START_APPLICATION";
    public static final String VIDEO_APPLICATION = "de.meldalio.tolino.video.START_APPLICATION";
    public static final String RECENTS_APPLICATION = "com.meldalio.tolino.recents.START_APPLICATION";
    /**
     * The value is computed from BuildConfigHolder.BRANDING during class initialization, so it
     * differs per brand build. For example, a branding value "x" gives
     * "de.meldalio.x.books.START_APPLICATION".
     */
    public static final String BOOKS_APPLICATION = "de.meldalio." + BuildConfigHolder.BRANDING
            + ".books.START_APPLICATION";

    public static final String RECENTS_BROADCAST_ACTION =
            "de.meldalio.tolino.ACTION_START_PLAYER_FROM_AUDIO";

    /**
     * Tags such as this one and TOP_MENU_TAG are matched by exact string, so a lookup by tag finds
     * only what was registered under the same value.
     */
    public static final String SETTINGS_FRAGMENT_TAG = "SettingsFragmentTag";
    public static final String REFRESH_LOADER_IN_RECENTS = "REFRESH_LOADER_IN_RECENTS";

    public static final String EXTRA_FROM_EXTERNAL_FLAG = "de.meldalio.tolino.EXTRA_FROM_EXTERNAL_FLAG";

    public static final String EXTRA_FINISH_ACTIVITY = "extra_finish_activity";

    public static final String EXTRA_REMEMBER_LAST_VISITED_PAGE = "de.meldalio.tolino.intent.EXTRA_REMEMBER_LAST_VISITED_PAGE";

    public static final String EXTRA_DELETED_DOGEARS = "de.meldalio.tolino.application.EXTRA_DELETED_DOGEARS";

    public static final String EXTRA_LOCATION_STRING = "de.meldalio.tolino.application.EXTRA_LOCATION_STRING";

    public static final String EXTRA_OFFLINE_CONTENT_FORCE_DELETE = "de.meldalio.tolino.application.EXTRA_OFFLINE_CONTENT_FORCE_DELETE";

    public static final String EXTRA_COMMENTS_PRIMARY_KEY = "de.meldalio.tolino.application.EXTRA_COMMENTS_PRIMARY_KEY";

    public static final String EXTRA_UPDATE_VERSION_STRING = "de.meldalio.tolino.application.EXTRA_UPDATE_VERSION_STRING";

    public static final String EXTRA_START_SPLASH_LOAD_DEMO_CONTENT = "de.meldalio.tolino.application.EXTRA_START_SPLASH_LOAD_DEMO_CONTENT";
    public static final String EXTRA_FRAGMENT_OPENED_FROM = "FRAGMENT_OPENED_FROM";
    public static final String EXTRA_SHOPS = "EXTRA_SHOPS";
    public static final String EXTRA_SETTINGS_FRAGMENT = "EXTRA_SETTINGS";

    public static final String EXTRA_ADOBE_FRAGMENT = "de.meldalio.tolino.intent.EXTRA_ADOBE_FRAGMENT";
    public static final String EXTRA_MY_ACCOUNT_FRAGMENT = "EXTRA_MY_ACCOUNT";
    public static final String EXTRA_HELP_FRAGMENT = "EXTRA_HELP";
    public static final String EXTRA_STARTED_FROM_WIDGET = "de.meldalio.tolino.intent.STARTED_FROM_WIDGET";

    public static final String EXTRA_SETTINGS_ADOBE_DELIVERABLE = "de.meldalio.tolino.intent.EXTRA_SETTINGS_ADOBE_DELIVERABLE";

    public static final String EXTRA_SETTINGS_ADOBE_FINISH_ON_SUCCESS = "de.meldalio.tolino.intent.EXTRA_SETTINGS_ADOBE_FINISH_ON_SUCCESS";

    public static final String BROADCAST_REMOVE_FIRST_TIME_USAGES = "broadcast_remove_first_time_usages";

    public static final String BROADCAST_COUNTRY_RETREIVAL = "de.meldalio.tolino.CLIENT_INIT.get_countries";

    public static final String EXTRA_COUNTRIES_LIST = "extra_countries_retreived_list";

    public static final String EXTRA_RETRY_COUNTRY_CHOOSER = "extra_retry_country_chooser";

    public static final String TOP_MENU_TAG = "topMenu";

    public static final String CLOSE_SLIDING_MENU_EVENT = "close_sliding_menu_event";
    public static final String TOGGLE_SLIDING_MENU_EVENT = "toggle_sliding_menu_event";
    public static final String OPEN_SLIDING_MENU_EVENT = "open_sliding_menu_event";

    public static final String BROADCAST_COUNTRY_CHOOSER_FINISH = "broadcast_country_chooser_finish";

    public static final String CLUSTERED_SHOP_TAG = "CLUSTERED_SHOP_TAG";

    public static final String MULTISELECTION_HANDLER_SELECTED_ITEMS = "MULTISELECTION_HANDLER_SELECTED_ITEMS";

    /**
     * Ordinals follow declaration order, from SHOPS at 0 to GLOBAL_SEARCH at 3. Inserting or
     * reordering values changes the ordinals of the values after them, and any ordinal that was
     * saved or compared elsewhere.
     */
    public enum ShopOpenedFrom {
        SHOPS, SHELVES, RECOMMENDATIONS, GLOBAL_SEARCH
    }

    public static final String LAUNCH_BOOK_SHOP = "launch_book_shop_argument";
    public static final String LAUNCH_YOUTUBE_DEEP_LINK = "launch_youtube_deep_link";
    public static final String LAUNCH_YOUTUBE_ARGUMENT = "launch_youtube_argument";
    /**
     * BOOKS_FOLDER is a relative name, and PARTNER_FOLDER is ".", which as a path segment means
     * the current directory, so "dir" joined with it, "dir/.", resolves to "dir" itself.
     */
    public static final String BOOKS_FOLDER = "books";
    public static final String PARTNER_FOLDER = ".";

    /**
     * These fields, the array below and DEMOCONTENTFOLDER are not final. They are shared mutable
     * values, not inlined compile-time constants, so an assignment anywhere changes what every
     * later reader sees.
     */
    public static int MIN_EPUB_FONTSIZE = 15;
    public static int MAX_EPUB_FONTSIZE = 35;
    /**
     * Seven sizes in ascending order, at indexes 0 to 6. An index outside that range throws
     * ArrayIndexOutOfBoundsException, and because the array is mutable its elements can also be
     * overwritten at runtime.
     */
    public static int[] EPUB_FONTSIZE_ARRAY = {20, 25, 29, 34, 43, 54, 65};

    public static String DEMOCONTENTFOLDER = "DemoContent";

    /* Swipe threshold. */
    public static final int SWIPE_THRESHOLD = 10;

    /**
     * The request codes 291, 292 and 293 are consecutive and distinct, so a result handler can
     * tell which of the three requests returned.
     */
    public static final int REQUEST_CODE_LOGIN_DIALOG_WIFI_SETTINGS = 291;
    public static final int REQUEST_CODE_SHOPPING_MALL_WIFI_SETTINGS = 292;
    public static final int REQUEST_CODE_MUSIC_PLAYER_WIFI_SETTINGS = 293;

    /**
     * Evaluates to 60000 at compile time, far below the int overflow limit.
     */
    public static final int INTERVAL_TO_RETRY_COUNTRYCHOOSER = 1000 * 60;

    public static final String ACTION_START_READER_FROM_EXTERNAL_FILE = "ACTION_START_READER_FROM_EXTERNAL_FILE";
    public static final String ACTION_START_READER_FROM_DELIVERABLE = "ACTION_START_READER_FROM_DELIVERABLE";
    public static final String ACTION_START_PDF_VIEWER_FROM_DELIVERABLE = "ACTION_START_PDF_VIEWER_FROM_DELIVERABLE";
    public static final String ACTION_START_EPUB_VIEWER_FROM_DELIVERABLE = "ACTION_START_EPUB_VIEWER_FROM_DELIVERABLE";
    public static final String ACTION_START_EPUB3_VIEWER_FROM_DELIVERABLE = "ACTION_START_EPUB3_VIEWER_FROM_DELIVERABLE";
    public static final String ACTION_START_READER_FROM_PATH = "ACTION_START_READER_FROM_PATH";
    public static final String ACTION_EDIT_METADATA_FROM_DELIVERABLE = "ACTION_EDIT_METADATA_FROM_DELIVERABLE";
    public static final String ACTION_START_HANDSHAKE_ACTIVITY = "action_start_handshake_activity";
    /**
     * Built with BuildConfigHolder.BRANDING, so the action name differs per brand build; a
     * branding value "x" gives "ACTION_INTENT_SYNC_FINISHED_x".
     */
    public static final String ACTION_INTENT_SYNC_FINISHED = "ACTION_INTENT_SYNC_FINISHED_" + BuildConfigHolder.BRANDING;
    /**
     * Uses the same scheme with a package-style prefix; a branding value "x" gives
     * "com.meldalio.tolino.INTENT_AUTH_FINISHED_x".
     */
    public static final String ACTION_INTENT_AUTH_FINISHED = "com.meldalio.tolino.INTENT_AUTH_FINISHED_" + BuildConfigHolder.BRANDING;

    /**
     * EXTRA_DELIVERABLE_ID and EXTRA_PK_DELIVERABLE end in the same suffix but differ in prefix,
     * so they are two separate keys, and a value put under one is not found under the other.
     */
    public static final String EXTRA_DELIVERABLE_ID = "com.meldalio.tolino.application.EXTRA_DELIVERABLE_IDENTIFIER";
    public static final String EXTRA_PK_DELIVERABLE = "com.meldalio.epub.application.EXTRA_DELIVERABLE_IDENTIFIER";
    /**
     * The codes 1 through 7 are distinct, so a receiver can switch on them; a value outside that
     * range, such as 0, matches none of them.
     */
    public static final int EXTRA_ACTIVITY_AFTER_SPLASH_VALUE_MUSIK_PLAYER = 1;
    public static final int EXTRA_ACTIVITY_AFTER_SPLASH_VALUE_OPEN_BOOK = 2;
    public static final int EXTRA_ACTIVITY_AFTER_SPLASH_VALUE_OPEN_VIDEO = 3;
    public static final int EXTRA_ACTIVITY_AFTER_SPLASH_VALUE_OPEN_BOOK_LIB = 4;
    public static final int EXTRA_ACTIVITY_AFTER_SPLASH_VALUE_OPEN_VIDEO_LIB = 5;
    public static final int EXTRA_ACTIVITY_AFTER_SPLASH_VALUE_OPEN_MUSIC_LIB = 6;
    public static final int EXTRA_ACTIVITY_AFTER_SPLASH_VALUE_OPEN_MAIN = 7;

    /**
     * Dialog IDs in hex: 0x20 is 32, 0x30 is 48, 0x31 is 49 and 0x40 is 64. All four are distinct,
     * so a dialog shown by ID can be told apart from the others.
     */
    public static final int DIALOG_ID_NO_SDCARD = 0x20;
    public static final int DIALOG_ID_NO_SPACE_ON_SDCARD = 0x40;
    public static final int DIALOG_ID_ACCEPT_SYNCHRONISATION = 0x30;
    public static final int DIALOG_ID_SYNCHRONISATION_AFTER_ACQUISITION = 0x31;
}
