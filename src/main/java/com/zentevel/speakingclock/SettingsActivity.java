/*
 * Hosts the settings screen: a PreferenceFragment built from pref_settings shows the start and end
 * times as summaries, shares the app, toggles the lock-screen service and offers an ads-removal
 * purchase. The activity owns the billing helper, which is created after the fragment in onCreate
 * and disposed in onDestroy. The fragment reaches back through a weak reference to start a
 * purchase. Purchase and restore callbacks save the ads-removed flag and then tell the fragment to
 * drop its button.
 */
package com.zentevel.speakingclock;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zentevel.talkingclock.R;

import billing.BillingHelper;
import billing.BillingListener;
import billing.Purchase;

import common.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import service.LockScreenService;
import prefs.WeatherPrefs;

public class SettingsActivity extends BaseActivity {

    /**
     * Shared by every bound preference. A ListPreference shows the display entry for its stored
     * value, e.g. values {"7","8"} with entries {"7 AM","8 AM"} and value "8" give index 1 and
     * summary "8 AM". A value not in the list gives index -1 and a null summary, which clears it.
     * Any other preference shows the raw value as text.
     */
    private static final Preference.OnPreferenceChangeListener summaryListener = (preference, value) -> {

        String stringValue = value.toString();
        CharSequence summary = stringValue;

        if ( preference instanceof ListPreference ) {

            ListPreference listPreference = (ListPreference) preference;

            int idx = listPreference.findIndexOfValue( stringValue );
            summary = idx >= 0 ? listPreference.getEntries()[ idx ] : null;

        }

        preference.setSummary( summary);

        // Returning true lets the preference store the new value.
        return true;

    };

    private SettingsFragment settingsFragment;
    BillingHelper billingHelper;

    /**
     * Reads the current value with getString, so the key must hold a string value.
     */
    private static void bindPreferenceSummaryToValue(Preference preference ) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener( summaryListener);

        // Trigger the listener immediately with the preference's current value.
        summaryListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));

    }

    /**
     * Registers the single product "noads". Purchase and restore are handled identically: the flag
     * is saved through WeatherPrefs before the button is hidden, and any other SKU is ignored.
     */
    private void initBilling() {
        List<String> skuNames = Collections.singletonList("noads");
        billingHelper = new BillingHelper(
                this,
                skuNames,
                Collections.emptyList(),
                Collections.emptyList(),
                null,
                true
        );

        billingHelper.addListener(new BillingListener() {
            @Override
            public void onSkuDetailsLoaded(Map<String, String> skuPrices) {

            }

            @Override
            public void onPurchased(Purchase purchase) {
                if (purchase.getSku().equals("noads")) {
                    WeatherPrefs.setAdsRemoved(getApplicationContext());
                    onNoAdsPurchased();
                }
            }

            @Override
            public void onRestored(Purchase purchase) {
                if (purchase.getSku().equals("noads")) {
                    WeatherPrefs.setAdsRemoved(getApplicationContext());
                    onNoAdsPurchased();
                }
            }
        });
    }

    /**
     * Runs only after the ads-removed flag has been saved.
     */
    private void onNoAdsPurchased() {

        if (settingsFragment != null) {
            settingsFragment.hideRemoveAdsButton();
        }
    }

    private void enableHomeUp() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Started by the fragment's remove-ads click; any exception from starting the purchase is
     * printed and otherwise ignored.
     */
    public void purchaseNoAds() {
        try {
            billingHelper.purchase(this, "noads");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeUp();
        FirebaseAnalytics.getInstance(this);

        // Kept in a field and placed into the activity's content area, so onNoAdsPurchased can
        // hide its button later.
        settingsFragment = new SettingsFragment();

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, settingsFragment)
                .commit();

        // Billing is set up only after settingsFragment is assigned, so its callbacks have a
        // fragment to reach.
        initBilling();

    }

    @Override
    protected void onDestroy() {
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in enableHomeUp behaves like Back and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Actions that need the activity, such as the purchase, go through activityRef instead of a
     * strong reference.
     */
    @TargetApi( Build.VERSION_CODES.HONEYCOMB )
    public static class SettingsFragment extends PreferenceFragment {

        /**
         * Weak, so the fragment does not keep its activity alive. It stays null when the host is
         * not a SettingsActivity, and remove-ads clicks then do nothing.
         */
        WeakReference<SettingsActivity> activityRef;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof SettingsActivity) {
                activityRef = new WeakReference<>( (SettingsActivity) context );
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Every key looked up below must exist in this resource, because the results are used
            // without null checks.
            addPreferencesFromResource( R.xml.pref_settings );
            setHasOptionsMenu(true);

            bindPreferenceSummaryToValue( findPreference( "start_time" ) );
            bindPreferenceSummaryToValue( findPreference( "end_time" ) );

            Preference shareButton = findPreference("share_button");
            Preference removeAdsButton = findPreference("remove_ads_button");


            shareButton.setOnPreferenceClickListener(preference -> shareApp(preference));
            removeAdsButton.setOnPreferenceClickListener(
                    preference -> onRemoveAdsClicked(preference)
            );

            Preference lockScreenSwitch = findPreference("lockscreen_switch");
            lockScreenSwitch.setOnPreferenceChangeListener(
                    (preference, value) -> onLockscreenToggled(preference, value)
            );
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Offers the app name and share text through a system chooser to apps that accept plain
         * text. A failure to launch is printed, and the click still counts as handled.
         */
        private boolean shareApp(Preference preference) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_share));
                startActivity(Intent.createChooser(sendIntent, "Choose one"));
            } catch(Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        private boolean onRemoveAdsClicked(Preference preference) {
            // User has clicked the remove ads button

            if (activityRef != null) {
                // The activity may already be collected; get() then returns null and no purchase
                // starts.
                SettingsActivity activity = activityRef.get();
                if (activity != null) {
                    activity.purchaseNoAds();
                }
            }
            return true;
        }

        /**
         * The cast expects the switch to deliver a Boolean. Returning true saves the new switch
         * state once the service has been started or stopped.
         */
        private boolean onLockscreenToggled(Preference preference, Object newValue) {

            boolean enabled = (Boolean)newValue;

            if (enabled) {
                // Start the service
                getActivity().startService(new Intent(getActivity(), LockScreenService.class));
            }
            else {
                getActivity().stopService(new Intent(getActivity(), LockScreenService.class));
            }

            return true;
        }

        /**
         * removePreference finds the button only if it is a direct child of category_developer.
         */
        private void hideRemoveAdsButton() {
            Preference removeAdsButton = findPreference("remove_ads_button");
            PreferenceGroup developerCategory = (PreferenceGroup)findPreference("category_developer");
            developerCategory.removePreference(removeAdsButton);
        }

    }

}
