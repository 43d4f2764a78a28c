/*
 * Runs a text search over local items in the database, narrowed by a category filter, and pushes
 * the result list to a listener. execute maps the SearchFilter to a DbHelper filter option and
 * queries through the static search helper. That helper turns the cursor into beans, and the list
 * is handed to setResults. onSearchFinished is not called from this class.
 */
package de.meldalio.mesh.business.command.local;

import android.database.Cursor;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;

import de.meldalio.mesh.beans.BeanSearchResult;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.persistence.utils.HelperCursorToBean;
import de.meldalio.mesh.types.SearchFilter;

import java.util.List;

/**
 * Searches for books, papers, etc by name filtered by category (all, books, paper, documents)
 */
public class CommandSearchBy implements ServiceCommand {

    private String searchText;
    private SearchFilter searchFilter;
    private SearchResultListener sarchResultListener;

    /**
     * Closes the cursor right after its rows are converted, so the returned list does not depend
     * on the cursor staying open.
     */
    private static List<BeanSearchResult> search(String searchString, DbHelper.FilterOptions filterOption) {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.selectItemsBySearch(searchString, filterOption);

        List<BeanSearchResult> resultList = HelperCursorToBean.searchResultsFrom(cursor);
        cursor.close();
        return resultList;
    }

    /**
     * Creates a new CommandSearchBy instance.
     *
     * @param searchText   Text that should be searched
     * @param searchFilter filter to define the type (books, magazine, newspaper aka press, all)
     */
    public CommandSearchBy(String searchText, SearchFilter searchFilter, SearchResultListener listener) {
        this.searchText = searchText;
        this.searchFilter = searchFilter;
        this.sarchResultListener = listener;
    }

    @Override
    public void cleanupAndClose() {
    }

    @Override
    public void execute() throws BackendException {
        // The listener must be non-null, since it is called without a check.
        List<BeanSearchResult> searchResult = getSearchResultBy(searchText);
        sarchResultListener.setResults(searchResult);
    }

    /**
     * Each of the four filter values maps to one DbHelper option. A filter value not covered
     * leaves the result null, and a null filter makes the switch throw NullPointerException.
     */
    private List<BeanSearchResult> getSearchResultBy(String searchText) {
        List<BeanSearchResult> searchResults = null;
        switch (searchFilter) {
            case ALL:
                searchResults = search(searchText, DbHelper.FilterOptions.ALL);
                break;
            case MAGAZINE_AND_NEWSPAPER:
                searchResults = search(searchText, DbHelper.FilterOptions.PRESS_ONLY);
                break;
            case BOOKS:
                searchResults = search(searchText, DbHelper.FilterOptions.BOOKS_ONLY);
                break;
            case DOCUMENTS:
                searchResults = search(searchText, DbHelper.FilterOptions.DOCUMENTS_ONLY);
                break;
        }
        return searchResults;
    }

    @Override
    public String getUniqueIdentifier() {
        // Appends the search text to make the id specific to the query: text "alice" gives the
        // class name plus "_alice", while null text gives the bare class name. The filter is not
        // part of the id, so the same text under two filters yields equal ids.
        String identifier = CommandSearchBy.class.getName();
        if (searchText != null) {
            identifier += "_" + searchText;
        }
        return identifier;
    }

    public interface SearchResultListener {
        void setResults(List<BeanSearchResult> results);

        void onSearchFinished();
    }
}
