package com.meldalio.tolino.reader.controllers;

import de.meldalio.epub.dom.LocationFactory;
import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.epub.dom.rmsdk.util.LocationHelper;
import de.meldalio.mesh.beans.BeanComment;

import java.util.ArrayList;

/**
 * Two parallel lists: the same index in both always refers to the same highlight, so every insert
 * and remove must touch both.
 */
public class ControllerHighlights {
    private ArrayList<BeanComment>  annotations         = new ArrayList<>();
    private ArrayList<Location[]>   startEndLocations   = new ArrayList<>(); // stores the start+end location of a highlight

    public boolean addHighlight(final int index, Location startLocation, Location endLocation, BeanComment annotation) {
        boolean result = true;

        // The index may equal the size, which appends; any other out-of-range index returns false.
        if (index >= 0 && index <= annotations.size()) {
            Location[] startEndLoc = new Location[]{ null, null };

            // Explicit locations take precedence over the annotation's positions. The stored
            // locations are built from bookmark strings rather than the caller's objects.
            if (startLocation != null && endLocation != null) {
                startEndLoc[0] = LocationFactory.createLocationFromBookmark(startLocation.toString());
                startEndLoc[1] = LocationFactory.createLocationFromBookmark(endLocation.toString());
            } else if (annotation != null) {
                startEndLoc[0] = LocationFactory.createLocationFromBookmark(annotation.getStartPosition());
                startEndLoc[1] = LocationFactory.createLocationFromBookmark(annotation.getEndPosition());
            }

            // The annotation may be null when locations are given; such entries are removed later
            // by cleanUp.
            if (startEndLoc[0] != null && startEndLoc[1] != null) {
                startEndLocations.add(index, startEndLoc);
                annotations.add(index, annotation);

            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    public void cleanUp(){
        // After a removal, i and l are both decremented so the element shifted into slot i is
        // checked too. With [a, null, null, b], both nulls are removed, leaving [a, b].
        for(int i=0, l=annotations.size(); i<l; i++){
            if(annotations.get(i) == null){
                annotations.remove(i);
                startEndLocations.remove(i);
                i--;
                l--;
            }
        }
    }

    /**
     * Returns all highlights.
     *
     * @return The highlight list.
     */
    public ArrayList<BeanComment> getAllHighlights() {
        return annotations;
    }

    /**
     * Returns the highlight at the given index.
     *
     * @param index The index of the highlight to get.
     * @return The highlight at the given index or null if the index isn't valid.
     */
    public final BeanComment getHighlight(final int index) {
        BeanComment annotation = null;

        if (index >= 0 && index < annotations.size()) {
            annotation = annotations.get(index);
        }

        return annotation;
    }

    public int getHighlight(Location toCheck) {
        int annoIndex = -1;
        final int len = startEndLocations.size();

        // Returns the first highlight whose range contains the location, or -1 when none does.
        for (int i = 0; i < len && annoIndex == -1; ++i) {
            Location[] startEndLoc = startEndLocations.get(i);

            if (startEndLoc != null) {
                boolean result = LocationHelper.isLocationBetween(startEndLoc[0], startEndLoc[1], toCheck, true);
                if (result) {
                    annoIndex = i;
                }
            }
        }

        return annoIndex;
    }

    public int getHighlightIndex(BeanComment comment) {
        return annotations.indexOf(comment);
    }

    /**
     * Returns the start- and end-location of the highlight at the given index.
     *
     * @param index The index of the highlight
     * @return The array with its start- and end-location or null if the index isn't valid.
     * The first entry (index == 0) will be the start-location while the second entry (index == 1)
     * will be the end-location.
     */
    public final Location[] getHighlightStartEndLocation(final int index) {
        Location[] startEndLoc = null;

        if (index >= 0 && index < startEndLocations.size()) {
            startEndLoc = startEndLocations.get(index);
        }

        return startEndLoc;
    }

    /**
     * An invalid index is ignored.
     */
    public void removeHighlight(final int index) {
        if (index >= 0 && index < annotations.size()) {
            annotations.remove(index);
            startEndLocations.remove(index);
        }
    }

}
