/*
 * Drives a full-screen clock that also shows weather and can speak the hour. A timer started in
 * onStart and cancelled in onStop ticks every second on the UI thread. Each tick redraws time and
 * date and, at minute zero, plays an hour clip if the hour is in the configured range. On resume,
 * weather comes from a per-hour cache in WeatherPrefs or else from the last known location, passed
 * to a background fetch whose callback fills the weather views. Orientation and multi-window state
 * map to one of four layout modes, which applyLayout turns into text sizes, margins and
 * visibilities.
 */
package com.zentevel.speakingclock;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zentevel.speakingclock.views.PullBackLayout;
import com.zentevel.speakingclock.views.timely.TimelyTimeView;
import com.zentevel.talkingclock.R;

import app.weather.WeatherInfo;
import app.weather.WeatherService;
import service.LockScreenService;
import util.VoicePlayer;
import prefs.WeatherPrefs;

import common.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen clock showing weather and a spoken hourly time. It fades while pulled through
 * PullBackLayout, finishes when a pull goes past the threshold and is fully shown again when a
 * shorter pull is restored.
 */
public class MainActivity extends BaseActivity
        implements View.OnClickListener, PullBackLayout.PullBackCallback {

    /**
     * Request code that links requestPermissions in onResume to the branch in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 34;

    // Layout modes passed to applyLayout().
    private static final int LAYOUT_LANDSCAPE = 1;
    private static final int LAYOUT_PORTRAIT = 2;
    private static final int LAYOUT_MULTI_WINDOW_LANDSCAPE = 3;
    private static final int LAYOUT_MULTI_WINDOW_PORTRAIT = 4;

    private TextView ampmView;
    private TimelyTimeView timeView;
    private TextView dateView;
    private TextView weatherIconView;
    private TextView weatherView;
    private TextView temperatureView;
    private TextView humidityView;
    private TextView windSpeedView;
    private ImageView windDirectionView;
    private View pullToUnlockView;
    private View callButton;
    private View cameraButton;
    /**
     * Protected so LockActivity can make it visible; applyLayout only changes it while it is not
     * GONE.
     */
    protected View settingsButton;
    /**
     * Created in onStart, then cancelled and cleared in onStop, so it is null while the activity
     * is stopped.
     */
    private Timer timer;
    /**
     * Last orientation set by updateOrientation or onConfigurationChanged, as a
     * Configuration.ORIENTATION_* value. onMultiWindowModeChanged reads it because that callback
     * receives no orientation.
     */
    private int orientation;

    /**
     * Set in onCreate; requestLocation uses it to read the last known position.
     */
    FusedLocationProviderClient locationClient;

    /**
     * Shows cached weather if it was stored during the current clock hour and returns true, which
     * tells onResume to skip a location request. The key is formatted as yyyyMMddHH, so a cache
     * from 14:05 matches at 14:59 but not at 15:00, nor at 14:00 on another day.
     */
    private boolean restoreCachedWeather() {
        final String currentHour = new SimpleDateFormat("yyyyMMddHH", Locale.getDefault())
                .format(new Date());
        final String cachedHour = WeatherPrefs.getCachedHour(this);

        if (cachedHour != null && cachedHour.equals(currentHour)) {
            final String json = WeatherPrefs.getCachedJson(this);
            try {
                final JSONObject data = new JSONObject(json);
                final WeatherInfo info = new WeatherInfo(this, data);
                showWeather(info.getIcon(), info.getDescription(), info.getTemperature(),
                        info.getHumidity(), info.getWindSpeed(), info.getWindDegrees());
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            // Reached even after a parse failure, so the cache counts as used and no fresh fetch
            // starts this hour.
            return true;
        } else {
            return false;
        }
    }

    /**
     * The last known location may be null, which onLocationReceived ignores; a SecurityException
     * from a missing permission is only logged.
     */
    private void requestLocation() {
        try {
            locationClient.getLastLocation().addOnSuccessListener(this, this::onLocationReceived);
        } catch (final SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * TimerTask runs on the Timer's background thread, so the update is posted to the UI thread,
     * where views may be touched.
     */
    private TimerTask createClockUpdateTask() {
        return new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> updateClock());
            }
        };
    }

    /**
     * Coordinates are formatted with Locale.US and six decimals so the separator is always a dot,
     * e.g. 12.5 becomes "12.500000". The callback passes the fetched fields straight to
     * showWeather.
     */
    private void fetchWeather(final double latitude, final double longitude) {
        new WeatherService.WeatherFetchTask(MainActivity.this,
                (icon, description, temperature, humidity, wind, windDirection) -> {
                    showWeather(icon, description, temperature, humidity, wind, windDirection);
                }).execute(String.format(Locale.US, "%.6f", latitude),
                String.format(Locale.US, "%.6f", longitude));
    }

    /**
     * Returns false at the first permission not granted, and true if all are granted, including
     * for an empty list.
     */
    private static boolean hasPermissions(final Context context, final String... permissions) {
        for (final String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * With the ad-free flag set, the ad view is removed from main_layout. Otherwise the test
     * device list is registered with MobileAds before the banner request is loaded.
     */
    private void setupAds() {
        final AdView adView = findViewById(R.id.ad_view);
        if (WeatherPrefs.isAdFree(this)) {
            final ViewGroup layout = findViewById(R.id.main_layout);
            layout.removeView(adView);
        } else {
            final RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                    .setTestDeviceIds(Collections.singletonList("YOUR_TEST_DEVICE_ID"))
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);
            final AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Null means there is no last known location; then nothing is fetched and the weather views
     * keep their previous content.
     */
    private void onLocationReceived(final Location location) {
        if (location != null) {
            fetchWeather(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Starts the lock screen service, then records the confirmation so onCreate stops asking and
     * starts the service directly, then closes the prompt.
     */
    private void onLockConfirmed(final Snackbar snackbar, final View view) {
        startService(new Intent(MainActivity.this, LockScreenService.class));
        WeatherPrefs.markLockscreenConfirmed(getApplicationContext());
        snackbar.dismiss();
    }

    /**
     * ACTION_DIAL with no data opens the dialer without placing a call.
     */
    private void dialPhone() {
        startActivity(new Intent(Intent.ACTION_DIAL, null));
    }

    /**
     * Resolves the image-capture activity only to learn its package and class, then starts that
     * component as a plain launcher entry. Any failure is caught and logged, including the null
     * resolve result when no camera app exists.
     */
    private void openCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            final ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
            final Intent newIntent = new Intent();
            newIntent.setComponent(new ComponentName(info.activityInfo.packageName,
                    info.activityInfo.name));
            newIntent.setAction(Intent.ACTION_MAIN);
            newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(newIntent);
        } catch (final Exception e) {
            Log.i("MainActivity", "Unable to launch camera: " + e);
        }
    }

    private void openSettings() {
        final Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Runs once from onCreate and then on every timer tick. The stored last spoken hour makes each
     * hour speak once: at 15:00 with 14 stored, hour 15 is spoken and saved, and the remaining
     * ticks of that minute see 15 and stay silent. Only the hour of day is compared, so a stored
     * hour is not spoken again until a different hour has been saved.
     */
    private void updateClock() {
        final Date date = new Date();
        timeView.setTime(date);
        final Calendar now = Calendar.getInstance();
        now.setTime(date);
        ampmView.setText(now.get(Calendar.AM_PM) == Calendar.AM
                ? R.string.text_am
                : R.string.text_pm);

        final int lastVoiceHour = WeatherPrefs.getLastVoiceHour(MainActivity.this);

        if (lastVoiceHour < 0) {
            // First time, save hour but don't speak.
            WeatherPrefs.setLastVoiceHour(MainActivity.this, now.get(Calendar.HOUR_OF_DAY));
        } else {
            final int currentHour = now.get(Calendar.HOUR_OF_DAY);
            // Only the first minute of an hour qualifies; if no tick runs during it, that hour
            // passes unspoken.
            if (now.get(Calendar.MINUTE) == 0 && lastVoiceHour != currentHour) {
                Log.d("MainActivity", "voice current=" + currentHour);
                playVoiceTime(currentHour);
                WeatherPrefs.setLastVoiceHour(MainActivity.this, currentHour);
            }
        }

        // Uses Locale.US, so the weekday abbreviation and full month name are English and
        // upper-cased whatever the device language.
        final SimpleDateFormat df = new SimpleDateFormat("EEE, MMMM d", Locale.US);
        dateView.setText(df.format(date).toUpperCase(Locale.US));

    }

    /**
     * Fills the weather views from fetched or cached strings. The last character of humidity and
     * the last four characters of wind speed are drawn at half size. Humidity therefore needs at
     * least one character and wind speed at least four, or setSpan throws. The wind arrow is
     * rotated by windDeg degrees.
     */
    private void showWeather(final String icon, final String description,
                             final String temperature, final String humidity,
                             final String windSpeed, final int windDeg) {

        weatherIconView.setText(icon);
        weatherView.setText(description);

        temperatureView.setText(temperature);

        final SpannableString humidityText = new SpannableString(humidity);
        humidityText.setSpan(new RelativeSizeSpan(0.50f), humidity.length()-1, humidity.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        humidityView.setText(humidityText);

        final SpannableString windText = new SpannableString(windSpeed);
        windText.setSpan(new RelativeSizeSpan(0.50f), windSpeed.length() - 4, windSpeed.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        windSpeedView.setText(windText);

        windDirectionView.setImageResource(R.drawable.ic_wind_deg_white_48dp);
        windDirectionView.setRotation(windDeg);
    }

    private void playVoiceTime(final int hour) {
        final boolean enabled = WeatherPrefs.isVoiceEnabled(MainActivity.this);
        final int startHour = WeatherPrefs.getVoiceStartHour(MainActivity.this);
        final int endHour = WeatherPrefs.getVoiceEndHour(MainActivity.this);

        if (enabled && hour >= startHour && hour <= endHour) {
            // Indexed by hour of day 0–23 into 12-hour clips: indexes 0 and 12 play the twelve
            // clip, and hour 15 picks index 15, the three clip.
            final int[] ids = new int[] {
                    R.raw.voice_12,
                    R.raw.voice_1, R.raw.voice_2, R.raw.voice_3,
                    R.raw.voice_4, R.raw.voice_5, R.raw.voice_6, R.raw.voice_7,
                    R.raw.voice_8, R.raw.voice_9, R.raw.voice_10,
                    R.raw.voice_11, R.raw.voice_12,
                    R.raw.voice_1, R.raw.voice_2, R.raw.voice_3,
                    R.raw.voice_4, R.raw.voice_5, R.raw.voice_6, R.raw.voice_7,
                    R.raw.voice_8, R.raw.voice_9, R.raw.voice_10,
                    R.raw.voice_11
            };
            final VoicePlayer player = new VoicePlayer();
            player.play(this, ids[hour]);
        }
    }

    /**
     * Rotations 0 and 180 count as portrait, and 90 and 270 as landscape. Multi-window variants
     * are only considered above API M, where isInMultiWindowMode exists. Plain landscape is not
     * applied, so in that case the views keep whatever sizes and visibilities they already have.
     */
    protected void updateOrientation() {
        final Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        final boolean portrait = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        int layoutMode = portrait
                ? LAYOUT_PORTRAIT
                : LAYOUT_LANDSCAPE;

        orientation = portrait
                ? Configuration.ORIENTATION_PORTRAIT
                : Configuration.ORIENTATION_LANDSCAPE;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (isInMultiWindowMode()) {
                if (layoutMode == LAYOUT_LANDSCAPE) {
                    layoutMode = LAYOUT_MULTI_WINDOW_LANDSCAPE;
                } else if (layoutMode == LAYOUT_PORTRAIT) {
                    layoutMode = LAYOUT_MULTI_WINDOW_PORTRAIT;
                }
            }
        }

        if (layoutMode != LAYOUT_LANDSCAPE) {
            applyLayout(layoutMode);
        }
    }

    /**
     * Alpha falls linearly from 0.7 with no pull to 0 once progress reaches 0.7; e.g. a progress
     * of 0.2 gives 0.5. Math.max keeps the alpha from going negative, and full opacity returns
     * only through onRestore.
     */
    @Override
    public void onPullProgress(final float progress) {
        final float amount = 0.7f - progress;
        findViewById(R.id.main_layout).setAlpha(Math.max(0, amount));
    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    public void onRestore() {
        findViewById(R.id.main_layout).setAlpha(1);
    }

    @Override
    public void onPullStart() {
    }

    /**
     * Ids come from the three buttons wired in onCreate; any other id is ignored.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_call:
                dialPhone();
                break;
            case R.id.button_camera:
                openCamera();
                break;
            case R.id.button_settings:
                openSettings();
                break;
        }
    }

    /**
     * An orientation other than landscape or portrait leaves layoutMode at ORIENTATION_UNDEFINED,
     * which matches no case in applyLayout. Nothing changes then, and the stored orientation keeps
     * its old value. Unlike updateOrientation, this method does apply plain landscape.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int layoutMode = Configuration.ORIENTATION_UNDEFINED;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutMode = LAYOUT_LANDSCAPE;
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutMode = LAYOUT_PORTRAIT;
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (isInMultiWindowMode()) {
                if (layoutMode == LAYOUT_LANDSCAPE) {
                    layoutMode = LAYOUT_MULTI_WINDOW_LANDSCAPE;
                } else if (layoutMode == LAYOUT_PORTRAIT) {
                    layoutMode = LAYOUT_MULTI_WINDOW_PORTRAIT;
                }
            }
        }

        applyLayout(layoutMode);
    }

    /**
     * Order matters: views are looked up after setContentView, updateClock needs timeView,
     * ampmView and dateView assigned first, and updateOrientation runs once every view applyLayout
     * touches exists.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The returned instance is discarded; the call is made only for its initialising side
        // effect.
        FirebaseAnalytics.getInstance(this);

        // Hardware volume keys adjust the alarm stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_ALARM);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ampmView = findViewById(R.id.text_ampm);
        timeView = findViewById(R.id.time);
        timeView.setTextColor(Color.WHITE);
        timeView.setSeperatorsTextSize(40);
        timeView.setTimeFormat(1);

        dateView = findViewById(R.id.text_date);
        updateClock();

        weatherIconView = findViewById(R.id.text_weather_icon);
        weatherView = findViewById(R.id.text_weather);
        temperatureView = findViewById(R.id.text_temperature);
        humidityView = findViewById(R.id.text_humidity);
        windSpeedView = findViewById(R.id.text_wind_speed);
        windDirectionView = findViewById(R.id.image_wind_direction);
        pullToUnlockView = findViewById(R.id.text_pulltounlock);
        // Hidden here; LockActivity shows it after this method returns, and applyLayout leaves it
        // alone while it is GONE.
        pullToUnlockView.setVisibility(View.GONE);

        callButton = findViewById(R.id.button_call);
        cameraButton = findViewById(R.id.button_camera);
        settingsButton = findViewById(R.id.button_settings);

        callButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        locationClient = LocationServices.getFusedLocationProviderClient(this);

        final PullBackLayout puller = findViewById(R.id.puller);
        puller.setCallback(this);

        // Until the snackbar action is accepted, each creation asks again; once confirmed, every
        // creation starts the service instead.
        if (!WeatherPrefs.isLockscreenConfirmed(MainActivity.this)) {
            final Snackbar lockBar =
                    Snackbar.make(findViewById(R.id.coordinator), R.string.text_confirm_lockscreen,
                            Snackbar.LENGTH_LONG);
            lockBar.setAction(R.string.button_positive, (v) -> onLockConfirmed(lockBar, v));
            lockBar.show();
        }

        if (WeatherPrefs.isLockscreenConfirmed(MainActivity.this)) {
            startService(new Intent(MainActivity.this, LockScreenService.class));
        }

        updateOrientation();

        setupAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * This callback gets no orientation, so it uses the stored field. If that field is neither
     * landscape nor portrait, layoutMode stays ORIENTATION_UNDEFINED and applyLayout changes
     * nothing.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        int layoutMode = Configuration.ORIENTATION_UNDEFINED;

        Log.d("MainActivity", "onMultiWindowModeChanged orientation=" + orientation +
                ", isInMultiWindowMode=" + isInMultiWindowMode);

        if (isInMultiWindowMode) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutMode = LAYOUT_MULTI_WINDOW_LANDSCAPE;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutMode = LAYOUT_MULTI_WINDOW_PORTRAIT;
            }
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutMode = LAYOUT_LANDSCAPE;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutMode = LAYOUT_PORTRAIT;
            }
        }

        applyLayout(layoutMode);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the first grant result is checked; for REQUEST_LOCATION that is coarse location, the
     * first entry of the array built in onResume.
     */
    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs on every return to the screen, so the hourly cache check decides each time whether a
     * new location and weather fetch is needed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the ad removal so that a flag set after onCreate also takes effect. Once the
        // view is removed, findViewById returns null and later resumes skip this step.
        if (WeatherPrefs.isAdFree(this)) {
            final View adView = findViewById(R.id.ad_view);
            if (adView != null) {
                final ViewGroup layout = findViewById(R.id.main_layout);
                layout.removeView(adView);
            }
        }

        if (!restoreCachedWeather()) {
            final String[] permissions = new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            // Without permission, the system dialog is shown and the fetch continues in
            // onRequestPermissionsResult.
            if (!hasPermissions(this, permissions)) {
                requestPermissions(permissions,
                        REQUEST_LOCATION);
            } else {
                requestLocation();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set up the timer for the clock display.
        timer = new Timer();
        // First tick after 1.5 s, then one every second at a fixed rate; onCreate has already
        // drawn the clock once.
        timer.scheduleAtFixedRate(createClockUpdateTask(), 1500, 1000);
    }

    /**
     * A cancelled Timer cannot be rescheduled, so onStart always creates a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        timer.cancel();
        timer = null;
    }

    /**
     * Sets text sizes in sp, the icon's top margin in pixels and the visibilities for one of the
     * four modes; any other value matches no case and changes nothing. The title views are looked
     * up on each call and null-checked, so a layout without them is accepted. The portrait and
     * multi-window landscape cases leave the titles' visibility as it was.
     */
    private void applyLayout(final int layoutMode) {
        Log.d("MainActivity", "mode=" + layoutMode);

        final float density = getResources().getDisplayMetrics().density;

        final ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) weatherIconView.getLayoutParams();

        final View titleTemperatureView = findViewById(R.id.text_title_temperature);
        final View titleHumidityView = findViewById(R.id.text_title_humidity);
        final View titleWindView = findViewById(R.id.text_title_wind);

        switch (layoutMode) {
            case LAYOUT_PORTRAIT:
                // settingsButton and pullToUnlockView only switch between visible and invisible
                // while not GONE, so a GONE view stays GONE in every mode.
                if (settingsButton.getVisibility() != View.GONE) {
                    settingsButton.setVisibility(View.VISIBLE);
                }

                ampmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);

                weatherView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                weatherIconView.setTextSize(TypedValue.COMPLEX_UNIT_SP,120);
                // A 30 dp top margin converted to pixels, e.g. 60 px at density 2.0, truncated by
                // the int cast.
                params.setMargins(
                        0, (int)(30 * density), 0, 0);
                weatherIconView.setLayoutParams(params);

                dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                temperatureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);

                humidityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);

                windSpeedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
                windDirectionView.setVisibility(View.VISIBLE);

                callButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.VISIBLE);

                if (pullToUnlockView.getVisibility() != View.GONE) {
                    pullToUnlockView.setVisibility(View.VISIBLE);
                }

                break;

            // Landscape hides the settings button but keeps its space, and shows the field titles.
            case LAYOUT_LANDSCAPE:
                if (settingsButton.getVisibility() != View.GONE) {
                    settingsButton.setVisibility(View.INVISIBLE);
                }

                if (titleTemperatureView != null) {
                    titleTemperatureView.setVisibility(View.VISIBLE);
                }

                if (titleHumidityView != null) {
                    titleHumidityView.setVisibility(View.VISIBLE);
                }

                if (titleWindView != null) {
                    titleWindView.setVisibility(View.VISIBLE);
                }

                ampmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);

                weatherView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                weatherIconView.setTextSize(TypedValue.COMPLEX_UNIT_SP,80);
                params.setMargins(0, 0, 0, 0);
                weatherIconView.setLayoutParams(params);

                dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                temperatureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

                humidityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

                windSpeedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                windDirectionView.setVisibility(View.VISIBLE);

                callButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.VISIBLE);

                if (pullToUnlockView.getVisibility() != View.GONE) {
                    pullToUnlockView.setVisibility(View.VISIBLE);
                }

                break;

            // Multi-window modes remove the call and camera buttons and keep only the space of the
            // pull-to-unlock text. Portrait multi-window also removes the titles and halves the
            // AM/PM size to 20 sp.
            case LAYOUT_MULTI_WINDOW_PORTRAIT:
                if (settingsButton.getVisibility() != View.GONE) {
                    settingsButton.setVisibility(View.INVISIBLE);
                }

                if (titleTemperatureView != null) {
                    titleTemperatureView.setVisibility(View.GONE);
                }

                if (titleHumidityView != null) {
                    titleHumidityView.setVisibility(View.GONE);
                }

                if (titleWindView != null) {
                    titleWindView.setVisibility(View.GONE);
                }

                ampmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                weatherView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                weatherIconView.setTextSize(TypedValue.COMPLEX_UNIT_SP,80);
                params.setMargins(0, 0, 0, 0);
                weatherIconView.setLayoutParams(params);

                dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                temperatureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);

                humidityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);

                windSpeedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
                windDirectionView.setVisibility(View.VISIBLE);

                callButton.setVisibility(View.GONE);
                cameraButton.setVisibility(View.GONE);

                if (pullToUnlockView.getVisibility() != View.GONE) {
                    pullToUnlockView.setVisibility(View.INVISIBLE);
                }
                break;

            // Same sizes as landscape; the title views keep whatever visibility the previous mode
            // left.
            case LAYOUT_MULTI_WINDOW_LANDSCAPE:
                if (settingsButton.getVisibility() != View.GONE) {
                    settingsButton.setVisibility(View.INVISIBLE);
                }

                ampmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);

                weatherView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                weatherIconView.setTextSize(TypedValue.COMPLEX_UNIT_SP,80);
                params.setMargins(0, 0, 0, 0);
                weatherIconView.setLayoutParams(params);

                dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                temperatureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

                humidityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

                windSpeedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                windDirectionView.setVisibility(View.VISIBLE);

                callButton.setVisibility(View.GONE);
                cameraButton.setVisibility(View.GONE);

                if (pullToUnlockView.getVisibility() != View.GONE) {
                    pullToUnlockView.setVisibility(View.INVISIBLE);
                }

                break;
        }
    }
}
