/*
 * Exercises the buttons and settings of MainActivity and SettingsActivity through Robolectric,
 * reading what each action started from the shadow's queues of started activities and services.
 * Each getNext call takes the next entry from its queue. Settings are driven by calling the
 * preferences' listeners directly, so their effects are checked without the preference framework
 * storing a value. Ad removal is checked across activities through WeatherPrefs.isAdFree.
 */
package com.zentevel.speakingclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.zentevel.talkingclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import billing.Purchase;
import prefs.WeatherPrefs;
import service.LockScreenService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shortcutsOpenTheDialerTheCameraAppAndSettings() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Leaves out the location permission request of the launch.
        shadowOf(activity).clearNextStartedActivities();

        activity.findViewById(R.id.button_call).performClick();
        // The call button opens the dialer with ACTION_DIAL, which needs no call permission.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        // With no app for image capture the camera button only logs.
        activity.findViewById(R.id.button_camera).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "org.example.camera";
        camera.activityInfo.name = "org.example.camera.Capture";
        // Registering an activity for ACTION_IMAGE_CAPTURE gives the camera button one to find.
        // The launch then names that activity's class and carries the launcher category.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        activity.findViewById(R.id.button_camera).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.camera.Capture", started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));

        activity.findViewById(R.id.button_settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.close();
    }

    @Test
    public void landscapeAndMultiWindowApplyTheirLayouts() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        float scaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;
        TextView icon = activity.findViewById(R.id.text_weather_icon);
        // getTextSize is in pixels: 120 sp times scaledDensity, so 240 px at a scaled density of
        // 2.
        assertEquals(120 * scaledDensity, icon.getTextSize(), 0.01f);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The checks after this read the same activity object, so the test expects the activity to
        // take the landscape change in place rather than being recreated. After the change the
        // icon drops to 80 sp.
        controller.configurationChange(landscape);
        assertEquals(80 * scaledDensity, icon.getTextSize(), 0.01f);
        // In landscape the settings button becomes INVISIBLE and keeps its space, while the call
        // button stays. Multi-window mode then removes both call and camera with GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_settings).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_call).getVisibility());

        // The shadow's flag makes isInMultiWindowMode report true before the callback runs.
        shadowOf(activity).setInMultiWindowMode(true);
        activity.onMultiWindowModeChanged(true);
        assertEquals(View.GONE, activity.findViewById(R.id.button_call).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_camera).getVisibility());
        // The pull hint stays hidden outside the lock screen.
        assertEquals(View.GONE, activity.findViewById(R.id.text_pulltounlock).getVisibility());
        controller.close();
    }

    private static PreferenceFragment fragmentOf(SettingsActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsShowAndChangeTheChoicesAndLeaveWithUp() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = fragmentOf(activity);

        Preference start = fragment.findPreference("start_time");
        // The summaries show an hour as H:00; with nothing stored they come from the defaults 7
        // and 22.
        assertEquals("7:00", start.getSummary().toString());
        assertEquals("22:00", fragment.findPreference("end_time").getSummary().toString());
        // Calling the listener directly checks only what the listener does with the new value "9";
        // the preference framework's own storing of the value is bypassed.
        start.getOnPreferenceChangeListener().onPreferenceChange(start, "9");
        assertEquals("9:00", start.getSummary().toString());

        Preference lockScreen = fragment.findPreference("lockscreen_switch");
        // Turning the switch on starts LockScreenService and turning it off stops it, as read from
        // the started and stopped service queues.
        lockScreen.getOnPreferenceChangeListener().onPreferenceChange(lockScreen, true);
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        lockScreen.getOnPreferenceChangeListener().onPreferenceChange(lockScreen, false);
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        Preference share = fragment.findPreference("share_button");
        share.getOnPreferenceClickListener().onPreferenceClick(share);
        // Sharing wraps an intent carrying text_share as EXTRA_TEXT in an ACTION_CHOOSER intent,
        // and the inner intent is read back from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.text_share),
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Unpaid, the billing stand-in leaves the screen as it is.
        Preference removeAds = fragment.findPreference("remove_ads_button");
        removeAds.getOnPreferenceClickListener().onPreferenceClick(removeAds);
        // Exactly one log line under the tag BillingHelper, with the preference still present and
        // the ad-free flag still false, shows that the unpaid path changed nothing.
        assertEquals(1, ShadowLog.getLogsForTag("BillingHelper").size());
        assertNotNull(fragment.findPreference("remove_ads_button"));
        assertTrue(!WeatherPrefs.isAdFree(app));

        // android.R.id.home is the Up button in the action bar, and selecting it finishes the
        // activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBannerLoadsUntilBillingReportsTheAdsRemoved() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Before any purchase the banner view is present and shows the text AD.
        assertEquals("AD", ((TextView) main.get().findViewById(R.id.ad_view)).getText().toString());
        main.close();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The test reaches billingHelper as a field and hands it a Purchase for "noads". The
        // report alone sets the flag and removes the remove-ads preference.
        settings.billingHelper.reportPurchase(new Purchase("noads"));
        assertTrue(WeatherPrefs.isAdFree(app));
        assertNull(fragmentOf(settings).findPreference("remove_ads_button"));

        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        // A later MainActivity has no view with the ad_view id at all, not merely a hidden one.
        assertNull(next.get().findViewById(R.id.ad_view));
        next.close();
    }
}
