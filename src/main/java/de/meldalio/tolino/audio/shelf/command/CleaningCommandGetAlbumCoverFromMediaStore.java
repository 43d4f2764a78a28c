/*
 * Reads an album cover image file into a Bitmap through BitmapManager. Depending on the
 * constructor used, it reads the image at full size or at a requested width and height.
 */
package de.meldalio.tolino.audio.shelf.command;

import android.graphics.Bitmap;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;

import de.meldalio.mesh.persistence.BitmapManager;

/**
 * Command to load the bitmap cover of an album from its image file uri
 */
public class CleaningCommandGetAlbumCoverFromMediaStore implements CleaningCommand<Bitmap> {

    private Bitmap.Config bitmapConfig;
    private String uri;
    private int width;
    private int height;
    private boolean thumbnail;

    /**
     * A null config falls back to RGB_565. This constructor leaves width and height at 0 and
     * thumbnail false, so the size is never used.
     */
    public CleaningCommandGetAlbumCoverFromMediaStore(String uri, Bitmap.Config bitmapConfig) {
        this.uri = uri;
        if (bitmapConfig != null) {
            this.bitmapConfig = bitmapConfig;
        } else {
            this.bitmapConfig = Bitmap.Config.RGB_565;
        }

        this.thumbnail = false;
    }

    /**
     * Chains to the other constructor for the uri and config defaults, then stores the size and
     * sets thumbnail so executeCommand uses the sized read.
     */
    public CleaningCommandGetAlbumCoverFromMediaStore(String uri, int width, int height, Bitmap.Config bitmapConfig) {
        this(uri, bitmapConfig);
        this.width = width;
        this.height = height;

        this.thumbnail = true;
    }

    @Override
    public void cleanupAndClose() {
        //nothing to clean up
    }

    @Override
    public Bitmap executeCommand() throws BackendException {
        Bitmap cover = null;
        // The thumbnail flag alone decides which BitmapManager overload reads the file.
        if (thumbnail) {
            cover = BitmapManager.getInstance().readBitmapFromFile(uri,  width,  height, bitmapConfig);
        } else {
            cover = BitmapManager.getInstance().readBitmapFromFile(uri);
        }
        return cover;
    }

}
