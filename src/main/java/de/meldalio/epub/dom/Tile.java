/*
 * Holds the nine values of one tile in final fields that only the constructor sets. equals and
 * hashCode are both built from all nine, so two tiles with the same values find the same cache or
 * map entry.
 */
package de.meldalio.epub.dom;

/**
 * Immutable value object describing one rendered part of a page: the page, the zoom, the offsets
 * of the part inside its texture, the part's rectangle on the page and whether its colours are
 * swapped. Tiles key the tile caches and request maps, so every field takes part in equals and
 * hashCode.
 */
public class Tile {

    /**
     * The page is a double, so a fractional page value is possible; equals and hashCode treat it
     * by its bit pattern, not with ==.
     */
    private final double page;
    private final int zoom;
    private final int offsetX;
    private final int offsetY;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final boolean swappedColor;

    public Tile( double page , int zoom , int offsetX , int offsetY , int x , int y , int width , int height ,
                 boolean swappedColor ) {
        this.page = page;
        this.zoom = zoom;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.swappedColor = swappedColor;
    }

    public double getPage() {
        return this.page;
    }

    public int getZoom() {
        return this.zoom;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public boolean isSwappedColor() {
        return this.swappedColor;
    }

    @Override
    public boolean equals( Object object ) {
        if( object == this ){
            return true;
        }
        // getClass is compared rather than using instanceof, so an instance of a subclass never
        // equals a plain Tile.
        if( object == null || object.getClass() != getClass() ){
            return false;
        }
        Tile tile = (Tile)object;
        // Double.compare makes two NaN pages equal and 0.0 unequal to -0.0, which agrees with the
        // page bits used in hashCode.
        return Double.compare( this.page , tile.page ) == 0 && this.zoom == tile.zoom
               && this.offsetX == tile.offsetX && this.offsetY == tile.offsetY && this.x == tile.x
               && this.y == tile.y && this.width == tile.width && this.height == tile.height
               && this.swappedColor == tile.swappedColor;
    }

    @Override
    public int hashCode() {
        // Folds the page's 64 bits into 32 by XOR of the high and low halves; every later field is
        // mixed in with the factor 31, so a field added to equals must be added here too.
        long pageBits = Double.doubleToLongBits( this.page );
        int result = (int)( pageBits ^ ( pageBits >>> 32 ) );
        result = 31 * result + this.zoom;
        result = 31 * result + this.offsetX;
        result = 31 * result + this.offsetY;
        result = 31 * result + this.x;
        result = 31 * result + this.y;
        result = 31 * result + this.width;
        result = 31 * result + this.height;
        // The colour flag adds 1 when swapped and 0 otherwise.
        result = 31 * result + ( this.swappedColor ? 1 : 0 );
        return result;
    }

    @Override
    public String toString() {
        return "Tile[page=" + this.page + ", zoom=" + this.zoom + ", offset=" + this.offsetX + "," + this.offsetY
               + ", x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height
               + ", swappedColor=" + this.swappedColor + "]";
    }
}
