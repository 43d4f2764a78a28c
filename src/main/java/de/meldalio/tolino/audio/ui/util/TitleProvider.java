package de.meldalio.tolino.audio.ui.util;

/**
 * 
 * Provider for headline strings.
 */
public interface TitleProvider {

    /**
     * Returns the title for the specified position.
     * 
     * @param position the position for the requested title
     * @return the title for the specified position
     */
    String getTitle(int position);
}
