/*
 * Runs the clock screen as a lock-screen window. Before the parent builds its layout, it sets the
 * keyguard dialog window type and drops the title. Once attached to a window, it goes full screen,
 * hides navigation, shows over the keyguard and keeps the screen on. Back finishes it.
 */
package com.zentevel.speakingclock;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zentevel.talkingclock.R;

public class LockActivity extends MainActivity {
    public void enableImmersiveMode() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onAttachedToWindow() {
        enableImmersiveMode();
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        // requestWindowFeature must come before the setContentView inside super.onCreate, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        findViewById(R.id.text_pulltounlock).setVisibility(View.VISIBLE);
        settingsButton.setVisibility(View.VISIBLE);
        // Rerunning the layout after revealing the pull-to-unlock text lets applyLayout set it to
        // VISIBLE or INVISIBLE for the current mode.
        updateOrientation();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.i("Home Button", "Clicked");
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
