/*
 * A command that asks a thumbnail provider for the image of one page, optionally narrowed to a
 * tile, and returns that image together with the page number. The page is given either directly or
 * taken from the tile, and the tile is passed on to the provider as it is.
 */
package de.meldalio.epub.provider.commands;

import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.provider.ThumbnailProvider;

public class CommandRequestThumbnail implements Command<ThumbnailProvider.Thumbnail>
{
	private ThumbnailProvider thumbnailProvider;
	private double page;
	/**
	 * Stays null when the command is built from a page alone, and is then passed to the provider
	 * as null.
	 */
	private Tile optTile = null;

	/**
	 * Creates a new thumbnail request command.
	 * 
	 * @param provider
	 * @param page
	 * @throws IllegalArgumentException
	 */
	public CommandRequestThumbnail(ThumbnailProvider provider, double page) throws IllegalArgumentException
	{
		if (provider == null)
			throw new IllegalArgumentException("Provider must not be null!");

		this.thumbnailProvider = provider;
		this.page = page;
	}

	public CommandRequestThumbnail(ThumbnailProvider provider, Tile tile) throws IllegalArgumentException
	{
		if (provider == null || tile == null)
			throw new IllegalArgumentException("Provider and tile must not be null!");

		this.thumbnailProvider = provider;
		this.page = tile.getPage();
		this.optTile = tile;
	}

	/**
	 * The command holds no resources of its own, so there is nothing to release.
	 */
	@Override
	public void cleanupAndClose()
	{}

	@Override
	public ThumbnailProvider.Thumbnail executeCommand() throws Throwable
	{
		ThumbnailProvider.Thumbnail thumb = new ThumbnailProvider.Thumbnail();
		thumb.bitmap = this.thumbnailProvider.retrieveOrRequest(page, optTile);
		thumb.page = page;
		return thumb;
	}
}
