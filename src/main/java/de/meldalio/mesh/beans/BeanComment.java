/*
 * Comment-type bookmark spanning a text range inside a deliverable, holding section, title,
 * comment text, marked text, colour, edit time and a number. Its bookmark position is the start of
 * the range. Identity through equals and hashCode rests only on the start and end position strings
 * set by setRange. clear blanks the content fields but keeps both primary keys, and the nested
 * colour enum turns stored ids back into colours.
 */
package de.meldalio.mesh.beans;

import java.io.Serializable;

public final class BeanComment
    extends BeanBookmark
    implements Serializable
{
    private static final long serialVersionUID = -2540194581116959563L;

    /**
     * Each colour pairs a numeric id with a hex colour string; GREEN, SEPIA and NIGHT all carry id
     * 5.
     */
    public enum CommentColor
    {
        YELLOW(1, "0xFBFA38"),
        MAGENTA(2, "0xF9A8F4"),
        ORANGE(3, "0xEBB06E"),
        BLUE(4, "0xB5DAEC"),
        GREEN(5, "0xB0D584"),
        SEPIA(5, "0xB0D584"),
        NIGHT(5, "0x3C3C0d");

        /**
         * Checks ids 1 to 5 in order, so id 5 always yields GREEN and never SEPIA or NIGHT. Any
         * other id, such as 0 or 9, falls back to YELLOW.
         */
        public static CommentColor getById(int id)
        {
            if (id == YELLOW.id)
                return YELLOW;
            else if (id == MAGENTA.id)
                return MAGENTA;
            else if (id == ORANGE.id)
                return ORANGE;
            else if (id == BLUE.id)
                return BLUE;
            else if (id == GREEN.id)
                return GREEN;
            else
                return YELLOW;

        }

        private final int id;

        private final String hexColor;

        private CommentColor(final int id, final String hexColor)
        {
            this.id = id;
            this.hexColor = hexColor;
        }

        public final String getHexColor()
        {
            return this.hexColor;
        }

        public final int getId()
        {
            return this.id;
        }
    }

    private long primaryKey;

    private long deliverablePrimaryKey;

    private long lastEdited;

    private int number;

    private String deliverableId, startPosition = null, endPosition = null,
        markerSection = null, markerTitle;

    private String markedBookText = null;

    private String markerComment = null;

    private CommentColor markerColor = CommentColor.YELLOW;

    /**
     * The primary key starts at -1 and the range stays null, so equals returns false for every
     * argument until setRange runs; the colour defaults to YELLOW.
     */
    public BeanComment(String markerTitle)
    {
        this.primaryKey = -1;
        this.markerTitle = markerTitle;
    }

    /**
     * Resets the strings to empty rather than null and the colour to YELLOW, keeping primaryKey
     * and deliverablePrimaryKey. Since both positions become "", two cleared comments compare
     * equal and share hashCode 0.
     */
    public void clear()
    {
        this.markerSection= "";
        this.markerTitle = "";
        this.deliverableId = "";
        this.startPosition = "";
        this.endPosition = "";
        this.markerComment = "";
        this.markerColor = CommentColor.YELLOW;
        this.lastEdited = 0L;
        this.number = 0;
        this.markedBookText = "";
    }

    /**
     * Two comments are equal if both have start and end positions set and
     * these positions match.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (o instanceof BeanComment)
        {
            final BeanComment oc = (BeanComment) o;
            return (this.startPosition != null)
                && (this.endPosition != null)
                && (oc.startPosition != null)
                && (oc.endPosition != null)
                ? this.startPosition.equals(oc.startPosition)
                    && this.endPosition.equals(oc.endPosition)
                : false;
        }
        else { return false; }
    }

    @Override
    public long getBookmarkPrimaryKey()
    {
        return this.primaryKey;
    }

    /**
     * Always reports the comment code 1 from BeanBookmark.
     */
    @Override
    public int getBookmarkType()
    {
        return BOOKMAR_TYPE_COMMENT;
    }

    public String getDeliverableId()
    {
        return this.deliverableId;
    }

    public long getDeliverablePrimaryKey() {
        return deliverablePrimaryKey;
    }

    /**
     * The bookmark position is the range start; the end is reachable only through getEndPosition.
     */
    @Override
    public String getDocumentPosition()
    {
        return this.startPosition;
    }

    public String getEndPosition()
    {
        return this.endPosition;
    }

    public long getLastEdited() {
        return lastEdited;
    }

    /**
     * @return the markedBookText
     */
    public String getMarkedBookText()
    {
        return this.markedBookText;
    }

    public CommentColor getMarkerColor()
    {
        return this.markerColor;
    }

    public String getMarkerComment()
    {
        return this.markerComment;
    }

    public String getMarkerSection()
    {
        return this.markerSection;
    }

    public String getMarkerTitle() {
        return markerTitle;
    }

    public int getNumber() {
        return number;
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public String getStartPosition() {
        return startPosition;
    }

    /**
     * XORs the two position hashes, with null counting as 0, matching equals. Because of the XOR,
     * swapping start and end gives the same hash; for example start "a" and end "b" hash to 97^98
     * = 3.
     */
    @Override
    public int hashCode()
    {
        return (this.startPosition == null ? 0 : this.startPosition.hashCode())
            ^ (this.endPosition == null ? 0 : this.endPosition.hashCode());
    }

    public void setDeliverableId(final String deliverableId)
    {
        this.deliverableId = deliverableId;
    }

    public void setDeliverablePrimaryKey(long deliverablePrimaryKey) {
        this.deliverablePrimaryKey = deliverablePrimaryKey;
    }

    public void setLastEdited(long lastEdited) {
        this.lastEdited = lastEdited;
    }

    public void setMarkedBookText(final String selectedText)
    {
        this.markedBookText = selectedText;
    }

    public void setMarkerColor(final CommentColor markerColor)
    {
        this.markerColor = markerColor;
    }

    public void setMarkerComment(final String markerComment)
    {
        this.markerComment = markerComment;
    }

    public void setMarkerSection(final String section)
    {
        this.markerSection = section;
    }

    public void setMarkerTitle(final String title)
    {
        this.markerTitle = title;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPrimaryKey(final long primaryKey)
    {
        this.primaryKey = primaryKey;
    }
    
    /**
     * Equal strings are rejected, a null start throws NullPointerException from the equals call,
     * and a null end is stored. As the range drives equals and hashCode, change it only while the
     * comment is outside hash-based collections.
     */
    public void setRange(final String startPosition, final String endPosition)
    {
        if (startPosition.equals(endPosition)) { throw new IllegalArgumentException(
            "Start and End can NOT be the same."); }

        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    /**
     * Lists the deliverable id, section, title, range, comment, colour and marked text, each
     * followed by "; ". It leaves out both primary keys, lastEdited and number.
     */
    @Override
    public String toString()
    {
        final StringBuffer sb = new StringBuffer();

        sb.append("BeanComment:{");

        sb.append("; ");

        sb.append("deliverableID:" + this.deliverableId);

        sb.append("; ");

        sb.append("markerSection:" + this.markerSection);

        sb.append("; ");

        sb.append("markerTitle:" + this.markerTitle);

        sb.append("; ");

        sb.append("startPosition:" + this.startPosition);

        sb.append("; ");

        sb.append("endPosition:" + this.endPosition);

        sb.append("; ");

        sb.append("markerComment:" + this.markerComment);

        sb.append("; ");

        sb.append("markerColor:" + this.markerColor);

        sb.append("; ");

        sb.append("markedBookText:" + this.markedBookText);

        sb.append("; ");

        sb.append("}; ");

        return sb.toString();
    }
}
