/*
 * Lets the user pick a city, save it as the cached weather city, and close the screen, by any of
 * four paths that each end in selectCity. A two-level grid shows hot cities from a string array,
 * then the sub-cities that CitySearcher.searchDetail finds for the tapped one. Typing searches
 * local raw data on every keystroke and lists the matches. Tapping the list header runs an online
 * CitySearchTask whose callbacks post pages to SearchHandler. The location button drives
 * LocationFinder through staged retries that report to LocateHandler. The flags inSearchMode and
 * destroyed, and which list currentCities holds, decide how clicks, the back key and late messages
 * are handled.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.blossom.util.CommonUtils;
import com.evrotia.goscreenlock.theme.blossom.util.DebugLog;
import com.evrotia.goscreenlock.theme.blossom.weather.model.City;
import com.evrotia.goscreenlock.theme.blossom.weather.model.CityPage;
import com.evrotia.goscreenlock.theme.blossom.weather.common.CityIdResolver;
import com.evrotia.goscreenlock.theme.blossom.weather.location.LocationCallback;
import com.evrotia.goscreenlock.theme.blossom.weather.location.LocationFinder;
import com.evrotia.goscreenlock.theme.blossom.weather.search.CitySearchTask;
import com.evrotia.goscreenlock.theme.blossom.weather.search.CitySearcher;
import com.evrotia.goscreenlock.theme.blossom.weather.search.SearchCallback;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherDialog.Builder;
import com.evrotia.goscreenlock.theme.blossom.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own text, click, key and item listener, so one onClick and one onItemClick
 * serve several views and must tell them apart by view or parent type.
 */
public class AddChinaCityActivity extends Activity implements TextWatcher, View.OnClickListener, View.OnKeyListener,
        AdapterView.OnItemClickListener {

    /**
     * Pairs a chosen City with a type tag. The code sets 1 for grid sub-cities and local search
     * rows, and 2 for online search rows and located cities.
     */
    static class CitySelection {

        public City city;

        public int type;

        @Override
        public String toString() {
            // Only used for the debug log in selectCity; it assumes city is set.
            return "bean:" + city.toString() + ", type:" + type;
        }
    }

    /**
     * Created in onCreate, so it handles location results on the main thread. It holds the
     * activity weakly so queued messages don't keep a finished activity reachable.
     */
    static class LocateHandler extends Handler {

        WeakReference<AddChinaCityActivity> activityRef;

        public LocateHandler(AddChinaCityActivity activity) {
            activityRef = new WeakReference<AddChinaCityActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AddChinaCityActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            // Codes as sent by this file: 3 from onServerError, 4 from onLocated carrying a City,
            // 5 once every stage has failed, 2 from onFailed with status 3.
            switch (msg.what) {
            case 3: {
                // Every case first restores the location button via hideLocating, so it can be
                // pressed again.
                activity.hideLocating();
                activity.showErrorDialog(null, activity.getString(R.string.addcity_gps_server_no));
                break;
            }

            case 4: {
                activity.hideLocating();
                final City bean = (City) msg.obj;
                // The located result comes back asynchronously, so the dialog is skipped if
                // onDestroy has already run.
                if (activity.destroyed) {
                    return;
                }
                // Builds "city,state(country)" and skips empty parts. For example, city Alpha,
                // state Beta, country Gamma gives "Alpha,Beta(Gamma)"; with no state it gives
                // "Alpha(Gamma)".
                StringBuilder cityString = new StringBuilder();
                if (!TextUtils.isEmpty(bean.getCityName())) {
                    cityString.append(bean.getCityName());
                }
                if (!TextUtils.isEmpty(bean.getStateName())) {
                    cityString.append(",").append(bean.getStateName());
                }
                if (!TextUtils.isEmpty(bean.getCountryName())) {
                    cityString.append("(").append(bean.getCountryName()).append(")");
                }
                Builder builder = new Builder(activity);
                builder.setTitle(R.string.addcity_title_curcity_label);
                String tips = String.format(activity.getString(R.string.addcity_gps_result_ok), cityString.toString());
                builder.setTips(tips);
                // Choosing add goes through selectCity with type 2, which saves, broadcasts and
                // finishes.
                builder.setPositiveButton(R.string.addcity_gps_add_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Add city.
                        if (null != bean) {
                            CitySelection selection = new CitySelection();
                            selection.city = bean;
                            selection.type = 2;
                            activity.selectCity(selection);
                        }
                    }
                });

                // Cancel only dismisses the dialog; the city is not stored.
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();

                break;
            }

            case 5: {
                activity.hideLocating();
                // Only this case clears locating here; the other failure paths clear it in the
                // location callback before posting.
                activity.locating = false;
                activity.showErrorDialog(null, activity.getString(R.string.addcity_gps_result_no));
                break;
            }

            case 2: {
                activity.hideLocating();
                Toast.makeText(activity, R.string.locate_timeout, Toast.LENGTH_SHORT).show();
                break;
            }
            }
        }
    }

    /**
     * Receives online search outcomes posted by searchCallback, and page changes posted by
     * onItemClick, and updates the list on the main thread.
     */
    static class SearchHandler extends Handler {

        WeakReference<AddChinaCityActivity> activityRef;

        public SearchHandler(AddChinaCityActivity activity) {
            activityRef = new WeakReference<AddChinaCityActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AddChinaCityActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            // Dismissing the progress dialog fires the dismiss listener set in onClick, which
            // cancels and nulls searchTask, so any task that has delivered is dropped.
            if (activity.searchProgressDialog != null && !activity.destroyed) {
                activity.searchProgressDialog.dismiss();
            }

            switch (msg.what) {
            // Codes: 1 server error, 2 a non-empty CityPage, 3 empty result, 4 no network. Errors
            // hide the tips; an empty result shows them.
            case 1: {
                Toast.makeText(activity, R.string.addcity_search_server_error, Toast.LENGTH_SHORT).show();
                activity.setTipsVisible(false);
                break;
            }

            case 2: {
                // Switches the list into online mode and rebuilds keywords from the page's display
                // names. SearchSuggestionAdapter adds the previous and next rows around them.
                activity.searchPage = null;
                activity.inSearchMode = true;
                activity.keywords.clear();
                activity.searchPage = (CityPage) msg.obj;
                for (City city : activity.searchPage.getCities()) {
                    activity.keywords.add(city.getDisplayName());
                }
                activity.keywordAdapter.notifyDataSetChanged();
                // Later pages scroll back to the top so the new rows are seen from the start.
                if (!activity.searchPage.isFirstPage()) {
                    activity.resultList.setSelection(0);
                }
                break;
            }

            case 3: {
                activity.setTipsVisible(true);
                break;
            }

            case 4: {
                Toast.makeText(activity, R.string.addcity_search_no_network, Toast.LENGTH_SHORT).show();
                activity.setTipsVisible(false);
                break;
            }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Tag object that SearchSuggestionAdapter stores on each row to avoid repeated findViewById
     * calls.
     */
    class ResultViewHolder {

        TextView titleView;

        ImageView moreIcon;
    }

    /**
     * Registered only between onPause and onResume. On a locale change it broadcasts and closes
     * the screen instead of re-rendering its text.
     */
    class LocaleChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            sendLockerBroadcast();

            finish();
        }

    }

    /**
     * Its callbacks handle the duplicate check and the insert result described in
     * CityQueryHandler; it is built in onCreate from this activity's resolver.
     */
    private CityQueryHandler cityQueryHandler;

    /**
     * Cleared whenever a query or insert finishes, or when the duplicate check fails.
     */
    private boolean inserting;

    private GridView popularGrid;

    private View curCityButton;

    private ProgressBar curCityProgress;

    private ImageView curCityIcon;

    private RelativeLayout searchLabel;

    private EditText searchInput;

    private ImageView searchSubmit;

    /**
     * Focus sink: requesting focus here takes focus away from searchInput.
     */
    private ImageButton dummyFocusView;

    /**
     * Shared list for both local matches and online pages. Its header row at position 0 echoes the
     * typed text and starts an online search.
     */
    private ListView resultList;

    private TextView searchTipLabel, searchTip1, searchTip2, searchTip3;

    private ProgressDialog searchProgressDialog;

    private PopularCityAdapter popularAdapter = null;

    private SearchResultAdapter searchResultAdapter = null;

    private SearchSuggestionAdapter keywordAdapter;

    /**
     * Hot-city list, loaded once. currentCities is compared with it and with subCities via equals
     * to decide which grid level is showing.
     */
    private List<City> popularCities;

    /**
     * Backing list for SearchResultAdapter; set to searchCities by showSearchResultsWithKeyword.
     */
    private List<City> searchResults;

    /**
     * Filled in place by CitySearcher.searchDetail with the sub-cities of the tapped hot city.
     */
    private List<City> subCities;

    /**
     * List the grid currently shows, either popularCities or subCities; PopularCityAdapter reads
     * it on every call.
     */
    private List<City> currentCities;

    private LayoutInflater inflater;

    private TextView popularCityLabel;

    private LinearLayout keywordHeader;

    private TextView keywordText;

    private SearchHandler searchHandler;

    private LocateHandler locateHandler;

    /**
     * Filled in place by CitySearcher.search on each text change, and cleared when the input
     * empties.
     */
    private List<City> searchCities;

    private LocationFinder locationFinder;

    /**
     * Set when locating starts and cleared on failure paths.
     */
    private boolean locating;

    BroadcastReceiver localeReceiver;

    /**
     * Set first thing in onDestroy; the handlers check it before dismissing or showing dialogs.
     */
    private boolean destroyed;

    private RelativeLayout popularLabelLayout;

    // Current task.
    private CitySearchTask searchTask = null;

    View adBanner;

    // Dynamic variable.
    private boolean inSearchMode = false;

    /**
     * Display names of the current online page, in the same order as searchPage.getCities(), so a
     * row index maps straight to a City.
     */
    private ArrayList<String> keywords;

    /**
     * Current online page; supplies its cities, the previous-page link, the next-page flag, and
     * the state that loadMoreResults continues from.
     */
    private CityPage searchPage;

    /**
     * Bridges CitySearchTask results to searchHandler so UI updates run on the handler's thread.
     * An empty page is treated the same as onEmptyResult, message 3.
     */
    private SearchCallback searchCallback = new SearchCallback() {

        @Override
        public void onPageLoaded(CityPage page, int stage) {
            if (!page.getCities().isEmpty()) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = page;
                searchHandler.sendMessage(msg);
            } else {
                searchHandler.sendEmptyMessage(3);
            }
        }

        @Override
        public void onNetworkError() {
            searchHandler.sendEmptyMessage(4);
        }

        @Override
        public void onServerError() {
            searchHandler.sendEmptyMessage(1);
        }

        @Override
        public void onEmptyResult() {
            searchHandler.sendEmptyMessage(3);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up first because later steps wire listeners and adapters onto them.
        setContentView(R.layout.weather_act_add_china_city_layout);

        inflater = getLayoutInflater();

        curCityButton = findViewById(R.id.add_china_city_title_curcity);
        curCityButton.setOnClickListener(this);
        curCityIcon = (ImageView) curCityButton.findViewById(R.id.add_china_city_target);
        curCityProgress = (ProgressBar) curCityButton.findViewById(R.id.add_china_city_curcity_progress);

        searchLabel = (RelativeLayout) this.findViewById(R.id.search_city_label);

        popularLabelLayout = (RelativeLayout) this.findViewById(R.id.popular_city_label);
        searchInput = (EditText) this.findViewById(R.id.add_china_city_search_input);
        searchInput.addTextChangedListener(this);
        searchInput.setOnKeyListener(this);
        searchSubmit = (ImageView) this.findViewById(R.id.add_china_city_search_submit);
        searchSubmit.setOnClickListener(this);
        dummyFocusView = (ImageButton) this.findViewById(R.id.add_china_city_search_dummy);
        resultList = (ListView) this.findViewById(R.id.add_china_city_list);
        // Built now but not attached; the list starts with keywordAdapter, and
        // showSearchResultsWithKeyword swaps this one in.
        searchResultAdapter = new SearchResultAdapter();
        resultList.setOnItemClickListener(this);
        dummyFocusView.requestFocus();

        popularGrid = (GridView) this.findViewById(R.id.add_china_city_grid);
        popularAdapter = new PopularCityAdapter();
        popularGrid.setAdapter(popularAdapter);
        popularGrid.setOnItemClickListener(this);
        popularCityLabel = (TextView) this.findViewById(R.id.china_popular_city_label);
        popularCityLabel.setText(this.getResources().getString(R.string.addcity_popular_city_label));

        popularCities = new ArrayList<City>();
        searchCities = new ArrayList<City>();
        subCities = new ArrayList<City>();

        // Must follow the list allocations above, since it clears and fills popularCities.
        refreshPopularCities();
        searchHandler = new SearchHandler(this);

        locating = false;
        locationFinder = new LocationFinder(this, CityIdResolver.getLanguage(this));
        locateHandler = new LocateHandler(this);
        cityQueryHandler = new CityQueryHandler(getContentResolver());

        keywords = new ArrayList<String>();
        keywordAdapter = new SearchSuggestionAdapter();
        // The header is added before setAdapter, which older platform versions require for
        // ListView headers. It shifts every list position by one, as onItemClick accounts for.
        keywordHeader = (LinearLayout) inflater.inflate(R.layout.weather_add_china_city_list_header, null);
        keywordHeader.setOnClickListener(this);
        keywordText = (TextView) keywordHeader.findViewById(R.id.add_china_city_keyword);
        resultList.addHeaderView(keywordHeader);
        resultList.setAdapter(keywordAdapter);

        searchTipLabel = (TextView) this.findViewById(R.id.add_china_city_search_tip_label);
        searchTip1 = (TextView) this.findViewById(R.id.add_china_city_search_tip_1);
        searchTip2 = (TextView) this.findViewById(R.id.add_china_city_search_tip_2);
        searchTip3 = (TextView) this.findViewById(R.id.add_china_city_search_tip_3);

        adBanner = findViewById(R.id.weather_guanggao_china);

        // Opens a store listing through a market URI, and falls back to a web URI when
        // openInMarket reports failure.
        adBanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommonUtils.openInMarket(AddChinaCityActivity.this,
                        "market://details?id=com.sytadex.go.launcherex.gowidget.weatherwidget&referrer="
                                + "utm_source%3Dweatherinfo%26utm_medium%3DHyperlink%26utm_campaign%3DGOLocker")) {
                    CommonUtils.openUri(AddChinaCityActivity.this,
                            "https://play.google.com/store/apps/details?id=com.sytadex.go.launcherex.gowidget.weatherwidget");
                }
            }
        });
    }

    /**
     * The clear is what forces a reload, since loadHotCities returns early while popularCities is
     * non-empty.
     */
    private void refreshPopularCities() {
        popularCities.clear();
        loadHotCities();
        showPopularCities(popularCities);
    }

    private void showSearchResults(List<City> result) {
        showSearchResultsWithKeyword(result, null);
    }

    /**
     * Points searchResults at the given list, swaps the result adapter in, and clears
     * inSearchMode, so list clicks resolve against local matches.
     */
    private void showSearchResultsWithKeyword(List<City> result, String keyword) {
        searchResults = result;
        if (popularCityLabel != null) {
            popularCityLabel.setText(this.getResources().getString(R.string.addcity_search_result_label));
        }
        resultList.setAdapter(searchResultAdapter);
        inSearchMode = false;
    }

    private void showPopularCities(List<City> cities) {
        showPopularCitiesWithKeyword(cities, null);
    }

    /**
     * currentCities is set before the adapter is re-attached, so the grid redraws from the new
     * list.
     */
    private void showPopularCitiesWithKeyword(List<City> cities, String currentWord) {
        currentCities = cities;
        if (popularCityLabel != null) {
            popularCityLabel.setText(this.getResources().getString(R.string.addcity_popular_city_label));
        }
        popularGrid.setAdapter(popularAdapter);
    }

    /**
     * Each string of the hot_location array becomes a City built from that string alone, with
     * every other constructor argument null.
     */
    private void loadHotCities() {
        if (popularCities.size() != 0) {
            return;
        }
        String[] hotCities = getResources().getStringArray(R.array.hot_location);
        for (int i = 0; i < hotCities.length; i++) {
            City cityBean = new City(null, hotCities[i], null, null, null, null);
            popularCities.add(cityBean);
        }
    }

    /**
     * Hides the soft keyboard and moves focus to the dummy view, so searchInput loses focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        dummyFocusView.requestFocus();
    }

    /**
     * End point of every selection path: stores the city with WeatherStore, notifies through
     * sendLockerBroadcast, then closes.
     */
    private void selectCity(CitySelection selection) {
        DebugLog.debug(null, "selectCity" + selection.toString());
        WeatherStore.saveCachedCity(this, selection.city);
        sendLockerBroadcast();
        finish();
    }

    private void sendLockerBroadcast() {
        Intent lockerIntent = new Intent("com.evrotia.intent.action.LAUNCHER_LOCK");
        sendBroadcast(lockerIntent);
    }

    // Common click callback.
    @Override
    public void onClick(View view) {
        if (view.equals(curCityButton)) {
            if (curCityIcon.getVisibility() == View.VISIBLE) {
                curCityButton.setClickable(false);
                curCityIcon.setVisibility(View.GONE);
                curCityProgress.setVisibility(View.VISIBLE);
                startLocating();
            }
        } else if (view.equals(searchSubmit)) {
            // Clearing the text also fires onTextChanged with empty input, which resets the local
            // matches; the rest returns the screen to the hot-city grid.
            searchInput.setText("");
            hideKeyboard();
            popularGrid.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);

            searchLabel.setVisibility(View.GONE);
            popularLabelLayout.setVisibility(View.VISIBLE);

            showPopularCities(popularCities);
        } else if (view.equals(keywordHeader)) {
            // The online search starts before the dialog exists. The dismiss listener is attached
            // to the new dialog so that closing it cancels that task.
            final String keyword = searchInput.getText().toString();

            startSearch(keyword);

            hideKeyboard();
            searchProgressDialog = this.createProgressDialog(this,
                    this.getResources().getString(R.string.addcity_search_dialog_title),
                    this.getResources().getString(R.string.addcity_serach_dialog_content), null);
            searchProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (searchTask != null) {
                        searchTask.cancel();
                        searchTask = null;
                    }
                }
            });
            searchProgressDialog.show();
            // In online mode the old page rows are emptied at once; otherwise the list switches
            // from local matches to the suggestion adapter.
            if (inSearchMode) {
                keywords.clear();
                keywordAdapter.notifyDataSetChanged();
            } else {
                resultList.setAdapter(keywordAdapter);
            }
            setTipsVisible(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Empty text restores the grid and leaves searchResults as an empty, hidden list. Non-empty
     * text reruns the local search synchronously on each change and echoes the text in the header.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().length() == 0) {
            searchCities.clear();
            resultList.setVisibility(View.GONE);
            popularGrid.setVisibility(View.VISIBLE);

            searchLabel.setVisibility(View.GONE);
            popularLabelLayout.setVisibility(View.VISIBLE);

            // With an empty list, SearchResultAdapter reports one placeholder row, but the list is
            // hidden here.
            showSearchResults(searchCities);
            if (popularCityLabel != null) {
                popularCityLabel.setText(this.getResources().getString(R.string.addcity_popular_city_label));
            }
        } else {
            searchLabel.setVisibility(View.VISIBLE);
            popularLabelLayout.setVisibility(View.GONE);

            if (popularGrid.getVisibility() == View.VISIBLE) {
                popularGrid.setVisibility(View.GONE);
            }
            if (resultList.getVisibility() == View.GONE) {
                resultList.setVisibility(View.VISIBLE);
            }
            CitySearcher.search(this, s.toString(), R.raw.go_city, searchCities);
            showSearchResults(searchCities);
            setTipsVisible(false);
            keywordText.setText(s);
        }
    }

    /**
     * Enter only hides the keyboard and is consumed, so it starts no search.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (view == searchInput && keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            handled = true;
        }
        return handled;
    }

    /**
     * Back steps out one level at a time. From local matches it returns to the grid and clears the
     * input; from online pages it reruns the local search for the current text; from the sub-city
     * grid it returns to hot cities; otherwise it falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resultList.getVisibility() == View.VISIBLE) {
                setTipsVisible(false);
                if (!inSearchMode) {
                    searchCities.clear();
                    resultList.setVisibility(View.GONE);
                    popularGrid.setVisibility(View.VISIBLE);
                    searchLabel.setVisibility(View.GONE);
                    popularLabelLayout.setVisibility(View.VISIBLE);
                    showPopularCities(popularCities);
                    searchInput.setText("");
                    return true;
                } else {
                    CitySearcher.search(this, searchInput.getText().toString(), R.raw.go_city, searchCities);
                    showSearchResults(searchCities);
                    return true;
                }
            } else if (popularGrid.getVisibility() == View.VISIBLE && currentCities.equals(subCities)) {
                showPopularCities(popularCities);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Grid clicks on hot cities load sub-cities into subCities and show them; clicks on a sub-city
     * select it. List clicks depend on inSearchMode.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof GridView) {
            if (null == currentCities || position < 0 || position >= currentCities.size()) {
                return;
            }
            City bean = currentCities.get(position);
            if (currentCities.equals(popularCities)) {
                CitySearcher.searchDetail(this, bean.getCityName(), R.raw.go_city, subCities);
                showPopularCities(subCities);
            } else if (currentCities.equals(subCities)) {
                CitySelection selection = new CitySelection();
                selection.city = bean;
                selection.type = 1;
                selectCity(selection);
            }
        } else if (parent instanceof ListView) {
            if (!inSearchMode) {
                // Position 0 is the header, so local row p maps to searchResults.get(p - 1); for
                // example, position 3 selects index 2.
                if (null != searchResults && position > 0 && position <= searchResults.size()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    City bean = searchResults.get(position - 1);
                    CitySelection selection = new CitySelection();
                    selection.city = bean;
                    selection.type = 1;
                    selectCity(selection);
                }
            } else {
                if (searchPage == null) {
                    return;
                }
                // Removes the header offset. When a previous page exists, row 0 is the previous
                // button and the cities shift by one more. For example, header, previous, 5 cities
                // and next: position 7 becomes 6, then 5, which equals keywords.size, so the next
                // page loads; position 2 ends at city 0.
                position -= 1;

                if (position == -1) {
                    // The keyword header row does nothing here.
                    return;
                }

                // Head is previous button.
                if (searchPage.getPreviousPage() != null) {
                    if (position == 0) {
                        // Going back reuses message 2 with the stored previous page, so it takes
                        // the same path as a freshly loaded page.
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = searchPage.getPreviousPage();
                        searchHandler.sendMessage(msg);
                        return;
                    } else {
                        position--;
                    }
                }

                // Tail is next button.
                if (position == keywords.size()) {
                    // The task is built from searchPage; the same progress dialog is shown again,
                    // and its dismiss listener from the last header click still cancels the task.
                    loadMoreResults(searchPage.getNextUrl());
                    if (searchProgressDialog != null) {
                        searchProgressDialog.setTitle(this.getResources().getString(
                                R.string.addcity_search_dialog_title));
                        searchProgressDialog.setMessage(this.getResources().getString(
                                R.string.addcity_serach_dialog_content));
                        searchProgressDialog.show();
                    }
                    return;
                }

                // Others.
                {

                    CitySelection selection = new CitySelection();
                    selection.city = searchPage.getCities().get(position);
                    selection.type = 2;
                    selectCity(selection);
                }
            }
        }
    }

    /**
     * Renders the names of currentCities. The row's TextView is stored as the view tag, so
     * recycled rows skip the lookup.
     */
    private class PopularCityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentCities != null ? currentCities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (currentCities == null || currentCities.size() <= 0) {
                return null;
            }
            View view = convertView;
            TextView tv;
            if (view == null) {
                view = inflater.inflate(R.layout.weather_grid_city_item, parent,
                        false);
                tv = (TextView) view.findViewById(R.id.text);
                view.setTag(tv);
            } else {
                tv = (TextView) view.getTag();
            }
            tv.setText(currentCities.get(position).getCityName());
            return view;
        }
    }

    /**
     * Count is 0 with no list, 1 for an empty list (a placeholder row), and otherwise the number
     * of matches.
     */
    private class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (searchResults == null) {
                return 0;
            } else if (searchResults.size() > 0) {
                return searchResults.size();
            } else {
                return 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (searchResults == null) {
                return null;
            }
            if (searchResults != null && searchResults.size() > 0) {
                View view = convertView;
                if (view == null) {
                    view = inflater.inflate(R.layout.weather_china_list_city_item, parent, false);
                }
                City city = searchResults.get(position);
                TextView titleView = (TextView) view.findViewById(R.id.addcity_list_item_title);
                ImageView moreIcon = (ImageView) view.findViewById(R.id.addcity_list_item_more);
                // Grays the text after ", ". For "Alpha, Beta" the index is 5, so the span covers
                // 7 to the end, which is "Beta". Without ", " the index is -1, so graying starts
                // at index 1.
                int res = city.getDisplayName().indexOf(", ");
                SpannableStringBuilder builder = new SpannableStringBuilder(city.getDisplayName());
                builder.setSpan(new ForegroundColorSpan(Color.GRAY), res + 2, city.getDisplayName().length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                titleView.setText(builder);
                moreIcon.setVisibility(View.GONE);
                return view;
            } else if (searchResults.size() == 0) {
                View view = null;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.weather_addcity_list_item_layout, parent,
                            false);
                } else {
                    view = convertView;
                }
                TextView titleView = (TextView) view.findViewById(R.id.addcity_list_item_title);
                ImageView moreIcon = (ImageView) view.findViewById(R.id.addcity_list_item_more);
                String defaultStr = getString(R.string.none_try_search_again);
                SpannableStringBuilder builder = new SpannableStringBuilder(defaultStr);
                builder.setSpan(new ForegroundColorSpan(Color.GRAY), 0, defaultStr.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                titleView.setText(builder);
                moreIcon.setVisibility(View.GONE);
                return view;
            }

            return null;
        }

        // Rows are only clickable while there are results.
        @Override
        public boolean isEnabled(int position) {
            if (searchResults == null || searchResults.size() <= 0) {
                return false;
            } else {
                return true;
            }

        }
    }

    /**
     * Rows are the page's names, plus a previous row first and a next row last when searchPage has
     * them. The extra rows only appear when keywords is non-empty; for example, 5 names with both
     * links give 7 rows.
     */
    private class SearchSuggestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = keywords.size();
            if (searchPage != null && keywords.size() != 0) {
                if (searchPage.hasNextPage()) {
                    count++;
                }
                if (searchPage.getPreviousPage() != null) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ResultViewHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.weather_addcity_list_item_layout, parent,
                        false);
                holder = new ResultViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.addcity_list_item_title);
                holder.moreIcon = (ImageView) view.findViewById(R.id.addcity_list_item_more);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ResultViewHolder) view.getTag();
            }

            holder.moreIcon.setVisibility(View.GONE);

            // Row 0 is the previous button when a previous page exists; the shift lines the
            // remaining rows up with keywords.
            if (searchPage != null && searchPage.getPreviousPage() != null) {
                if (position == 0) {
                    holder.titleView.setText(R.string.previous_page);
                    holder.titleView.setGravity(Gravity.CENTER);
                    return view;
                }
                position--;
            }

            if (position >= 0 && position < keywords.size()) {
                holder.titleView.setText(keywords.get(position));
                holder.titleView.setGravity(Gravity.CENTER_VERTICAL);
            } else if (position == keywords.size() && keywords.size() != 0) {
                holder.titleView.setText(R.string.next_page);
                holder.titleView.setGravity(Gravity.CENTER);
            }
            return view;
        }
    }

    /**
     * Skipped after onDestroy, since a dialog needs a live window. Callers in this file pass a
     * null title.
     */
    private void showErrorDialog(String title, String message) {
        if (destroyed) {
            return;
        }

        Builder builder = new Builder(this);
        builder.setTitle(title);
        builder.setTips(message);
        builder.setPositiveButton(R.string.button_ok, null);
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before teardown so handler messages still in flight see it. Stopping the
        // finder and cancelling the task prevents further callbacks.
        destroyed = true;
        if (locationFinder != null) {
            locationFinder.stop();
        }
        if (null != searchTask) {
            searchTask.cancel();
        }
        if (null != localeReceiver) {
            unregisterReceiver(localeReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the receiver registered in onPause, so locale changes are only watched while the
        // screen is paused.
        if (null != localeReceiver) {
            unregisterReceiver(localeReceiver);
        }
        if (null != adBanner) {
            // Hides the banner when the package it links to is already installed.
            if (CommonUtils.isPackageInstalled(this, "com.sytadex.go.launcherex.gowidget.weatherwidget")) {
                adBanner.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A new receiver is registered on each pause and replaces the field that onResume
        // unregisters.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        localeReceiver = new LocaleChangedReceiver();
        registerReceiver(localeReceiver, filter);
    }

    /**
     * Only one online task runs at a time; the previous one is cancelled before a stage-1 search
     * starts for the keyword in the resolved language.
     */
    private void startSearch(String keyword) {
        if (searchTask != null) {
            searchTask.cancel();
        }
        searchTask = new CitySearchTask(this, 1, searchCallback,
                keyword, CityIdResolver.getLanguage(this));
        searchTask.execute();
    }

    /**
     * Continues from the current searchPage in stage 2, after cancelling any running task.
     */
    private void loadMoreResults(String nextUrl) {
        if (searchTask != null) {
            searchTask.cancel();
        }
        searchTask = new CitySearchTask(this, 2, searchCallback,
                searchPage);
        searchTask.execute();
    }

    /**
     * Reverses the locating UI that onClick set up.
     */
    private void hideLocating() {
        curCityProgress.setVisibility(View.GONE);
        curCityIcon.setVisibility(View.VISIBLE);
        curCityButton.setClickable(true);
    }

    /**
     * Begins at stage 1 with start 0 and a timeout of 15; retryLocation advances the later stages.
     */
    public void startLocating() {
        locating = true;
        requestLocation(0, 1, 15);
    }

    /**
     * Callbacks fan out: onFailed with status 3 posts the timeout message, any other status
     * retries with result 9, onLocateError retries with its own result, onLocated posts message 4,
     * and location updates are handed back to the finder.
     */
    private void requestLocation(final int start, final int stage, final int timeout) {
        locationFinder.locate(start, stage, timeout, new LocationCallback() {

            @Override
            public void onFailed(int status) {
                if (status == 3) {
                    locating = false;
                    locateHandler.sendEmptyMessage(2);
                } else {
                    retryLocation(start, stage, 9);
                }
            }

            @Override
            public void onServerError() {
                locating = false;
                locateHandler.sendEmptyMessage(3);
            }

            @Override
            public void onStatusChanged(int progress) {

            }

            @Override
            public void onLocated(City bean, Location location) {
                Message msg = Message.obtain();
                msg.obj = bean;
                msg.what = 4;
                locateHandler.sendMessage(msg);
            }

            @Override
            public void onLocateError(int result) {
                retryLocation(start, stage, result);
            }

            @Override
            public void onLocationChanged(Location loc) {
                locationFinder.updateLocation(loc);
            }
        });
    }

    // Moves on to the next locating stage, or reports failure after the last one.
    private void retryLocation(int start, int stage, int result) {
        switch (stage) {
        case 1: {
            if (result != 6 && result != 7) {
                requestLocation(stage, 2, 15);
                break;
            }
            requestLocation(start, 2, 15);
            break;
        }

        case 2: {
            if (result != 2 && result != 1) {
                requestLocation(stage, 3, 50);
                break;
            }
            requestLocation(start, 3, 50);
            break;
        }

        case 3: {
            locateHandler.sendEmptyMessage(5);
            break;
        }
        default:
            break;
        }
    }

    /**
     * The listener may be null; the caller in onClick sets its own dismiss listener afterwards.
     */
    public ProgressDialog createProgressDialog(Context context, String title, String msg,
                                      DialogInterface.OnDismissListener listener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setOnDismissListener(listener);
        return dialog;
    }

    /**
     * INVISIBLE rather than GONE keeps the tips' space in the layout, so hiding them doesn't shift
     * other views.
     */
    private void setTipsVisible(boolean visible) {
        if (visible) {
            searchTipLabel.setVisibility(View.VISIBLE);
            searchTip1.setVisibility(View.VISIBLE);
            searchTip2.setVisibility(View.VISIBLE);
            searchTip3.setVisibility(View.VISIBLE);
        } else {
            searchTipLabel.setVisibility(View.INVISIBLE);
            searchTip1.setVisibility(View.INVISIBLE);
            searchTip2.setVisibility(View.INVISIBLE);
            searchTip3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Completion callbacks arrive on the thread that created the handler, here the main thread, so
     * they can show toasts and finish.
     */
    class CityQueryHandler extends AsyncQueryHandler {

        public CityQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            super.onQueryComplete(token, cookie, c);
            switch (token) {
            // For token 1 the cookie is a CitySelection. A non-empty cursor means the city is
            // already stored, which clears inserting. The cursor is closed in finally even if
            // counting throws.
            case 1: {
                City city = ((CitySelection) cookie).city;
                if (null == c) {
                    inserting = false;
                    break;
                }
                boolean exists = false;
                try {
                    if (c.getCount() > 0) {
                        Toast.makeText(AddChinaCityActivity.this, R.string.cityexists, Toast.LENGTH_SHORT)
                                .show();
                        exists = true;
                        inserting = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    inserting = false;
                } finally {
                    c.close();
                }
                if (inserting && !exists) {

                }
                break;
            }
            default:
                break;
            }
        }

        /**
         * Here the cookie is a City, not a CitySelection. The success toast names it, then the
         * screen closes and the broadcast goes out.
         */
        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            inserting = false;
            City city = (City) cookie;
            Toast.makeText(AddChinaCityActivity.this,
                    getString(R.string.add_city_successfully, city.getCityName()), Toast.LENGTH_SHORT).show();
            finish();

            // Send broadcast.
            sendLockerBroadcast();
        }
    }
}
