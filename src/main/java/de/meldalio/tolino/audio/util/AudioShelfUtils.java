/*
 * Shelf helpers for the audio section: they resolve the localized names of the built-in shelves
 * and classify shelves by type. They also detect user-entered names that clash with built-in
 * names, build the empty-shelf fragment and collect unique release ids from selected items. Most
 * methods read shelf.getType() directly and need a non-null shelf; isCustomAudioShelf and
 * getShelfName handle null.
 */
package de.meldalio.tolino.audio.util;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.fragment.AudioEmptyShelfFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioShelfUtils {
	public static String getDefaultMusicShelfName(){
		return TolinoApplication.getInstance().getString(R.string.default_music_shelf_name_music);
	}
	
	public static String getDefaultAudiobookShelfName(){
		return TolinoApplication.getInstance().getString(R.string.default_music_shelf_name_audiobooks);
	}
	
	public static void setShelfIcon(ImageView iconView){
		iconView.setImageResource(R.drawable.activity_listen);
	}
	
	/**
	 * A null shelf yields a fragment whose arguments lack the SHELF entry.
	 */
	public static Fragment getEmptyShelfFragment(Shelf shelf){
		Bundle arguments = new Bundle();

		if(shelf != null){
			arguments.putParcelable("SHELF", shelf);
		}
		
		Fragment emptyShelfFragment = new AudioEmptyShelfFragment();
		emptyShelfFragment.setArguments(arguments);
		
		return emptyShelfFragment;
	}
	
	public static boolean isAllMediaContentShelf(Shelf shelf){
		return Shelf.ShelfType.ALL_AUDIO_MEDIA.equals(shelf.getType());
	}

	public static boolean isDefaultAudioShelf(Shelf shelf){
		// True for the all-media, default music and default audiobook types; every other type,
		// including custom MUSIC shelves, gives false.
		if(Shelf.ShelfType.ALL_AUDIO_MEDIA.equals(shelf.getType()))
			return true;

		if(isDefaultMusicShelf(shelf))
			return true;

		if(Shelf.ShelfType.DEFAULT_AUDIOBOOK.equals(shelf.getType()))
			return true;

		return false;
	}
	
	public static boolean isDefaultMusicShelf(Shelf shelf){
		if(Shelf.ShelfType.DEFAULT_MUSIC.equals(shelf.getType()))
			return true;
		
		return false;
	}
	
	/**
	 * The comparison ignores case, so a new name such as "MUSIC" clashes with a default name
	 * "Music". This check uses getDefaultAudiobooksShelfName, a different string resource from the
	 * getDefaultAudiobookShelfName used by getShelfName.
	 */
	public static boolean isDefaultShelfName(String newShelfName) {
		
		if(getDefaultMusicShelfName().equalsIgnoreCase(newShelfName))
			return true;
		else if(getAllAudioMediaShelfName().equalsIgnoreCase(newShelfName))
			return true;
		else if(getDefaultAudiobooksShelfName().equalsIgnoreCase(newShelfName))
			return true;
		
		return false;
	}
	
	public static String getAllAudioMediaShelfName(){
		return TolinoApplication.getInstance().getString(R.string.default_books_shelf_name_all_read_media);
	}
	
	public static String getDefaultAudiobooksShelfName(){
		return TolinoApplication.getInstance().getString(R.string.default_music_shelf_name_audio_books);
	}
	
	public static void createDirIfNotExists(String path) {
		// The path is resolved under the public external storage directory; mkdirs creates any
		// missing parent directories.
		File storage = Environment.getExternalStoragePublicDirectory(path);

		if (!storage.exists()) {
			storage.mkdirs();
		}
	}
	
	/**
	 * Only the MUSIC type counts as custom here; a null shelf gives false.
	 */
	public static boolean isCustomAudioShelf(Shelf shelf) {
		if(shelf == null)
			return false;
		
		if(Shelf.ShelfType.MUSIC.equals(shelf.getType()))
			return true;
		
		return false;
	}

	/**
	 * Keeps the first occurrence of each non-null release id in selection order, e.g. items with
	 * ids A, null, B, A give [A, B]. The contains check scans the list each time, so the cost
	 * grows with the square of the selection size.
	 */
	public static List<String> createReleaseIDList(List<ShelfItem> selectedShelfItems) {
		List<String> idsList = new ArrayList<String>();

		for(ShelfItem selectedShelfItem:selectedShelfItems){
			String shelfItemIds = selectedShelfItem.getReleaseId();
			
			if(shelfItemIds != null && !idsList.contains(shelfItemIds)){
				idsList.add(shelfItemIds);
			}
		}
		
		return idsList;
	}

	public static String getShelfName(Shelf shelf){
		// A null shelf returns an empty string.
		String shelfName = "";

		if(shelf == null){
			return shelfName;
		}

		// The built-in types get their localized resource names; any other type uses the name
		// stored on the shelf.
		switch (shelf.getType()){
			case ALL_AUDIO_MEDIA:
				shelfName = getAllAudioMediaShelfName();
				break;
			case DEFAULT_MUSIC:
				shelfName = getDefaultMusicShelfName();
				break;
			case DEFAULT_AUDIOBOOK:
				shelfName = getDefaultAudiobookShelfName();
				break;
			default:
				shelfName = shelf.getName();
				break;
		}

		return shelfName;
	}

}
