/*
 * Hosts the lock-screen theme. The host drives it through onStart, onMonitor and the onResume,
 * onPause, onStop and onDestroy callbacks, and each event is passed on to a single DodolContainer
 * child. onStart copies the start bundle into ClockSettings statics, builds the container and
 * picks a background. It then supplies weather either from cached data while starting
 * WeatherService, or from the start bundle itself. Later weather results arrive as broadcasts; a
 * receiver registered at construction converts them to the chosen scale and passes them on.
 * roundedTemperature and isFahrenheit are static and shared with other views such as SettingsView,
 * which also writes isFahrenheit.
 */
package com.evrotia.goscreenlock.theme.blossom.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.goscreenlock.theme.blossom.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.blossom.switcher.DrawUtils;
import com.evrotia.goscreenlock.theme.blossom.util.DebugLog;
import com.evrotia.goscreenlock.theme.blossom.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.blossom.weather.convert.TemperatureConverter;
import com.evrotia.goscreenlock.theme.blossom.weather.model.City;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherDataBean;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherDataFetcher;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherService;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherStore;

import java.util.Locale;
import java.util.Random;

public class RootView extends FrameLayout {
    /**
     * Created in onStart from a non-null start bundle; pushWeatherToContainer, onPause and
     * onDestroy test it for null before use.
     */
    private DodolContainer container;
    /**
     * Copied from the start bundle's "lockbg" entry in onStart and passed on to updateBG.
     */
    public static int lockBackgroundIndex = 0;

    // Weather
    public static int roundedTemperature = 0;
    /**
     * Reset to true at each onStart and cleared whenever a weather path converts its temperatures;
     * SettingsView.updateUnitColors writes it as well.
     */
    public static boolean isFahrenheit = true;
    /**
     * Created and registered in initialize, so it listens from construction on; it is unregistered
     * only through stopWeatherService, which only onDestroy calls.
     */
    private BroadcastReceiver weatherReceiver;
    /**
     * Bundled backgrounds: applyBackground uses positions 0 to 2 for configured indexes below 3,
     * and position 0 as the fallback.
     */
    private int[] backgroundResIds = new int[] {
            R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3
    };

    public RootView(Context context) {
        super(context);
        initialize(context);
    }

    public RootView(Context context, AttributeSet attr) {
        super(context, attr);
        initialize(context);
    }

    /**
     * Runs from both constructors. ClockSettings is initialised before anything reads it. The
     * receiver must exist before registerWeatherReceiver hands it to registerReceiver. Preview
     * mode starts off until a "themepreview" monitor event turns it on.
     */
    private void initialize(Context context) {
        ClockSettings.init(context);
        DrawUtils.resetDensity(context);
        createWeatherReceiver();
        registerWeatherReceiver();
        ClockSettings.isThemePreview = false;
    }

    /**
     * Does nothing unless ThemeConfig.backgroundEnabled is set; the choice itself is made in
     * applyBackground.
     */
    public void updateBG(int backgroundIndex) {
        if (ThemeConfig.backgroundEnabled) {
            applyBackground();
        }
    }

    /**
     * ThemeSetProvider.sBgIndexs and sColorIndex are parallel comma-separated lists, read after
     * loadBgSettings refreshes them, and one position is picked at random.
     */
    private void applyBackground() {
        ThemeSetProvider.loadBgSettings(getContext());
        DebugLog.debug(null,
                " settingBackground: ThemeSetProvider.sBgIndexs = " + ThemeSetProvider.sBgIndexs);
        // Entries that do not parse become -1, so they fall back to the first bundled background.
        // For example, "1,x,7" parses to [1, -1, 7].
        String[] strBgIndexs = ThemeSetProvider.sBgIndexs.split(",");
        int[] intBgIndexs = new int[strBgIndexs.length];
        for (int i = 0; i < strBgIndexs.length; i++) {
            try {
                intBgIndexs[i] = Integer.parseInt(strBgIndexs[i]);
            } catch (NumberFormatException e) {
                intBgIndexs[i] = -1;
            }
        }
        // With [1, -1, 7]: dex 0 gives bg_2, dex 1 gives bg_1, and dex 2 uses entry 2 of
        // sColorIndex as a file path.
        int dex = new Random().nextInt(strBgIndexs.length);
        int pathIndex = intBgIndexs[dex];
        if (pathIndex < 0) {
            container.setBackgroundResourceId(backgroundResIds[0]);
        } else if (pathIndex < 3) {
            container.setBackgroundResourceId(backgroundResIds[pathIndex]);
        } else {
            // An index of 3 or more names a picture on storage, whose path sits at the same
            // position in sColorIndex. If that list is too short, or Drawable.createFromPath
            // cannot decode the file, bg_1 is used instead.
            String[] strPaths = ThemeSetProvider.sColorIndex.split(",");
            if (dex < strPaths.length) {
                DebugLog.debug(null, "settingBackground path = " + strPaths[dex]);
                try {
                    Drawable bgDrawable = Drawable.createFromPath(strPaths[dex]);
                    if (bgDrawable != null) {
                        container.setBackgroundDrawable2(bgDrawable);
                    } else {
                        container.setBackgroundResourceId(backgroundResIds[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.debug(null, "settingBackground last else");
                container.setBackgroundResourceId(backgroundResIds[0]);
            }
        }
    }

    /**
     * Keeps ClockSettings' counters and flags current from host events, each value read from
     * "param". A "weather" event instead carries its own keys and goes through
     * updateWeatherFromBundle. Every event, of a known type or not, is then forwarded to the
     * container.
     */
    public void onMonitor(Bundle args) {
        String type = args.getString("type");
        if (type.equals("call")) {
            ClockSettings.missedCallCount = args.getInt("param");
        } else if (type.equals("sms")) {
            ClockSettings.unreadSmsCount = args.getInt("param");
        } else if (type.equals("weather")) {
            updateWeatherFromBundle(args);
        } else if (type.equals("batterystate")) {
            ClockSettings.batteryState = args.getInt("param");
        } else if (type.equals("batterylevel")) {
            ClockSettings.batteryLevel = args.getInt("param");
        } else if (type.equals("themepreview")) {
            // Any non-zero param turns preview mode on.
            ClockSettings.isThemePreview = (args
                    .getInt("param") != 0);
        }
        container.dispatchMonitor(args);
    }

    public void onShow() {
        Log.d("rootview", "onShow.....");
    }

    /**
     * A null bundle leaves everything untouched, including the container, so all setup depends on
     * the host passing start values.
     */
    public void onStart(Bundle start) {
        if (start != null) {
            // Starts from Fahrenheit; only the conversion branch below or a later weather update
            // clears it.
            isFahrenheit = true;
            ClockSettings.isDisplayDate = start.getBoolean("isdisplaydate");
            ClockSettings.dateFormat = start.getString("dateformat");
            ClockSettings.isLockSound = start.getBoolean("islocksound");
            ClockSettings.isUnlockSound = start.getBoolean("isunlocksound");
            ClockSettings.isQuake = start.getBoolean("isquake");
            ClockSettings.time24Mode = start.getInt("istime24");
            ClockSettings.missedCallCount = start.getInt("call");
            ClockSettings.unreadSmsCount = start.getInt("sms");
            lockBackgroundIndex = start.getInt("lockbg");
            ClockSettings.isFullScreen = start.getBoolean("isfullscreen");
            ClockSettings.batteryState = start.getInt("batterystate");
            ClockSettings.batteryLevel = start.getInt("batterylevel");
            // Called again after the values above are copied in, before the container is sized
            // from ClockSettings.screenWidth and screenHeight.
            ClockSettings.init(getContext());

            boolean isWeatherServiceOpened = start
                    .getBoolean("isweatherserviceopened");

            container = new DodolContainer(getContext());
            addView(container, ClockSettings.screenWidth, ClockSettings.screenHeight);
            // The background is set before initViews builds the container's children.
            updateBG(lockBackgroundIndex);
            container.initViews();
            // When the weather service is not yet running, cached data is shown at once and the
            // service is started to fetch fresh values; otherwise the start bundle already holds
            // the weather.
            if (!isWeatherServiceOpened) {
                WeatherDataBean bean = new WeatherDataFetcher(getContext()).loadWeatherData();
                if (bean != null) {
                    String weatherCity = bean.getmCityName();
                    DebugLog.debug(null, "RootView onStart weatherCity : " + weatherCity);
                    int weatherType = bean.getmWeatherType();
                    float curr = bean.getmWeatherCurrT();
                    float high = bean.getmWeatherHighT();
                    float low = bean.getmWeatherLowT();

                    // Rounded from the stored reading before any conversion, so 71.6 becomes 72.
                    roundedTemperature = Math.round(curr);

                    // Follows the same scale rule as the receiver, updateWeatherFromBundle and
                    // SettingsView.updateUnitColors. With unitType 2, or 0 under a non-English
                    // default language, the three values go through TemperatureConverter.convert
                    // with mode 1 and isFahrenheit is cleared. For example, unitType 0 with
                    // language "de" converts, while "en" does not.
                    int unitType = WeatherStore.getUnitType(getContext());
                    // 转换为摄氏度
                    if (unitType == 2
                            || (unitType == 0 && !Locale.getDefault().getLanguage()
                                    .equalsIgnoreCase("en"))) {
                        curr = TemperatureConverter.convert(curr, 1);
                        high = TemperatureConverter.convert(high, 1);
                        low = TemperatureConverter.convert(low, 1);
                        isFahrenheit = false;
                    }
                    DebugLog.debug(null, "curr =" + curr + "high = " + high + " low = " + low
                            + "unit : °");
                    String unit = "°";

                    // Uses the same keys the weather receiver writes, so the container gets one
                    // bundle layout from either path; "issucced" is true because cached data
                    // counts as a success.
                    Bundle b = new Bundle();
                    b.putBoolean("issucced", true);
                    b.putString("msg", "");
                    b.putString("cityname", weatherCity);
                    b.putInt("type", weatherType);
                    b.putFloat("curr", curr);
                    b.putFloat("high", high);
                    b.putFloat("low", low);
                    b.putString("unit", unit);

                    byte[] preview = bean.getWeatherPreByteArray();
                    if (preview != null) {
                        b.putByteArray("preivew", preview);
                    }
                    // Status 1 means auto-locate, as SettingsView.setCityType stores it. In manual
                    // mode, cached weather is shown only if its city id matches the cached City's
                    // id, ignoring case. In auto mode it is shown only while the location mode is
                    // 0 or below.
                    boolean isAutoLocate = (WeatherStore.getStatus(getContext()) == 1);
                    boolean isSelectWeatherCityEnable = (WeatherStore
                            .getLocationMode(getContext()) > 0);
                    if (!isAutoLocate) {
                        City cachedCity = WeatherStore.getCachedCity(getContext());
                        if (cachedCity != null && cachedCity.getCityId()
                                .equalsIgnoreCase(bean.getmCityId())) {
                            pushWeatherToContainer(b);
                        }
                    } else {
                        if (!isSelectWeatherCityEnable) {
                            pushWeatherToContainer(b);
                        }
                    }
                }
                // Started whether or not any cached data was found.
                Intent intent = new Intent();
                intent.setClass(getContext(), WeatherService.class);
                getContext().startService(intent);
            } else {
                // Start-bundle weather uses the key names that updateWeatherFromBundle reads.
                updateWeatherFromBundle(start);
            }
        }
    }

    /**
     * onStart must have built the container before this runs.
     */
    public void onResume() {
        ClockSettings.isResumed = true;
        container.onScreenOn();
    }

    /**
     * Each pause broadcasts a non-forced weather refresh request before the container resets its
     * state.
     */
    public void onPause() {
        ClockSettings.isResumed = false;
        reflushWeatherInfo(getContext(), false, false);
        if (container != null)
            container.resetState();
    }

    /**
     * Only clears the resumed flag; the receiver and container stay in place until onDestroy.
     */
    public void onStop() {
        ClockSettings.isResumed = false;
    }

    /**
     * Releases shared caches, stops the weather service and unregisters the receiver, then lets
     * the container react through onThemeApply.
     */
    public void onDestroy() {
        BitmapCache.getInstance().clear();
        ThemeSetProvider.clearObjectCache();
        stopWeatherService();
        if (container != null)
            container.onThemeApply();
    }

    /**
     * Handles results broadcast under the weather action; any other action is ignored.
     */
    private void createWeatherReceiver() {
        weatherReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.evrotia.goscreenlock.theme.blossom.weatherdfilter".equals(intent.getAction())) {
                    boolean isSucced = intent.getExtras().getBoolean(
                            "issucced");
                    String msg = intent.getExtras().getString("msg");
                    String weatherCity = intent.getExtras().getString(
                            "cityname");
                    DebugLog.debug(null, "RootView onReceive weatherCity : " + weatherCity);
                    int type = intent.getExtras().getInt("type");
                    float curr = intent.getExtras().getFloat("curr");
                    float high = intent.getExtras().getFloat("high");
                    float low = intent.getExtras().getFloat("low");

                    // A failure carries no temperature, so the shown one stays.
                    if (isSucced)
                        roundedTemperature = Math.round(curr);

                    // Conversion and the isFahrenheit update run even for a failed result, but the
                    // bundle is dispatched only on success.
                    int unitType = WeatherStore.getUnitType(RootView.this.getContext());
                    // 转换为摄氏度
                    if (unitType == 2
                            || (unitType == 0 && !Locale.getDefault().getLanguage()
                                    .equalsIgnoreCase("en"))) {
                        curr = TemperatureConverter.convert(curr, 1);
                        high = TemperatureConverter.convert(high, 1);
                        low = TemperatureConverter.convert(low, 1);
                        isFahrenheit = false;
                    }

                    String unit = "°";
                    Bundle b = new Bundle();
                    b.putBoolean("issucced", isSucced);
                    b.putString("msg", msg);
                    b.putString("cityname", weatherCity);
                    b.putInt("type", type);
                    b.putFloat("curr", curr);
                    b.putFloat("high", high);
                    b.putFloat("low", low);
                    b.putString("unit", unit);

                    // The preview bytes are copied across only when present, under the same key.
                    byte[] preview = intent.getExtras().getByteArray(
                            "preivew");
                    if (preview != null)
                        b.putByteArray("preivew", preview);
                    if (isSucced)
                        pushWeatherToContainer(b);
                }
            }
        };
    }

    /**
     * Reads the host's key names ("weathertype", "currtemperature" and so on) and repackages the
     * values under the names the other weather paths use. The bundle it sends has no success flag,
     * message or preview.
     */
    private void updateWeatherFromBundle(Bundle bundle) {
        String weatherCity = bundle.getString("cityname");
        int type = bundle.getInt("weathertype");
        float curr = bundle.getFloat("currtemperature");
        float high = bundle.getFloat("hightemperature");
        float low = bundle.getFloat("lowtemperature");

        int unitType = WeatherStore.getUnitType(getContext());
        // Rounded before conversion, as in the other weather paths.
        roundedTemperature = Math.round(curr);

        // 转换为摄氏度
        if (unitType == 2
                || (unitType == 0 && !Locale.getDefault().getLanguage()
                        .equalsIgnoreCase("en"))) {
            curr = TemperatureConverter.convert(curr, 1);
            high = TemperatureConverter.convert(high, 1);
            low = TemperatureConverter.convert(low, 1);
            isFahrenheit = false;
        }

        String unit = "°";
        Bundle b = new Bundle();
        b.putString("cityname", weatherCity);
        b.putInt("type", type);
        b.putFloat("curr", curr);
        b.putFloat("high", high);
        b.putFloat("low", low);
        b.putString("unit", unit);

        pushWeatherToContainer(b);
    }

    /**
     * Weather that arrives before onStart has built the container is dropped.
     */
    private void pushWeatherToContainer(Bundle b) {
        if (container != null) {
            container.dispatchArguments(b);
        }
    }

    /**
     * Static so other views can call it: SettingsView's reset sends both flags true, and onPause
     * sends both false. A null context sends nothing.
     */
    public static void reflushWeatherInfo(Context context,
            boolean isForceReflush, boolean ignoreAllSelectWeatherSection) {
        if (context != null) {
            Intent intent = new Intent("com.evrotia.goscreenlock.theme.blossom.weatherreflush");
            Bundle b = new Bundle();
            b.putBoolean("weather_isforce_reflush", isForceReflush);
            b.putBoolean("weather_isforce_reflush_ingenor_all_section",
                    ignoreAllSelectWeatherSection);
            intent.putExtras(b);
            context.sendBroadcast(intent);
        }
    }

    /**
     * The receiver is removed before the service is asked to stop.
     */
    private void stopWeatherService() {
        unregisterWeatherReceiver();
        Intent intent = new Intent();
        intent.setClass(getContext(), WeatherService.class);
        getContext().stopService(intent);
    }

    private void registerWeatherReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrotia.goscreenlock.theme.blossom.weatherdfilter");
        getContext().registerReceiver(weatherReceiver, intentFilter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so this
     * relies on the registration made at construction still being in place.
     */
    private void unregisterWeatherReceiver() {
        getContext().unregisterReceiver(weatherReceiver);
    }
}
