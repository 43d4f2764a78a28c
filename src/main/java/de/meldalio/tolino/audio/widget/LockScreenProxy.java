/*
 * Acts as a proxy activity: when started with the widget's ACTION_OPEN_PLAYER, it finishes itself
 * and launches FullPlayerActivity.
 */
package de.meldalio.tolino.audio.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.activity.FullPlayerActivity;

public class LockScreenProxy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_proxy);

        // With any other action, the proxy stays open showing its own layout.
        if (getIntent().getAction().equals(LockScreenMusicPlayerWidget.ACTION_OPEN_PLAYER)) {
            LockScreenProxy.this.finish();
            showFullscreenPlayer();
        }
    }

    protected void showFullscreenPlayer() {
        Intent fullPlayerIntent = new Intent(LockScreenProxy.this, FullPlayerActivity.class);
        // NEW_TASK together with CLEAR_TOP removes any activities stacked above an existing
        // FullPlayerActivity in its task.
        fullPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LockScreenProxy.this.startActivity(fullPlayerIntent);
    }
}
