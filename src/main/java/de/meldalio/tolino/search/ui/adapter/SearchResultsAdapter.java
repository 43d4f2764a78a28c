/*
 * Builds the rows of one media section (books, audio or video) in the global search results. The
 * first constructor wraps the given results; the second creates a placeholder section with one row
 * whose getView shows a no-results layout. For normal rows getView inflates or recycles a view,
 * stores its holder in the viewHolder field, and populateItem picks the book, music or video
 * filler by searchResultsType; each filler loads a cover with Picasso and sets the text through
 * getStyledText, which highlights the first case-insensitive occurrence of searchTerm. getCount
 * and getItem read items directly, so no trailing slot is added.
 */
package de.meldalio.tolino.search.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.ui.TelekomTextView;

import de.meldalio.tolino.search.R;
import de.meldalio.tolino.search.business.listen.AudioSearchResult;
import de.meldalio.tolino.search.business.listen.MusicSearchResultType;
import de.meldalio.tolino.search.business.model.LocalContentLocation;
import de.meldalio.tolino.search.business.model.SearchResult;
import de.meldalio.tolino.search.business.model.SectionContentItem;
import de.meldalio.tolino.search.business.read.BeanSearchResult;
import de.meldalio.tolino.search.business.view.VideoSearchResult;
import de.meldalio.tolino.search.ui.activity.GlobalSearchActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends SectionAdapter {

    private static final int DEFAULT_NUMBER_OF_RESULTS = -1;

    /**
     * Holder of the row currently being filled: getView assigns it just before calling
     * populateItem, which reads it, so those two steps must stay in that order.
     */
    private ViewHolder viewHolder;
    /**
     * Layout resource inflated for every result row in this section.
     */
    private int viewId;

    private boolean isLastSection;

    private boolean isEmpty;

    private String categoryName;

    /**
     * Folder checked for locally stored book covers; files there are named by the hash code of the
     * cover URL string.
     */
    private static final String BOOK_COVERS_PATH = "/storage/emulated/0/.tolino/books/cover_images";

    private final MediaType searchResultsType;

    private final String searchTerm;

    public SearchResultsAdapter(GlobalSearchActivity context, int viewId, List<?> content, MediaType searchResultsType, Object category, String searchTerm,
            boolean isLastSection) {
        super(context, content, category);
        this.viewId = viewId;
        this.searchResultsType = searchResultsType;
        this.category = category;
        this.searchTerm = searchTerm;
        Logger.i("Building SearchResultsAdapter for type: " + searchResultsType.toString() + " and term: " + searchTerm);
        this.isLastSection = isLastSection;
    }

    public SearchResultsAdapter(GlobalSearchActivity context, Object category, boolean isEmpty, String categoryName, MediaType searchResultsType, String searchTerm) {
        // The base class receives categoryName as its category, and the constructor then
        // overwrites category with the given object, so getAdapterCategoryName works only if that
        // object is a String.
        super(context, null, categoryName);
        this.searchResultsType = searchResultsType;
        this.category = category;
        this.searchTerm = searchTerm;
        this.isEmpty = isEmpty;
        this.categoryName = categoryName;
        // One wrapper with a null category and a null item makes getCount return 1, so the list
        // reserves exactly one row, which getView fills with the no-results layout.
        List<SectionContentItem<SearchResult>> fake = new ArrayList<SectionContentItem<SearchResult>>();
        SectionContentItem<SearchResult> fakeSr = new SectionContentItem<SearchResult>(null, null);
        fake.add(fakeSr);
        items = fake;
    }

    @Override
    public void deleteItem(String id) {

    }

    @Override
    public int getCount() {
        // Overrides the base count, so the extra last-section slot of SectionAdapter is never
        // added here.
        return items.size();
    }

    private View getEmptyItem() {

        LayoutInflater layoutInflater = context.getLayoutInflater();

        // Inflated anew on every call, without reusing convertView.
        View convertView = layoutInflater.inflate(R.layout.search_no_results, null);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the no-results row only dismisses the soft keyboard.
                hideKeyboard();
            }
        });

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Creates a styled text with the given text, bolding and painting in white the searched term.
     * 
     * @param text
     *            The text to be displayed.
     * @return The {@link Spanned} element with the text to be displayed.
     */
    private Spanned getStyledText(String text) {

        // Example: text "Harry Potter" and searchTerm "pot" give idx 6, so "Harry " stays plain,
        // "Pot" is bold white in the text's own casing, and "ter" follows plain. Each part is
        // HTML-escaped before the markup is added, so titles containing < or & display literally.
        if (text.length() > 0 && searchTerm.length() > 0) {

            int idx = text.toLowerCase().indexOf(searchTerm.toLowerCase());

            if (idx >= 0) {
                String partOne = TextUtils.htmlEncode(text.substring(0, idx));
                String partTwo = TextUtils.htmlEncode(text.substring(idx, searchTerm.length() + idx));

                String partThree = TextUtils.htmlEncode(text.substring(searchTerm.length() + idx, text.length()));

                String html = partOne + "<font color=\"white\"><b>" + partTwo + "</b></font>" + partThree;

                return Html.fromHtml(html);
            }
        }
        // No match, or an empty text or term: the whole text is escaped and shown without styling.
        return Html.fromHtml(TextUtils.htmlEncode(text));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = context.getLayoutInflater();

        // Placeholder sections ignore convertView and always return the no-results view.
        if (isEmpty) {
            convertView = getEmptyItem();
        } else {

            if (convertView == null) {

                viewHolder = new ViewHolder();

                convertView = layoutInflater.inflate(viewId, parent, false);

                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_search_result);
                viewHolder.coverImageView = (ImageView) convertView.findViewById(R.id.item_search_result_cover);
                viewHolder.itemText = (TelekomTextView) convertView.findViewById(R.id.item_search_result_text);
                viewHolder.divider = (ImageView) convertView.findViewById(R.id.item_search_result_divider);
                viewHolder.newIndicator = (ImageView) convertView.findViewById(R.id.search_result_new_indicator);
                viewHolder.extractIndicator = (ImageView) convertView.findViewById(R.id.search_result_extract_indicator);
                viewHolder.cloudIndicator = (ImageView) convertView.findViewById(R.id.search_result_cloud_indicator);
                viewHolder.bookmarkIndicator = (ImageView) convertView.findViewById(R.id.search_result_last_read_indicator);

                convertView.setTag(viewHolder);

            } else {

                viewHolder = (ViewHolder) convertView.getTag();

            }

            populateItem(position);
        }

        return convertView;
    }

    /** Hides the virtual keyboard. */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Takes the window token from the search box, so the activity's layout must contain
        // R.id.search_box.
        imm.hideSoftInputFromWindow(context.findViewById(R.id.search_box).getWindowToken(), 0);

    }

    @Override
    public boolean isIdInSection(String id) {
        return false;
    }

    private void populateBooks(int position, ViewHolder viewHolder) {

        // Every row of a book section must wrap a SearchResult; anything else, including the null
        // of a missing item, throws.
        if (!(getContentItem(position) instanceof SearchResult)) {
            throw new IllegalArgumentException("Invalid Item in Search Results Adapter!");
        }

        BeanSearchResult bookItem = (BeanSearchResult) ((SearchResult) getContentItem(position)).getSearchResultItem();

        String text = "";
        if (bookItem != null) {
            // The scaled cover is preferred; the front cover URL is used only when no scaled one
            // exists.
            String coverUri = bookItem.getScaledCoverImageUrl();

            if (coverUri == null) {
                coverUri = bookItem.getFrontCoverImageUrl();
            }

            if (coverUri != null) {

                // Looks for a locally stored cover named after the URL's hash code and loads that
                // file; otherwise Picasso fetches the URL. Both paths use the same placeholder and
                // thumbnail size.
                File f = new File(BOOK_COVERS_PATH + File.separator + coverUri.hashCode());
                boolean coverIsChached = f.exists();

                if (coverIsChached) {
                    Picasso.with(context).load(f).placeholder(context.getResources().getDrawable(R.drawable.icon_default_lesen))
                            .resize(context.getResources().getDimensionPixelSize(R.dimen.default_cover_thumbnail_width),
                                    context.getResources().getDimensionPixelSize(R.dimen.default_cover_thumbnail_height)).into(viewHolder.coverImageView);
                } else {
                    Picasso.with(context).load(coverUri).placeholder(context.getResources().getDrawable(R.drawable.icon_default_lesen))
                            .resize(context.getResources().getDimensionPixelSize(R.dimen.default_cover_thumbnail_width),
                                    context.getResources().getDimensionPixelSize(R.dimen.default_cover_thumbnail_height)).into(viewHolder.coverImageView);
                }

            } else {
                Logger.e("coverUri is null for :" + bookItem.getTitle());
                // A null Uri makes Picasso show only the placeholder, so a recycled row does not
                // keep the previous book's cover.
                Picasso.with(context).load((Uri) null).placeholder(context.getResources().getDrawable(R.drawable.icon_default_lesen))
                        .resize(context.getResources().getDimensionPixelSize(R.dimen.default_cover_thumbnail_width),
                                context.getResources().getDimensionPixelSize(R.dimen.default_cover_thumbnail_height)).into(viewHolder.coverImageView);
            }

            String authorName = bookItem.getAuthorName();

            // The literal string "null" counts as missing, as do null and empty; in that case
            // first and last name are joined instead.
            if (authorName == null || "".equals(authorName) || "null".equals(authorName)) {

                String authorFirstName = bookItem.getAuthorFirstName();

                if (authorFirstName != null && !"".equals(authorFirstName) && !"null".equals(authorFirstName)) {
                    text += authorFirstName + " ";
                }

                String authorLastName = bookItem.getAuthorLastName();

                if (authorLastName != null && !"".equals(authorLastName) && !"null".equals(authorLastName)) {
                    text += authorLastName + " ";
                }
            } else {
                text += authorName + " ";
            }

            // Builds "author - title": e.g. first name "Jane", last name "Doe", title "Book" give
            // "Jane Doe - Book"; with no author the text is just "Book", and with no title it
            // keeps the author's trailing space.
            if (bookItem.getTitle() != null) {

                if (!"".equals(text)) {
                    text += "- " + bookItem.getTitle();
                } else {
                    text += bookItem.getTitle();
                }
            }

            Logger.d("populateBooks with text = " + text + "  contains \"" + searchTerm.toLowerCase() + "\" = " + text.toLowerCase().contains(searchTerm.toLowerCase()));

        } else {
            Picasso.with(context).load((Uri) null).placeholder(context.getResources().getDrawable(R.drawable.icon_default_lesen))
                    .resize(context.getResources().getDimensionPixelSize(R.dimen.default_cover_thumbnail_width),
                            context.getResources().getDimensionPixelSize(R.dimen.default_cover_thumbnail_height)).into(viewHolder.coverImageView);

            // Clears any click listener left on a recycled cover view.
            viewHolder.coverImageView.setOnClickListener(null);

        }

        // Runs even when bookItem is null, in which case the row gets an empty text.
        viewHolder.itemText.setText(getStyledText(text));

    }

    private void populateItem(int position) {

        // Types other than BOOKS, AUDIO and VIDEO leave a recycled row showing its previous
        // content.
        switch (searchResultsType) {

        case BOOKS:

            populateBooks(position, viewHolder);

            break;

        case AUDIO:

            populateMusic(position, viewHolder);

            break;
        case VIDEO:

            populateVideo(position, viewHolder);

            break;
        default:
            break;
        }
    }

    private void populateMusic(int position, ViewHolder viewHolder) {

        if (!(getContentItem(position) instanceof SearchResult)) {
            throw new IllegalArgumentException("Invalid Item in Search Results Adapter!");
        }

        SearchResult<AudioSearchResult> item = (SearchResult<AudioSearchResult>) getContentItem(position);

        AudioSearchResult musicItem = item.getSearchResultItem();

        String releaseTitle, artist, speaker;

        // Audio sections must use a MusicSearchResultType as category: another type throws
        // ClassCastException here, and a null category makes the switch below throw.
        MusicSearchResultType categoryType = (MusicSearchResultType) category;

        // The album title is read whether or not an image URL exists.
        if (musicItem.getImageUrl() != null) {
            // coverUrl is stored on the holder only; the cover itself is loaded further down from
            // the item.
            viewHolder.coverUrl = musicItem.getImageUrl();
            releaseTitle = musicItem.getAlbumTitle();
        } else {
            viewHolder.coverUrl = "";
            releaseTitle = musicItem.getAlbumTitle();
        }

        // Missing artist or speaker names become "" so the joined text does not read "null".
        if (musicItem.getArtistName() != null) {
            artist = musicItem.getArtistName();
        } else {
            artist = "";
        }

        if (musicItem.getSpeakerName() != null) {
            speaker = musicItem.getSpeakerName();
        } else {
            speaker = "";
        }

        // Album, shelf and audio-book rows show release title and artist, track rows show track
        // title and artist, artist rows only the artist, and speaker rows release title and
        // speaker.
        switch (categoryType) {
        case ALBUM_RESULT:
            viewHolder.itemText.setText(getStyledText(releaseTitle + " " + artist));
            break;
        case SHELF_RESULT:
            viewHolder.itemText.setText(getStyledText(releaseTitle + " " + artist));
            break;
        case TRACK_RESULT:
            viewHolder.itemText.setText(getStyledText(musicItem.getTrackTitle() + " " + artist));
            break;
        case ARTIST_RESULT:
            viewHolder.itemText.setText(getStyledText(artist));
            break;
        case AUDIO_BOOK_RESULT:
            viewHolder.itemText.setText(getStyledText(releaseTitle + " " + artist));
            break;
        case SPEAKER_RESULT:
            viewHolder.itemText.setText(getStyledText(releaseTitle + " " + speaker));
            break;
        default:
            break;
        }

        if (musicItem.getImageUrl() == null) {
            // Without an image, any pending Picasso load for this recycled view is cancelled and
            // the image cleared, so a late load from an earlier item cannot cover the default
            // background.
            Picasso.with(context).cancelRequest(viewHolder.coverImageView);
            viewHolder.coverImageView.setImageDrawable(null);
            viewHolder.coverImageView.setBackgroundResource(R.drawable.default_music_cover_catview);
        } else {
            Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.default_music_cover_catview);
            int thumbnailWidth = context.getResources().getDimensionPixelSize(R.dimen.global_search_default_cover_thumbnail_width);
            int thumbnailHeight = context.getResources().getDimensionPixelSize(R.dimen.global_search_default_cover_thumbnail_height);
            
            // Items from the media store carry a local file path, loaded as a File; all other
            // locations are loaded as URLs.
            if (musicItem.getContentLocation().equals(LocalContentLocation.MEDIA_STORE)) {
                File f = new File(musicItem.getImageUrl());
                Picasso.with(context).load(f).placeholder(defaultDrawable).resize(thumbnailWidth, thumbnailHeight).into(viewHolder.coverImageView);
            } else {
                Picasso.with(context).load(musicItem.getImageUrl()).placeholder(defaultDrawable).resize(thumbnailWidth, thumbnailHeight).into(viewHolder.coverImageView);
            }
        }

        // The cloud indicator is shown only for that content location and explicitly hidden
        // otherwise, because recycled rows may still show it.
        if (musicItem.getContentLocation().equals(LocalContentLocation.SEVEN_DIGITAL)) {
            viewHolder.cloudIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cloudIndicator.setVisibility(View.GONE);
        }
    }

    private void populateVideo(int position, ViewHolder viewHolder) {

        // Same guard as for books: each row must wrap a SearchResult.
        if (!(getContentItem(position) instanceof SearchResult)) {
            throw new IllegalArgumentException("Invalid Item in Search Results Adapter!");
        }

        VideoSearchResult videoItem = (VideoSearchResult) ((SearchResult) getContentItem(position)).getSearchResultItem();

        if (videoItem.getImageUrl() != null) {
            // The video image URL is treated as a local file path.
            File f = new File(videoItem.getImageUrl());
            Picasso.with(context).load(f).placeholder(context.getResources().getDrawable(R.drawable.default_video_cover_catview))
                    .resize(context.getResources().getDimensionPixelSize(R.dimen.default_cover_thumbnail_height), context.getResources().getDimensionPixelSize(R.dimen.default_cover_thumbnail_width))
                    .into(viewHolder.coverImageView);
        } else {
            viewHolder.coverImageView.setBackgroundResource(R.drawable.default_video_cover_catview);
        }

        // Highlights searchTerm inside the video title.
        viewHolder.itemText.setText(getStyledText(videoItem.getVideoTitle()));
    }

    @Override
    public void setLastSection(boolean isLastSection) {
        // Writes the isLastSection field declared in this class, not the private one that the base
        // class reads in isForLastSection.
        this.isLastSection = isLastSection;
    }

    /**
     * Caches the row's child views on the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    protected static class ViewHolder {

        RelativeLayout itemLayout;

        TelekomTextView itemText;

        ImageView bookmarkIndicator;
        ImageView extractIndicator;
        ImageView newIndicator;
        ImageView cloudIndicator;
        ImageView coverImageView;
        ImageView divider;

        /**
         * Written by populateMusic; the other fillers leave it unchanged.
         */
        String coverUrl;

    }

}
