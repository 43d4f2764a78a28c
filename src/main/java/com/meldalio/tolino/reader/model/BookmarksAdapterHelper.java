/*
 * Builds the row views of one bookmark list that shows three kinds of entries back to back:
 * dogears first, then comments, then CFI bookmarks from a sorted map. A flat list position is
 * mapped to a source by the sizes of the lists before it, and getView picks one of three binders.
 * Each binder reuses a recycled view when its holder carries the same type tag and inflates a new
 * one otherwise. Comment and dogear rows work out a printed page from a CFI through the document,
 * and dogear rows can switch to an inline name editor. Deletes and renames are passed to the
 * listeners given to the constructor.
 */
package com.meldalio.tolino.reader.model;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.TelekomEditText;
import com.meldalio.commons.ui.TelekomTextView;

import de.meldalio.epub.R;
import de.meldalio.epub.dom.interfaces.Document;
import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.mesh.beans.BeanComment;
import de.meldalio.mesh.beans.BeanDogear;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class BookmarksAdapterHelper {

	private OnDeleteBookmarkListener deleteBookmarkListener;
	private OnChangeBookmarkListener changeBookmarkListener;
	private InputMethodManager inputMethodManager;
	/**
	 * Receives the item whose delete button was pressed while edit mode was on.
	 */
	public interface OnDeleteBookmarkListener {
		public void onDeleteDogear(BeanDogear beanDogear);

		public void onDeleteComment(BeanComment beanComment);
	}

	/**
	 * onDogearChanged receives the dogear and the name committed with ENTER; an empty input is
	 * reported as the old name.
	 */
	public interface OnChangeBookmarkListener {
		public void requestCommentChange(BeanComment beanComment);

		public void onDogearChanged(BeanDogear dogear, String newName);
	}

	private static final String TAG = "BookmarkTable";

	/**
	 * Applied as the right padding of the location text on every dogear row each time it is bound.
	 */
	private static final int LOCATION_PADDING_RIGHT = -12;

	/**
	 * Printed before the page number; falls back to a string resource when the constructor gets
	 * null.
	 */
	private String pageNumberSuffix;

	/**
	 * The setters keep the caller's list itself, so later changes to it shift row positions; a
	 * setter never leaves it null.
	 */
	private List<BeanDogear> dogears = new ArrayList<BeanDogear>();
	private List<BeanComment> comments = new ArrayList<BeanComment>();
	/**
	 * When true, comment and dogear rows show a delete button; it is read only while binding, so
	 * visible rows change once the list binds them again.
	 */
	private boolean editMode;

	private LayoutInflater inflater;
	private Context context;

	private Document document = null;

	/**
	 * Together with editedRow, selects the one dogear row that shows the name editor; both are
	 * reset when ENTER or BACK ends editing.
	 */
	private boolean bookmarkEditNameMode;

	public void setComments(List<BeanComment> comments) {
		this.comments = comments == null ? new ArrayList<BeanComment>() : comments;

	}

	/**
	 * The natural order of the string keys fixes the order of the bookmark rows.
	 */
	private TreeMap<String, Bookmark> cfiBookmarks = new TreeMap<String, Bookmark>();

	public BookmarksAdapterHelper(Context context, Document document, LayoutInflater inflater,
			String pageNumberSuffix, OnChangeBookmarkListener changeBookmarkListener,
			OnDeleteBookmarkListener deleteBookmarkListener) {
		super();
		this.context = context;
		this.document = document;
		this.inflater = inflater;
		this.pageNumberSuffix = pageNumberSuffix;
		this.changeBookmarkListener = changeBookmarkListener;
		this.deleteBookmarkListener = deleteBookmarkListener;
		// Fetched once and used to show and hide the keyboard for the dogear name editor.
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (pageNumberSuffix == null) {
			this.pageNumberSuffix = context.getResources().getString(R.string.viewer_content_list_page_suffix_pdf);
		}
		this.bookmarkEditNameMode = false;
		this.editMode = false;
	}

	private int editedRow;

	/**
	 * Returns null, after logging the three sizes, for a position past the last row. Example: with
	 * 2 dogears, 3 comments and 1 bookmark, position 1 is dogear 1, position 4 is comment 2,
	 * position 5 is the bookmark and position 6 gives null.
	 */
	public View getView(int position, View convertView) {
		Logger.d(" getView ()" + position);
		if (shouldTakeFromDogear(position)) {
			Logger.d(" tryto get DOG view ()");
			BeanDogear beanDogear = takeFromDogear(position);
			return getDogearView(beanDogear, convertView, position);
		} else if (shouldTakeFromComments(position)) {
			Logger.d(" tryto get comment view ()");
			BeanComment beanComment = takeComment(position);
			return getCommentView(beanComment, convertView);
		} else if (shouldTakeFromCfiBookmarks(position)) {
			Logger.d(" tryto get BM view ()");
			Bookmark bookmark = takeCfiBookmark(position);
			return getBookmarkView(bookmark, convertView);
		} else {
			Logger.e("Position:" + position + ", dogear: " + dogears.size() + ", comments: " + comments.size()
					+ ", bookmarks: " + cfiBookmarks.size());
			return null;
		}
	}

	/**
	 * Ranges are inclusive; an empty list gives max below min, so no position falls in it.
	 */
	private boolean shouldTakeFromDogear(int position) {
		int min = 0;
		int max = dogears.size() - 1;
		return isInInterval(position, min, max);
	}

	private boolean shouldTakeFromComments(int position) {
		int min = dogears.size();
		int max = min + comments.size() - 1;
		return isInInterval(position, min, max);
	}

	private boolean shouldTakeFromCfiBookmarks(int position) {
		int min = dogears.size() + comments.size();
		int max = min + cfiBookmarks.size() - 1;
		return isInInterval(position, min, max);
	}

	private boolean isInInterval(int position, int min, int max) {
		return (position >= min) && (position <= max);
	}

	private BeanDogear takeFromDogear(int position) {
		return dogears.get(position);
	}

	private BeanComment takeComment(int position) {
		return comments.get(position - dogears.size());
	}

	private Bookmark takeCfiBookmark(int position) {
		// bookmarks are listed in key order after the dogears and comments
		List<Bookmark> bookmarks = new ArrayList<Bookmark>(cfiBookmarks.values());
		// The map's values are copied into a list on each call so they can be indexed by position.
		return bookmarks.get(position - dogears.size() - comments.size());
	}

	/**
	 * Binds a CFI bookmark row (holder type 2) into the comment layout; the location cell gets a
	 * single space and the marker line reads like |Page 3 of Chapter|.
	 */
	private View getBookmarkView(Bookmark bookmark, View convertView) {
		BookmarkViewHolder bookmarkViewHolder;
		// The cast assumes every recycled view was built by this class; a holder with another type
		// tag is dropped and a fresh view inflated.
		if (convertView == null || ((BookmarkViewHolder) convertView.getTag()).type != 2) {
			convertView = inflater.inflate(R.layout.viewer_content_list_comment_list_element, null);
			bookmarkViewHolder = new BookmarkViewHolder();
			bookmarkViewHolder.type = 2;
			bookmarkViewHolder.name = (TextView) convertView
					.findViewById(R.id.viewer_content_list_comment_list_element_title);
			bookmarkViewHolder.location = (TelekomTextView) convertView
					.findViewById(R.id.viewer_content_list_comment_list_element_position);
			bookmarkViewHolder.markerText = (TextView) convertView
					.findViewById(R.id.viewer_content_list_comment_list_element_marker_text);
			bookmarkViewHolder.dateText = (TextView) convertView
					.findViewById(R.id.viewer_content_list_comment_list_element_date);
			bookmarkViewHolder.deleteButton = (Button) convertView
					.findViewById(R.id.viewer_content_list_comment_list_element_delete_button);
			convertView.setTag(bookmarkViewHolder);
		} else {
			bookmarkViewHolder = (BookmarkViewHolder) convertView.getTag();
		}
		if (bookmarkViewHolder.name != null) {
			String markerTitle = bookmark.getTitle();
			bookmarkViewHolder.location.setText(" ");
			bookmarkViewHolder.name.setText(markerTitle);
		}
		String markerBookText = "Page " + bookmark.getChapterPage() + " of " + bookmark.getChaptername();
		if (markerBookText == null) {
			markerBookText = "";
		}
		if (markerBookText.length() > 0) {
			markerBookText = "|" + markerBookText + "|";
		}
		if (bookmarkViewHolder.markerText != null) {
			bookmarkViewHolder.markerText.setText(markerBookText);
		}
		Time time = new Time();
		time.setToNow();
		if (bookmarkViewHolder.dateText != null) {
			// The bookmark's time is shown as returned, after a comma, without date formatting.
			bookmarkViewHolder.dateText.setText(", " + bookmark.getTime());
		}
		return convertView;

	}

	/**
	 * Binds a comment row (holder type 1); for a null comment the view is returned with only its
	 * holder set up.
	 */
	private View getCommentView(final BeanComment comment, View convertView) {
		BookmarkViewHolder bookmarkViewHolder;
		if (convertView == null || ((BookmarkViewHolder) convertView.getTag()).type != 1) {
			convertView = inflater.inflate(R.layout.viewer_content_list_comment_list_element, null);
			bookmarkViewHolder = new BookmarkViewHolder();
			bookmarkViewHolder.type = 1;
			bookmarkViewHolder.name = (TextView) convertView
					.findViewById(R.id.viewer_content_list_comment_list_element_title);
			bookmarkViewHolder.location = (TelekomTextView) convertView
					.findViewById(R.id.viewer_content_list_comment_list_element_position);
			bookmarkViewHolder.markerText = (TextView) convertView
					.findViewById(R.id.viewer_content_list_comment_list_element_marker_text);
			bookmarkViewHolder.dateText = (TextView) convertView
					.findViewById(R.id.viewer_content_list_comment_list_element_date);
			bookmarkViewHolder.deleteButton = (Button) convertView
					.findViewById(R.id.viewer_content_list_comment_list_element_delete_button);
			convertView.setTag(bookmarkViewHolder);
		} else {
			bookmarkViewHolder = (BookmarkViewHolder) convertView.getTag();
		}
		if (bookmarkViewHolder.name != null && comment != null) {
			String markerTitle = comment.getMarkerTitle();
			// The page position is zero-based and -1 means unknown; e.g. 4.0 prints as the suffix
			// and 5, and 4.7 also as 5 because the cast truncates.
			double pageNumber = calculatePageNumber(comment.getStartPosition());
			if (pageNumber != -1) {
				pageNumber = pageNumber + 1;
				bookmarkViewHolder.location.setText(pageNumberSuffix + " " + ((int) pageNumber));
			} else {
				bookmarkViewHolder.location.setText(" ");
			}

			bookmarkViewHolder.name.setText(markerTitle);
		}

		if (comment != null) {
			String markerBookText = comment.getMarkedBookText();
			if (markerBookText == null) {
				markerBookText = "";
			}

			if (markerBookText.length() > 0) {
				// Wraps the quote in quotation marks and ellipses; an empty quote stays empty.
				markerBookText = "\"..." + markerBookText + "...\"";
			}

			if (bookmarkViewHolder.markerText != null) {
				bookmarkViewHolder.markerText.setText(markerBookText);
			}

			// The date pattern comes from the de.meldalio.epub resources, not from this module's R.
			if (bookmarkViewHolder.dateText != null) {
				bookmarkViewHolder.dateText.setText(", "
						+ DateFormat.format(
								context.getString(de.meldalio.epub.R.string.viewer_content_list_comment_list_element_date_format),
								comment.getLastEdited()));
			}

			if (bookmarkViewHolder.deleteButton != null) {
				if (editMode) {
					bookmarkViewHolder.deleteButton.setVisibility(View.VISIBLE);
					// The listener is set again on every bind so a recycled button deletes the
					// comment now shown.
					bookmarkViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (deleteBookmarkListener != null) {
								deleteBookmarkListener.onDeleteComment(comment);
							}
						}
					});
				} else {
					bookmarkViewHolder.deleteButton.setVisibility(View.GONE);
				}
			}

		}
		return convertView;
	}

	/**
	 * Binds a dogear row; its holder keeps the default type 0, so recycled comment or bookmark
	 * rows are not reused here.
	 */
	private View getDogearView(final BeanDogear dogear, View convertView, int position) {
		BookmarkViewHolder bookmarkViewHolder;
		if (convertView == null || ((BookmarkViewHolder) convertView.getTag()).type != 0) {
			convertView = inflater.inflate(R.layout.viewer_content_list_dogear_list_element, null);
			bookmarkViewHolder = new BookmarkViewHolder();
			bookmarkViewHolder.name = (TextView) convertView.findViewById(R.id.viewer_content_list_dogear_list_element_name);
			bookmarkViewHolder.location = (TelekomTextView) convertView
					.findViewById(R.id.viewer_content_list_dogear_list_element_location);
			bookmarkViewHolder.nameInput = (TelekomEditText) convertView
					.findViewById(R.id.viewer_content_list_dogear_list_element_name_input);
			bookmarkViewHolder.deleteButton = (Button) convertView
					.findViewById(R.id.viewer_content_list_dogear_list_element_delete_button);
			convertView.setTag(bookmarkViewHolder);
		} else {
			bookmarkViewHolder = (BookmarkViewHolder) convertView.getTag();
		}
		final String dogearName = dogear.getName();
		// Only the row being renamed shows the edit field and the keyboard; every other row shows
		// the plain label.
		if (bookmarkEditNameMode && position == editedRow) {
			bookmarkViewHolder.name.setVisibility(View.INVISIBLE);
			String dogearLabel = context.getString(R.string.reader_activity_dogear);
			// A name starting with the localized dogear label is offered as a hint, leaving the
			// field empty; any other name is put in as editable text.
			if (dogearName.startsWith(dogearLabel)) {
				bookmarkViewHolder.nameInput.setHint(dogearName);
			} else {
				bookmarkViewHolder.nameInput.setText(dogearName);
			}
			bookmarkViewHolder.nameInput.setVisibility(View.VISIBLE);
			inputMethodManager.showSoftInput(bookmarkViewHolder.nameInput, InputMethodManager.SHOW_IMPLICIT);
			bookmarkViewHolder.nameInput.requestFocus();
		} else {
			showDogearName(bookmarkViewHolder, dogearName);
		}
		// Builds e.g. the suffix, 5, two spaces, then the chapter label and number; each part is
		// left out when its value is -1, so the text can end up empty.
		String locationString = "";
		double pageNumber = calculatePageNumber(dogear.getPosition());
		if (pageNumber != -1) {
			pageNumber = pageNumber + 1;
			locationString += pageNumberSuffix + " " + ((int) pageNumber) + "  ";
		}

		int sectionNumber = dogear.getSectionNumber();
		if (sectionNumber != -1) {
			locationString += context.getResources().getString(R.string.viewer_content_list_chapter_suffix) + " "
					+ sectionNumber;
		}

		bookmarkViewHolder.location.setText(locationString);
		final BookmarkViewHolder viewHolder = bookmarkViewHolder;
		// Set on every bind so the closure refers to the dogear and holder of the row now shown.
		bookmarkViewHolder.nameInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean retval = false;
				if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_BACK)) {
					// Key up and other non-down events of ENTER and BACK are consumed so no other
					// handler sees them; the work runs once, on key down.
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						return true;
					}
					String newName = dogearName;
					bookmarkEditNameMode = false;
					editedRow = -1;
					// ENTER commits the typed name, or the old name if the field is empty, and
					// reports it; BACK drops the input without calling the listener.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						newName = viewHolder.nameInput.getText().toString();
						if (newName == null || "".equals(newName)) {
							newName = dogearName;
						}
						changeBookmarkListener.onDogearChanged(dogear, newName);
					}

					// The label switches back at once to the new name, without waiting for the
					// list to rebind.
					inputMethodManager.hideSoftInputFromWindow(viewHolder.nameInput.getWindowToken(), 0);
					showDogearName(viewHolder, newName);
					retval = true;
				}
				return retval;
			}

		});
		bookmarkViewHolder.nameInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				inputMethodManager.showSoftInput(viewHolder.nameInput, InputMethodManager.SHOW_IMPLICIT);
				viewHolder.nameInput.requestFocus();

			}

		});

		bookmarkViewHolder.location.setPadding(0, 0, LOCATION_PADDING_RIGHT, 0);

		// Shown only in edit mode; the listener is rebound each time so a recycled button deletes
		// the current dogear.
		if (editMode) {
			bookmarkViewHolder.deleteButton.setVisibility(View.VISIBLE);
			bookmarkViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (deleteBookmarkListener != null) {
						deleteBookmarkListener.onDeleteDogear(dogear);
					}
				}
			});
		} else {
			bookmarkViewHolder.deleteButton.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Hides the editor without clearing it and shows the given name in the label.
	 */
	private void showDogearName(BookmarkViewHolder bookmarkViewHolder, String dogearName) {
		bookmarkViewHolder.nameInput.setVisibility(View.INVISIBLE);
		bookmarkViewHolder.name.setText(dogearName);
		bookmarkViewHolder.name.setVisibility(View.VISIBLE);
	}

	/**
	 * The sum of the three sources, matching the positions getView accepts.
	 */
	public int getSize() {

		return dogears.size() + comments.size() + cfiBookmarks.size();
	}

	/**
	 * Resolves a position in the same dogear, comment, bookmark order as getView by subtracting
	 * each list's size in turn; a position past the end gives null.
	 */
	public Object getItem(int idx) {
		Log.d(TAG, "getItem" + idx);
		Object retval = null;
		Log.d(TAG, "getItem pos:" + idx + "Dogears: " + dogears.size() + "comments: " + comments.size()
				+ cfiBookmarks.size());
		if (idx < dogears.size()) {
			retval = dogears.get(idx);
		} else if (idx - dogears.size() < comments.size()) {
			retval = comments.get(idx - dogears.size());
		} else if (idx - dogears.size() - comments.size() < cfiBookmarks.size()) {
			List<Bookmark> bookmarks = new ArrayList<Bookmark>(cfiBookmarks.values());
			retval = bookmarks.get(idx - dogears.size() - comments.size());
		} else {
			Log.d(TAG, "NO BOOKMARKS AVAILABLE");
		}
		return retval;
	}

	/**
	 * Shared by all three row kinds; type tags the kind (0 dogear, 1 comment, 2 bookmark), and
	 * fields whose view is missing from a layout stay null.
	 */
	private static class BookmarkViewHolder {
		int type = 0;
		TextView name;
		TelekomTextView location;
		TelekomEditText nameInput;
		TextView dateText;
		TextView markerText;
		Button deleteButton;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Null is replaced by an empty list so size checks and lookups work.
	 */
	public void setDogears(List<BeanDogear> dogears) {
		this.dogears = dogears == null ? new ArrayList<BeanDogear>() : dogears;

	}

	/**
	 * Null is replaced by an empty map.
	 */
	public void setCfiBookmarks(TreeMap<String, Bookmark> cfiBookmarks) {
		this.cfiBookmarks = cfiBookmarks == null ? new TreeMap<String, Bookmark>() : cfiBookmarks;

	}

	/**
	 * Asks the document to resolve the CFI to a location and returns its page position; gives -1
	 * when the CFI, the document or the location is null.
	 */
	private double calculatePageNumber(String cfi) {
		double retval = -1;
		if ((cfi != null) && document != null) {
			Location location = document.getLocationFromBookmark(cfi);
			if (location != null) {
				retval = location.getPagePosition();
			}
		}
		return retval;
	}

}
