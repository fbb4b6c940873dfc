/*
 * Shows a large clock with a date line below it, centred in a frame, and refreshes both on every
 * minute tick and date change. The text views are created in setupViews, which also draws the
 * first values, and only then is the time receiver registered. onThemeApplied unregisters that
 * receiver and must be called exactly once.
 */
package com.evrotia.goscreenlock.theme.blossom.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.blossom.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TopView extends FrameLayout implements ViewCallbacks.ThemeAppliedListener {
	
	private TextView timeText;
	private TextView dateText;

	/**
	 * Indexed by Calendar.MONTH, which counts from 0, so January is slot 0.
	 */
	private int[] monthNames = { R.string.month_of_january,
			R.string.month_of_february, R.string.month_of_march, R.string.month_of_april,
			R.string.month_of_may, R.string.month_of_june, R.string.month_of_july,
			R.string.month_of_august, R.string.month_of_september, R.string.month_of_october,
			R.string.month_of_november, R.string.month_of_december };

	/**
	 * Indexed by DAY_OF_WEEK minus Calendar.SUNDAY; for example, Wednesday is 4 and maps to slot
	 * 3.
	 */
	private int[] weekdayNames = { R.string.day_of_week_long_sunday,
			R.string.day_of_week_long_monday, R.string.day_of_week_long_tuesday,
			R.string.day_of_week_long_wednesday, R.string.day_of_week_long_thursday,
			R.string.day_of_week_long_friday, R.string.day_of_week_long_saturday };

	/**
	 * Reused on every refresh, with its time reset each time rather than a new instance being
	 * created.
	 */
	private Calendar calendar = Calendar.getInstance();
	private BroadcastReceiver timeReceiver;

	public TopView(Context context) {
		super(context);
		setupViews(context);
		timeReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)
						|| intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
					updateClock();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		getContext().registerReceiver(timeReceiver, filter);
	}

	@Override
	public void onThemeApplied() {
		getContext().unregisterReceiver(timeReceiver);
	}

	private void updateClock() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		// When time24Mode is 1, 14:05 shows as "14:05"; otherwise "h:mm" shows it as "2:05".
		if (ClockSettings.time24Mode == 1) {
			dateFormat.applyPattern("HH:mm");
		} else {
			dateFormat.applyPattern("a");
			dateFormat.applyPattern("h:mm");
		}
		String time = dateFormat.format(date);
		timeText.setText(time);

		// The date line reads the clock separately from the time text above it.
		calendar.setTimeInMillis(System.currentTimeMillis());

		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		String weekdayString = getContext().getString(
				weekdayNames[weekday - Calendar.SUNDAY]);
		String monthString = getContext().getString(monthNames[month]);

		// Produces text such as "Wednesday March 5", using the localised string resources.
		dateText.setText(weekdayString + " " + monthString + " " + day);
	}

	private void setupViews(Context context) {

		// time
		timeText = new TextView(getContext());
		timeText.setTextColor(Color.WHITE);
		// Sizes are given in pixels, taken directly from the scaled width values.
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.scaleWidth(130));
		timeText.setTypeface(DodolContainer.thinTypeface);

		LayoutParams timeParams = 
			new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// Both views are centred, so this margin moves the time up off the date line.
		timeParams.bottomMargin = DimenUtil.scaleHeight(100);
		addView(timeText, timeParams);
		

		// date
		dateText = new TextView(getContext());
		dateText.setTextColor(Color.WHITE);
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.scaleWidth(35));
		dateText.setTypeface(DodolContainer.thinTypeface);

		LayoutParams dateParams = 
			new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		addView(dateText, dateParams);
		
		// update the UI
		updateClock();
	}
}
