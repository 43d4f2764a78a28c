/*
 * Static helpers for shelves. They sort a Shelf or ShelfType into default, all-media or custom
 * kinds and read the localized default shelf names from the app's string resources. They also
 * build shelf fragments with their argument bundles and set a shelf icon on an ImageView. The name
 * getters read the resources on every call, and isDefaultShelfName compares against whatever they
 * return at that moment.
 */
package com.meldalio.tolino.utils.business;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.ImageView;

import com.meldalio.commons.model.Shelf;
import com.meldalio.tolino.android.fragment.BookEmptyShelfFragment;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.econtent.fragments.EBooksShelfFragment;
import com.meldalio.tolino.util.ShelfUtils;

import de.meldalio.epub.R;

public class BooksShelfUtils {

    /**
     * checks if given shelf is AllMediaContentShelf
     */
    public static boolean isAllMediaContentShelf(Shelf shelf) {
        // The constant's equals is called, so a null type from getType gives false; the shelf
        // argument itself has no null guard here.
        return Shelf.ShelfType.ALL_READ_MEDIA.equals(shelf.getType());
    }


    public static String getDefaultBookShelfName() {
        // Read through the application singleton on each call; nothing is cached, so the value
        // follows the current string resources.
        return TolinoApplication.getInstance().getString(R.string.default_books_shelf_name_books);
    }


    public static String getDefaultDocumentsShelfName() {
        return TolinoApplication.getInstance().getString(R.string.default_books_shelf_name_documents);
    }


    public static String getDefaultMagazinesShelfName() {
        return TolinoApplication.getInstance().getString(R.string.default_books_shelf_name_magazines);
    }


    public static String getDefaultMusicShelfName() {
        return TolinoApplication.getInstance().getString(R.string.default_music_shelf_name_music);
    }


    public static String getDefaultNewspapersShelfName() {
        return TolinoApplication.getInstance().getString(R.string.default_books_shelf_name_newspapers);
    }


    /**
     * returns a new {@link EBooksShelfFragment} with the given arguments
     *
     * @param bundle
     *            The bundle passed to {@link Fragment#setArguments(Bundle)}
     * @return a new instance of a {@link Fragment}
     */
    public static Fragment getShelfFragmentForMediaType(Bundle bundle) {
        // Always a new EBooksShelfFragment whatever the bundle holds; the bundle is attached
        // unchanged as its arguments.
        Fragment fragment = new EBooksShelfFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Only the five listed types set a drawable, and all use the same one; any other type, for
     * example ALL_READ_MEDIA, falls to default and leaves the view's current image as it was.
     */
    public static void setShelfIcon(Shelf.ShelfType type, ImageView view) {
        switch (type) {
        case BOOK:
            view.setImageResource(R.drawable.activity_read);
            break;
        case DEFAULT_BOOK:
            view.setImageResource(R.drawable.activity_read);
            break;
        case DEFAULT_MAGAZINES:
            view.setImageResource(R.drawable.activity_read);
            break;
        case DEFAULT_DOCUMENTS:
            view.setImageResource(R.drawable.activity_read);
            break;
        case DEFAULT_NEWSPAPERS:
            view.setImageResource(R.drawable.activity_read);
            break;
        default:
            break;
        }
    }


    public static Fragment getEmptyShelfFragment(Shelf shelf) {
        // The bundle is created even when shelf is null, so the fragment always gets a non-null
        // argument bundle, just without the SHELF entry.
        Bundle b = new Bundle();
        if (null != shelf) {
            b.putParcelable(ShelfUtils.SHELF, shelf);
        }
        Fragment fragment = new BookEmptyShelfFragment();
        fragment.setArguments(b);
        return fragment;
    }


    /**
     * checks if given shelf type is DefaultBookShelf or AllMediaContentShelf
     */
    public static boolean isDefaultBookShelf(Shelf.ShelfType type) {
        // Same five types as the Shelf overload; constant-first equals makes a null type return
        // false. For example, BOOK gives false and DEFAULT_MAGAZINES gives true.
        return (Shelf.ShelfType.DEFAULT_BOOK.equals(type)
                || Shelf.ShelfType.DEFAULT_MAGAZINES.equals(type)
                || Shelf.ShelfType.DEFAULT_DOCUMENTS.equals(type)
                || Shelf.ShelfType.DEFAULT_NEWSPAPERS.equals(type)
                || Shelf.ShelfType.ALL_READ_MEDIA.equals(type)
        );
    }


    /**
     * checks if given shelf is DefaultBookShelf or AllMediaContentShelf
     */
    public static boolean isDefaultBookShelf(Shelf shelf) {
        // The null check comes first, so a null shelf returns false before getType is called.
        return shelf != null && (Shelf.ShelfType.DEFAULT_BOOK.equals(shelf.getType())
                || Shelf.ShelfType.DEFAULT_MAGAZINES.equals(shelf.getType())
                || Shelf.ShelfType.DEFAULT_DOCUMENTS.equals(shelf.getType())
                || Shelf.ShelfType.DEFAULT_NEWSPAPERS.equals(shelf.getType())
                || Shelf.ShelfType.ALL_READ_MEDIA.equals(shelf.getType())
        );
    }


    public static boolean isDefaultShelfName(String name) {
        // Compares against the four book, documents, magazines and newspapers names only, not the
        // music name; a null name gives false because it is only ever the argument to equals.
        return getDefaultBookShelfName().equals(name)
                || getDefaultDocumentsShelfName().equals(name)
                || getDefaultMagazinesShelfName().equals(name)
                || getDefaultNewspapersShelfName().equals(name);
    }


    /**
     * checks if given shelf is CustomBookShelf
     */
    public static boolean isCustomBookShelf(Shelf shelf) {
        // Null guard; after it, only the BOOK type counts as a custom shelf.
        if (null == shelf) {
            return false;
        }
        return Shelf.ShelfType.BOOK.equals(shelf.getType());
    }

}
