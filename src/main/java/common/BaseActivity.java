package common;

import android.app.ActionBar;
import android.app.Activity;

import appbar.AppBar;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends Activity {

    /**
     * The window's action bar, or null when the theme gives none.
     */
    public AppBar getAppBar() {
        final ActionBar actionBar = getActionBar();
        return actionBar != null ? new AppBar(actionBar) : null;
    }
}
