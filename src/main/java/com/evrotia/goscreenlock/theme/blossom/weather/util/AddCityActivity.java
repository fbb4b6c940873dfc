/*
 * Lets the user pick a weather city for the lock screen by typing a query, by the device location,
 * or by opening the popular or browse lists. Queries run as CitySearchTask jobs whose
 * SearchCallback posts result codes to SearchHandler, which fills listItems and searchResult for
 * CityListAdapter. Location runs through LocationFinder with a three-level retry chain, and its
 * outcome reaches GpsHandler as message codes. Choosing a city saves it with WeatherStore,
 * broadcasts a lock refresh and finishes. While paused, a locale-change receiver finishes the
 * screen.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.goscreenlock.theme.blossom.util.CommonUtils;
import com.evrotia.goscreenlock.theme.blossom.weather.common.CityIdResolver;
import com.evrotia.goscreenlock.theme.blossom.weather.model.City;
import com.evrotia.goscreenlock.theme.blossom.weather.model.CityPage;
import com.evrotia.goscreenlock.theme.blossom.weather.search.CitySearchTask;
import com.evrotia.goscreenlock.theme.blossom.weather.search.SearchCallback;
import com.evrotia.goscreenlock.theme.blossom.weather.location.LocationCallback;
import com.evrotia.goscreenlock.theme.blossom.weather.location.LocationFinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click, item-click and editor listener; onClick tells the title row, the
 * search button and the tips link apart by view identity.
 */
public class AddCityActivity extends Activity implements OnClickListener, OnItemClickListener,
		OnEditorActionListener {
	private BroadcastReceiver receiver;
	private EditText searchInput; // 搜索框
	private ImageView targetIcon; // 获取定位的target图标
	private ImageView searchSubmit; // 搜索按钮
	private View curCityView; // 加当前城市
	private ListView cityList; // 城市列表
	private CityListAdapter listAdapter; // 城市列表适配器
	private TextView emptyLabel;
	private ImageView divider;
	private TextView searchTipLabel;
	private TextView searchTip1;
	private TextView searchTip2;
	private TextView searchTip3;
	private TextView searchTips;
	private CityPage searchResult; // 搜索结果数据
	private ArrayList<String> listItems; // 列表中显示的项
	private boolean inSearchResults; // false - 列表只显示 大城市，浏览城市， true - 列表显示城市列表
	private LayoutInflater inflater;

	private ProgressDialog progressDialog;

	private LocationFinder locator; // 定位器
	private boolean locating; // 是否在定位
	private GpsHandler gpsHandler;
	private PopupWindow popupWindow;
	private CityQueryHandler cityQuery;

	private ProgressBar curCityProgress;

	/**
	 * Counts IME_NULL editor actions; onEditorAction searches only while this count is odd.
	 */
	private int searchPressCount = 0;
	/**
	 * Set first in onDestroy and checked before any dialog is shown, so late handler messages
	 * don't touch a closed window.
	 */
	private boolean destroyed = false;
	/**
	 * At most one search runs at a time: every start cancels the previous task, and dismissing the
	 * submit dialog clears this field.
	 */
	private CitySearchTask searchTask = null;

	/**
	 * Cleared by CityQueryHandler when a duplicate check or an insert completes.
	 */
	private boolean adding = false;

	View adView;

	/**
	 * A type 1 task carries the raw query and the language from CityIdResolver; a running task is
	 * cancelled first so its stale result can't overwrite the list.
	 */
	private void startSearch(String query) {
		if (searchTask != null) {
			searchTask.cancel();
		}
		searchTask = new CitySearchTask(this, 1, searchCallback,
				query, CityIdResolver.getLanguage(this));
		searchTask.execute();
	}

	/**
	 * A type 2 task is built from the current searchResult page, so this needs a non-null
	 * searchResult; any running task is cancelled first.
	 */
	private void loadCityPage(String updateUrl) {
		if (searchTask != null) {
			searchTask.cancel();
		}
		searchTask = new CitySearchTask(this, 2, searchCallback,
				searchResult);
		searchTask.execute();
	}

	/**
	 * Starts the fallback chain at type 0, level 1, with a timeout of 15.
	 */
	public void startLocating() {
		locating = true;
		locate(0, 1, 15);
	}

	/**
	 * Callback outcomes are forwarded to gpsHandler as codes (2 timeout, 3 server error, 4 located
	 * city, 5 final failure) instead of touching views here.
	 */
	private void locate(final int type, final int level, final int timeout) {
		locator.locate(type, level, timeout, new LocationCallback() {

			@Override
			public void onFailed(int errorCode) {
				// Error 3 ends the chain at once with the timeout toast; any other failure goes to
				// onLocateFailed as error 2.
				if (errorCode == 3) {
					gpsHandler.sendEmptyMessage(2);
				} else {
					onLocateFailed(type, level, 2);
				}
			}

			@Override
			public void onServerError() {
				gpsHandler.sendEmptyMessage(3);
			}

			@Override
			public void onStatusChanged(int status) {
			}

			@Override
			public void onLocated(City city, Location loc) {
				Message msg = Message.obtain();
				msg.obj = city;
				msg.what = 4;
				gpsHandler.sendMessage(msg);
			}

			@Override
			public void onLocateError(int errorCode) {
				onLocateFailed(type, level, errorCode);
			}

			@Override
			public void onLocationChanged(Location loc) {
				// Position updates are passed back to the locator.
				locator.updateLocation(loc);
			}
		});
	}

	/**
	 * Each level retries at the next one: level 1 to 2 with 15, level 2 to 3 with 50, and level 3
	 * posts message 5. Errors 6 or 7 at level 1, and 1 or 2 at level 2, keep the caller's type;
	 * other errors pass the level as the type. Example: type 0 fails at level 1 with 6, so
	 * locate(0, 2, 15) runs next.
	 */
	private void onLocateFailed(int type, int level, int errorCode) {
		switch (level) {
			case 1:
				if (errorCode == 6 || errorCode == 7) {
					locate(type, 2, 15);
				} else {
					locate(level, 2, 15);
				}
				break;
			case 2:
				if (errorCode == 2 || errorCode == 1) {
					locate(type, 3, 50);
				} else {
					locate(level, 3, 50);
				}
				break;
			case 3:
				// 做最后的失败回调
				gpsHandler.sendEmptyMessage(5);
				break;
			default:
				break;
		}
	}

	/**
	 * Undoes the busy state set in onClick; GpsHandler calls it for every result, so the title row
	 * becomes tappable again.
	 */
	private void resetCurCityView() {
		curCityProgress.setVisibility(View.GONE);
		targetIcon.setVisibility(View.VISIBLE);
		curCityView.setClickable(true);
	}

	/**
	 * Views are wired first, then the list starts in browse mode with two fixed entries, popular
	 * at position 0 and browse at 1, which onItemClick relies on.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		setContentView(R.layout.weather_act_add_city_layout);
		curCityView = findViewById(R.id.add_city_title_curcity);
		curCityView.setOnClickListener(this);
		targetIcon = (ImageView) curCityView.findViewById(R.id.add_city_target);
		curCityProgress = (ProgressBar) curCityView
			.findViewById(R.id.add_city_curcity_progress);
		searchInput = (EditText) findViewById(R.id.add_city_search_input);
		searchInput.setOnEditorActionListener(this);
		searchSubmit = (ImageView) findViewById(R.id.add_city_search_submit);
		searchSubmit.setOnClickListener(this);
		emptyLabel = (TextView) findViewById(R.id.add_city_empty_label);
		divider = (ImageView) findViewById(R.id.add_city_line_devide);
		searchTipLabel = (TextView) findViewById(R.id.add_city_search_tip_label);
		searchTip1 = (TextView) findViewById(R.id.add_city_search_tip_1);
		searchTip2 = (TextView) findViewById(R.id.add_city_search_tip_2);
		searchTip3 = (TextView) findViewById(R.id.add_city_search_tip_3);
		searchTips = (TextView) findViewById(R.id.add_city_search_tips);
		searchTips.setOnClickListener(this);
		searchResult = null;
		listItems = new ArrayList<String>();
		String items[] = new String[] {
			getString(R.string.pop_location), getString(R.string.browse_by_loction)
		};
		for (int i = 0; i < items.length; i++) {
			listItems.add(items[i]);
		}
		cityList = (ListView) findViewById(R.id.add_city_list);
		listAdapter = new CityListAdapter();
		cityList.setAdapter(listAdapter);
		// 列表点击监听
		cityList.setOnItemClickListener(this);
		// 初始化数据
		inSearchResults = false;
		// 初始化定位工具
		locator = new LocationFinder(this, CityIdResolver.getLanguage(this));
		locating = false;
		gpsHandler = new GpsHandler(this);
		cityQuery = new CityQueryHandler(this.getContentResolver());

		// Tapping the promo view tries the market link first and opens the web store page only
		// when openInMarket returns false.
		adView = findViewById(R.id.weather_guanggao);
		adView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonUtils
					.openInMarket(
						AddCityActivity.this,
						"market://details?id=com.sytadex.go.launcherex.gowidget.weatherwidget&referrer=utm_source%3Dweatherinfo%26utm_medium%3DHyperlink%26utm_campaign%3DGOLocker")) {
					CommonUtils.openUri(AddCityActivity.this,
						"https://play.google.com/store/apps/details?id=com.sytadex.go.launcherex.gowidget.weatherwidget");
				}

			}
		});
	}

	/**
	 * Saves the city, sends the lock refresh and closes; used both by list picks and by the
	 * located-city dialog.
	 */
	private void addCity(City city) {
		// 添加城市,返回到主界面
		WeatherStore.saveCachedCity(this, city);
		sendLockBroadcast();
		finish();
	}

	/**
	 * 发送锁屏刷新广播
	 */
	private void sendLockBroadcast() {
		Intent it = new Intent("com.evrotia.intent.action.LAUNCHER_LOCK");
		sendBroadcast(it);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(curCityView)) {
			// A visible target icon means no locate is running; hiding it and disabling the row
			// blocks a second request until resetCurCityView.
			if (targetIcon.getVisibility() == View.VISIBLE) {
				// 启动GPS定位
				curCityView.setClickable(false);
				targetIcon.setVisibility(View.GONE);
				curCityProgress.setVisibility(View.VISIBLE);
				startLocating();
			}
		} else if (view.equals(searchSubmit)) {
			String str = searchInput.getText().toString();
			if (str != null && str.length() != 0) {
				startSearch(str);
				hideKeyboard();

				// The dialog's dismiss listener cancels and clears searchTask, so backing out of
				// the dialog stops the search, and SearchHandler's dismiss on completion clears
				// the field too.
				progressDialog = createProgressDialog(this,
					getResources().getString(R.string.addcity_search_dialog_title),
					getResources().getString(R.string.addcity_serach_dialog_content), null);

				progressDialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (searchTask != null) {
							searchTask.cancel();
							searchTask = null;
						}
					}
				});
				if (!destroyed) {
					progressDialog.show();
				}

				// Old results are cleared at once so stale rows can't be tapped while the new page
				// loads; with an empty list getCount reports zero.
				if (inSearchResults) {
					listItems.clear();
					listAdapter.notifyDataSetChanged();
				}
				setTipsVisible(false);
			} else {
				Toast.makeText(this, R.string.addcity_search_input_default, Toast.LENGTH_SHORT)
					.show();
			}
		} else if (view.equals(searchTips)) {
			// Shows the search-tips layout in a plain dialog with an OK button that only closes
			// it.
			View popupView = inflater.inflate(R.layout.weather_add_city_tip_layout, null);
			new AlertDialog.Builder(this).setIcon(R.drawable.icon)
				.setTitle(R.string.search_tip_title).setView(popupView)
				.setPositiveButton(R.string.button_ok, null).create().show();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In browse mode only positions 0 and 1 exist; in results mode a tap needs a loaded
		// searchResult.
		if (!this.inSearchResults) {
			// 显示的是大城市和浏览城市
			if (position == 0) {
				// 点击的是"大城市"
				openPopularCity();
			} else if (position == 1) {
				// 点击的是“浏览城市”
				openBrowseCity();
			}
		} else {
			// 显示的是城市列表
			if (searchResult != null) {
				// With a previous page, row 0 replays that stored page through searchHandler as
				// message 2 with no network call, and later rows shift down by one. Example: a
				// previous page and 10 cities give row 0 previous, rows 1 to 10 cities, row 11
				// next; row 11 becomes position 10 == size and loads the next page, and row 3
				// picks city index 2.
				if (searchResult != null && searchResult.getPreviousPage() != null) {
					// 显示的有上一页，则第一项总是上一页
					if (position == 0) {
						// 显示上一页
						Message msg = new Message();
						msg.what = 2;
						msg.obj = searchResult.getPreviousPage();
						searchHandler.sendMessage(msg);
						return;
					} else
						position--;
				}

				if (position == listItems.size()) {
					// 显示下一页
					loadCityPage(searchResult.getNextUrl());
					// Reuses the dialog from the last search; if none exists the page loads with
					// no progress shown.
					if (progressDialog != null) {
						progressDialog.setTitle(getResources().getString(
							R.string.addcity_search_dialog_title));
						progressDialog.setMessage(getResources().getString(
							R.string.addcity_serach_dialog_content));
						progressDialog.show();
					}
				} else {
					// 选中的是城市
					City city = searchResult.getCities().get(position);
					addCity(city);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// In results mode Back returns to the two browse entries and is consumed; otherwise it
		// falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 隐藏异常情况小贴士
			setTipsVisible(false);
			if (inSearchResults) {
				// 当前显示的是城市列表，则回到显示大城市和浏览城市的状态
				searchResult = null;
				listItems = new ArrayList<String>();
				String items[] = new String[] {
					getString(R.string.pop_location),
					getString(R.string.browse_by_loction)
				};
				for (int i = 0; i < items.length; i++) {
					listItems.add(items[i]);
				}
				inSearchResults = false;
				listAdapter.notifyDataSetChanged();
				ret = true;
			}
		}
		return ret ? true : super.onKeyDown(keyCode, event);
	}

	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}

	/**
	 * The empty label, divider and three tips toggle together; INVISIBLE keeps their layout space.
	 */
	private void setTipsVisible(boolean visible) {
		if (visible) {
			emptyLabel.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			searchTipLabel.setVisibility(View.VISIBLE);
			searchTip1.setVisibility(View.VISIBLE);
			searchTip2.setVisibility(View.VISIBLE);
			searchTip3.setVisibility(View.VISIBLE);
		} else {
			emptyLabel.setVisibility(View.INVISIBLE);
			divider.setVisibility(View.INVISIBLE);
			searchTipLabel.setVisibility(View.INVISIBLE);
			searchTip1.setVisibility(View.INVISIBLE);
			searchTip2.setVisibility(View.INVISIBLE);
			searchTip3.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * destroyed is set before teardown so handler messages that arrive afterwards skip their
	 * dialogs; the popup, locator, search task and any receiver are then stopped.
	 */
	@Override
	protected void onDestroy() {
		destroyed = true;
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (locator != null) {
			locator.stop();
		}
		if (searchTask != null) {
			searchTask.cancel();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Unregisters the receiver set in onPause, and hides the promo when the advertised package is
	 * already installed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (adView != null
			&& CommonUtils.isPackageInstalled(this, "com.sytadex.go.launcherex.gowidget.weatherwidget")) {
			adView.setVisibility(View.GONE);
		}
	}

	/**
	 * Between pause and resume a locale change finishes this screen through FinishReceiver.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		IntentFilter intentfilter = new IntentFilter("android.intent.action.LOCALE_CHANGED");
		receiver = new FinishReceiver();
		registerReceiver(receiver, intentfilter);
	}

	class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AddCityActivity.this.finish();
		}
	}

	/**
	 * Token 5 checks whether the city passed as cookie already exists: a non-empty cursor shows
	 * the exists toast and clears adding, and a null cursor or an exception clears it too.
	 */
	class CityQueryHandler extends AsyncQueryHandler {

		public CityQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			boolean hasNullResult = false;

			super.onQueryComplete(token, cookie, cursor);
			switch (token) {
				case 5:

					City city = (City) cookie;
					// 检查城市是否已经存在
					if (cursor != null) {

						// The finally block closes the cursor even when the break leaves the try
						// early.
						try {
							if (cursor.getCount() > 0) {
								Toast.makeText(AddCityActivity.this, R.string.cityexists,
									Toast.LENGTH_SHORT).show();

								hasNullResult = true;
								adding = false;
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							adding = false;
						} finally {
							cursor.close();
							cursor = null;
						}
					} else {
						adding = false;
						hasNullResult = true;
					}

					if (adding) {
						if (!hasNullResult) {
						}
					}
					break;

			}

		}

		/**
		 * A finished insert shows the success toast with the cookie city's name and closes the
		 * screen.
		 */
		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			super.onInsertComplete(token, cookie, uri);
			adding = false;
			City city = (City) cookie;

			Toast.makeText(AddCityActivity.this,
				getString(R.string.add_city_successfully, city.getCityName()), Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * Only DONE or unspecified actions from the search box are consumed. IME_NULL has the same
	 * value, 0, as IME_ACTION_UNSPECIFIED, so those actions bump the count and search only on odd
	 * counts: the first press gives 1 and searches, the next gives 2 and skips. This dialog is
	 * given no dismiss listener, so dismissing it does not cancel the task.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
			&& v.equals(searchInput)) {
			handled = true;

			// IME_NULL 事件只在计数为奇数时触发搜索
			if (actionId == EditorInfo.IME_NULL) {
				searchPressCount++;

				// Wraps the count back to 0 before it can overflow.
				if (searchPressCount == Integer.MAX_VALUE) {
					searchPressCount = 0;
				}
			}

			if (searchPressCount % 2 != 0) {
				String str = searchInput.getText().toString();
				if (str != null && str.length() != 0) {

					progressDialog = createProgressDialog(this,
						getResources().getString(R.string.addcity_search_dialog_title),
						getResources().getString(R.string.addcity_serach_dialog_content),
						null);
					if (!destroyed) {
						progressDialog.show();
					}

					setTipsVisible(false);
					hideKeyboard();
					startSearch(str);
				} else {
					Toast.makeText(this, R.string.addcity_search_input_default,
						Toast.LENGTH_SHORT).show();
				}
			}
		}

		return handled;
	}

	/**
	 * Builds the dialog but does not show it; callers show it only while not destroyed.
	 */
	public ProgressDialog createProgressDialog(Context context, String title, String message,
		OnDismissListener onDismissListener) {
		ProgressDialog ret = new ProgressDialog(context);
		ret.setTitle(title);
		ret.setMessage(message);
		ret.setOnDismissListener(onDismissListener);
		return ret;
	}

	/*
	 * 打开大城市列表
	 */
	private void openPopularCity() {
		// Both sub-screens start with request code 0; onActivityResult does not read the code.
		Intent intent = new Intent();
		intent.setClass(this, PopularcityActivity.class);
		startActivityForResult(intent, 0);
	}

	/*
	 * 浏览城市
	 */
	private void openBrowseCity() {
		Intent intent = new Intent();
		intent.setClass(this, BrowseCityActivity.class);
		startActivityForResult(intent, 0);
	}

	/*
	 * 从其他界面返回强制进行锁屏刷新
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result carrying data closes this screen and sends the lock refresh; a return without
		// data leaves it open.
		if (data != null) {
			finish();
			sendLockBroadcast();
		}
	}

	/*
	 * 显示错误对话框
	 */
	private void showErrorDialog(String title, String message) {
		// Skipped after onDestroy so no dialog is attached to a finished window.
		if (!destroyed) {
			new WeatherDialog.Builder(this).setTitle(title)
				.setTips(message)
				.setPositiveButton(R.string.button_ok, null)
				.show();

		}
	}

	// 城市列表适配器
	@SuppressWarnings("synthetic-access")
	private class CityListAdapter extends BaseAdapter {

		/**
		 * The extra previous and next rows count only in results mode with a non-empty list.
		 * Example: 10 cities with both pages give 12; browse mode, with a null searchResult, gives
		 * 2.
		 */
		@Override
		public int getCount() {
			int ret = listItems.size();
			if (searchResult != null && listItems.size() != 0) {
				if (searchResult.hasNextPage()) {
					ret++;
				}
				if (searchResult.getPreviousPage() != null) {
					ret++;
				}
			}
			return ret;
		}

		@Override
		public Object getItem(int position) {
			return listItems != null ? listItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through the ViewHolder tag and mirrors onItemClick's indexing: a centred
		 * previous-page row at 0, left-aligned entries, then a centred next row at
		 * listItems.size().
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.weather_addcity_list_item_layout, parent,
					false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.addcity_list_item_title);
				holder.more = (ImageView) convertView.findViewById(R.id.addcity_list_item_more);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The more arrow is hidden on every row, whichever mode is showing.
			holder.more.setVisibility(View.GONE);

			if (searchResult != null && searchResult.getPreviousPage() != null) {
				// 显示的有上一页，则第一项总是上一页
				if (position == 0) {
					// 显示上一页
					holder.title.setText(R.string.previous_page);
					holder.title.setGravity(Gravity.CENTER);
					return convertView;
				} else
					position--;
			}

			if (position >= 0 && position < listItems.size()) {
				holder.title.setText(listItems.get(position));
				holder.title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			} else if (position == listItems.size() && listItems.size() != 0) {
				holder.title.setText(R.string.next_page);
				holder.title.setGravity(Gravity.CENTER);
			}

			return convertView;
		}

	}

	class ViewHolder {
		TextView title;
		ImageView more;
	}

	/**
	 * Holds the activity weakly so pending messages don't keep a closed screen alive; once it is
	 * collected, messages are dropped.
	 */
	final static class SearchHandler extends Handler {

		WeakReference<AddCityActivity> activityRef;

		SearchHandler(AddCityActivity activity) {
			activityRef = new WeakReference<AddCityActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddCityActivity activity = activityRef.get();
			if (activity != null) {
				// Every search outcome ends the progress dialog before its own handling.
				if (!activity.destroyed) {
					if (activity.progressDialog != null) {
						activity.progressDialog.dismiss();
					}
				}
				switch (msg.what) {
					case 1:
						Toast.makeText(activity, R.string.addcity_search_server_error,
							Toast.LENGTH_SHORT).show();
						activity.setTipsVisible(false);
						break;
					// Switches to results mode and rebuilds listItems from display names in the
					// page's city order, so list positions match getCities() indexes.
					case 2:
						// 显示得到城市列表
						activity.inSearchResults = true;
						activity.searchResult = null;
						activity.listItems.clear();
						activity.searchResult = (CityPage) msg.obj;
						List<City> list = activity.searchResult.getCities();
						for (City c : list) {
							activity.listItems.add(c.getDisplayName());
						}
						activity.setTipsVisible(false);
						activity.listAdapter.notifyDataSetChanged();

						// 列表滚到顶部
						if (!activity.searchResult.isFirstPage()) {
							// Later pages scroll back to the top; the first page keeps its scroll
							// position.
							activity.cityList.setSelection(0);
						}
						break;
					// An empty result shows the tips in place of a list.
					case 3:
						activity.setTipsVisible(true);
						break;
					case 4:
						Toast.makeText(activity, R.string.addcity_search_no_network,
							Toast.LENGTH_SHORT).show();
						activity.setTipsVisible(false);
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		}

	}

	/**
	 * Maps task outcomes to SearchHandler codes: 1 server error, 2 page, 3 empty, 4 network; a
	 * page with no cities counts as empty, like onEmptyResult.
	 */
	private SearchCallback searchCallback = new SearchCallback() {

		@Override
		public void onPageLoaded(CityPage result, int total) {
			if (!result.getCities().isEmpty()) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = result;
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

	/**
	 * Assigned during field initialisation, before onCreate; searchCallback reads it only when a
	 * task reports back.
	 */
	SearchHandler searchHandler = new SearchHandler(this);

	/**
	 * Weakly bound like SearchHandler; every locate outcome first restores the title row.
	 */
	final static class GpsHandler extends Handler {

		WeakReference<AddCityActivity> activityRef;

		public GpsHandler(AddCityActivity activity) {
			activityRef = new WeakReference<AddCityActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final AddCityActivity activity = activityRef.get();
			if (activity != null) {
				activity.resetCurCityView();
				switch (msg.what) {
					// Only the final failure clears locating.
					case 5:
						// 显示定位错误
						activity.locating = false;
						activity.showErrorDialog(null,
							activity.getString(R.string.addcity_gps_result_no));
						break;
					case 3:
						// 服务出错
						activity.showErrorDialog(null,
							activity.getString(R.string.addcity_gps_server_no));
						break;
					case 2:
						Toast.makeText(activity, R.string.locate_timeout, Toast.LENGTH_SHORT)
							.show();
						break;
					// The located city is offered in a dialog and added only when the add button
					// is pressed.
					case 4:
						// 定位结果
						final City city = (City) msg.obj;

						if (!activity.destroyed) {
							// Joins the non-empty parts as name,state(country); for example name
							// Paris, no state and country France give Paris(France).
							StringBuilder sb = new StringBuilder();
							if (!TextUtils.isEmpty(city.getCityName())) {
								sb.append(city.getCityName());
							}
							if (!TextUtils.isEmpty(city.getStateName())) {
								sb.append(",").append(city.getStateName());
							}
							if (!TextUtils.isEmpty(city.getCountryName())) {
								sb.append("(").append(city.getCountryName()).append(")");
							}
							new WeatherDialog.Builder(activity)
								.setTitle(R.string.addcity_title_curcity_label)
								.setTips(
									String.format(activity.getString(R.string.addcity_gps_result_ok),
										sb.toString()))
								.setPositiveButton(R.string.addcity_gps_add_button,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (city != null) {
												activity.addCity(city);
											}
										}
									})
								.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									})
								.show();
						}
						break;
					default:
						break;
				}
			}
		}
	}
}
