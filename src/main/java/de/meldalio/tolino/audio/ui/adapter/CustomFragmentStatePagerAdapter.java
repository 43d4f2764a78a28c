/*
 * Pager adapter that keeps each live page's fragment in a map keyed by the tag getTag gives, and
 * the saved state of destroyed pages in a second map under the same tag. instantiateItem reuses a
 * mapped fragment or makes one through getItem, applying any saved state. destroyItem saves the
 * fragment's state and removes it. Both queue their work into one shared transaction, which
 * finishUpdate commits and runs at once. saveState and restoreState carry both maps through a
 * Bundle so the pages survive recreation.
 */
package de.meldalio.tolino.audio.ui.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * A pager adapter that keeps one fragment per page like FragmentStatePagerAdapter, but knows its
 * pages by the tag that getTag(position) gives instead of by position. A page whose item moves to
 * another position (getItemPosition) keeps its fragment and its saved state.
 */
public abstract class CustomFragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;
    /**
     * Fragments added and not yet destroyed, by tag; a present entry makes instantiateItem return
     * that fragment instead of making a new one.
     */
    private final Map<String, Fragment> fragments = new HashMap<String, Fragment>();
    /**
     * State of destroyed pages, removed again when a page with that tag is instantiated, so each
     * saved state is applied at most once.
     */
    private final Map<String, Fragment.SavedState> savedStates = new HashMap<String, Fragment.SavedState>();
    private Fragment currentPrimaryItem = null;

    public CustomFragmentStatePagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * The fragment of the page at the position.
     */
    public abstract Fragment getItem(int position);

    /**
     * The tag that names the page at the position; it must stay with the page's item.
     */
    public abstract String getTag(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = getTag(position);
        // A page already in the map, for example after restoreState or after its item moved to
        // another position, is returned as it is, with no transaction.
        Fragment fragment = fragments.get(tag);
        if (fragment != null) {
            return fragment;
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        fragment = getItem(position);
        Fragment.SavedState state = savedStates.remove(tag);
        if (state != null) {
            fragment.setInitialSavedState(state);
        }
        // Only the primary item shows its menu; setPrimaryItem turns it on later.
        fragment.setMenuVisibility(false);
        fragments.put(tag, fragment);
        // Adding with the tag makes it the fragment's own tag, which tagOf falls back to.
        currentTransaction.add(container.getId(), fragment, tag);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // The tag is found by identity in the map rather than from position, because the position
        // may no longer name the same item.
        String tag = tagOf(fragment);
        if (tag != null) {
            fragments.remove(tag);
            // A fragment that was never added has no state for the manager to save.
            if (fragment.isAdded()) {
                savedStates.put(tag, fragmentManager.saveFragmentInstanceState(fragment));
            }
        }
        currentTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss lets the pager update even after the activity saved its
            // state; executePendingTransactions then adds and removes the fragments at once, so
            // their views exist for isViewFromObject.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        for (Map.Entry<String, Fragment.SavedState> entry : savedStates.entrySet()) {
            // Prefixes keep the two maps apart in one Bundle: tag "album" becomes key "salbum" for
            // a saved state and "falbum" for a live fragment.
            state.putParcelable("s" + entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
            if (entry.getValue().isAdded()) {
                fragmentManager.putFragment(state, "f" + entry.getKey(), entry.getValue());
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        // Both maps are replaced, not merged, by what the bundle holds.
        savedStates.clear();
        fragments.clear();
        for (String key : bundle.keySet()) {
            if (key.startsWith("s")) {
                savedStates.put(key.substring(1), (Fragment.SavedState) bundle.getParcelable(key));
            } else if (key.startsWith("f")) {
                // A fragment the manager can no longer return comes back null and is skipped, so
                // its page is made again through getItem.
                Fragment fragment = fragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    fragment.setMenuVisibility(false);
                    fragments.put(key.substring(1), fragment);
                }
            }
        }
    }

    private String tagOf(Fragment fragment) {
        for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
            if (entry.getValue() == fragment) {
                return entry.getKey();
            }
        }
        return fragment.getTag();
    }
}
