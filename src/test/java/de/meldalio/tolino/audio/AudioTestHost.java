package de.meldalio.tolino.audio;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.FragmentUtils;

/**
 * Stands in for NavigationActivity while that class does not compile: its layout, and the
 * fragment its AUDIO_LIBRARY_/AUDIO_DETAIL_PAGE_ branches load by name with the intent's extras.
 */
public class AudioTestHost extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meldalio.tolino.android.R.layout.activity_navigation);
        String action = getIntent().getAction();
        String name = null;
        if (("com.meldalio.tolino.audio.AUDIO_LIBRARY_" + BuildConfigHolder.BRANDING).equals(action)) {
            name = "de.meldalio.tolino.audio.ui.fragment.MusicShelvesOverviewFragment";
        } else if (("com.meldalio.tolino.audio.AUDIO_DETAIL_PAGE_" + BuildConfigHolder.BRANDING).equals(action)) {
            name = "de.meldalio.tolino.audio.ui.fragment.AudioDetailPageFragment";
        }
        if (name != null && savedInstanceState == null) {
            try {
                Fragment fragment = (Fragment) Class.forName(name).newInstance();
                fragment.setArguments(getIntent().getExtras());
                FragmentUtils.replaceFragment(getFragmentManager(), com.meldalio.tolino.android.R.id.container, fragment, true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
