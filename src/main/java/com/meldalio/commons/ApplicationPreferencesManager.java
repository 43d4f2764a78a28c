/*
 * Keeps the app's settings and cached server state in Android SharedPreferences, behind one shared
 * instance whose SharedPreferences, editor and ContentResolver are static fields filled by init.
 * init has to run first, and helpers that call ensureInitialized throw a RuntimeException until it
 * has. Most public getters map one key constant to a typed read with a fixed default. Setters and
 * removers write locally through the one shared editor, each followed by apply. A few strings go
 * instead to a content provider whose authority includes BuildConfigHolder.BRANDING, falling back
 * to local SharedPreferences when it fails.
 */
package com.meldalio.commons;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ContentCategory;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.Utils;

/**
 * Holds no instance state of its own; every method works on the static fields set by init, so the
 * single instance only serves as a handle for callers.
 */
public class ApplicationPreferencesManager {

    /**
     * Key strings under which values are stored; changing any of these text values makes values
     * already saved under the old text unreachable.
     */
    public static final  String PREFS_BOOK_FILTER                = "de.meldalio.tolino.PREFS_BOOK_FILTER";
    public static final  String PREFS_BOOK_LAST_SYNC_DATE        = "de.meldalio.tolino.PREFS_BOOK_LAST_SYNC_DATE";
    public static final  String PREFS_AUDIOBOOK_LAST_SYNC_DATE = "de.meldalio.tolino.PREFS_AUDIOBOOK_LAST_SYNC_DATE";
    public static final  String PREFS_BOOK_SORTING               =	"de.meldalio.tolino.PREFS_BOOK_SORTING";
    public static final  String PREFS_BOOK_VIEW_MODE             = "de.meldalio.tolino.PREFS_BOOK_VIEW_MODE";
    public static final  String PREFS_COUNTY_SELECTION           = "de.meldalio.tolino.PREFS_COUNTY_SELECTION";
    /**
     * Values stored under PREFS_COUNTY_SELECTION; nothing here checks that a stored value is one
     * of them, and UNDEFINED is what getPrefCountrySelection returns when no value is stored.
     */
    public static final  String PREFS_COUNTY_SELECTION_GERMANY   = "de";
    public static final  String PREFS_COUNTY_SELECTION_AUSTRIA   = "at";
    public static final  String PREFS_COUNTY_SELECTION_SWISS     = "ch";
    public static final  String PREFS_COUNTY_SELECTION_UNDEFINED = "undefined";
    public static final  String PREFS_EPUB_READER_FONTSIZE       = "de.meldalio.tolino.PREFS_EPUB_READER_FONTSIZE";
    public static final  String PREFS_FIRST_START_BOOK_LIBRARY   = "de.meldalio.tolino.PREFS_FIRST_START_BOOK_LIBRARY";
    public static final  String PREFS_FIRST_START_MUSIC_LIBRARY  = "de.meldalio.tolino.PREFS_FIRST_START_MUSIC_LIBRARY";
    public static final  String PREFS_FONTTYPE  		         = "de.meldalio.tolino.PREFS_FONTTYPE";

    public static final  String PREFS_MUSIC_LAST_SYNC_DATE       = "de.meldalio.tolino.PREFS_MUSIC_LAST_SYNC_DATE";
    /**
     * Key for the reader mode; the constants after it are the string values stored under it, and
     * FULLSCREEN is returned when nothing is stored.
     */
    public static final  String PREFS_READER_MODE                = "de.meldalio.tolino.PREFS_READER_MODE";
    public static final  String PREFS_READER_MODE_FULLSCREEN     = "de.meldalio.tolino.PREFS_READER_MODE_FULLSCREEN";
    public static final  String PREFS_READER_MODE_BOOK           = "de.meldalio.tolino.PREFS_READER_MODE_BOOK";
    public static final  String PREFS_READER_MODE_SEPIA          = "de.meldalio.tolino.PREFS_READER_MODE_SEPIA";
	public static final  String PREFS_READER_MODE_NIGHT          = "de.meldalio.tolino.PREFS_READER_MODE_NIGHT";
    public static final  String PREFS_READER_MODE_TELEKOM        = "de.meldalio.tolino.PREFS_READER_MODE_TELEKOM";
    /**
     * Key for the auto night setting, with ON and OFF as its stored values; OFF is the default
     * returned by getPrefAutoNightMode.
     */
    public static final  String PREFS_READER_MODE_AUTO_NIGHT     = "de.meldalio.tolino.PREFS_READER_MODE_AUTO_NIGHT";
    public static final  String PREFS_READER_MODE_AUTO_NIGHT_ON  = "de.meldalio.tolino.PREFS_READER_MODE_AUTO_NIGHT_ON";
    public static final  String PREFS_READER_MODE_AUTO_NIGHT_OFF = "de.meldalio.tolino.PREFS_READER_MODE_AUTO_NIGHT_OFF";
    public static final  String PREFS_READER_BRIGHTNESS          = "de.meldalio.tolino.PREFS_READER_BRIGHTNESS";
    /**
     * Default brightness, widened to 100.0f when used as the float default in
     * getPrefReaderBrightnes.
     */
    public static final  int    PREFS_READER_BRIGHTNESS_DEFAULT_VALUE = 100;
    /**
     * Read and written through the global provider, not only locally; the stored key text differs
     * from the constant's name, so any other reader must use the string, not the name.
     */
    public static final  String PREFS_RESELLER_CONFIGURATION_JSON     = "de.meldalio.tolino.PREFS_APPLICATION_PROPERTIES_JSON";
    public static final  String PREFS_ONE_RESELLER_CONFIGURATION_JSON = "de.meldalio.tolino.PREFS_ONE_RESELLER_CONFIGURATION_APPLICATION_PROPERTIES_JSON";
    /**
     * Holds an app language that setPrefOneResellerConfigurationApplang stores in upper case.
     */
    public static final  String PREFS_ONE_RESELLER_CONFIGURATION_APPLANG = "de.meldalio.tolino.PREFS_ONE_RESELLER_CONFIGURATION_APPLICATION_PROPERTIES_APPLANG";
    public static final  String PREFS_RESTART_AFTER_UPDATE            = "de.meldalio.tolino.PREFS_RESTART_AFTER_UPDATE";
    public static final  String PREFS_SCREEN_ROTATION_LOCK       = "de.meldalio.tolino.PREFS_SCREEN_ROTATION_LOCK";

    public static final  String PREFS_SHOP_APP_UPDATE_AVAILABLE      = "de.meldalio.tolino.PREFS_SHOP_APP_UPDATE_AVAILABLE";
    public static final  String PREFS_SHOP_APP_UPDATE_IS_OPTIONAL    = "de.meldalio.tolino.PREFS_SHOP_APP_UPDATE_IS_OPTIONAL";
    public static final  String PREFS_SHOP_APP_UPDATE_URL             = "de.meldalio.tolino.PREFS_SHOP_APP_UPDATE_URL";
    public static final  String PREFS_SHOP_APP_UPDATE_VERSION_NAME    = "de.meldalio.tolino.PREFS_SHOP_APP_UPDATE_VERSION_NAME";
    public static final  String PREFS_SETTINGS_IS_SERVER_TIME_REQUESTED = "de.meldalio.tolino.PREFS_SETTINGS_IS_SERVER_TIME_REQUESTED";

    public static final String PREFS_UPDATE_AVAILABLE                 = "de.meldalio.tolino.PREFS_UPDATE_AVAILABLE";
    /**
     * The stored key text differs from the constant's name; any other reader must use the string
     * as written.
     */
    public static final String PREFS_UPDATE_CHECK_TIMESTAMP           = "de.meldalio.tolino.PREFS_HOMESCREEN_UPDATE_CHECK_TIMESTAMP";
    public static final String PREFS_UPDATE_IS_OPTIONAL               = "de.meldalio.tolino.PREFS_UPDATE_IS_OPTIONAL";
    public static final String PREFS_UPDATE_URL                        = "de.meldalio.tolino.PREFS_UPDATE_URL";
    public static final String PREFS_UPDATE_VERSION_NAME              = "de.meldalio.tolino.PREFS_UPDATE_VERSION_NAME";

    /**
     * Brand key is written both to the provider and locally; getBrandValue reads the local copy
     * first.
     */
    private static final String RESELLER_BRAND_NAME = "reseller_brand_name";
    private static final String DEFAULT_COLUMNS = "default_columns";

    //do not show login popup again
    public static final String PREFS_DO_NOT_SHOW_LOGIN_POPUP_AGAIN = "de.meldalio.tolino.PREFS_DO_NOT_SHOW_LOGIN_POPUP_AGAIN";
    /**
     * Short keys without the long prefix, used by the client-config retry, rating and
     * reading-progress accessors below.
     */
    public static final String CLIENT_CONFIG_IS_RETRIEVED = "configIsRetrieved";
    public static final String CLIENT_CONFIG_RETRY_INTERVAL = "retryInterval";
    public static final String CLIENT_CONFIG_RETRY_COUNT = "retryCount";
    public static final String CLIENT_CONFIG_PREVIOUS_TIME_RATE = "previousTimeRate";
    public static final String CLIENT_CONFIG_RATING_ACTIVE = "ratingActive";
    public static final String IS_95_PERCENT_OF_BOOK_READ = "is95PercentOfBookRead";

    public static final String PREFS_SYNTHETIC_SPREAD = "de.meldalio.tolino.PREFS_SYNTHETIC_SPREAD";


    //FTU login dialog on start up
    public static final  String PREFS_FTU_LOGIN_START_UP       = "de.meldalio.tolino.PREFS_FTU_LOGIN_START_UP";

    // Book view modes
    public static final int PREFS_BOOK_VIEW_MODE_LIST = 0;
    /**
     * GRID is the view mode returned when none is stored; setPrefBookViewMode accepts any int, not
     * only these three.
     */
    public static final int PREFS_BOOK_VIEW_MODE_GRID = 1;
    public static final int PREFS_BOOK_VIEW_MODE_CATEGORY = 2;

    /**
     * Public and mutable; getPrefEPubReaderFontsize reads it on each call, so changing it changes
     * the default seen when no font size is stored, e.g. 22 unless reassigned.
     */
    public static int defaultEpubFontSize = 22;

    /**
     * Default returned by getPrefFontType when no font type is stored.
     */
    private static String defaultEpubFontType = "publishers_default";

    /**
     * All three stay null until init runs; ensureInitialized treats any of them still null as not
     * initialized.
     */
    private static SharedPreferences sharedPreferences = null;
    /**
     * One editor is reused for every local write and remove, so each apply commits whatever is
     * pending on it at that moment.
     */
    private static SharedPreferences.Editor editor                 = null;
    private static ContentResolver contentResolver      = null;

    /**
     * Created eagerly at class load without a Context, so getInstance works before init; only the
     * preference calls depend on init.
     */
    private static final ApplicationPreferencesManager INSTANCE = new ApplicationPreferencesManager();

    public static ApplicationPreferencesManager getInstance() {
        return INSTANCE;
    }

    /**
     * Calling init again replaces all three static fields. The ContentResolver is taken from the
     * application context, so the passed context itself is not kept here.
     */
    public static void init( Context context ) {
        sharedPreferences = Utils.getPreferences(context);
        editor = sharedPreferences.edit();
        contentResolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * Called at the start of most helpers; an unchecked RuntimeException stops the caller when
     * init has not yet run.
     */
    private void ensureInitialized() {
        if( sharedPreferences == null || editor == null || contentResolver == null ) {
            throw new RuntimeException("ApplicationPreferencesManager is not initialized. You HAVE TO initialize MESH.");
        }
    }

    private ApplicationPreferencesManager() {

    }

    /**
     * The category is stored as its int id and turned back into a ContentCategory by getById; with
     * nothing stored, ALL's id is used.
     */
    public ContentCategory getPrefBookFilter() {
        return ContentCategory.getById(getPrefInt(PREFS_BOOK_FILTER,ContentCategory.ALL.getId()));
    }

    /**
     * Returns 0 when no sync date has been stored.
     */
    public long getPrefBookLastSyncDate() {
        return getPrefLong(PREFS_BOOK_LAST_SYNC_DATE,0);
    }

    public long getPrefAudioBookLastSyncDate(){
    	return getPrefLong(PREFS_AUDIOBOOK_LAST_SYNC_DATE, 0);
	}


    /**
     * true if Client Config is retrieved, false if not
     */
    public boolean isClientConfigRetrieved() {
        // Defaults to false, so a fresh install reports the client config as not yet retrieved.
        return getPrefBoolean(CLIENT_CONFIG_IS_RETRIEVED, false);

    }

    /**
     * time interval for retrying to retrieve client config
     */
    public long getRetryInterval() {
        // Returns 0 when no interval has been stored.
        return getPrefLong(CLIENT_CONFIG_RETRY_INTERVAL, 0);
    }

    public int getRetryCount() {
        return getPrefInt(CLIENT_CONFIG_RETRY_COUNT, 0);
    }

    public long getPreviousTimeRate() {
        // Defaults to -1 so callers can tell "never stored" apart from a stored 0.
        return getPrefLong(CLIENT_CONFIG_PREVIOUS_TIME_RATE, -1);
    }

    public boolean getRatingLayerActive(){
        // Defaults to true, so the rating layer counts as active until a false is stored.
        return getPrefBoolean(CLIENT_CONFIG_RATING_ACTIVE, true);
    }

    public OrderBy getPrefBookSorting() {
        // The sort order is stored as its int id and mapped back with OrderBy.getById; with
        // nothing stored, RECENT's id is used.
        return OrderBy.getById(getPrefInt(PREFS_BOOK_SORTING,OrderBy.RECENT.getId()));
    }


    public int getPrefBookViewMode() {
        // Returns PREFS_BOOK_VIEW_MODE_GRID (1) when no view mode has been stored.
        return getPrefInt(PREFS_BOOK_VIEW_MODE, PREFS_BOOK_VIEW_MODE_GRID);
    }

    public float getPrefReaderBrightnes() {
        return getPrefFloat(PREFS_READER_BRIGHTNESS, (float)PREFS_READER_BRIGHTNESS_DEFAULT_VALUE);
    }

    /**
     * Reads the boolean straight from the static SharedPreferences with the caller's default.
     */
    private boolean getPrefBoolean( String prefKey, boolean defValue ){
        return sharedPreferences.getBoolean(prefKey, defValue);
    }

    public String getPrefCountrySelection() {
        // Returns the "undefined" marker rather than null when no country has been chosen.
        return getPrefString(PREFS_COUNTY_SELECTION,PREFS_COUNTY_SELECTION_UNDEFINED);
    }

    public int getPrefEPubReaderFontsize() {
        return getPrefInt(PREFS_EPUB_READER_FONTSIZE,defaultEpubFontSize);
    }

    public String getPrefFontType() {
        return getPrefString(PREFS_FONTTYPE,defaultEpubFontType );
    }

    /**
     * The primitive result is boxed, so this Boolean is never null; false when nothing is stored.
     */
    public Boolean getPrefsSyntheticSpread() {
        return getPrefBoolean(PREFS_SYNTHETIC_SPREAD, false);
    }


    private int getPrefInt( String prefKey, int defValue ){
        ensureInitialized();
        return sharedPreferences.getInt(prefKey, defValue);
    }

    private  float getPrefFloat(String prefKey, float defValue ){
        ensureInitialized();
        return sharedPreferences.getFloat(prefKey, defValue);
    }
    public boolean getPrefIsServerTimeRequested(){
        return getPrefBoolean(PREFS_SETTINGS_IS_SERVER_TIME_REQUESTED, false);
    }

    private long getPrefLong( String prefKey, long defValue ){
        ensureInitialized();
        return sharedPreferences.getLong(prefKey, defValue);
    }

    public long getPrefMusicLastSyncDate() {
        return getPrefLong(PREFS_MUSIC_LAST_SYNC_DATE,0);
    }

    public String getPrefReaderMode() {
        // Falls back to the full-screen mode string when no reader mode is stored.
        return getPrefString(PREFS_READER_MODE,PREFS_READER_MODE_FULLSCREEN);
    }

    public String getPrefAutoNightMode() {
        return getPrefString(PREFS_READER_MODE_AUTO_NIGHT,PREFS_READER_MODE_AUTO_NIGHT_OFF);
    }

    public String getPrefResellerConfigurationJSON() {
        // Default is null, so callers must handle a missing configuration.
        return getGlobalPrefString(PREFS_RESELLER_CONFIGURATION_JSON,null);
    }

    public String getPrefOneResellerConfigurationJSON() {
        return getGlobalPrefString(PREFS_ONE_RESELLER_CONFIGURATION_JSON,null);
    }

    public String getPrefOneResellerConfigurationApplang() {
        // The default comes from BuildConfigHolder, so it is whatever language constant the build
        // supplies.
        return getGlobalPrefString(PREFS_ONE_RESELLER_CONFIGURATION_APPLANG, BuildConfigHolder.ORC_APPLANG_DEFAULT);
    }

    public boolean getPrefRestartAfterUpdate() {
        return getPrefBoolean(PREFS_RESTART_AFTER_UPDATE,false);
    }

    public boolean getPrefShopAppUpdateAvailable() {
        return getPrefBoolean(PREFS_SHOP_APP_UPDATE_AVAILABLE,false);
    }

    public boolean getPrefShopAppUpdateIsOptional() {
        // Defaults to true: with no stored flag, a shop app update is treated as optional.
        return getPrefBoolean(PREFS_SHOP_APP_UPDATE_IS_OPTIONAL, true);
    }

    public String getPrefShopAppUpdateUrl() {
        // Returns an empty string, not null, when no URL is stored.
        return getPrefString(PREFS_SHOP_APP_UPDATE_URL, "");
    }

    public String getPrefShopAppUpdateVersionName() {
        return getPrefString(PREFS_SHOP_APP_UPDATE_VERSION_NAME, "");
    }

    private String getPrefString(String prefKey, String defValue ){
        ensureInitialized();
        return sharedPreferences.getString(prefKey, defValue);
    }

    /**
     * Reads through the global content provider rather than local SharedPreferences. The value is
     * the first column of the first row. When the provider answers with no rows, the default is
     * returned and any local copy is ignored. No cursor or an exception falls back to the local
     * preference stored under the same key.
     */
    private String getGlobalPrefString(String prefKey, String defValue ){
        ensureInitialized();
        String result = null;

        try {
            // The key is the last path segment. The authority is the fixed prefix, then
            // BuildConfigHolder.BRANDING, then ".globalprefs". With BRANDING "x" and key "k" it
            // reads ".../com.meldalio.x.globalprefs/pref/k".
            Uri query = Uri.parse("content://com.meldalio."+BuildConfigHolder.BRANDING+".globalprefs/pref/"+prefKey);

            Cursor cursor = contentResolver.query(query, null, null, null, null);

            // Only a cursor with at least one row supplies the value; a row count of zero goes to
            // the else branch.
            if( cursor != null && cursor.getCount() > 0 ) {
                cursor.moveToFirst();
                result = cursor.getString(0);
                cursor.close();
            }
            else {
                // A cursor with no rows means the provider answered, so the default is returned
                // and the local copy is skipped.
                if( cursor != null ) {
                    cursor.close();
                    result = defValue;
                }
                else {
                    // No cursor at all is treated like an unreachable provider: the local value
                    // under the same key is read instead.
                    result = sharedPreferences.getString(prefKey, defValue);
                }
            }
        }
        catch( Exception e) {
            // Any exception from building the URI, querying or reading the cursor is logged and
            // answered from local preferences, so callers never see it.
            Logger.e("Global preferences not available. Falling back to local preferences.", e);
            result = sharedPreferences.getString(prefKey, defValue);//if there is no global pref available, fall back to local shared pref as backup
        }

        return result;
    }

    public boolean getPrefUpdateAvailable() {
        return getPrefBoolean(PREFS_UPDATE_AVAILABLE,false);
    }

    public long getPrefUpdateCheckTimestamp() {
        return getPrefLong(PREFS_UPDATE_CHECK_TIMESTAMP,0);
    }

    public boolean getPrefUpdateIsOptional() {
        // Defaults to true, so an update with no stored flag counts as optional.
        return getPrefBoolean(PREFS_UPDATE_IS_OPTIONAL,true);
    }

    public String getPrefUpdateUrl() {
        return getPrefString(PREFS_UPDATE_URL,"");
    }

    public String getPrefUpdateVersionName() {
        return getPrefString(PREFS_UPDATE_VERSION_NAME,"");
    }

    public boolean isPrefFirstStartBookLibrary() {
        // Defaults to true until setPrefFirstStartBookLibrary(false) is called or the key is
        // removed and re-set.
        return getPrefBoolean(PREFS_FIRST_START_BOOK_LIBRARY,true);
    }

    public boolean isPrefFirstStartMusicLibrary() {
        return getPrefBoolean(PREFS_FIRST_START_MUSIC_LIBRARY,true);
    }

    public boolean isPrefScreenRotationLockActive() {
        return getPrefBoolean(PREFS_SCREEN_ROTATION_LOCK,false);
    }

    public boolean isReaderDefaultColumns(){
        // Defaults to false when no column preference is stored.
        return getPrefBoolean(DEFAULT_COLUMNS, false);
    }

    /**
     * Removing a key makes the matching getter return its default again, e.g. getPrefBookViewMode
     * returns 1 after removePrefBookViewMode.
     */
    private void removePref( String prefKey ) {
        ensureInitialized();
        editor.remove(prefKey);
        editor.apply();
    }

    /**
     * Sends the key with a null value as an insert on the provider's pref path. The local copy is
     * only removed when the insert throws; after a successful insert any local copy stays.
     */
    private void removeGlobalPref( String prefKey ) {
        ensureInitialized();

        try {
            ContentValues cv = new ContentValues();
            cv.putNull( prefKey );

            Uri query = Uri.parse("content://com.meldalio."+BuildConfigHolder.BRANDING+".globalprefs/pref");
            contentResolver.insert(query, cv);
        }
        catch( Exception e) {
            Logger.e("Global preferences not available. Falling back to local preferences.", e);
            editor.remove(prefKey);
            editor.apply();
        }
    }

    public void removePrefBookFilter() {
        removePref(PREFS_BOOK_FILTER);
    }

    public void removePrefBookLastSyncDate() {
        removePref(PREFS_BOOK_LAST_SYNC_DATE);
    }

    public void removePrefBookSorting() {
        removePref(PREFS_BOOK_SORTING);
    }

    public void removePrefBookViewMode() {
        removePref(PREFS_BOOK_VIEW_MODE);
    }

    public void removePrefCountrySelection() {
        removePref(PREFS_COUNTY_SELECTION);
    }

    public void removePrefEPubReaderFontsize() {
        removePref(PREFS_EPUB_READER_FONTSIZE);
    }

    public void removePrefFirstStartBookLibrary() {
        removePref(PREFS_FIRST_START_BOOK_LIBRARY);
    }

    public void removePrefFirstStartMusicLibrary() {
        removePref(PREFS_FIRST_START_MUSIC_LIBRARY);
    }

    public void removePrefMusicLastSyncDate() {
        removePref(PREFS_MUSIC_LAST_SYNC_DATE);
    }

    public void removePrefReaderMode() {
        removePref(PREFS_READER_MODE);
    }

    public void removePrefResellerConfigurationJSON() {
        // Goes through the provider, unlike the other removers, because this value is read through
        // getGlobalPrefString.
        removeGlobalPref(PREFS_RESELLER_CONFIGURATION_JSON);
    }

    public void removePrefScreenRotationLock() {
        removePref(PREFS_SCREEN_ROTATION_LOCK);
    }

    public void removePrefShopAppUpdateAvailable() {
        removePref(PREFS_SHOP_APP_UPDATE_AVAILABLE);
    }

    public void removePrefShopAppUpdateIsOptional() {
        removePref(PREFS_SHOP_APP_UPDATE_IS_OPTIONAL);
    }

    public void removePrefShopAppUpdateUrl() {
        removePref(PREFS_SHOP_APP_UPDATE_URL);
    }

    public void removePrefShopAppUpdateVersionName() {
        removePref(PREFS_SHOP_APP_UPDATE_VERSION_NAME);
    }

    public void removePrefUpdateAvailable() {
        removePref(PREFS_UPDATE_AVAILABLE);
    }

    public void removePrefUpdateIsOptional() {
        removePref(PREFS_UPDATE_IS_OPTIONAL);
    }

    public void removePrefUpdateUrl() {
        removePref(PREFS_UPDATE_URL);
    }

    public void removePrefUpdateVersionName() {
        removePref(PREFS_UPDATE_VERSION_NAME);
    }

    public void setPrefBookFilter(ContentCategory filter) {
        // A null filter is ignored and the previously stored filter stays in place.
        if (filter != null) {
            setPrefInt(PREFS_BOOK_FILTER, filter.getId());
        }
    }

    public void setPrefBookLastSyncDate(long lastSyncDate) {
        setPrefLong(PREFS_BOOK_LAST_SYNC_DATE,lastSyncDate);
    }

    public void setPrefAudioBookLastSyncDate(long lastSyncDate){
		setPrefLong(PREFS_AUDIOBOOK_LAST_SYNC_DATE, lastSyncDate);
	}

    public void setPrefBookSorting(OrderBy sorting) {
        // A null sorting is ignored and the previous order stays stored.
        if (sorting != null) {
            setPrefInt(PREFS_BOOK_SORTING, sorting.getId());
        }
    }

    public void setPrefBookViewMode(int viewMode) {
        // No range check: any int is stored, and getPrefBookViewMode returns it unchanged.
        setPrefInt(PREFS_BOOK_VIEW_MODE,viewMode);
    }

    private void setPrefBoolean( String prefKey, boolean value ){
        ensureInitialized();
        editor.putBoolean(prefKey, value);
        editor.apply();
    }

    public void setPrefCountrySelection(String country) {
        setPrefString(PREFS_COUNTY_SELECTION, country);
    }

    public void setPrefEPubReaderFontsize(int fontSize) {
        // No range check; the stored size is returned as is by getPrefEPubReaderFontsize.
        setPrefInt(PREFS_EPUB_READER_FONTSIZE, fontSize);
    }

    public void setPrefReaderBrightness(float brightness) {
        setPrefFloat(PREFS_READER_BRIGHTNESS, brightness);
    }

    public void setPrefFirstStartBookLibrary(boolean firstStartBookLibrary) {
        setPrefBoolean(PREFS_FIRST_START_BOOK_LIBRARY, firstStartBookLibrary);
    }

    public void setPrefFirstStartMusicLibrary(boolean firstStartMusicLibrary) {
        setPrefBoolean(PREFS_FIRST_START_MUSIC_LIBRARY, firstStartMusicLibrary);
    }

    public void setPrefFontType(String fontDisplayName) {
        setPrefString(PREFS_FONTTYPE, fontDisplayName);
    }

    public void setPrefsSyntheticSpread(Boolean syntheticSpread) {
        // The Boolean is unboxed for setPrefBoolean, so passing null throws a
        // NullPointerException.
        setPrefBoolean(PREFS_SYNTHETIC_SPREAD, syntheticSpread);
    }


    /**
     * Writes through the shared editor and applies at once, like the other local setters.
     */
    private void setPrefInt( String prefKey, int value ){
        editor.putInt(prefKey, value);
        editor.apply();
    }

    private void setPrefFloat( String prefKey, float value ){
        editor.putFloat(prefKey, value);
        editor.apply();
    }

    public void setPrefIsServerTimeRequested(boolean isServerTimeRequested){
        setPrefBoolean(PREFS_SETTINGS_IS_SERVER_TIME_REQUESTED, isServerTimeRequested);
    }

    private void setPrefLong( String prefKey, long value ){
        ensureInitialized();
        editor.putLong(prefKey, value);
        editor.apply();
    }

    public void setPrefMusicLastSyncDate(long lastSyncDate) {
        setPrefLong(PREFS_MUSIC_LAST_SYNC_DATE,lastSyncDate);
    }

    public void setPrefReaderMode(String readerMode) {
        setPrefString(PREFS_READER_MODE,readerMode);
    }

    public void setPrefAutoNightMode(String autoNightMode) {
        setPrefString(PREFS_READER_MODE_AUTO_NIGHT,autoNightMode);
    }

    public void setPrefResellerConfigurationJSON(String resellerConfigurationJson) {
        // Stored through the provider so that getPrefResellerConfigurationJSON reads it back
        // through the same path.
        setGlobalPrefString(PREFS_RESELLER_CONFIGURATION_JSON,resellerConfigurationJson);
    }

    public void setPrefOneResellerConfigurationJSON(String oneResellerConfigurationJson, String defaultAppLang) {
        // Writes the JSON first, then the language; an empty or null language leaves the
        // previously stored language unchanged.
        setGlobalPrefString(PREFS_ONE_RESELLER_CONFIGURATION_JSON, oneResellerConfigurationJson);
        setPrefOneResellerConfigurationApplang(defaultAppLang);
    }

    public void setPrefOneResellerConfigurationApplang(String appLang) {
        // Null and empty strings are skipped; otherwise the value is stored in upper case, e.g.
        // "de" becomes "DE".
        if(!TextUtils.isEmpty(appLang)) {
            setGlobalPrefString(PREFS_ONE_RESELLER_CONFIGURATION_APPLANG, appLang.toUpperCase());
        }
    }

    public void setPrefRestartAfterUpdate(boolean restartAfterUpdate) {
        setPrefBoolean(PREFS_RESTART_AFTER_UPDATE,restartAfterUpdate);
    }

    public void setPrefScreenRotationLock(boolean screenRotationLock) {
        setPrefBoolean(PREFS_SCREEN_ROTATION_LOCK,screenRotationLock);
    }

    public void setPrefShopAppUpdateAvailable(boolean updateAvailable) {
        setPrefBoolean(PREFS_SHOP_APP_UPDATE_AVAILABLE,updateAvailable);
    }

    public void setPrefShopAppUpdateIsOptional(boolean isUpdateOptional) {
        setPrefBoolean(PREFS_SHOP_APP_UPDATE_IS_OPTIONAL,isUpdateOptional);
    }

    public void setPrefShopAppUpdateUrl(String updateUrl) {
        setPrefString(PREFS_SHOP_APP_UPDATE_URL,updateUrl);
    }

    public void setPrefShopAppUpdateVersionName(String updateVersionName) {
        setPrefString(PREFS_SHOP_APP_UPDATE_VERSION_NAME,updateVersionName);
    }

    /**
     * SharedPreferences treats a null value like a remove, so the matching getter then returns its
     * default, e.g. "" for the update URL.
     */
    private void setPrefString( String prefKey, String value ){
        ensureInitialized();
        editor.putString(prefKey, value);
        editor.apply();
    }

    /**
     * Writes one key/value pair with an insert on the provider's "pref" path, so reads and writes
     * use the same key. Any exception stores the string in local SharedPreferences instead, where
     * getGlobalPrefString looks only when its own query throws or returns no cursor.
     */
    private void setGlobalPrefString( String prefKey, String value ){
        ensureInitialized();

        try {
            ContentValues cv = new ContentValues();
            // One key per insert; the provider's pref path receives the key and value inside the
            // ContentValues.
            cv.put( prefKey, value );

            Uri query = Uri.parse("content://com.meldalio."+BuildConfigHolder.BRANDING+".globalprefs/pref");
            contentResolver.insert(query, cv);
        }
        catch( Exception e) {
            // Stored locally when the insert throws; getGlobalPrefString reads this copy only when
            // its own query also throws or returns no cursor.
            editor.putString(prefKey, value);//if there is no global pref available, fall back to local shared pref as backup
            editor.apply();
        }
    }

    public void setPrefUpdateAvailable(boolean updateAvailable) {
        setPrefBoolean(PREFS_UPDATE_AVAILABLE,updateAvailable);
    }

    public void setPrefUpdateCheckTimestamp(long updateCheckTimestamp) {
        setPrefLong(PREFS_UPDATE_CHECK_TIMESTAMP,updateCheckTimestamp);
    }

    public void setPrefUpdateIsOptional(boolean isUpdateOptional) {
        setPrefBoolean(PREFS_UPDATE_IS_OPTIONAL,isUpdateOptional);
    }

    public void setPrefUpdateUrl(String updateUrl) {
        setPrefString(PREFS_UPDATE_URL,updateUrl);
    }

    public void setPrefUpdateVersionName(String updateVersionName) {
        setPrefString(PREFS_UPDATE_VERSION_NAME,updateVersionName);
    }


    /**
     * Writes the provider and the local copy, so getBrandValue's local-first read sees the new
     * value at once.
     */
    public void setBrandPreferenceValue(final String value){
        setGlobalPrefString(RESELLER_BRAND_NAME, value);
        setPrefString(RESELLER_BRAND_NAME, value);
    }

    /**
     * time interval for retrying to retrieve client config
     */
    public void setClientConfigRetryInterval(final long value) {
        setPrefLong(CLIENT_CONFIG_RETRY_INTERVAL, value);

    }
    /**
     * Unlike the interval setter, this one is stored as an int, matching getRetryCount's
     * getPrefInt.
     */
    public void setRetryCount(final int value) {
        setPrefInt(CLIENT_CONFIG_RETRY_COUNT, value);
    }

    public void setClientConfigPreviousTimeRate(final long value){
        // Stored under the same key that getPreviousTimeRate reads with its -1 default.
        setPrefLong(CLIENT_CONFIG_PREVIOUS_TIME_RATE, value);
    }

    public void setRatingLayerActive(final boolean value) {
        setPrefBoolean(CLIENT_CONFIG_RATING_ACTIVE, value);
    }



    /**
     * true if Client Config is retrieved, false if not
     */
    public void setClientConfigRetrieved(final boolean value) {
        setPrefBoolean(CLIENT_CONFIG_IS_RETRIEVED, value);
    }


    public void set95PercentOfBookRead(final boolean value){
        // Stored as a plain local flag; is95PercentOfBookRead reads it back with a false default.
        setPrefBoolean(IS_95_PERCENT_OF_BOOK_READ, value);
    }

    public boolean is95PercentOfBookRead() {
        return getPrefBoolean(IS_95_PERCENT_OF_BOOK_READ, false);
    }

    public void setReaderDefaultColumns(final boolean value){
        setPrefBoolean(DEFAULT_COLUMNS, value);
    }

    /**
     * Reads the local copy first and asks the provider only on a miss, then caches a found value
     * locally. Example: nothing local, provider holds "x"; the first call returns "x" and stores
     * it, and later calls skip the provider. A later change made only in the provider is not seen
     * while a local copy exists. If both are empty, null is returned, nothing is stored, and the
     * next call queries the provider again.
     */
    public String getBrandValue(){
        String brandValue = getPrefString(RESELLER_BRAND_NAME, null);

        if(brandValue == null){
            brandValue = getGlobalPrefString(RESELLER_BRAND_NAME, null);

            if(brandValue != null){
                setPrefString(RESELLER_BRAND_NAME, brandValue);
            }
        }

        return brandValue;

    }
    public void setPrefDoNotShowLoginPopupAgain(Boolean doNotShowAgain){
        // The Boolean is unboxed for setPrefBoolean, so null throws a NullPointerException.
        setPrefBoolean(PREFS_DO_NOT_SHOW_LOGIN_POPUP_AGAIN, doNotShowAgain);
    }

    public Boolean getPrefDoNotShowLoginPopupAgain(){
        return getPrefBoolean(PREFS_DO_NOT_SHOW_LOGIN_POPUP_AGAIN, false);
    }

    public void setPrefShowFTULogin(Boolean show){
        // Null would fail on unboxing; the stored flag defaults to true in getPrefShowFTULogin.
        setPrefBoolean(PREFS_FTU_LOGIN_START_UP, show);
    }

    public Boolean getPrefShowFTULogin(){
        // Defaults to true, so the first-use login dialog is shown until false is stored.
        return getPrefBoolean(PREFS_FTU_LOGIN_START_UP, true);
    }
}
