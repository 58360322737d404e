package appbar;

import android.app.ActionBar;

/**
 * Wraps the platform action bar.
 */
public class AppBar {

    private final ActionBar actionBar;

    public AppBar(final ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(final boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }
}
