/*
 * Supplies the mini player's pager with one fragment per track in trackList, handing each track to
 * its fragment as a serialized argument. reloadContent swaps in a new list and notifies the pager,
 * which then asks getItemPosition where each existing fragment's track now sits, so pages whose
 * tracks are gone are removed.
 */
package de.meldalio.tolino.audio.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.meldalio.tolino.util.UIConstants;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.ui.fragment.MiniPlayerViewPagerItem;

import java.util.List;

/**
 * Fragments for the MiniPlayerViewPager
 *
 */
public class MiniPlayerViewPagerAdapter extends CustomFragmentStatePagerAdapter {
    private List<LocalBeanTrack> trackList;

    public MiniPlayerViewPagerAdapter(FragmentManager fm, List<LocalBeanTrack> trackList) {
        super(fm);
        this.trackList = trackList;
    }

    @Override
    public Fragment getItem(int position) {
        MiniPlayerViewPagerItem musicTrackFragment = new MiniPlayerViewPagerItem();
        Bundle bundle = new Bundle();
        bundle.putSerializable(UIConstants.AUDIO_TRACK, trackList.get(position));
        musicTrackFragment.setArguments(bundle);
        return musicTrackFragment;
    }

    @Override
    public int getCount() {
        return trackList.size();
    }

    public void reloadContent(List<LocalBeanTrack> trackList) {
        this.trackList = trackList;
        notifyDataSetChanged();
    }

    /**
     * Each page is tagged with its track's id as a string.
     */
    @Override
    public String getTag(int position) {
        return trackList.get(position).getIdAsString();
    }

    /**
     * Looks the fragment's track up in the current list using equals; a track not found gives
     * POSITION_NONE so the page is dropped, and a null object gives -1, the value of
     * POSITION_UNCHANGED.
     */
    @Override
    public int getItemPosition(Object object) {
        MiniPlayerViewPagerItem viewPagerItem = (MiniPlayerViewPagerItem) object;
        int indexOf;
        if (viewPagerItem != null) {
            LocalBeanTrack track = viewPagerItem.getTrack();
            indexOf = trackList.indexOf(track);
            if (indexOf < 0) {
                indexOf = POSITION_NONE;
            }
        } else {
            indexOf = -1;
        }
        return indexOf;
    }
}
