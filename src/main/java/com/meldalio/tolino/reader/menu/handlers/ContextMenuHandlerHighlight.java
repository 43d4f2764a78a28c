/*
 * Builds and drives the highlight panel of the viewer's context menu, which holds name and comment
 * fields, five color buttons and a save button. The panel is inflated lazily on the first showMenu
 * or setFieldsForEdit and inserted at the top of the root view's content area. hideMenu and
 * resetColorButtonToDefault do nothing before that. The chosen color is kept in currentColorId and
 * marked by disabling its button while the others stay enabled. Saving passes the field texts and
 * the color to the highlight controller, then closes the whole context menu through the viewer
 * handler.
 */
package com.meldalio.tolino.reader.menu.handlers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldalio.tolino.android.ui.handler.ViewerContextMenuHandler;
import com.meldalio.tolino.reader.menu.controllers.ContextMenuControllerHighlight;

import de.meldalio.epub.R;
import de.meldalio.mesh.beans.BeanComment;
import de.meldalio.mesh.beans.BeanComment.CommentColor;

public class ContextMenuHandlerHighlight {
	
	private View highlightView;
	private TextView titleView; // title of the content area
	private EditText nameInput;
	private EditText commentInput;
	
	private ImageView yellowButton;
	private View magentaButton;
	private View blueButton;
	private View orangeButton;
	private ImageView greenButton;
	
	private View rootView;
	private Context context;
	private ViewerContextMenuHandler contextMenuHandler;
	/**
	 * Set once the panel is inflated, and checked by the methods that touch its views so they do
	 * nothing before then.
	 */
	private boolean initialized = false;
		
	private ContextMenuControllerHighlight ctxMenuControllerHighlight;
	/**
	 * Id of the selected CommentColor. It is 0 until the color selector is initialized, which sets
	 * it to yellow.
	 */
	int currentColorId;
	
	public ContextMenuHandlerHighlight(Context context, 
			ViewerContextMenuHandler contextMenuHandler,
			ContextMenuControllerHighlight controllerHighlight,
			View rootView) {
		this.rootView = rootView;
		this.contextMenuHandler = contextMenuHandler;
		this.context = context;
		this.ctxMenuControllerHighlight = controllerHighlight;
	}
	
	/**
	 * Enables all five buttons. Callers then disable the chosen one, so a disabled button marks
	 * the selection.
	 */
	private void clearColorButtons() {
		yellowButton.setEnabled(true);
		magentaButton.setEnabled(true);
		blueButton.setEnabled(true);
		orangeButton.setEnabled(true);
		greenButton.setEnabled(true);
	}
	
	private void clearHighlightArea() {
		nameInput.setText("");
		commentInput.setText("");
		clearColorButtons();
	}
	
	private int getColorForViewId(int id) {
		// A view id that matches no color button gives 0.
		int color = 0;
		if (id == R.id.viewer_context_menu_highlight_color_button_yellow) {
			color = CommentColor.YELLOW.getId();
		} else if (id == R.id.viewer_context_menu_highlight_color_button_magenta) {
			color = CommentColor.MAGENTA.getId();
		} else if (id == R.id.viewer_context_menu_highlight_color_button_blue) {
			color = CommentColor.BLUE.getId();
		} else if (id == R.id.viewer_context_menu_highlight_color_button_orange) {
			color = CommentColor.ORANGE.getId();
		} else if (id == R.id.viewer_context_menu_highlight_color_button_green) {
			color = CommentColor.GREEN.getId();
		}
		return color;
	}
	
	private View getViewForColorId(int colorId) {
		// Null for an unknown id, in which case setFieldsForEdit leaves the button states as they
		// are.
		View v = null;
		if (colorId == CommentColor.YELLOW.getId()) {
			v = yellowButton;
		} else if (colorId == CommentColor.MAGENTA.getId()) {
			v = magentaButton;
		} else if (colorId == CommentColor.BLUE.getId()) {
			v = blueButton;
		} else if (colorId == CommentColor.ORANGE.getId()) {
			v = orangeButton;
		} else if (colorId == CommentColor.GREEN.getId()) {
			v = greenButton;
		}
		return v;
	}
	
	public void hideMenu() {
		if (initialized) {
			highlightView.setVisibility(View.GONE);
			titleView.setText("");
			// Clears the inputs and enables all buttons so the next showMenu starts empty.
			// currentColorId keeps its last value.
			clearHighlightArea();
		}
	}
	
	private void initColorSelector() {
		OnClickListener colorButtonListener = new ColorButtonListener();
		
		yellowButton = (ImageView)highlightView.findViewById(R.id.viewer_context_menu_highlight_color_button_yellow);
		yellowButton.setOnClickListener(colorButtonListener);
		
		magentaButton = highlightView.findViewById(R.id.viewer_context_menu_highlight_color_button_magenta);
		magentaButton.setOnClickListener(colorButtonListener);
		
		blueButton = highlightView.findViewById(R.id.viewer_context_menu_highlight_color_button_blue);
		blueButton.setOnClickListener(colorButtonListener);
		
		orangeButton = highlightView.findViewById(R.id.viewer_context_menu_highlight_color_button_orange);
		orangeButton.setOnClickListener(colorButtonListener);
		
		greenButton = (ImageView)highlightView.findViewById(R.id.viewer_context_menu_highlight_color_button_green);
		greenButton.setOnClickListener(colorButtonListener);
		
		resetColorButtonToDefault();
	}
	
	private void initContent(Context context) {
		if (!initialized) {
			// The flag is set before the views exist, so resetColorButtonToDefault, called from
			// initColorSelector, already passes its guard and selects yellow.
			initialized = true;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent and attached to the content area below.
			highlightView = inflater.inflate(R.layout.viewer_context_menu_highlight, null);
			titleView = (TextView) rootView.findViewById(R.id.viewer_context_menu_content_title);
			initHighlightArea();
			LinearLayout contentArea = (LinearLayout) rootView.findViewById(R.id.viewer_context_menu_content_content_area);
			// Index 0 puts the panel first in the content area.
			contentArea.addView(highlightView, 0);
		}
	}
	
	private void initHighlightArea() {
		nameInput = (EditText)highlightView.findViewById(R.id.viewer_context_menu_highlight_name_input);
		commentInput = (EditText)highlightView.findViewById(R.id.viewer_context_menu_highlight_comment_input);
		
		Button saveButton = (Button)highlightView.findViewById(R.id.viewer_context_menu_highlight_save_button);
		saveButton.setOnClickListener(new HighlightSaveButtonListener());
		
		initColorSelector();
	}	
	
	public void resetColorButtonToDefault() {
		if (initialized) {
			currentColorId = CommentColor.YELLOW.getId();
			clearColorButtons();
			yellowButton.setEnabled(false);
		}
	}
	
	public void setFieldsForEdit(BeanComment comment) {
		initContent(context);
		
		// Takes the color from the stored comment, so a save made without touching the buttons
		// keeps that color.
		this.currentColorId = comment.getMarkerColor().getId();
		View v = getViewForColorId(currentColorId);
		if (v != null) {
			clearColorButtons();
			v.setEnabled(false);
		}
		
		if (nameInput != null) {
			nameInput.setText(comment.getMarkerTitle());
		}
		if (commentInput != null) {
			commentInput.setText(comment.getMarkerComment());
		}
		
		// Puts the selection controller into edit state, so the next save changes this mark
		// instead of creating a new one.
		ctxMenuControllerHighlight.changeStateToEdit(comment);
	}
	
	public void showMenu(boolean edit) {
		initContent(context);
		highlightView.setVisibility(View.VISIBLE);
		if (edit) {
			titleView.setText(R.string.viewer_context_menu_highlight_title_edit);
		} else {
			titleView.setText(R.string.viewer_context_menu_highlight_title_new);
		}
	}
	
	private class ColorButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The tapped button becomes the selection and is disabled so it reads as chosen.
			currentColorId = getColorForViewId(v.getId());
			clearColorButtons();
			v.setEnabled(false);
		}
		
	}
	
	private class HighlightSaveButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			String name = nameInput.getText().toString();
			String comment = commentInput.getText().toString();
			
			// Without a controller nothing is saved, but the menu is still closed.
			if (ctxMenuControllerHighlight != null) {
				ctxMenuControllerHighlight.saveHighlight(name, comment, currentColorId);
			}
			contextMenuHandler.hideContextMenu();
		}
	}
		
}
