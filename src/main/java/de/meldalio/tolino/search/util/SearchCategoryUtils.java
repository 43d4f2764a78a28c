/*
 * Maps video, music and book result types to string resources for their category labels. Each type
 * has an int lookup and a Context overload that resolves that id through the app's Resources.
 * shrink builds a formatted category-and-term line and trims the term until the line fits the
 * screen width.
 */
package de.meldalio.tolino.search.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.WindowManager;

import com.meldalio.commons.ui.FontManager;
import com.meldalio.commons.ui.TelekomTypeface;

import de.meldalio.tolino.search.R;
import de.meldalio.tolino.search.business.listen.MusicSearchResultType;
import de.meldalio.tolino.search.business.read.BookType;
import de.meldalio.tolino.search.business.view.VideoSearchResultType;

public class SearchCategoryUtils {

	public static String getVideoCategoryName(Context context,
			VideoSearchResultType videoSearchResultType) {
		Resources r = context.getResources();
		return r.getString(getVideoCategoryName(videoSearchResultType));
	}

	/**
	 * Any video type other than director, film or TV show falls back to the music shelves label.
	 */
	public static int getVideoCategoryName(
			VideoSearchResultType videoSearchResultType) {
		int id;
		switch (videoSearchResultType) {
		case DIRECTOR_RESULT:
			id = R.string.global_search_video_cat_director;
			break;
		case FILM_RESULT:
			id = R.string.global_search_video_cat_movies;
			break;
		case TVSHOW_RESULT:
			id = R.string.global_search_video_cat_tv_series;
			break;
		default:
			id = R.string.global_search_music_cat_shelves;
			break;

		}
		return id;
	}

	public static String getMusicCategoryName(Context context,
			MusicSearchResultType musicSearchResultType) {
		Resources r = context.getResources();
		return r.getString(getMusicCategoryName(musicSearchResultType));
	}

	/**
	 * There is no default branch, so a music type without a case here leaves id at -1.
	 */
	public static int getMusicCategoryName(
			MusicSearchResultType musicSearchResultType) {
		int id = -1;
		switch (musicSearchResultType) {
		case ALBUM_RESULT:
			id = R.string.global_search_music_cat_album;
			break;
		case ARTIST_RESULT:
			id = R.string.global_search_music_cat_artist;
			break;
		case SHELF_RESULT:
			id = R.string.global_search_music_cat_shelves;
			break;
		case TRACK_RESULT:
			id = R.string.global_search_music_cat_title;
			break;
		case AUDIO_BOOK_RESULT:
			id = R.string.global_search_audio_books_cat_title;
			break;
		case SPEAKER_RESULT:
			id = R.string.global_search_speaker_cat_title;
			break;
		}

		return id;
	}

	public static String getBookCategoryName(Context context,
			BookType bookType) {
		Resources r = context.getResources();
		return r.getString(getBookCategoryName(bookType));
	}

	/**
	 * Only BOOK, MAGAZINE and DOCUMENTS have their own labels; every other book type maps to the
	 * author label.
	 */
	public static int getBookCategoryName(BookType bookType) {
		int id;
		switch (bookType) {
		case BOOK:
			id = R.string.global_search_book_cat_book;
			break;

		case MAGAZINE:
			id = R.string.global_search_book_cat_magazine;
			break;

		case DOCUMENTS:
			id = R.string.global_search_book_cat_shelves;
			break;

		default:
			id = R.string.global_search_book_cat_author;
			break;
		}

		return id;
	}

	// Shortens the search term until the formatted text fits into the screen width.
	public static String shrink(Context context,String structure,String category,String term){
		TelekomTypeface typeFace = TelekomTypeface.getTelekomTypefaceById(4);
		Typeface telekomRegular = FontManager.getTypeface(typeFace, context);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(5);
		paint.setStrokeCap(Paint.Cap.ROUND);
        // The text size and typeface are set on the paint so that measureText gives the width this
        // text is drawn with.
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.telekom_copy_text_size));
        paint.setTypeface(telekomRegular);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The width is that of the whole default display in pixels, not that of any view.
		int width = size.x;

		String sufix = context.getResources().getString(R.string.global_search_go_to_shop_msg_shortening_sufix);

		String originStructure = structure;
		// structure is a format string that takes the category first and the term second.
		String desiredStructure = String.format(structure, category, term);
		float measure = paint.measureText(desiredStructure, 0, desiredStructure.length());

		// Each pass drops one trailing character and appends the shortening suffix. For example, a
		// too-wide "Foo bar" is retried as "Foo ba" plus the suffix, and the check keeps a 150 px
		// margin. The loop stops on an empty term even if the line is still too wide.
		while (measure > (width - 150) && term.length() > 0 ) {
			term = term.substring(0, term.length() - 1);
			structure = originStructure;
			desiredStructure = String.format(structure, category,term + sufix);
			measure = paint.measureText(desiredStructure, 0, desiredStructure.length());
		}
		// Returns the whole formatted line; it has no suffix if the first measurement already fit.
		return desiredStructure;
	}
}
