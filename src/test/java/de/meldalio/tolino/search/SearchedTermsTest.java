/*
 * Checks that SearchedTermsManager keeps recent terms newest first up to a fixed count, moving a
 * repeated term to the front instead of storing it twice, and that SearchedTerm's string form
 * parses back with fromTermData.
 */
package de.meldalio.tolino.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.meldalio.tolino.search.business.model.SearchedTerm;
import de.meldalio.tolino.search.persistence.SearchedTermsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Rules of the recent search terms that the global search shows. */
@RunWith(RobolectricTestRunner.class)
public class SearchedTermsTest {

    /**
     * Joins terms in list order, each followed by ';', e.g. "t7;t6;" for two.
     */
    private static String terms(List<SearchedTerm> list) {
        StringBuilder sb = new StringBuilder();
        for (SearchedTerm t : list) {
            sb.append(t.getTerm()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void keepsTheNewestTermsUpToTheLimitAndMovesARepeatedTermToTheTop() {
        SearchedTermsManager manager = new SearchedTermsManager(RuntimeEnvironment.getApplication());
        // Term ti gets date i, so t7 is the newest.
        for (int i = 1; i <= 7; i++) {
            manager.saveSearchedTerm(new SearchedTerm("t" + i, i));
        }
        // the limit (integer recent_search_max_number_of_items) is 6: the oldest term is dropped
        assertEquals("t7;t6;t5;t4;t3;t2;", terms(manager.loadSearchedTerms()));

        // Re-saving t3 with a later date moves it first; the list stays at six, so t3 is not
        // doubled and t2 is kept.
        manager.saveSearchedTerm(new SearchedTerm("t3", 100));
        assertEquals("t3;t7;t6;t5;t4;t2;", terms(manager.loadSearchedTerms()));
    }

    @Test
    public void termDataRoundTripsAndMalformedDataIsRefused() {
        // A term containing " - " still round-trips, together with its date 42.
        SearchedTerm parsed = SearchedTerm.fromTermData(new SearchedTerm("a - b", 42).toString());
        assertEquals("a - b", parsed.getTerm());
        assertEquals(42, parsed.getSearchDate());
        try {
            SearchedTerm.fromTermData("no separator");
            fail("malformed term data must be refused");
        } catch (IllegalStateException expected) {
        }
    }
}
