/*
 * A search term paired with the time it was searched, in epoch milliseconds. toString writes it as
 * a string that fromTermData parses back, and compareTo orders terms newest first.
 */
package de.meldalio.tolino.search.business.model;

public class SearchedTerm implements Comparable<SearchedTerm> {

    private static final String QUOTE = "\"";
    private static final String TERM_SEPARATOR = " - ";

    private String term;
    private long searchDate;

    /**
     * Creates a new {@code SearchedTerm} object based on the data in the termData string.The format of the termData string is expected to be the following:
     *
     * <p>"term" - "date"</p>
     *
     * @param termData a string representing a searched term
     * @return a new {@code SearchedTerm} object with information after parsing the string
     */
    public static SearchedTerm fromTermData(final String termData) {
        try {
            // Uses the last separator, so terms that themselves contain " - " survive. For
            // example, "a - b - "5" splits into the term a - b and the date 5.
            int idx = termData.lastIndexOf(TERM_SEPARATOR);
            // Every quote character is stripped from the term, so a term that contained quotes
            // loses them on a round trip.
            String term = termData.substring(0, idx).replaceAll(QUOTE, "");
            long searchDate = Long.parseLong(termData.substring(idx + TERM_SEPARATOR.length(), termData.length()).replaceAll(QUOTE, ""));
            return new SearchedTerm(term, searchDate);
        } catch (Exception e) {
            throw new IllegalStateException("The term data string needs to be formatted like \"term\" - \"date\" - " + termData);
        }
    }

    /**
     * Stamps the current time and leaves term null.
     */
    public SearchedTerm() {
        this.searchDate = System.currentTimeMillis();
    }

    public SearchedTerm(String term) {
        this();
        this.term = term;
    }

    public SearchedTerm(String term, long searchDate) {
        this.term = term;
        this.searchDate = searchDate;
    }

    /**
     * Orders newest first: with this at 100 and another at 200 the result is 1, so this sorts
     * after another. Equal dates give 0 whatever the terms are, so a sorted set would keep only
     * one of two different terms searched in the same millisecond.
     */
    @Override
    public int compareTo(final SearchedTerm another) {
        int result = 0;
        if (another.searchDate > this.searchDate) {
            result = 1;
        } else if (this.searchDate > another.searchDate) {
            result = -1;
        }
        return result;
    }

    /**
     * Both the date and the term must match, so the same text searched at two times gives two
     * unequal objects.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SearchedTerm other = (SearchedTerm) obj;
        if (searchDate != other.searchDate) {
            return false;
        }
        if (term == null) {
            if (other.term != null) {
                return false;
            }
        } else if (!term.equals(other.term)) {
            return false;
        }
        return true;
    }

    public long getSearchDate() {
        return searchDate;
    }

    public String getTerm() {
        return term;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit date into an int by XOR-ing its high and low halves.
        result = prime * result + (int) (searchDate ^ (searchDate >>> 32));
        result = prime * result + ((term == null) ? 0 : term.hashCode());
        return result;
    }

    public void setSearchDate(long searchDate) {
        this.searchDate = searchDate;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    /**
     * For term cats and date 123 this produces "cats - "123", the exact form fromTermData expects.
     */
    @Override
    public String toString() {
        final StringBuilder searchedTerm = new StringBuilder();
        searchedTerm.append(QUOTE).append(this.term).append(TERM_SEPARATOR).append(QUOTE).append(this.searchDate).append(QUOTE);
        return searchedTerm.toString();
    }
}
