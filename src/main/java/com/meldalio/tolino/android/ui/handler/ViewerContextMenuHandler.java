/*
 * Controls a ContextMenu view that switches between a collapsed state, with the handle shown and
 * the content hidden, and an expanded state, with the content shown and the handle hidden.
 * showContextMenu opens it collapsed at a point in create mode. showContextMenuForEdit loads a
 * BeanComment into the highlight handler and opens it either collapsed or already expanded. One
 * shared click listener tells the three buttons apart by identity and forwards the action to the
 * ContextMenuControllerHighlight. Both show methods store the touch point, so a later click can
 * move the expanded menu back to the same anchor.
 */
package com.meldalio.tolino.android.ui.handler;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.views.ContextMenu;
import com.meldalio.tolino.android.ui.views.MenuSliderButton;
import com.meldalio.tolino.reader.menu.controllers.ContextMenuControllerHighlight;
import com.meldalio.tolino.reader.menu.handlers.ContextMenuHandlerHighlight;
import com.meldalio.tolino.util.Utils;

import de.meldalio.mesh.beans.BeanComment;

/**
 * Drives the viewer's context menu. In create mode only the highlight button shows, and in edit
 * mode the edit and delete buttons show. initContextMenu must run before any method that touches the
 * buttons or the highlight handler, because they are only assigned there.
 */
public class ViewerContextMenuHandler
{
    /**
     * Last point passed to either show method; the click listener reuses it to move the menu after
     * expanding it.
     */
    private int currentPositionX;
    private int currentPositionY;
    private Context context;
    private MenuSliderButton highlightButton;
    private MenuSliderButton deleteHighlightButton;
    private MenuSliderButton editHighlightButton;
    private ContextMenu contextMenu;
    private ContextMenuHandlerHighlight highlightButtonHandler;

    private ContextMenuControllerHighlight menuHighlightController;
    /**
     * Makes initContextMenu run its body once; later calls are ignored, even if they pass other
     * listeners.
     */
    private boolean initialized = false;

    /**
     * A null menu is rejected here, and the field is assigned nowhere else. The context is not
     * checked.
     */
    public ViewerContextMenuHandler(Context context, ContextMenu contextMenu)
    {
        if (contextMenu == null)
        {
            throw new IllegalArgumentException("contextMenu is not allowed to be null");
        }
        this.contextMenu = contextMenu;
        this.context = context;
    }

    /**
     * Calls equals on readerMode, so a null mode throws. Any value other than the night-mode
     * constant gets the branding color. The button fields must already be set by initContextMenu.
     */
    public void adjustUiForReaderMode(String readerMode)
    {
        if (readerMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT))
        {
            deleteHighlightButton.setMenuButtonLabelColor(context.getResources().getColor(
                R.color.context_menu_button_text_night_mode_color));
            editHighlightButton.setMenuButtonLabelColor(context.getResources().getColor(
                R.color.context_menu_button_text_night_mode_color));
            highlightButton.setMenuButtonLabelColor(context.getResources().getColor(
                R.color.context_menu_button_text_night_mode_color));
        }
        else
        {
            deleteHighlightButton.setMenuButtonLabelColor(context.getResources().getColor(
                R.color.UI_branding_color));
            editHighlightButton.setMenuButtonLabelColor(context.getResources().getColor(
                R.color.UI_branding_color));
            highlightButton.setMenuButtonLabelColor(context.getResources().getColor(R.color.UI_branding_color));
        }
    }

    /**
     * Re-enables all three buttons. The click listener disables the pressed one, so this undoes
     * that before the next display or action.
     */
    private void clearContextMenuButtons()
    {
        highlightButton.setEnabled(true);
        deleteHighlightButton.setEnabled(true);
        editHighlightButton.setEnabled(true);
    }

    /**
     * Collapses the highlight handler's menu and resets its color button before telling the
     * context menu that its content changed.
     */
    private void clearContextMenuContent()
    {
        highlightButtonHandler.hideMenu();
        highlightButtonHandler.resetColorButtonToDefault();
        contextMenu.notifyContentChanged();
    }

    public ContextMenu getContextMenu()
    {
        return contextMenu;
    }

    /**
     * Resets buttons and content before hiding, so the next show starts clean. It then closes any
     * soft keyboard attached to the menu's window, with flags 0.
     */
    public void hideContextMenu()
    {
        if (contextMenu != null)
        {
            clearContextMenuButtons();
            clearContextMenuContent();
            contextMenu.setVisibility(View.INVISIBLE);
            InputMethodManager imm = (InputMethodManager)context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contextMenu.getWindowToken(), 0);
        }
    }

    public boolean hitTest(MotionEvent e)
    {
        return contextMenu.hitTest(e);
    }

    /**
     * The context parameter here is used for the touch padding and the highlight handler. The
     * constructor's context field is used everywhere else. The close button gets an enlarged touch
     * area from the lightbox dimension, and a layout pass is requested once the buttons are wired.
     */
    public void initContextMenu(Context context, View.OnClickListener closeButtonListener,
        ContextMenuControllerHighlight menuHighlightListener)
    {
        if (!initialized)
        {
            initialized = true;
            View closeButton = contextMenu.getContent()
                .findViewById(R.id.viewer_context_menu_content_close_button);
            closeButton.setOnClickListener(closeButtonListener);
            Utils.extendTouchArea(context, closeButton,
                R.dimen.lightbox_dialog_close_button_touch_padding);
            initContextMenuButtons(context, menuHighlightListener);
            this.menuHighlightController = menuHighlightListener;
            contextMenu.requestLayout();
        }
    }

    /**
     * All three buttons share one listener instance, which tells them apart by reference. The
     * highlight handler gets this handler and the menu's content view, so it can call back into
     * hideMenu-related flows.
     */
    private void initContextMenuButtons(Context context,
        ContextMenuControllerHighlight menuHighlightController)
    {
        // context menu listeners
        View.OnClickListener contextMenuButtonClickListener = new ContextMenuButtonClickListener(
            menuHighlightController);

        // highlight button and its handler
        highlightButton = (MenuSliderButton)contextMenu
            .findViewById(R.id.viewer_context_menu_button_highlight);
        highlightButton.setOnClickListener(contextMenuButtonClickListener);
        highlightButtonHandler = new ContextMenuHandlerHighlight(context, this,
            menuHighlightController, contextMenu.getContent());

        // this is for highlight delete
        this.deleteHighlightButton = (MenuSliderButton)contextMenu
            .findViewById(R.id.viewer_context_menu_button_delete_highlight);
        this.deleteHighlightButton.setOnClickListener(contextMenuButtonClickListener);

        // this is for highlight edit
        this.editHighlightButton = (MenuSliderButton)contextMenu
            .findViewById(R.id.viewer_context_menu_button_edit_highlight);
        this.editHighlightButton.setOnClickListener(contextMenuButtonClickListener);
    }

    public boolean isContextMenuVisible()
    {
        return (contextMenu != null && contextMenu.isContextMenuVisible());
    }

    private void showButtonsCreateMode()
    {
        deleteHighlightButton.setVisibility(View.GONE);
        editHighlightButton.setVisibility(View.GONE);
        highlightButton.setVisibility(View.VISIBLE);
    }

    private void showButtonsEditMode()
    {
        deleteHighlightButton.setVisibility(View.VISIBLE);
        editHighlightButton.setVisibility(View.VISIBLE);
        highlightButton.setVisibility(View.GONE);
    }

    /**
     * Order: create-mode buttons, indicator, reset of buttons and content, then collapsed state
     * (handle visible, content gone) before the menu is made visible and moved. It returns
     * whatever moveTo reports for the point, with 0 as the third argument.
     */
    public boolean showContextMenu(int positionX, int positionY)
    {
        currentPositionX = positionX;
        currentPositionY = positionY;

        showButtonsCreateMode();

        contextMenu.showContextMenuIndicator();
        clearContextMenuButtons();
        clearContextMenuContent();
        contextMenu.getHandle().setVisibility(View.VISIBLE);
        contextMenu.getContent().setVisibility(View.GONE);
        contextMenu.setVisibility(View.VISIBLE);
        return contextMenu.moveTo(positionX, positionY, 0);
    }

    /**
     * With showMenu true, the menu opens collapsed with the edit and delete buttons. With false,
     * the button visibilities are left as they were, and the handler's menu opens at once with the
     * content expanded. Both paths load the comment, notify handle and content changes, move to
     * the point and invalidate.
     */
    public void showContextMenuForEdit(int positionX, int positionY, BeanComment comment,
        boolean showMenu)
    {
        this.currentPositionX = positionX;
        this.currentPositionY = positionY;

        if (showMenu)
        {
            showButtonsEditMode();
            highlightButtonHandler.hideMenu();
            highlightButtonHandler.setFieldsForEdit(comment);
            contextMenu.showContextMenuIndicator();
            contextMenu.getHandle().setVisibility(View.VISIBLE);
            contextMenu.getContent().setVisibility(View.GONE);
        }
        else
        {
            highlightButtonHandler.setFieldsForEdit(comment);
            highlightButtonHandler.showMenu(true);
            contextMenu.hideContextMenuIndicator();
            this.contextMenu.getHandle().setVisibility(View.GONE);
            this.contextMenu.getContent().setVisibility(View.VISIBLE);
        }
        contextMenu.notifyHandleChanged();
        contextMenu.notifyContentChanged();
        contextMenu.setVisibility(View.VISIBLE);
        contextMenu.moveTo(currentPositionX, currentPositionY, 0);
        contextMenu.invalidate();
    }

    /**
     * First re-enables every button, then may disable the pressed one. The highlight and edit
     * paths fall through to the expansion steps at the end; delete returns before them.
     */
    private class ContextMenuButtonClickListener implements View.OnClickListener
    {
        private ContextMenuControllerHighlight menuHighlightController;

        public ContextMenuButtonClickListener(
            ContextMenuControllerHighlight menuHighlightController)
        {
            this.menuHighlightController = menuHighlightController;
        }

        @Override
        public void onClick(View v)
        {
            clearContextMenuButtons();
            if (v == highlightButton)
            {
                highlightButton.setEnabled(false);
                clearContextMenuContent();
                // Only the saving step is guarded; with a null controller, the menu is still
                // cleared and hidden.
                if (menuHighlightController != null)
                {
                    menuHighlightController.finishSelection();
                    // Saves with two empty strings and the yellow color id after the selection is
                    // finished.
                    menuHighlightController.saveHighlight("", "",
                        BeanComment.CommentColor.YELLOW.getId());
                }
                hideContextMenu();
            }
            else if (v == deleteHighlightButton)
            {
                clearContextMenuContent();
                menuHighlightController.deleteHighlight();
                hideContextMenu();
                // Returning here skips the expansion steps below, so the menu stays hidden after a
                // delete.
                return;
            }
            else if (v == editHighlightButton)
            {
                // The edit button stays disabled until clearContextMenuButtons runs again, on the
                // next click, hide or show.
                editHighlightButton.setEnabled(false);
                highlightButtonHandler.showMenu(true);
            }
            // Expands the menu: indicator and handle hidden, content shown. It then moves back to
            // the stored point, so the changed size is re-anchored at the original position.
            contextMenu.hideContextMenuIndicator();
            contextMenu.getHandle().setVisibility(View.GONE);
            contextMenu.notifyHandleChanged();
            contextMenu.getContent().setVisibility(View.VISIBLE);
            contextMenu.notifyContentChanged();
            contextMenu.moveTo(currentPositionX, currentPositionY, 0);
        }
    }
}
