/*
 * Checks that BitmapTilesProvider finds bitmaps by tile equality: a new but equal Tile returns the
 * very Bitmap stored, and a tile that differs in any single constructor argument finds nothing.
 */
package com.meldalio.tolino.reader;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.provider.BitmapTilesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tiles key the rendered-tile cache: a tile asked for again finds its bitmap, any other tile does not. */
@RunWith(RobolectricTestRunner.class)
public class TileCacheTest {

    @Test
    public void cachedTileIsFoundByAnEqualTileOnly() {
        BitmapTilesProvider tiles = new BitmapTilesProvider(RuntimeEnvironment.getApplication(), null, null);
        // The cache is cleared first so entries from other tests cannot answer the lookups.
        tiles.clearCache();
        Bitmap rendered = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        tiles.putBitmapForTile(new Tile(2, 1000, 0, 0, 0, 100, 320, 240, false), rendered);

        assertSame(rendered, tiles.getBitmapForTile(new Tile(2, 1000, 0, 0, 0, 100, 320, 240, false)));
        // Each of the nine tiles changes exactly one of the cached tile's nine arguments, the last
        // one flipping the boolean, so every argument is shown to take part in the key; the tile's
        // toString names a failing case.
        Tile[] others = {
            new Tile(3, 1000, 0, 0, 0, 100, 320, 240, false), new Tile(2, 250, 0, 0, 0, 100, 320, 240, false),
            new Tile(2, 1000, 8, 0, 0, 100, 320, 240, false), new Tile(2, 1000, 0, 8, 0, 100, 320, 240, false),
            new Tile(2, 1000, 0, 0, 8, 100, 320, 240, false), new Tile(2, 1000, 0, 0, 0, 0, 320, 240, false),
            new Tile(2, 1000, 0, 0, 0, 100, 300, 240, false), new Tile(2, 1000, 0, 0, 0, 100, 320, 200, false),
            new Tile(2, 1000, 0, 0, 0, 100, 320, 240, true) };
        for (Tile other : others) {
            assertNull(other.toString(), tiles.getBitmapForTile(other));
        }
    }
}
