/*
 * Callback interface driven by a tile source to collect requested tiles, start or stop their
 * loading, and receive per tile a bitmap of caller-chosen type or a failure.
 */
package de.meldalio.epub.provider.interfaces;

import de.meldalio.epub.dom.Tile;

public interface TilesProviderListener<BitmapType> {

	public abstract void addNewlyRequestedTile(Tile tile);
	public abstract void clearRequestedTiles();
	public abstract void startTileRequests(boolean highPriority) ;
	public abstract void stopTileRequests();
	public abstract void onTileAvailable(Tile tile, BitmapType bitmap, boolean immediate);
	public abstract void onTileFailed(Tile tile, Throwable t);

}
