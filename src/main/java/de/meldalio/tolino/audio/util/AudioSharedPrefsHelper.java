/*
 * Stores the audio section's user settings in a private SharedPreferences file and writes every
 * change synchronously with commit. The settings are shelf view modes, player repeat and shuffle,
 * sort options for music, audiobook and mixed shelves, the last audiobook update time, the shelf
 * where playback started and an init-service state. Typed private get and set overloads do all
 * file access. The boolean setter also enforces radio groups: after it stores true for a sort
 * option, it clears the other options in the same group, so at most one option per group is
 * written as true by this helper.
 */
package de.meldalio.tolino.audio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldalio.tolino.util.Globals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioSharedPrefsHelper {

	private static final String AUDIO_PREFS_NAME = "audio_tolino_prefs";
    private static final String KEY_AUDIOBOOKS_LAST_UPDATE = "KEY_AUDIOBOOKS_LAST_UPDATE";
    private static final String KEY_INIT_SERVICE_STATE = "KEY_INIT_SERVICE_STATE";

	private static final String KEY_BASE_SHELF_VIEW_MODE = "key_base_shelf_view_mode_";

	private static final String KEY_SORT_AUDIOBOOK_ALPHABETICAL_OPTION = "sort_audiobook_alphabetical_option";
	private static final String KEY_SORT_AUDIOBOOK_DATE_ADDED_OPTION = "sort_audiobook_date_added_option";
	private static final String KEY_SORT_AUDIOBOOK_AUTHOR_OPTION = "sort_audiobook_author_option";

	private static final String KEY_SORT_MUSIC_ALPHABETICAL_OPTION = "sort_music_alphabetical_option";
	private static final String KEY_SORT_MUSIC_DATE_ADDED_OPTION = "sort_music_date_added_option";
	private static final String KEY_SORT_MUSIC_ARTIST_OPTION = "sort_music_artist_option";
    private static final String KEY_SORT_MUSIC_GENRE_OPTION = "sort_music_genre_option";

	private static final String KEY_SORT_MIXED_AUDIO_ALPHABETICAL_OPTION = "sort_mixed_audio_alphabetical_option";
	private static final String KEY_SORT_MIXED_AUDIO_DATE_ADDED_OPTION = "sort_mixed_audio_date_added_option";
	private static final String KEY_SORT_MIXED_AUDIO_GENRE_OPTION = "sort_mixed_audio_genre_option";
	private static final String KEY_SORT_MIXED_AUDIO_ARTIST_OPTION = "sort_mixed_audio_artist_option";
	private static final String KEY_SORT_MIXED_AUDIO_AUTHOR_OPTION = "sort_mixed_audio_author_option";

    private static final String KEY_PLAYBACK_STARTING_SHELF_ID = "playback_starting_shelf_id";

	/**
	 * Maps each sort-option key to the full list of keys in its group, the key itself included;
	 * the static block fills it once at class load.
	 */
	private static Map<String, List<String>> radioGroups = new HashMap<String, List<String>>();

	static {
		// Date added is the only option in each group whose getter defaults to true, so a fresh
		// install sorts by date added.
		markAsRadioGroup(KEY_SORT_MUSIC_DATE_ADDED_OPTION, KEY_SORT_MUSIC_ALPHABETICAL_OPTION,
				KEY_SORT_MUSIC_ARTIST_OPTION, KEY_SORT_MUSIC_GENRE_OPTION);

		markAsRadioGroup(KEY_SORT_AUDIOBOOK_DATE_ADDED_OPTION, KEY_SORT_AUDIOBOOK_ALPHABETICAL_OPTION,
				KEY_SORT_AUDIOBOOK_AUTHOR_OPTION);

		markAsRadioGroup(KEY_SORT_MIXED_AUDIO_DATE_ADDED_OPTION, KEY_SORT_MIXED_AUDIO_ALPHABETICAL_OPTION,
                KEY_SORT_MIXED_AUDIO_ARTIST_OPTION, KEY_SORT_MIXED_AUDIO_AUTHOR_OPTION, KEY_SORT_MIXED_AUDIO_GENRE_OPTION);
	}

	public static void setShelfViewMode(String shelfTitle, String shelfViewMode){
		// The key uses the title's hash code rather than the title itself, e.g. title "a" maps to
		// key_base_shelf_view_mode_97.
		String key = KEY_BASE_SHELF_VIEW_MODE + shelfTitle.hashCode();
		set(key, shelfViewMode);
	}

	public static String getShelfViewMode(String shelfTitle, String defaultShelfMode){
		String key = KEY_BASE_SHELF_VIEW_MODE + shelfTitle.hashCode();
		return get(key, defaultShelfMode);
	}

	public static void removeShelfViewModePreference(String shelfTitle) {
		String key = KEY_BASE_SHELF_VIEW_MODE + shelfTitle.hashCode();
		remove(key);
	}

	private final static String MUSIC_FULL_PLAYER_REPEAT = "music_full_player_repeat";
	private final static String MUSIC_FULL_PLAYER_SHUFFLE = "music_full_player_shuffle";


	public static int getMusicFullPlayerRepeatPreference() {
		// Returns 0 when no repeat value has been stored yet.
		return get(MUSIC_FULL_PLAYER_REPEAT, 0);
	}

	public static void setMusicFullPlayerRepeatPreference(int repeat) {
		set(MUSIC_FULL_PLAYER_REPEAT, repeat);
	}

	public static boolean getMusicFullPlayerShufflePreference() {
		return get(MUSIC_FULL_PLAYER_SHUFFLE, false);
	}

	public static void setMusicFullPlayerShufflePreference(boolean shuffle) {
		set(MUSIC_FULL_PLAYER_SHUFFLE, shuffle);
	}

	public static boolean getMusicDateAddedSortingPreference() {
		return get(KEY_SORT_MUSIC_DATE_ADDED_OPTION, true);
	}

	public static void setMusicDateAddedSortingPreference(boolean isChecked) {
		set(KEY_SORT_MUSIC_DATE_ADDED_OPTION, isChecked);
	}

	public static boolean getMusicAlphabeticalSortingPreference() {
		return get(KEY_SORT_MUSIC_ALPHABETICAL_OPTION, false);
	}

	public static void setMusicAlphabeticalSortingPreference(boolean isChecked) {
		set(KEY_SORT_MUSIC_ALPHABETICAL_OPTION, isChecked);
	}

	public static boolean getMusicArtistSortingPreference() {
		return get(KEY_SORT_MUSIC_ARTIST_OPTION, false);
	}

	public static void setMusicArtistSortingPreference(boolean isChecked) {
		set(KEY_SORT_MUSIC_ARTIST_OPTION, isChecked);
	}

	public static boolean getMusicGenreSortingPreference() {
		return get(KEY_SORT_MUSIC_GENRE_OPTION, false);
	}

	public static void setMusicGenreSortingPreference(boolean isChecked) {
		set(KEY_SORT_MUSIC_GENRE_OPTION, isChecked);
	}

	public static boolean getAudiobookDateAddedSortingPreference() {
		return get(KEY_SORT_AUDIOBOOK_DATE_ADDED_OPTION, true);
	}

	public static void setAudiobookDateAddedSortingPreference(boolean isChecked) {
		set(KEY_SORT_AUDIOBOOK_DATE_ADDED_OPTION, isChecked);
	}

	public static boolean getAudiobookAlphabeticalSortingPreference() {
		return get(KEY_SORT_AUDIOBOOK_ALPHABETICAL_OPTION, false);
	}

	public static void setAudiobookAlphabeticalSortingPreference(boolean isChecked) {
		set(KEY_SORT_AUDIOBOOK_ALPHABETICAL_OPTION, isChecked);
	}

	public static boolean getAudiobookAuthorSortingPreference() {
		return get(KEY_SORT_AUDIOBOOK_AUTHOR_OPTION, false);
	}

	public static void setAudiobookAuthorSortingPreference(boolean isChecked) {
		set(KEY_SORT_AUDIOBOOK_AUTHOR_OPTION, isChecked);
	}

	public static boolean getMixedAudioDateAddedSortingPreference() {
		return get(KEY_SORT_MIXED_AUDIO_DATE_ADDED_OPTION, true);
	}

	public static void setMixedAudioDateAddedSortingPreference(boolean isChecked) {
		set(KEY_SORT_MIXED_AUDIO_DATE_ADDED_OPTION, isChecked);
	}

	public static boolean getMixedAudioAlphabeticalSortingPreference() {
		return get(KEY_SORT_MIXED_AUDIO_ALPHABETICAL_OPTION, false);
	}

	public static void setMixedAudioAlphabeticalSortingPreference(boolean isChecked) {
		set(KEY_SORT_MIXED_AUDIO_ALPHABETICAL_OPTION, isChecked);
	}

	public static boolean getMixedAudioArtistSortingPreference() {
		return get(KEY_SORT_MIXED_AUDIO_ARTIST_OPTION, false);
	}

	public static void setMixedAudioArtistSortingPreference(boolean isChecked) {
		set(KEY_SORT_MIXED_AUDIO_ARTIST_OPTION, isChecked);
	}


    public static boolean getMixedAudioAuthorSortingPreference() {
        return get (KEY_SORT_MIXED_AUDIO_AUTHOR_OPTION, false);
    }

    public static void setMixedAudioAuthorSortingPreference (boolean isChecked) {
        set(KEY_SORT_MIXED_AUDIO_AUTHOR_OPTION, isChecked);
    }

	public static boolean getMixedAudioGenreSortingPreference() {
		return get(KEY_SORT_MIXED_AUDIO_GENRE_OPTION, false);
	}

	public static void setMixedAudioGenreSortingPreference(boolean isChecked) {
		set(KEY_SORT_MIXED_AUDIO_GENRE_OPTION, isChecked);
	}


	/**
	 * Returns 0 when no update has been recorded.
	 */
	public static long getAudiobookLastUpdate(){
		return get(KEY_AUDIOBOOKS_LAST_UPDATE, 0L);
	}

	public static void setAudiobookLastUpdate(long timestamp){
		set(KEY_AUDIOBOOKS_LAST_UPDATE, timestamp);
	}

	private static void set(String key, String value) {
		SharedPreferences prefernces = Globals.getApplicationContext().getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefernces.edit();
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}

	private static String get(String key, String defValue) {
		SharedPreferences prefernces = Globals.getApplicationContext().getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
		return prefernces.getString(key, defValue);
	}

	/**
	 * Storing true for a grouped key calls setOtherPreferencesInRadioGroup, which writes false to
	 * the group's other keys. Those nested writes pass false, so they do not recurse further. Keys
	 * outside any group are stored without side effects.
	 */
	private static void set(String key, boolean value) {
		SharedPreferences prefernces = Globals.getApplicationContext().getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefernces.edit();
		prefsEditor.putBoolean(key, value);
		prefsEditor.commit();

		if (value) {
			setOtherPreferencesInRadioGroup(key, false);
		}
	}

	private static boolean get(String key, boolean defValue) {
		SharedPreferences prefernces = Globals.getApplicationContext().getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
		return prefernces.getBoolean(key, defValue);
	}

	private static void set(String key, int value) {
		SharedPreferences prefernces = Globals.getApplicationContext().getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefernces.edit();
		prefsEditor.putInt(key, value);
		prefsEditor.commit();
	}

	private static int get(String key, int defValue) {
		SharedPreferences prefernces = Globals.getApplicationContext().getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
		return prefernces.getInt(key, defValue);
	}

	private static void set(String key, long value){
		SharedPreferences preferences = Globals.getApplicationContext().getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putLong(key, value);
		prefsEditor.commit();
	}

	private static long get(String key, long defValue){
		SharedPreferences preferences = Globals.getApplicationContext().getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getLong(key, defValue);
	}

	/**
	 * Deletes the key so that the next read returns the caller's default again.
	 */
	private static void remove(String key) {
		SharedPreferences preferences = Globals.getApplicationContext().getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
		preferences.edit().remove(key).commit();
	}

	/**
	 * Every key of the call maps to a list holding all the keys passed, e.g. the music date-added
	 * key maps to all four music sort keys.
	 */
	private static void markAsRadioGroup(String... keys) {
		for (String key : keys) {
			List<String> list = Arrays.asList(keys);
			radioGroups.put(key, list);
		}
	}

	/**
	 * Keys are compared by reference; this matches because the group lists and the setters use the
	 * same string constants.
	 */
	private static void setOtherPreferencesInRadioGroup(String key, boolean value) {
		List<String> radioGroup = radioGroups.get(key);

		if (radioGroup != null) {
			for (String currentKey : radioGroup) {
				if (currentKey != key) {
					set(currentKey, value);
				}
			}
		}
	}


    public static String getPlaybackStartingShelfId() {
        // "-1" is returned when no starting shelf has been stored.
        return get(KEY_PLAYBACK_STARTING_SHELF_ID, "-1");
    }

    public static void setPlaybackStartingShelfId(String shelfId){
        set(KEY_PLAYBACK_STARTING_SHELF_ID, shelfId);
    }

    /**
     * The enum is stored by constant name and read back with valueOf, which throws
     * IllegalArgumentException for a name that is not a current constant. Renaming a constant
     * therefore breaks values that were already stored. NOT_STARTED is used when nothing has been
     * stored yet.
     */
    public static InitServiceState getInitServiceState() {
        String name = get(KEY_INIT_SERVICE_STATE, InitServiceState.NOT_STARTED.name());
        return InitServiceState.valueOf(name);
    }

	public static void setInitServiceState(final InitServiceState initServiceState) {
		set(KEY_INIT_SERVICE_STATE, initServiceState.name());
	}

    public static enum InitServiceState {
        NOT_STARTED,
        STARTED,
        FINISHED
    }
}
