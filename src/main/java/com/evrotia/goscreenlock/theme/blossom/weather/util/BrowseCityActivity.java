/*
 * Lets the user pick a weather city by drilling down through four server-backed levels:
 * continents, countries, states, then cities. The level field decides which request is built,
 * which parser fills the model lists and how rows are shown. Each tap sets the level and the
 * current parent before starting a CityLoadTask, and back steps up one level from data already
 * held. The task's result is dropped unless it is still the current loadTask, and it then rebuilds
 * displayItems. When a state's reply carries a letter filter, an A–Z grid sends further requests
 * that add a letter.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.blossom.util.CommonUtils;
import com.evrotia.goscreenlock.theme.blossom.weather.common.CityIdResolver;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpClient2;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpClientProvider;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpRequest;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpResponse2;
import com.evrotia.goscreenlock.theme.blossom.weather.model.City;
import com.evrotia.goscreenlock.theme.blossom.weather.model.Continent;
import com.evrotia.goscreenlock.theme.blossom.weather.model.Country;
import com.evrotia.goscreenlock.theme.blossom.weather.model.State;
import com.evrotia.goscreenlock.theme.blossom.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the navigation state as level plus the chain currentContinent, currentCountry and
 * currentState. The parse methods fill the lists that hang off these objects, and updateList
 * copies their display names into displayItems for the list adapter.
 */
public class BrowseCityActivity extends Activity implements
		DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private LayoutInflater inflater;
	/**
	 * Set only in onDestroy; every call that shows the progress dialog checks it first.
	 */
	private boolean destroyed = false;
	private CityQueryHandler queryHandler;
	/**
	 * Read and cleared only by CityQueryHandler's callbacks; nothing shown here sets it to true.
	 */
	private boolean addingCity = false;
	/**
	 * Grid position maps to a letter by index, so position 0 is "A" and 25 is "Z".
	 * AlphabetAdapter's 26-slot array and the loops that use the literal 26 rely on this length.
	 */
	private final static String[] ALPHABET = new String[] { "A", "B", "C", "D",
			"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private ImageView backButton;
	private TextView titleLabel;
	private ListView cityListView;
	private CityListAdapter cityListAdapter;
	/**
	 * Text for the rows of the current level; CityListAdapter reads it directly, so every change
	 * is followed by notifyDataSetChanged.
	 */
	private ArrayList<String> displayItems;
	private ArrayList<Continent> continents;

	/**
	 * Parents of the levels below: 2 lists currentContinent's countries, 3 lists currentCountry's
	 * states and 4 lists currentState's cities.
	 */
	private Continent currentContinent;
	private Country currentCountry;
	private State currentState;
	private TextView alphabetTip;
	private GridView alphabetGrid;
	private AlphabetAdapter alphabetAdapter;
	/**
	 * Ranges from 1 to 4. buildRequest, parseResponse and updateList all branch on it, so it must
	 * be set before a load starts.
	 */
	private int level;
	private ProgressDialog progressDialog;
	/** The load whose result the list waits for; back leaves it behind by clearing this. */
	private CityLoadTask loadTask;
	View adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = getLayoutInflater();
		setContentView(R.layout.weather_browsecity_layout);

		backButton = (ImageView) findViewById(R.id.add_city_title_back);
		backButton.setOnClickListener(this);

		cityListView = (ListView) findViewById(R.id.add_city_browse_list);
		titleLabel = (TextView) findViewById(R.id.browse_title_label);
		titleLabel.setText(R.string.addcity_browse_city_label);

		alphabetTip = (TextView) findViewById(R.id.browse_alphabet_tip);
		alphabetGrid = (GridView) findViewById(R.id.browse_city_alphabet_grid);
		alphabetAdapter = new AlphabetAdapter();
		alphabetGrid.setAdapter(alphabetAdapter);
		alphabetGrid.setOnItemClickListener(this);

		displayItems = new ArrayList<String>();
		continents = new ArrayList<Continent>();

		cityListAdapter = new CityListAdapter();
		cityListView.setAdapter(cityListAdapter);
		cityListView.setOnItemClickListener(this);

		if (progressDialog == null) {
			progressDialog = createProgressDialog(
					this,
					getResources().getString(R.string.browse_locations_title),
					getResources().getString(
							R.string.addcity_serach_dialog_content), this);
		}
		queryHandler = new CityQueryHandler(getContentResolver());

		getIntent();
		// The first load runs at level 1, which sends no id, so the 0 only keeps the id away from
		// the -10000 "no id" value.
		level = 1;
		new CityLoadTask().execute(Integer.valueOf(0), null);
		if (!destroyed && progressDialog != null) {
			progressDialog.show();
		}
		
		
		// Tapping the banner tries the store app for a fixed package and falls back to a web page
		// when openInMarket returns false.
		adView = findViewById(R.id.weather_guanggao_browser);
		adView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!CommonUtils.openInMarket(BrowseCityActivity.this, "market://details?id=com.sytadex.go.launcherex.gowidget.weatherwidget&referrer=utm_source%3Dweatherinfo%26utm_medium%3DHyperlink%26utm_campaign%3DGOLocker")){
					CommonUtils.openUri(BrowseCityActivity.this, "https://play.google.com/store/apps/details?id=com.sytadex.go.launcherex.gowidget.weatherwidget");
					
				}
				
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the banner once the package it points to is installed, checked again on each
		// resume.
		if(adView!=null){
		if(CommonUtils.isPackageInstalled(this,
				"com.sytadex.go.launcherex.gowidget.weatherwidget")){
			adView.setVisibility(View.GONE);
		}
		}
		
	}

	/**
	 * The dialog reports its dismissal to this activity, whose onDismiss does nothing.
	 */
	public ProgressDialog createProgressDialog(Context context,
			String title, String message, DialogInterface.OnDismissListener lis) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setOnDismissListener(lis);
		return dialog;
	}

	/**
	 * A picked city is saved to the cache and the screen closes with a result for AddCityActivity.
	 */
	private void selectCity(City city) {
		WeatherStore.saveCachedCity(this, city);
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void onClick(View view) {
		// Only the title bar's back image is handled here; other views registered to this listener
		// are ignored.
		if (backButton == view) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Back steps up one level and clears the child list of the level being left, so a
			// later visit shows only freshly loaded entries. The parent list is rebuilt from what
			// is already held, without a new request, and a load still running is left behind.
			// onKeyDown repeats these steps.
			loadTask = null;
			displayItems.clear();
			switch (level) {
			case 1:
				finish();
				break;
			case 2:
				level = 1;
				if (currentContinent != null) {
					currentContinent.getCountries().clear();
					currentCountry = null;
					for (Continent continent : continents) {
						displayItems.add(continent.getDisplayName());
					}
					titleLabel
							.setText(R.string.addcity_browse_city_label);
				}
				break;
			case 3:
				level = 2;
				if (currentCountry != null) {
					currentCountry.getStates().clear();
					currentState = null;
					for (Country country : currentContinent.getCountries()) {
						displayItems.add(country.getDisplayName());
					}
					titleLabel.setText(currentContinent.getName());
				}
				break;
			case 4:
				level = 3;
				if (currentState != null) {
					alphabetGrid.setVisibility(View.GONE);
					alphabetTip.setVisibility(View.GONE);
					currentState.getCities().clear();
					currentState.getLetters().clear();
					for (State state : currentCountry.getStates()) {
						displayItems.add(state.getDisplayName());
					}
					titleLabel.setText(currentCountry.getName());
					alphabetAdapter.allLettersEnabled = false;
				}
			default:
				break;
			}
			cityListAdapter.notifyDataSetChanged();
			cityListView.setSelection(0);
		}
	}

	/**
	 * The list and the alphabet grid share this handler and are told apart by their adapter view
	 * type. Each list branch bounds-checks the position against the model list it indexes, not
	 * against displayItems.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if (adapterView instanceof ListView) {
			switch (level) {
			case 1:
				if (continents != null && position >= 0
						&& position < continents.size()) {
					// Level and the parent must change before execute, because the background
					// request and parser read them to choose the endpoint and the list to fill.
					level = 2;
					currentContinent = continents.get(position);
					new CityLoadTask().execute(Integer
							.valueOf(currentContinent.getId()), null);
					titleLabel.setText(currentContinent.getDisplayName());
					if (!destroyed && progressDialog != null) {
						progressDialog.show();
					}
				}
				break;
			case 2:
				if (currentContinent != null && position >= 0
						&& position < currentContinent.getCountries().size()) {
					level = 3;
					currentCountry = currentContinent.getCountries().get(position);
					new CityLoadTask().execute(Integer
							.valueOf(currentCountry.getId()), null);
					titleLabel.setText(currentCountry.getDisplayName());
					if (!destroyed && progressDialog != null) {
						progressDialog.show();
					}
				}
				break;
			case 3:
				if (currentCountry != null && position >= 0
						&& position < currentCountry.getStates().size()) {
					level = 4;
					currentState = currentCountry.getStates().get(position);
					new CityLoadTask().execute(Integer
							.valueOf(currentState.getId()), null);
					titleLabel.setText(currentState.getDisplayName());
					if (!destroyed && progressDialog != null) {
						progressDialog.show();
					}
				}
				break;
			// Cities are the last level, so a tap saves the city and closes instead of loading
			// more.
			case 4:
				if (currentState != null && position >= 0
						&& position < currentState.getCities().size()) {
					City city = currentState.getCities().get(position);
					selectCity(city);
				}
				break;
			default:
				break;
			}
		} else if (adapterView instanceof GridView) {
			if (currentState != null && position >= 0
					&& position < ALPHABET.length) {
				String letter = ALPHABET[position];
				new CityLoadTask().execute(Integer.valueOf(currentState.getId()), letter);
				if (!destroyed && progressDialog != null) {
					progressDialog.show();
				}
			}
		}
	}

	/**
	 * Repeats the title-bar back logic, and also decides whether the key is consumed so the
	 * activity closes only from level 1.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			loadTask = null;
			displayItems.clear();
			switch (level) {
			// At the top level the key is not consumed, so the activity finishes and the event
			// goes to the superclass.
			case 1:
				consume = false;
				break;
			case 2:
				level = 1;
				if (currentContinent != null) {
					currentContinent.getCountries().clear();
					currentCountry = null;
					for (Continent continent : continents) {
						displayItems.add(continent.getDisplayName());
					}
					titleLabel
							.setText(R.string.addcity_browse_city_label);
				}
				consume = true;
				break;
			case 3:
				level = 2;
				if (currentCountry != null) {
					currentCountry.getStates().clear();
					currentState = null;
					for (Country country : currentContinent.getCountries()) {
						displayItems.add(country.getDisplayName());
					}
					titleLabel.setText(currentContinent.getName());
				}
				consume = true;
				break;
			case 4:
				level = 3;
				if (currentState != null) {
					alphabetGrid.setVisibility(View.GONE);
					alphabetTip.setVisibility(View.GONE);
					alphabetAdapter.allLettersEnabled = false;
					currentState.getCities().clear();
					currentState.getLetters().clear();
					for (State state : currentCountry.getStates()) {
						displayItems.add(state.getDisplayName());
					}
					titleLabel.setText(currentCountry.getName());
				}
				consume = true;
				break;
			default:
				consume = true;
				break;
			}
			cityListAdapter.notifyDataSetChanged();
			cityListView.setSelection(0);
		}

		if (!consume) {
			finish();
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/**
	 * Dismisses a dialog still on screen and marks the activity destroyed, so the later show
	 * checks in the click handlers skip it.
	 */
	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		destroyed = true;
		super.onDestroy();
	}


	/**
	 * Shows all 26 letters in the grid and greys out the ones not in currentState's letters.
	 * allLettersEnabled set to true freezes letterEnabled at its last computed values.
	 */
	private class AlphabetAdapter extends BaseAdapter {
		public boolean allLettersEnabled = false;
		private boolean[] letterEnabled = new boolean[26];

		@Override
		public int getCount() {
			return ALPHABET.length;
		}

		@Override
		public Object getItem(int i) {
			return ALPHABET[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Rebuilds the whole letterEnabled array on each call. Matching uses equals, so only
		 * letters stored in upper case light up; for example, stored letters "A, C" enable
		 * positions 0 and 2. It needs currentState to be non-null while recomputing.
		 */
		@Override
		public boolean isEnabled(int position) {
			if (!allLettersEnabled) {
				for (int i = 0; i < 26; i++) {
					letterEnabled[i] = false;
				}

				for (int i = 0; i < 26; i++) {
					for (String letter : currentState.getLetters()) {
						if (letter.equals(ALPHABET[i])) {
							letterEnabled[i] = true;
						}
					}
				}
			}
			return letterEnabled[position];
		}

		/**
		 * Repeats the enabled scan from isEnabled so the text colour matches: black for an enabled
		 * letter and gray for the rest. The TextView is cached as the tag of a recycled cell.
		 */
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (!allLettersEnabled) {
				for (int k = 0; k < 26; k++) {
					letterEnabled[k] = false;
				}

				for (int k = 0; k < 26; k++) {
					for (String letter : currentState.getLetters()) {
						if (letter.equals(ALPHABET[k])) {
							letterEnabled[k] = true;
						}
					}
				}
			}

			TextView text;
			if (view == null) {
				view = inflater.inflate(R.layout.weather_grid_city_item,
						viewGroup, false);
				text = (TextView) view.findViewById(R.id.text);
				view.setTag(text);
			} else {
				text = (TextView) view.getTag();
			}

			if (letterEnabled[i]) {
				text.setTextColor(Color.BLACK);
			} else {
				text.setTextColor(Color.GRAY);
			}

			text.setText(ALPHABET[i]);
			return view;
		}
	}

	/**
	 * Runs one level request off the UI thread. The first parameter is the parent id and the
	 * optional second is a filter letter. The results are written into the model lists in the
	 * background and applied to the screen in onPostExecute.
	 */
	class CityLoadTask extends
			AsyncTask<Object, Void, HttpResponse2> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread as execute starts, so the newest task becomes the one
			// handleResult accepts.
			loadTask = this;
		}

		@Override
		protected HttpResponse2 doInBackground(Object... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(HttpResponse2 response) {
			handleResult(response);
		}

		/**
		 * Every caller passes two parameters, so the letter is null unless the grid was tapped.
		 * With no parameters the id stays at -10000, no request is sent, and the response keeps
		 * code 8, which handleResult shows with the default server-error toast.
		 */
		protected HttpResponse2 loadInBackground(Object... params) {
			int id = -10000;
			if (params.length > 0) {
				id = (Integer) params[0];
			}

			String letter = null;
			if (params.length > 1) {
				letter = (String) params[1];
			}

			// Code 8 is the starting value and survives whenever requestGuide does not overwrite
			// it.
			HttpResponse2 response = new HttpResponse2();
			response.setResultCode(8);
			if (id != -10000) {
				HttpRequest request = buildRequest(id, letter);
				requestGuide(request, response);
			}
			return response;
		}

		/**
		 * Codes map to messages: 0 gives the no-result toast, 1 rebuilds the list, 3 gives the
		 * network toast and 6 gives the timeout toast. Anything else, including 7 and 8, gives the
		 * server-error toast.
		 */
		protected void handleResult(HttpResponse2 response) {
			super.onPostExecute(response);
			// A load left behind by back, or replaced by a newer one, was read for another level.
			if (loadTask != this) {
				return;
			}

			if (!destroyed && progressDialog != null
					&& progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Cleared on every outcome, so a failed load leaves an empty list instead of the
			// previous level's rows.
			displayItems.clear();
			switch (response.getResultCode()) {
			case 0:
				Toast.makeText(BrowseCityActivity.this,
						R.string.no_result_list, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				updateList();
				break;
			case 3:
				Toast noNetworkToast = Toast.makeText(BrowseCityActivity.this,
						R.string.network_excepiton, Toast.LENGTH_SHORT);
				noNetworkToast.setGravity(Gravity.CENTER, 0, 0);
				noNetworkToast.show();
				break;
			case 6:
				Toast timeoutToast = Toast.makeText(BrowseCityActivity.this,
						R.string.network_timeout, Toast.LENGTH_SHORT);
				timeoutToast.setGravity(Gravity.CENTER, 0, 0);
				timeoutToast.show();
				break;
			default:
				Toast serverErrorToast = Toast.makeText(BrowseCityActivity.this,
						R.string.server_error_result, Toast.LENGTH_SHORT);
				serverErrorToast.setGravity(Gravity.CENTER, 0, 0);
				serverErrorToast.show();
				break;
			}
			cityListAdapter.notifyDataSetChanged();
			cityListView.setSelection(0);
		}

		/**
		 * The endpoint and parameter name follow the level, and the id is sent as the parent key.
		 * For example, level 3 with id 42 sends countryid=42 to the state endpoint. The letter is
		 * added only at level 4, and shared parameters plus the resolved language are attached to
		 * every request.
		 */
		private HttpRequest buildRequest(int id, String alpha) {
			StringBuilder url = new StringBuilder();
			url.append("http://").append("api.example");
			HttpRequest request = null;
			switch (level) {
			case 1:
				url.append("/goweatherex/guide/continent");
				request = new HttpRequest(url.toString());
				break;
			case 2:
				url.append("/goweatherex/guide/country");
				request = new HttpRequest(url.toString());
				request.addParam("continentid", String
						.valueOf(id));
				break;
			case 3:
				url.append("/goweatherex/guide/state");
				request = new HttpRequest(url.toString());
				request
						.addParam("countryid", String
								.valueOf(id));
				break;
			case 4:
				url.append("/goweatherex/guide/cities");
				request = new HttpRequest(url.toString());
				request.addParam("stateid", String.valueOf(id));
				if (alpha != null) {
					request.addParam("alphabet", alpha);
				}
				break;
			default:
				request = new HttpRequest(url.toString());
				break;
			}
			if (null != request) {
				request.setCommonParams(BrowseCityActivity.this, CityIdResolver.getLanguage(BrowseCityActivity.this));
			}
			return request;
		}
	}

	/**
	 * Runs on the background thread. It opens the stream, reads the whole body and parses it into
	 * the model lists, then sets the result code: 1 with a finish time on success, 0 for any other
	 * head result, and 7 on an I/O or JSON failure.
	 */
	private void requestGuide(HttpRequest request, HttpResponse2 response) {
		HttpClient2 client = HttpClientProvider.getClient();
		// If the network check fails, the code becomes 3 and the method returns before any stream
		// is opened.
		if (!client.checkNetwork(response, this)) {
			response.setResultCode(3);
			return;
		}

		InputStream ins = null;
		try {
			String url = request.getUrl();
			response.setStartTime(SystemClock.elapsedRealtime());
			ins = client.openStream(url, request, response);
		} catch (UnsupportedEncodingException e) {
			// must no go here
			response.setResultCode(8);
			e.printStackTrace();
		}

		// A null stream leaves whatever code the client or the initial 8 put in the response.
		if (ins != null) {
			try {
				String resultString = CityIdResolver.readString(ins);
				String result = parseResponse(resultString);
				if (result.equals("1")) {
					response.setFinishTime(SystemClock.elapsedRealtime());
					response.setResultCode(1);
				} else if (result.equals("0")) {
					response.setResultCode(0);
				} else {
					response.setResultCode(0);
				}
			} catch (IOException e) {
				e.printStackTrace();
				response.setResultCode(7);
			} catch (JSONException e) {
				e.printStackTrace();
				response.setResultCode(7);
			} finally {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		client.release();
	}

	/**
	 * Reads head.result from the JSON body and parses the body for the current level only when
	 * that result is "1". The raw result string is returned either way.
	 */
	private String parseResponse(String resultStr) throws JSONException {
		JSONObject object = new JSONObject(resultStr);
		JSONObject head = object.getJSONObject("head");
		String result = head.getString("result");
		if (result.equalsIgnoreCase("1")) {
			switch (level) {
			case 1:
				parseContinents(object);
				break;
			case 2:
				parseCountries(object);
				break;
			case 3:
				parseStates(object);
				break;
			case 4:
				parseCities(object);
				break;
			default:
				break;
			}
		}

		return result;
	}

	/**
	 * Replaces the continent list; each entry uses the same string as both name and display name.
	 */
	private void parseContinents(JSONObject object) throws JSONException {
		JSONArray array = object.getJSONArray("continents");
		if (!continents.isEmpty()) {
			continents.clear();
		}

		for (int i = 0; i < array.length(); i++) {
			JSONObject jObject = array.getJSONObject(i);
			String continent = jObject.getString("continent");
			int continentId = jObject.getInt("continentId");
			if (continents != null) {
				continents.add(new Continent(continentId, continent, continent));
			}
		}
	}

	/**
	 * Replaces currentContinent's countries, so it relies on the parent chosen in onItemClick
	 * before the load started.
	 */
	private void parseCountries(JSONObject object) throws JSONException {
		JSONArray array = object.getJSONArray("countries");
		if (!currentContinent.getCountries().isEmpty()) {
			currentContinent.getCountries().clear();
		}

		for (int i = 0; i < array.length(); i++) {
			JSONObject jObject = array.getJSONObject(i);
			String country = jObject.getString("country");
			int countryId = jObject.getInt("countryId");
			if (currentContinent != null) {
				currentContinent.getCountries().add(
						new Country(countryId, country, country));
			}
		}
	}

	/**
	 * Replaces currentCountry's states in the same way, keyed by stateId.
	 */
	private void parseStates(JSONObject object) throws JSONException {
		JSONArray array = object.getJSONArray("states");
		if (!currentCountry.getStates().isEmpty()) {
			currentCountry.getStates().clear();
		}

		for (int i = 0; i < array.length(); i++) {
			JSONObject jObject = array.getJSONObject(i);
			String state = jObject.getString("state");
			int stateId = jObject.getInt("stateId");
			if (currentCountry != null) {
				currentCountry.getStates().add(new State(stateId, state, state));
			}
		}
	}

	/**
	 * A non-empty filterList other than the text "null" marks the state as letter-filtered and
	 * fills only its letters, leaving the city list untouched. Otherwise the cities array is
	 * parsed.
	 */
	private void parseCities(JSONObject object) throws JSONException {
		String filterList = object.getString("filterList");
		if (!TextUtils.isEmpty(filterList)
				&& !filterList.equalsIgnoreCase("null")) {
			// Items are split on a comma followed by a space, so "A, B, C" yields three letters.
			// Each item must match a letter ignoring case.
			String[] alphas = filterList.split(", ");
			int alphaLength = alphas.length;
			currentState.setHasLetterFilter(true);
			if (!currentState.getLetters().isEmpty()) {
				currentState.getLetters().clear();
			}
			for (int i = 0; i < alphaLength; i++) {
				boolean isLetters = false;
				for (int j = 0; j < 26; j++) {
					if (alphas[i].equalsIgnoreCase(ALPHABET[j])) {
						isLetters = true;
					}
				}
				if (isLetters) {
					currentState.getLetters().add(alphas[i]);
				} else {
					// A single non-letter item drops all collected letters, clears the filter flag
					// and fails the whole parse, which requestGuide turns into code 7.
					if (!currentState.getLetters().isEmpty()) {
						currentState.getLetters().clear();
					}
					currentState.setHasLetterFilter(false);
					throw new JSONException("字母表格式不正确: " + filterList);
				}
			}
		} else {
			// Each city keeps its id, name, state, country and time zone, with the city name
			// reused as the display name.
			JSONArray array = object.getJSONArray("cities");
			if (!currentState.getCities().isEmpty()) {
				currentState.getCities().clear();
			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject jObject = array.getJSONObject(i);
				String city = jObject.getString("city");
				String cityId = jObject.getString("cityId");
				String state = jObject.getString("state");
				String country = jObject.getString("country");
				String timeZone = jObject.getString("timeZone");
				if (currentState != null) {
					currentState.getCities().add(
							new City(cityId, city, state, country, timeZone,
									city));
				}
			}
		}
	}

	/**
	 * Runs after a successful load and copies the names for the current level into displayItems.
	 * At level 4 the alphabet grid is shown only for a letter-filtered state, and its adapter is
	 * refreshed so the enabled letters are recomputed.
	 */
	private void updateList() {
		switch (level) {
		case 1:
			for (Continent continent : continents) {
				displayItems.add(continent.getDisplayName());
			}
			break;
		case 2:
			for (Country country : currentContinent.getCountries()) {
				displayItems.add(country.getDisplayName());
			}
			break;
		case 3:
			for (State state : currentCountry.getStates()) {
				displayItems.add(state.getDisplayName());
			}
			break;
		case 4:
			for (City city : currentState.getCities()) {
				displayItems.add(city.getCityName());
			}
			if (currentState.hasLetterFilter()) {
				alphabetGrid.setVisibility(View.VISIBLE);
				alphabetTip.setVisibility(View.VISIBLE);
				alphabetAdapter.notifyDataSetChanged();
			} else {
				alphabetGrid.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

		// The no-result toast fires only for an empty city list without a letter filter, since a
		// filtered state expects a letter to be picked first.
		if (displayItems.isEmpty() && level == 4 && !currentState.hasLetterFilter()) {
			Toast.makeText(BrowseCityActivity.this, R.string.no_result_list,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles query and insert completions posted to the resolver. Token 1 checks whether the city
	 * passed as the cookie already exists and shows a toast if it does.
	 */
	class CityQueryHandler extends AsyncQueryHandler {

		public CityQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie,
				Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			switch (token) {
			case 1:
				City city = (City) cookie;
				// A null cursor ends the check and clears addingCity without a toast.
				if (cursor == null) {
					addingCity = false;
					return;
				}
				boolean exist = false;
				try {
					if (cursor.getCount() > 0) {
						exist = true;
						Toast.makeText(BrowseCityActivity.this,
								R.string.cityexists, Toast.LENGTH_SHORT)
								.show();
						addingCity = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					addingCity = false;
				} finally {
					cursor.close();
				}

				if (addingCity && !exist) {
				}
				break;
			default:
				break;
			}
		}

		/**
		 * On insert, the cookie city's id is shown in a success toast and the activity closes with
		 * RESULT_CANCELED.
		 */
		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			super.onInsertComplete(token, cookie, uri);
			addingCity = false;
			City city = (City) cookie;
			Toast.makeText(BrowseCityActivity.this,
					getString(R.string.add_city_successfully, city.getCityId()),
					Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	class ViewHolder {
		TextView title;
		ImageView more;
	}

	/**
	 * Backs the main list from displayItems alone, so it shows whatever level was last built.
	 */
	private class CityListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return displayItems.size();
		}

		/**
		 * Out-of-range positions return Integer 0 instead of throwing.
		 */
		@Override
		public Object getItem(int position) {
			return (position >= 0 && position < displayItems.size()) ? displayItems.get(position)
					: Integer.valueOf(0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(
						R.layout.weather_addcity_list_item_layout, viewgroup,
						false/* attachToRoot */);
				holder = new ViewHolder();
				holder.title = (TextView) view
						.findViewById(R.id.addcity_list_item_title);
				holder.more = (ImageView) view
						.findViewById(R.id.addcity_list_item_more);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (position >= 0 && position < displayItems.size()) {
				holder.title.setText(displayItems.get(position));
				// The arrow that signals more levels is hidden for cities, which are the last
				// level.
				if (level == 4) {
					holder.more.setVisibility(View.GONE);
				} else {
					holder.more.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
	}
}
