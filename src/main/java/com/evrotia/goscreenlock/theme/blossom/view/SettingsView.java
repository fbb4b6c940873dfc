/*
 * Builds in code a settings panel: a title row with back and reset buttons, a location choice and
 * a temperature-scale choice, all placed with DimenUtil-scaled margins. The constructor reads the
 * stored scale and location status from WeatherStore, and each click writes the new choice back;
 * WeatherStore is therefore the state this panel shares with RootView. Scale changes also set
 * RootView.isFahrenheit and ask the optional BottomInfoView to refresh. Reset restores the locale
 * scale and auto-locate, then broadcasts a forced weather refresh. The city name shown arrives
 * through onArguments.
 */
package com.evrotia.goscreenlock.theme.blossom.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.goscreenlock.theme.blossom.util.CommonUtils;
import com.evrotia.goscreenlock.theme.blossom.weather.util.AddChinaCityActivity;
import com.evrotia.goscreenlock.theme.blossom.weather.util.AddCityActivity;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherStore;

import java.util.Locale;

/**
 * Settings panel for location mode and temperature scale. unitType 0 follows the locale, 1 is
 * Fahrenheit and 2 is Celsius; it is persisted through WeatherStore.setUnitType. Opaque white
 * 0xFFFFFFFF marks the selected option and half-transparent 0x80FFFFFF the unselected one.
 */
public class SettingsView extends FrameLayout implements View.OnClickListener,
        ViewCallbacks.MonitorListener, ViewCallbacks.ResetListener, ViewCallbacks.ArgumentsListener {
    /**
     * Target of the back button, which calls showMenu on it.
     */
    private MenueView menu;
    private TextView autoLocateView;
    private TextView manualSelectView;
    private TextView celsiusView;
    private TextView fahrenheitView;
    /**
     * Working copy of the stored scale; the unit handlers compare against it, so tapping the scale
     * already chosen writes nothing and refreshes nothing.
     */
    private int unitType;
    /**
     * Stays null until setBottomInfo is called, and updateUnitColors skips the refresh while it is
     * null.
     */
    private BottomInfoView bottomInfo;

    private ImageView backButton;
    private TextView locationView;
    private ImageView resetButton;

    /**
     * The views are built before any colors are set, because the scale and location code below
     * writes to them. A stored scale of 1 or 2 only recolors the labels. Any other value goes
     * through updateUnitColors, which also writes the value back and sets RootView.isFahrenheit.
     */
    public SettingsView(Context context, MenueView menu, DodolContainer container) {
        super(context);
        addTitleViews(context);
        addLocationViews(context);
        addTemperatureViews(context);
        this.menu = menu;

        this.unitType = WeatherStore.getUnitType(context);
        if (this.unitType == 1) {
            this.fahrenheitView.setTextColor(0xFFFFFFFF);
            this.celsiusView.setTextColor(0x80FFFFFF);
        } else if (this.unitType == 2) {
            this.fahrenheitView.setTextColor(0x80FFFFFF);
            this.celsiusView.setTextColor(0xFFFFFFFF);
        } else {
            updateUnitColors();
        }

        // setCityType stores the status it is given, so reading it and passing it back leaves
        // WeatherStore unchanged here.
        isAutoLocate = (WeatherStore.getStatus(getContext()) == 1);
        setCityType(isAutoLocate);
    }

    private void addTitleViews(Context context) {
        TextView titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setText("Settings");
        // The size is given in pixels, so the scaled value is applied as it is, with no further
        // density step.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.scaleWidth(36));
        titleView.setTypeface(DodolContainer.helveticaTypeface);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        fl.topMargin = DimenUtil.scaleHeight(45);
        addView(titleView, fl);

        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.previous_selected);
        backButton.setOnClickListener(this);
        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        fl.topMargin = DimenUtil.scaleHeight(30);
        fl.leftMargin = DimenUtil.scaleWidth(20);
        addView(backButton, fl);

        resetButton = new ImageView(context);
        resetButton.setImageResource(R.drawable.reset_selected);
        resetButton.setOnClickListener(this);
        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        fl.topMargin = DimenUtil.scaleHeight(30);
        fl.rightMargin = DimenUtil.scaleWidth(20);
        addView(resetButton, fl);
    }

    private void addLocationViews(Context context) {
        locationView = new TextView(context);
        locationView.setTextColor(0xFFFFFFFF);
        locationView.setText("Location : N/A");
        locationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.scaleWidth(36));
        locationView.setSingleLine(true);
        // Single line, a fixed scaled width and an end ellipsis together shorten long city names
        // with an ellipsis.
        locationView.setWidth(DimenUtil.scaleWidth(380));
        locationView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        locationView.setTypeface(DodolContainer.helveticaTypeface);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.BOTTOM);
        // Anchored from the bottom edge while the rows beside it use top margins, so its position
        // depends on the panel's height.
        fl.bottomMargin = DimenUtil.scaleHeight(854);
        fl.leftMargin = DimenUtil.scaleWidth(110);
        addView(locationView, fl);

        ImageView divider = new ImageView(context);
        divider.setImageResource(R.drawable.divider);
        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        fl.topMargin = DimenUtil.scaleHeight(464);
        addView(divider, fl);

        autoLocateView = new TextView(context);
        autoLocateView.setTextColor(0xFFFFFFFF);
        autoLocateView.setText("Auto-locate");
        autoLocateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.scaleWidth(28));
        autoLocateView.setTypeface(DodolContainer.helveticaTypeface);
        autoLocateView.setOnClickListener(this);
        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        fl.topMargin = DimenUtil.scaleHeight(502);
        fl.leftMargin = DimenUtil.scaleWidth(110);
        addView(autoLocateView, fl);

        manualSelectView = new TextView(context);
        manualSelectView.setTextColor(0x80FFFFFF);
        manualSelectView.setText("Manually select");
        manualSelectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.scaleWidth(28));
        manualSelectView.setTypeface(DodolContainer.helveticaTypeface);
        manualSelectView.setOnClickListener(this);
        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        fl.topMargin = DimenUtil.scaleHeight(502);
        fl.rightMargin = DimenUtil.scaleWidth(110);
        addView(manualSelectView, fl);
    }

    private void addTemperatureViews(Context context) {
        TextView title = new TextView(context);
        title.setTextColor(0xFFFFFFFF);
        title.setText("Temperature scale");
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.scaleWidth(36));
        title.setTypeface(DodolContainer.helveticaTypeface);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.BOTTOM);
        fl.bottomMargin = DimenUtil.scaleHeight(565);
        fl.leftMargin = DimenUtil.scaleWidth(110);
        addView(title, fl);

        ImageView divider = new ImageView(context);
        divider.setImageResource(R.drawable.divider);
        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        fl.topMargin = DimenUtil.scaleHeight(753);
        addView(divider, fl);

        fahrenheitView = new TextView(context);
        fahrenheitView.setTextColor(0xFFFFFFFF);
        fahrenheitView.setText("°F");
        fahrenheitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.scaleWidth(28));
        fahrenheitView.setTypeface(DodolContainer.helveticaTypeface);
        fahrenheitView.setOnClickListener(this);
        // Both sides come from scaleHeight, giving each unit label a square clickable area.
        fl = new FrameLayout.LayoutParams(DimenUtil.scaleHeight(60), DimenUtil.scaleHeight(60), Gravity.LEFT
                | Gravity.TOP);
        fl.topMargin = DimenUtil.scaleHeight(791);
        fl.leftMargin = DimenUtil.scaleWidth(110);
        addView(fahrenheitView, fl);

        celsiusView = new TextView(context);
        celsiusView.setTextColor(0x80FFFFFF);
        celsiusView.setText("°C");
        celsiusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.scaleWidth(28));
        celsiusView.setTypeface(DodolContainer.helveticaTypeface);
        celsiusView.setOnClickListener(this);
        fl = new FrameLayout.LayoutParams(DimenUtil.scaleHeight(60), DimenUtil.scaleHeight(60), Gravity.RIGHT
                | Gravity.TOP);
        fl.topMargin = DimenUtil.scaleHeight(791);
        fl.rightMargin = DimenUtil.scaleWidth(110);
        addView(celsiusView, fl);
    }

    /**
     * Field initializers run right after super() and before the constructor body, so the
     * constructor replaces this default with the stored status.
     */
    boolean isAutoLocate = true;

    /**
     * The checks are separate ifs rather than a chain; since they compare view identity, a click
     * matches at most one of them.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            menu.showMenu();
        }
        if (view == autoLocateView) {
            // Switching from manual resets the shown city and stores location mode 1; tapping it
            // while already automatic only stores status 1 again.
            if (!isAutoLocate) {
                locationView.setText("Location : N/A");
                WeatherStore.setLocationMode(getContext(), 1);
            }

            setCityType(true);
        }
        if (view == manualSelectView) {
            // Location mode -1 marks a manual choice before the city picker opens, and
            // CommonUtils.isChineseLocale decides which picker. Android requires
            // FLAG_ACTIVITY_NEW_TASK when an activity is launched from outside an Activity
            // context.
            WeatherStore.setLocationMode(getContext(), -1);
            Intent intent = new Intent();
            if (!CommonUtils.isChineseLocale(getContext())) {
                intent.setClass(getContext(), AddCityActivity.class);
            } else {
                intent.setClass(getContext(), AddChinaCityActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CommonUtils.sendUnlockBroadcast(getContext(), null, null, null, intent);
            setCityType(false);

        }
        if (view == fahrenheitView && this.unitType != 1) {
            this.unitType = 1;
            updateUnitColors();
        }
        if (view == celsiusView && this.unitType != 2) {
            this.unitType = 2;
            updateUnitColors();
        }
        if (view == resetButton) {
            // One counter-clockwise turn about the button's centre, lasting 800 ms and slowing
            // toward the end; setFillAfter keeps the final frame afterwards.
            RotateAnimation ra = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(800);
            ra.setFillAfter(true);
            ra.setInterpolator(new DecelerateInterpolator());
            resetButton.startAnimation(ra);

            // Scale 0 means following the locale again; updateUnitColors stores it and refreshes
            // the bottom info.
            this.unitType = 0;
            updateUnitColors();

            if (!isAutoLocate) {
                WeatherStore.setLocationMode(getContext(), 1);
            }

            setCityType(true);
            locationView.setText("Location : N/A");

            // Sends the refresh broadcast with both the force flag and the ignore-all-sections
            // flag set.
            RootView.reflushWeatherInfo(getContext(), true, true);
        }
    }

    /**
     * Status 1 means auto-locate and 0 means manual, the values RootView.onStart reads through
     * WeatherStore.getStatus.
     */
    private void setCityType(boolean auto) {
        this.isAutoLocate = auto;
        if (this.isAutoLocate) {
            autoLocateView.setTextColor(0xFFFFFFFF);
            manualSelectView.setTextColor(0x80FFFFFF);
        } else {
            autoLocateView.setTextColor(0x80FFFFFF);
            manualSelectView.setTextColor(0xFFFFFFFF);
        }
        WeatherStore.setStatus(getContext(), this.isAutoLocate ? 1 : 0);
    }

    /**
     * Highlights the chosen scale, keeps RootView.isFahrenheit in step and stores unitType. For
     * unitType 0 the default language decides: "en" gives Fahrenheit, and any other, for example
     * "fr", gives Celsius. This is the same rule RootView uses when deciding whether to convert
     * temperatures.
     */
    private void updateUnitColors() {

        if (this.unitType == 1) {
            this.fahrenheitView.setTextColor(0xFFFFFFFF);
            this.celsiusView.setTextColor(0x80FFFFFF);
            RootView.isFahrenheit = true;
        } else if (this.unitType == 2) {
            this.fahrenheitView.setTextColor(0x80FFFFFF);
            this.celsiusView.setTextColor(0xFFFFFFFF);
            RootView.isFahrenheit = false;
        } else {
            final String languageCode = Locale.getDefault().getLanguage();
            if (languageCode.equalsIgnoreCase("en")) {
                this.fahrenheitView.setTextColor(0xFFFFFFFF);
                this.celsiusView.setTextColor(0x80FFFFFF);
                RootView.isFahrenheit = true;
            } else {
                this.fahrenheitView.setTextColor(0x80FFFFFF);
                this.celsiusView.setTextColor(0xFFFFFFFF);
                RootView.isFahrenheit = false;
            }
        }
        // Stored even when the value is 0, so RootView's weather paths also apply the locale rule.
        WeatherStore.setUnitType(getContext(), this.unitType);
        if (bottomInfo != null)
            bottomInfo.refreshTemperature();
    }

    public void setBottomInfo(BottomInfoView bottomInfo) {
        this.bottomInfo = bottomInfo;
    }

    @Override
    public void onMonitor(Bundle b) {
    }

    /**
     * Shows the name the incoming bundle carries under "cityname", the key that RootView's weather
     * bundles use.
     */
    @Override
    public void onArguments(Bundle b) {
        String cityName = b.getString("cityname");
        this.locationView.setText("Location : " + cityName);
    }

    @Override
    public void onReset() {
        clearAnimation();
    }

}
