/*
 * Turns highlight actions from the context menu and from bus events into calls on the document
 * controller and the touch selection controller. Each change to a highlight is followed by
 * computeTiles(true). Save and delete then release the selection and ask the view to render again.
 * The selection controller's state decides whether a save creates a new highlight or changes the
 * one at the current mark index. Bus events reach onEpubMarkEvent only between registerOtto and
 * unregisterOtto.
 */
package com.meldalio.tolino.reader.menu.controllers;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.EpubMarkEvent;
import com.meldalio.tolino.reader.controllers.ControllerEpubViewerDocument;
import com.meldalio.tolino.reader.controllers.EpubTouchSelectionController;
import com.meldalio.tolino.reader.views.EpubView;

import de.meldalio.mesh.beans.BeanComment;
import de.meldalio.mesh.beans.BeanComment.CommentColor;

public class ContextMenuControllerHighlight {
	
	private ControllerEpubViewerDocument documentControl;
	private EpubTouchSelectionController touchSelControl;
	/**
	 * Guards registerOtto and unregisterOtto so that repeated calls do not register or unregister
	 * this object on the bus a second time.
	 */
	private volatile boolean wasRegistered;
	private final EpubView epubView;

	public ContextMenuControllerHighlight(EpubTouchSelectionController touchSelCtrl, ControllerEpubViewerDocument docCtrl,
			EpubView epubView) {
		touchSelControl = touchSelCtrl;
		documentControl = docCtrl;
		this.epubView = epubView;
	}
	
	public void changeHighlightColor(int colorId) {
		// The color id is turned into its hex string through CommentColor before it is passed on,
		// and the mark changed is the one the selection controller currently points at.
		documentControl.changeHighlightColor(touchSelControl.getCurrentMarkIndex(), CommentColor.getById(colorId).getHexColor());
		documentControl.computeTiles(true);
	}
	
	public final void changeStateToEdit(BeanComment comment) {
		touchSelControl.editState(comment);
	}
	
	public void deleteHighlight() {
		documentControl.removeHighlight(touchSelControl.getCurrentMarkIndex());
		documentControl.computeTiles(true);
		touchSelControl.releaseSelection();
		epubView.requestRender();
	}
	
	public void finishSelection() {
		touchSelControl.hideSelectionIndicator();
	}
	
	public void saveHighlight(String name, String comment, int colorId) {
		int state = touchSelControl.getState();
		// In selection state the native marker is removed before the persistent highlight is added
		// between the start and end locations. In edit state the existing mark is updated. Any
		// other state changes nothing but still releases the selection.
		if (state == EpubTouchSelectionController.STATE_SELECTION) {
			touchSelControl.removeSelectionMarkerByNative();
			documentControl.addPersistentHighlight(touchSelControl.getStartLoc(), 
					touchSelControl.getEndLoc(), 
					name, 
					comment,
					colorId);
			documentControl.computeTiles(true);
		} else if (state == EpubTouchSelectionController.STATE_EDIT) {
			documentControl.changePersistentHighlight(touchSelControl.getCurrentMarkIndex(), name, comment, colorId);
			documentControl.computeTiles(true);
		}
		touchSelControl.releaseSelection();
		epubView.requestRender();
	}
	
	@Subscribe
	public void onEpubMarkEvent(EpubMarkEvent event) {
		switch (event.getType()) {
		case CREATE:
			// A create event saves in yellow with an empty name and comment, taking the same
			// state-dependent path as the save button.
			saveHighlight("", "", CommentColor.YELLOW.getId());
			break;
			
		case DELETE:
			deleteHighlight();
			break;
			
		case DISMISS:
			touchSelControl.cleanUpAfterPopupClosed();
			break;
			
		default:
			break;
		}
	}
	
	public void registerOtto() {
		if (!wasRegistered) {
			wasRegistered = true;
			OttoBusManager.getBus().register(this);
		}
	}
	
	public void unregisterOtto() {
		if (wasRegistered) {
			OttoBusManager.getBus().unregister(this);
			wasRegistered = false;
		}
	}
}
