/*
 * Builds a shelf cover image by drawing up to four release covers into a 2x2 grid on a
 * spacing-coloured background. initForMusic must supply the shelf before executeCommand. That
 * shelf decides which releases are used: every release for the all-media shelf, or the distinct
 * releases of its items otherwise, newest first in both cases. Each release cover comes from the
 * shared BitmapCache, or else from a generated default cover, a remote request or a media-store
 * file read, and is cached after loading. createShelfImage then lays the collected bitmaps into
 * tiles.
 */
package de.meldalio.tolino.audio.shelf.command;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.tolino.util.ShelfOverviewCoverParams;

import de.meldalio.epub.provider.cache.BitmapCache;
import de.meldalio.epub.provider.cache.BitmapCacheValue;
import de.meldalio.epub.provider.cache.ImageCacheValue;
import de.meldalio.mesh.business.command.backend.CleaningCommandRequestBitmap;
import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.common.persistence.SortType;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.ui.util.DeliverableDefaultCover;
import de.meldalio.tolino.audio.util.AudioShelfUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Command to build a shelf cover as a 2x2 grid of the covers of the shelf's releases
 */
public class CleaningCommandGetShelfCover implements CleaningCommand<Bitmap> {

    /**
     * Shared cache, so covers loaded here are reused by later commands under the key image uri
     * plus CACHE_KEY_EXTENSION.
     */
    BitmapCache bitmapCache = BitmapCache.getInstance();
    private ShelfOverviewCoverParams coverParams;
    private Bitmap.Config bitmapConfig;
    private int defaultCoverId;

    private static final int TOTAL_TILES = 4;
    public static final int COVER_COLUMNS = 2;
    public static final int COVER_ROWS = 2;
    private static final String CACHE_KEY_EXTENSION = "_CoverImage";

    private DeliverableDefaultCover defaultCoverProvider;
    /**
     * Size of the generated default cover drawn for a release that has no image url.
     */
    private static final int COVER_MAX_WIDTH = 312;
    private static final int COVER_MAX_HEIGHT = 311;
    private static final int SHELF_TYPE_MUSIC = 1;

    private int type;
    private Shelf shelf;
    /**
     * A null config in the params falls back to RGB_565 for media-store reads; the composed image
     * itself is always ARGB_8888.
     */
    public CleaningCommandGetShelfCover(ShelfOverviewCoverParams coverParams, int defaultCoverId) {
        this.coverParams = coverParams;
        if (coverParams.config != null) {
            this.bitmapConfig = coverParams.config;
        } else {
            this.bitmapConfig = Bitmap.Config.RGB_565;
        }
        this.defaultCoverId = defaultCoverId;
        this.defaultCoverProvider = new DeliverableDefaultCover(TolinoApplication.getInstance().getApplicationContext(), 2);
    }

    private void addBitmapToCache(Bitmap bitmap, String cacheKey) {
        if (bitmap != null) {
            bitmapCache.put(cacheKey, new BitmapCacheValue(bitmap));
        }
    }

    @Override
    public void cleanupAndClose() {
    }

    /**
     * Walks the tiles left to right, then top to bottom: bitmap 1 goes to column 1 row 1, 2 to
     * column 2 row 1, 3 to column 1 row 2, 4 to column 2 row 2, and then the loop stops. With
     * coverParams.width 300, each tile is 150 wide.
     */
    private Bitmap createShelfImage(List<Bitmap> bitmaps) {
        int count = 1;
        int rowCount = 1;
        int columnCount = 1;
        int singleCoverWidth = coverParams.width / COVER_COLUMNS;
        int singleCoverHeight = coverParams.height / COVER_ROWS;
        // The canvas uses the size with spacing and is filled with spacingColor first, so any area
        // no tile covers shows that colour.
        Bitmap cover = Bitmap.createBitmap(coverParams.getWidthWithSpacing(), coverParams.getHeightWithSpacing(), Bitmap.Config.ARGB_8888);
        Canvas drawCanvas = new Canvas(cover);
        drawCanvas.drawColor(coverParams.spacingColor);
        Rect bounds = new Rect(0, 0, singleCoverWidth, singleCoverHeight);
        for (Bitmap bitmap: bitmaps) {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    int newLeft = (columnCount - 1) * singleCoverWidth;
                    int newTop = (rowCount - 1) * singleCoverHeight;
                    // Only left and top are shifted by spacing, so each tile ends up spacing
                    // pixels smaller than its cell. With spacing 4 and tile width 150, tile 2
                    // spans x 154 to 300, leaving spacing-coloured gaps.
                    bounds.set(coverParams.spacing + newLeft,
                            coverParams.spacing + newTop,
                            newLeft +  singleCoverWidth,
                            newTop +  singleCoverHeight);
                    drawBitmap(drawCanvas, bitmap, bounds);
                } else {
                    // A recycled bitmap is skipped without advancing count or position, so the
                    // next bitmap takes its tile.
                    continue;
                }
            } else {
                int newLeft = (columnCount - 1) * singleCoverWidth;
                int newTop = (rowCount - 1) * singleCoverHeight;
                bounds.set(coverParams.spacing + newLeft,
                        coverParams.spacing + newTop,
                        newLeft +  singleCoverWidth,
                        newTop +  singleCoverHeight);
                // A null entry gets the defaultCoverId resource decoded and drawn in its tile.
                drawBitmap(drawCanvas, BitmapFactory.decodeResource(Core.getInstance().getApplicationContext().getResources(), defaultCoverId), bounds);
            }
            // Stops after the fourth tile, so extra bitmaps in the list are ignored.
            if (count == TOTAL_TILES) {
                break;
            }

            count ++;
            if (columnCount == COVER_COLUMNS) {
                rowCount ++;
                columnCount = 1;
            } else {
                columnCount += 1;
            }
        }
        return cover;
    }

    private void drawBitmap(Canvas canvas, Bitmap coverBitmap, Rect destRect) {
        // The whole source bitmap is scaled into the destination tile, whatever its aspect ratio.
        Rect srcRect = new Rect(0, 0, coverBitmap.getWidth(), coverBitmap.getHeight());
        canvas.drawBitmap(coverBitmap, srcRect, destRect, new Paint());
    }

    @Override
    public Bitmap executeCommand() throws BackendException {
        List<Bitmap> coverImageList = new ArrayList<Bitmap>();
        // shelf comes from initForMusic and must have been set before this call.
        List<LocalBeanRelease> releases = getShelfReleases(shelf);
        for (LocalBeanRelease release: releases) {
            Bitmap bitmap = getBitmapForAudio(release);
            if (bitmap != null) {
                coverImageList.add(bitmap);
            }
            // Stops loading once four covers are collected, so releases beyond those are never
            // fetched or cached.
            if (coverImageList.size() == TOTAL_TILES) {
                break;
            }
        }
        return createShelfImage(coverImageList);
    }

    /**
     * Returns null for a release with no tracks, without touching the cache; executeCommand then
     * leaves it out of the grid.
     */
    private Bitmap getBitmapForAudio(LocalBeanRelease release) throws BackendException {
        Bitmap cachedBitmap = null;
        String uri = release.getImageUrl();
        if (release.getTracks().size() > 0 ) {
            String cacheKey = uri + CACHE_KEY_EXTENSION;
            ImageCacheValue<Bitmap> cacheValue = bitmapCache.get(cacheKey);
            // On a cache miss the source depends on the release: no image url gives a generated
            // default cover, a location other than MEDIA_STORE is fetched by
            // CleaningCommandRequestBitmap, and a media-store release is read from its file at
            // full size.
            if (cacheValue == null) {
                if (uri == null) {
                    cachedBitmap = defaultCoverProvider.drawBitmap(TolinoApplication.getInstance().getApplicationContext(), null, null, null, COVER_MAX_WIDTH, COVER_MAX_HEIGHT);
                    } else if (release.getContentLocationAsType() != LocalContentLocation.MEDIA_STORE) {
                        CleaningCommandRequestBitmap command = new CleaningCommandRequestBitmap(null, uri);
                        cachedBitmap = command.executeCommand();
                    } else {
                        CleaningCommandGetAlbumCoverFromMediaStore command = new   CleaningCommandGetAlbumCoverFromMediaStore(uri, bitmapConfig);
                        cachedBitmap = command.executeCommand();
                    }
                // Only non-null results are cached, so a failed load is tried again next time.
                addBitmapToCache(cachedBitmap, cacheKey);
            } else {
                cachedBitmap = cacheValue.getValue();
            }
        }
        return cachedBitmap;
    }


    private List<LocalBeanRelease> getShelfReleases(Shelf shelf) {
        List<LocalBeanRelease> releases = null;
        // The all-media shelf uses every release, newest first, with no paging limits.
        if (AudioShelfUtils.isAllMediaContentShelf(shelf)) {
            releases = LocalContentFacade.getAllReleases(SortType.DATE_DESC, -1, -1, false);
        } else {
            // Collapses items to distinct release ids in first-seen order; for example items
            // (A,t1), (A,t2), (B,t3) give [A, B].
            List<String> shelfAlbumIds = new ArrayList<String>();
            for (ShelfItem shelfItem:shelf.getItems()) {
                String releaseId = shelfItem.getReleaseId();
                if (!shelfAlbumIds.contains(releaseId)) {
                    shelfAlbumIds.add(releaseId);
                }
            }
            releases = LocalContentFacade.getReleasesById(shelfAlbumIds, false, SortType.DATE_DESC, false);
        }
        return releases;
    }

    /**
     * Must run before executeCommand, because it sets the shelf that getShelfReleases reads.
     */
    public void initForMusic(Shelf shelf) {
        this.shelf = shelf;
        this.type = SHELF_TYPE_MUSIC;
    }
}
