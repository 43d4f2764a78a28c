/*
 * Draws a text selection in a PDF as an annotation-type highlight through its own RMRenderer
 * instance. addSelection puts the two locations in document order, adds the highlight, applies the
 * selection color to it and returns the highlight id, or -1 if nothing was added. removeSelection
 * ignores that -1.
 */
package com.meldalio.tolino.reader.controllers;

import android.util.Log;

import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.epub.dom.interfaces.Renderer;
import de.meldalio.epub.dom.rmsdk.RMRenderer;

public class ControllerPDFSelection {

    private static final String SELECTION_COLOR = "0xD2E0EE";
    private static final String TAG = ControllerPDFSelection.class.getSimpleName();

    private RMRenderer rmRenderer;

    public ControllerPDFSelection() {
        this.rmRenderer = new RMRenderer();
    }

    public int addSelection(Location start, Location end){
        int selectionID = -1;

        if(start != null && end != null) {
            // Equal start and end locations add nothing and return -1. The error is logged only in
            // debug builds.
            if(start.equals(end)){
                if (ApplicationProperties.isDebug()) {
                    Log.e(TAG, "you cannot add selection with twice the same location,stupid");
                }
            }else{

                Location startTmp = start;
                Location endTmp = end;

                int compare = start.compare(end);
                // If start comes after end, exactly or approximately, the two are swapped, so the
                // renderer always gets them in document order.
                if(compare == Location.COMPARE_COMES_SECOND || compare == Location.COMPARE_COMES_SECOND_APPROX){ // swap start and end
                    startTmp = end;
                    endTmp = start;
                }

                selectionID = rmRenderer.addHighlight(Renderer.HighlightType.HT_ANNOTATION, startTmp, endTmp);
                // The color is set right after creation, using the id the renderer just returned.
                changeSelectionColor(selectionID,SELECTION_COLOR);
            }
        }

        return selectionID;
    }

    public void changeSelectionColor(int id,String color){
        rmRenderer.setHighlightColor(Renderer.HighlightType.HT_ANNOTATION,id,color);
    }

    public void removeSelection(int id){
        if (id != -1) {
            rmRenderer.removeHighlight(Renderer.HighlightType.HT_ANNOTATION, id);
        }
    }
}
