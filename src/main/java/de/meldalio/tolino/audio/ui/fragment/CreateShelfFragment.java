/*
 * Supplies the audio-specific behavior for CreateShelfBaseFragment: the shelf icon, the
 * default-name check, saving and the target of the Back button. saveShelf asks Core to save the
 * new shelf, and its callback decides where to go. Outside edit mode it shows the empty-shelf
 * fragment. In edit mode with selected items it adds them through Core and opens the shelf once
 * they are added; in edit mode without items it opens the shelf directly. A duplicate name shows a
 * toast naming the rejected name, while other thrown exceptions and the error callback are only
 * logged.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.meldalio.commons.exceptions.DuplicateShelfNameException;
import com.meldalio.commons.interfaces.AddContentToShelfCallback;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.Callback;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.fragments.CreateShelfBaseFragment;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.ShelfUtils;

import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.shelf.listener.ShelfCreatedCallback;
import de.meldalio.tolino.audio.util.AudioShelfUtils;

import java.text.MessageFormat;
import java.util.List;

/**
 * Fragment to create new shelves
 */
public class CreateShelfFragment extends CreateShelfBaseFragment implements View.OnClickListener,
        Navigable, BackHandler {

    @Override
    protected void setShelfIcon(ImageView imageView, Shelf.ShelfType shelfType) {
        // The shelf type is ignored, so every audio shelf gets the same icon.
        AudioShelfUtils.setShelfIcon(imageView);
    }

    /**
     * Replaces the container with MusicShelfFragment, passing only the shelf.
     */
    private void openShelf(Shelf newShelf) {
        // Switch to the new ShelfFragment
        Bundle args = new Bundle();
        args.putParcelable(ShelfUtils.SHELF, newShelf);
        Fragment musicShelfFragment = new MusicShelfFragment();
        musicShelfFragment.setArguments(args);
        FragmentUtils.replaceFragment(getFragmentManager(), R.id.container,
                musicShelfFragment, false);
    }

    @Override
    protected void saveShelf(final String name, final Shelf.ShelfType shelfType,
            final boolean isInEditMode, final List<ShelfItem> selectedItems) {
        try {
            final Core core = Core.getInstance();
            core.saveShelf(name, shelfType,
                    new ShelfCreatedCallback() {

                        @Override
                        public void onCommandCompleted(Shelf result) {
                            if (!isInEditMode) {
                                // Switch to the empty shelf fragment
                                result.setType(shelfType);
                                FragmentUtils.replaceFragment(getFragmentManager(), R.id.container,
                                        AudioShelfUtils.getEmptyShelfFragment(result),
                                        false,
                                        AudioEmptyShelfFragment.class.toString());
                            } else if (selectedItems != null) {
                                // otherwise add the selected items and switch to the shelf
                                core.addContentToShelf(result.getId(), selectedItems,
                                        new AddContentToShelfCallback() {

                                            @Override
                                            public void onCommandCompleted(Shelf result) {
                                                openShelf(result);
                                            }

                                        });
                            } else {
                                openShelf(result);
                            }
                        }

                        @Override
                        public void onCommandError(Callback.ErrorType... errors) {
                            // On an error nothing in this code navigates, so the create screen
                            // stays shown.
                            Logger.e("Could not save shelf");
                        }
                    }, false);
        } catch (DuplicateShelfNameException e) {
            // Show a toast with the detail
            Logger.e("DuplicateShelfNameException", e);
            // The localized string is used as a MessageFormat pattern, with the rejected name as
            // argument 0.
            final String message = MessageFormat.format(
                    getString(R.string.duplicate_shelf_name_message),
                    name);

            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Logger.e("Exception", e);
        }
    }

    @Override
    protected boolean isDefaultShelfName(String shelfName) {
        return AudioShelfUtils.isDefaultShelfName(shelfName);
    }

    @Override
    protected void handleBackInShelf() {
        // Back from creation returns to the shelves overview out of edit mode.
        Fragment musicShelfOverviewFragment = new MusicShelvesOverviewFragment();
        Bundle args = new Bundle();
        args.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);
        musicShelfOverviewFragment.setArguments(args);
        FragmentUtils.replaceFragment(getActivity().getFragmentManager(), R.id.container,
                musicShelfOverviewFragment, true);
    }

}
