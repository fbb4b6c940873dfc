/*
 * Shows a list of preset cities read from a string-array resource and saves the tapped one as the
 * cached city, returning RESULT_OK. Each array entry is split on "#" into six fields, and entries
 * with any other count are dropped. The list adapter reads the same cities list the click handler
 * indexes. A locale receiver exists only between onPause and the next onResume or onDestroy; it
 * closes the screen if the language becomes Chinese. A banner view opens a store listing and is
 * hidden when that package is already installed.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.goscreenlock.theme.blossom.util.CommonUtils;
import com.evrotia.goscreenlock.theme.blossom.weather.model.City;

import java.util.ArrayList;
import java.util.Locale;

public class PopularcityActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private LayoutInflater layoutInflater;
	private ImageView backButton;
	private ListView cityList;
	private CityListAdapter cityAdapter;
	private ArrayList<City> cities;
	private CityQueryHandler queryHandler;
	private BroadcastReceiver localeReceiver;
	/**
	 * Cleared by the query handler when a lookup finds the city, returns no cursor or throws, and
	 * when an insert completes.
	 */
	private boolean addingCity = false;

	View adView;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		layoutInflater = getLayoutInflater();
		setContentView(R.layout.weather_popular_city_layout);
		backButton = (ImageView) findViewById(R.id.add_city_title_back);
		backButton.setOnClickListener(this);
		cityList = (ListView) findViewById(R.id.add_city_popular_list);
		cityAdapter = new CityListAdapter();
		cityList.setAdapter(cityAdapter);
		cityList.setOnItemClickListener(this);
		// Assigned after the adapter is attached; the adapter's null checks cover any layout pass
		// before this line.
		cities = new ArrayList<City>();
		loadHotCities();
		queryHandler = new CityQueryHandler(getContentResolver());
		adView = findViewById(R.id.weather_guanggao_popular);
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When opening the market link fails, the same app's listing is opened through the
				// web store URI instead.
				if (!CommonUtils.openInMarket(PopularcityActivity.this, "market://details?id=com.sytadex.go.launcherex.gowidget.weatherwidget&referrer=utm_source%3Dweatherinfo%26utm_medium%3DHyperlink%26utm_campaign%3DGOLocker")) {
					CommonUtils.openUri(PopularcityActivity.this, "https://play.google.com/store/apps/details?id=com.sytadex.go.launcherex.gowidget.weatherwidget");
				}
			}
		});
	}

    private void loadHotCities() {
        // Fills only an empty list, so a repeated call adds no duplicates.
        if (cities.size() == 0) {
            String[] sources = this.getResources().getStringArray(R.array.hot_location);
            for (int i = 0; i < sources.length; ++i) {
                City city = parseCity(sources[i]);
                if (null != city)
                    cities.add(city);
            }
        }
    }

	private City parseCity(String str) {
		String[] strArr = str.split("#");
		// String.split drops trailing empty fields, so "a#b#c#d#e#" gives five parts and is
		// rejected, the same as an entry with too few or too many fields.
		if(strArr.length != 6){
			return null;
		}
		String tmp_name = strArr[0];
		String tmp_state = strArr[1];
		String tmp_country = strArr[2];
		String tmp_Ndescription = strArr[3];
		String tmp_cityID = strArr[4];
		String tmp_timeZone = strArr[5];
		// For name "Paris", state "IDF" and country "FR" this builds "Paris, IDF, (FR)".
		String tmp_description = tmp_name+ ", "+tmp_state+", ("+tmp_country+")";
		return new City(tmp_cityID, tmp_name, tmp_state, tmp_country, tmp_timeZone, tmp_description);
	}
	public void onClick(View v) {
		if (backButton == v) {
			finish();
		}
	}

	private void addCity(City city) {
		// Saves the city via WeatherStore before reporting RESULT_OK and closing.
		WeatherStore.saveCachedCity(this, city);
		setResult(RESULT_OK, new Intent());
		finish();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions outside the list, such as a header or footer row.
		if (null != cities && position >= 0 && position < cities.size()) {
			addCity(cities.get(position));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != localeReceiver) {
			// Without this, the next onPause would register a new receiver while the old one
			// stayed registered.
			this.unregisterReceiver(localeReceiver);
			localeReceiver = null;
		}
		
		if (null != adView && CommonUtils.isPackageInstalled(this, "com.sytadex.go.launcherex.gowidget.weatherwidget")) {
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Locale changes are watched only while the screen is in the background.
		IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
		localeReceiver = new LocaleReceiver();
		this.registerReceiver(localeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Covers the activity being destroyed after a pause with no resume in between.
		if (null != localeReceiver) {
			this.unregisterReceiver(localeReceiver);
			localeReceiver = null;
		}
		super.onDestroy();
	}

	class CityQueryHandler extends AsyncQueryHandler {

		public CityQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			boolean exists = false;
			switch (token) {
			case 1:// query for adding city
				// The cookie for token 1 must be the City being looked up, or this cast throws.
				City city = (City) cookie;
				try {
					if (null != cursor) {
						// A non-empty cursor means the city is already stored, so the user is told
						// and the add flag is cleared.
						if (cursor.getCount() > 0) {
							// the added city exists already
							exists = true;
							Toast.makeText(PopularcityActivity.this, R.string.cityexists, Toast.LENGTH_SHORT).show();
							addingCity = false;
						}
					} else {
						addingCity = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					addingCity = false;
				} finally {
					// Closes the cursor on every path, including after an exception.
					if (null != cursor) {
						cursor.close();
					}
				}
				if (addingCity) {
					if (exists) {

					} else {

					}
				}
				break;
			}
		}

		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			super.onInsertComplete(token, cookie, uri);
			addingCity = false;
			City city = (City) cookie;
			// The success message is formatted with the city's name.
			Toast.makeText(PopularcityActivity.this, getString(R.string.add_city_successfully, city.getCityName()), Toast.LENGTH_SHORT).show();
			// Reports RESULT_CANCELED before closing, unlike addCity, which reports RESULT_OK.
			PopularcityActivity.this.setResult(Activity.RESULT_CANCELED, new Intent());
			PopularcityActivity.this.finish();
		}
	}

	class LocaleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The language code is compared case-insensitively, so any Chinese locale, whatever
			// its region, closes the screen.
			if (Locale.getDefault().getLanguage()
					.equalsIgnoreCase("zh")) {
				PopularcityActivity.this.finish();
			}
		}

	}

	private class CityListAdapter extends BaseAdapter {
		public int getCount() {
			return null != cities ? cities.size() : 0;
		}

		public Object getItem(int pos) {
			// Returns the position itself, not the City; the City is read from cities by index.
			return pos;
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			// With an empty list a null view is returned; getCount is 0 then, so the list asks for
			// no rows.
			if (null != cities && cities.size() > 0) {
				// Inflates a row only when no recycled view is given.
				if (null == convertView) {
					convertView = layoutInflater.inflate(R.layout.weather_addcity_list_item_layout, parent, false);
				}
				City city = cities.get(pos);
				TextView nameView = (TextView) convertView.findViewById(R.id.addcity_list_item_title);
				ImageView moreView = (ImageView) convertView.findViewById(R.id.addcity_list_item_more);
				nameView.setText(city.getDisplayName());
				// The "more" indicator is always hidden in this list.
				moreView.setVisibility(View.GONE);
			} else {
				convertView = null;
			}
			return convertView;
		}

	}
}
