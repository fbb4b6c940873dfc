/*
 * Builds a wallpaper picker panel. The title, back button and reset button are added at once,
 * while a background HandlerThread fills the item list with three built-in drawables followed by
 * image files from the wallpaper directory, restores the saved selection, and then posts to the UI
 * handler, which inflates the layout and attaches the grid. Grid positions map to item indexes,
 * plus one trailing cell that starts BackgroundActivity. Selection is kept in selectedMap and in
 * each item's selected flag, and saveSelection writes it to ThemeSetProvider as comma-separated
 * index and path strings. Thumbnails are decoded off the UI thread with a downsampling retry and
 * held through soft references.
 */
package com.evrotia.goscreenlock.theme.blossom.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.goscreenlock.theme.blossom.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.blossom.crop.BitmapMemoryUtil;
import com.evrotia.goscreenlock.theme.blossom.util.CommonUtils;
import com.evrotia.goscreenlock.theme.blossom.util.DebugLog;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WallpaperSelectorContentView extends FrameLayout implements View.OnClickListener {

	/**
	 * Notified only when the back button is pressed, after the menu is shown.
	 */
	private SelectionCallback callback;

	private ImageView previousButton;
	private ImageView resetButton;
	// key: item position, value: whether the wallpaper is selected
	private LinkedHashMap<Object, Boolean> selectedMap = null;
	/**
	 * Built-in items always come first at indexes 0 to 2, and custom file items follow, so list
	 * indexes double as the saved background indexes.
	 */
	private ArrayList<WallpaperItem> items = null;
	
	private LayoutInflater inflater;
	private FrameLayout contentLayout;
	private GridView gridView = null;
	private WallpaperAdapter adapter = null;
	private Handler handler = null;
	private HandlerThread loadThread = null;
	/**
	 * Set by deleteItem and by tapping an item; saveSelection writes nothing unless this is true,
	 * and clears it afterwards.
	 */
	private boolean dirty = false;
	/**
	 * Holds the grid's last reported first visible position and visible count; onScroll updates
	 * both, and animateVisibleItems reads them.
	 */
	private int firstVisible = 0;
	private int visibleCount = 0;
	
	private MenueView menuView;

	public interface SelectionCallback {
		void onSelectionChanged();
	}

	public WallpaperSelectorContentView(Context ctx, MenueView menu) {
		super(ctx);

		setTag("WallpaperSelectorContentView");
		// Must run before anything touches items or selectedMap, because it starts the background
		// load that creates both.
		startLoading();
		menuView = menu;
		bindResources();

	}

	private void bindResources() {
		TextView title = new TextView(getContext());
		title.setTextColor(Color.WHITE);
		title.setText("Wallpaper");
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DimenUtil.scaleWidth(36));
		title.setTypeface(DodolContainer.helveticaTypeface);
		LayoutParams titleLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		titleLayoutParams.topMargin = DimenUtil.scaleHeight(45);
		addView(title, titleLayoutParams);

		previousButton = new ImageView(getContext());
		previousButton.setImageResource(R.drawable.previous_selected);
		previousButton.setOnClickListener(this);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		lp.topMargin = DimenUtil.scaleHeight(30);
		lp.leftMargin = DimenUtil.scaleWidth(20);
		addView(previousButton, lp);

		resetButton = new ImageView(getContext());
		resetButton.setImageResource(R.drawable.reset_selected);
		resetButton.setOnClickListener(this);
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		lp1.topMargin = DimenUtil.scaleHeight(30);
		lp1.rightMargin = DimenUtil.scaleWidth(20);
		addView(resetButton, lp1);
	}
	
	public void animateVisibleItems(){
		int n = 0;
		// Cells are found by the id that getView sets (position + 1001), and each found cell fades
		// in 150 ms after the previous one, so six visible cells finish fading in over about 1.15
		// s.
		for (int i = 0; i < visibleCount; i ++) {
			int item = i + firstVisible;
			// Top level ID for individual grid views
		    View view = gridView.findViewById(item + 1001);
		    if (view != null) {
			    Animation animation = new AlphaAnimation(0, 1);
		        animation.setDuration(400);
		        animation.setStartOffset(n * 150);
		        view.startAnimation(animation);
		        n ++;
		    }
		}		
	}

	private void startLoading() {
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Created on the constructor's thread, so the grid is inflated and attached on that thread
		// after the loader finishes.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// wallpapers are loaded: show the grid
					contentLayout = (FrameLayout) inflater.inflate(
							R.layout.wallpaper_selector, null);
					addView(contentLayout);
					setupGrid();
				default:
					break;
				}
			}
		};
		loadThread = new HandlerThread("loading");
		loadThread.start();
		Handler subHandler = new Handler(loadThread.getLooper());
		subHandler.post(new Runnable() {
			@Override
			public void run() {
				// Defaults are loaded before custom files so the first three indexes stay
				// built-in, and restoreSelection runs last so that saved indexes can reach custom
				// items too.
				loadDefaultWallpapers();
				try {
					loadCustomWallpapers();
				} catch (Exception e) {
					e.printStackTrace();
				}
				restoreSelection();
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
				// The loader thread serves this one task and then stops its looper.
				loadThread.quit();
			}
		});
	}

	public void restoreSelection() {
		ThemeSetProvider.loadBgSettings(getContext());
		
		// An empty setting splits into a single empty token, which fails to parse and becomes -1,
		// so no item is marked and the default branch below takes over.
		String[] strBgIndexs = ThemeSetProvider.sBgIndexs.split(",");
		int[] intBgIndexs = new int[strBgIndexs.length];
		for (int i=0;i<strBgIndexs.length;i++) {
			try {
				intBgIndexs[i] = Integer.parseInt(strBgIndexs[i]);
			} catch (NumberFormatException nfe) {
				intBgIndexs[i] = -1;
			}
			
		}
		for (int i=0; i<intBgIndexs.length; i++){
			// Out-of-range or unparsable indexes are skipped. For example, "0,7" with five items
			// marks only item 0.
			if (intBgIndexs[i]>=0 && intBgIndexs[i]<items.size())
				items.get(intBgIndexs[i]).selected = true;
		}
		
		selectedMap = new LinkedHashMap<Object, Boolean>();

		DebugLog.debug(null, "checkIfSelected: ThemeSetProvider.sBgIndexs ="
				+ ThemeSetProvider.sBgIndexs);
		// With no saved selection, all three built-in wallpapers are selected and saved at once.
		// This needs at least three items in the list.
		if (ThemeSetProvider.sBgIndexs.equals("")) {
			selectedMap.put(0, true);
			selectedMap.put(1, true);
			selectedMap.put(2, true);
			items.get(0).selected=true;
			items.get(1).selected=true;
			items.get(2).selected=true;
			
			ThemeSetProvider.sBgIndexs = "0,1,2";
			ThemeSetProvider.sColorIndex = "null,null,null";
			ThemeSetProvider.saveSetting(this.getContext());
		}
		
	}

	private void setupGrid() {
		gridView = (GridView) findViewById(R.id.gallery_custom_random);
		adapter = new WallpaperAdapter(getContext());
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {	
				
				// Runs only when the visible window changes. For example, if the window moves from
				// first 0 with count 6 to first 2 with count 6, only items 6 and 7 are outside the
				// old window and fade in, with start offsets of 0 ms and 100 ms.
				if (firstVisibleItem != firstVisible || visibleItemCount != visibleCount) {

					// fade in only the items that just became visible
					int n = 0;
					for (int i = 0; i < visibleItemCount; i ++) {
						int item = i + firstVisibleItem;
						if (item < firstVisible || item >= firstVisible + visibleCount) {
							// Top level ID for individual grid views
						    View v = view.findViewById(item + 1001);
						    Animation ani = new AlphaAnimation(0, 1);
					        ani.setDuration(500);
					        ani.setStartOffset(n * 100);
					        v.startAnimation(ani);
					        n ++;
						}
					}
					
					// Stores the new window so the next callback, and animateVisibleItems, compare
					// against it.
					firstVisible = firstVisibleItem;
					visibleCount = visibleItemCount;
				}
			}
		});
	}

	private void loadCustomWallpapers() {
		if (items == null)
			items = new ArrayList<WallpaperItem>();

		File customDir = new File(StoragePaths.wallpaperDir);
		DebugLog.debug(null, "file " + customDir.exists());
		if (!customDir.exists()) {
			customDir.mkdirs();
		} else {
			File[] files = customDir.listFiles();
			// Files are ordered through CustomFileKey's ordering, and that order fixes their item
			// indexes after the built-in ones.
			if (files.length > 0) {
				DebugLog.debug(null, "file " + customDir.exists());

				CustomFileKey[] keys = new CustomFileKey[files.length];
				int i;
				for (i = 0; i < files.length; i++) {
					keys[i] = new CustomFileKey(files[i]);
				}
				
				Arrays.sort(keys);

				File sortedFiles[] = new File[files.length];

				for (i = 0; i < sortedFiles.length; i++) {
					sortedFiles[i] = keys[i].getFile();
				}
				for (File file : sortedFiles) {
					WallpaperItem item = new WallpaperItem();
					item.fromFile = true;
					item.filePath = file.getPath();
					
					items.add(item);
				}
			}
		}
	}

	/**
	 * Only file-backed items whose file was actually deleted leave the list. The selection map and
	 * the shared BitmapCache are then shifted by the same count, so that keys past the removed
	 * position keep matching the items that moved down. dirty is set even when nothing was
	 * removed.
	 */
	private void deleteItem(int position) {

		WallpaperItem item = items.get(position);
		if (item.fromFile) {
			File f = new File(item.filePath);
			if (f.exists()) {
				if (f.delete()) {
					items.remove(position);
					
					int shift = shiftSelectionsFrom(position);
					adapter.bitmapCache.shiftEntries(position, shift);
					
					adapter.notifyDataSetChanged();
					// Setting the adapter again rebuilds the grid from scratch. The selection then
					// moves one cell back so that the area near the deleted item stays in view.
					gridView.setAdapter(adapter);
					
					if (position > 0) {
						gridView.setSelection(position-1);
					}
					
				}						
			}
		}
		dirty = true;
	}

	/**
	 * Tries sample sizes 3, 6, 12 and 24 on repeated out-of-memory errors, calling
	 * BitmapMemoryUtil.releaseMemory each time. After the failure at 24 the scale becomes 48, the
	 * loop falls through and null is returned. Any other throwable also returns null.
	 */
	public static Bitmap decodeFileSampled(String path) {
		Bitmap bitmap = null;

		int scale = 3;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// on out-of-memory retry with a doubled sample size, up to 32
		while (true) {
			try {
				opt.inSampleSize = scale;
				bitmap = BitmapFactory.decodeFile(path, opt);
			} catch (OutOfMemoryError e) {
				BitmapMemoryUtil.releaseMemory();
				scale *= 2;
				if (scale <= 32) {
					continue;
				}
			} catch (Throwable ex) {
			}
			return bitmap;
		}
	}

	/**
	 * Returns null right away for null resources or a negative id. Otherwise it uses the same 3,
	 * 6, 12, 24 sample-size retry as decodeFileSampled.
	 */
	public static Bitmap decodeResourceSampled(Resources r, int resource) {
		Bitmap bitmap = null;
		if (r == null || resource < 0)
			return bitmap;

		int scale = 3;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// on out-of-memory retry with a doubled sample size, up to 32
		while (true) {
			try {
				opt.inSampleSize = scale;
				return BitmapFactory.decodeResource(r, resource, opt);
			} catch (OutOfMemoryError e) {
				BitmapMemoryUtil.releaseMemory();
				scale *= 2;
				if (scale > 32) {
					return bitmap;
				}
			} catch (Throwable ex) {
				return bitmap;
			}
		}
	}
	
	/**
	 * Copies each value one key down from pos, then drops the highest key, and returns how many
	 * keys were copied. For example, with keys 0 to 4 and pos 3, it copies key 4 into 3, removes
	 * key 4 and returns 1. With pos equal to the last key, it copies nothing, removes that key and
	 * returns 0.
	 */
	private int shiftSelectionsFrom(int pos) {
		int count = 0;
		for (int i = pos; i < selectedMap.size()-1; i++) {
			selectedMap.put(i, selectedMap.get(i+1));
			count ++;
			DebugLog.debug(null,
					"updateSelectImagesMap: position = " + i
							+ "Value = " + selectedMap.get(i+1));
		}
		selectedMap.remove(selectedMap.size()-1);
		return count;
		
	}

	@Override
	public void onClick(View arg0) {
		if (arg0 == previousButton) {
			menuView.showMenu();
			if (callback != null) {
				callback.onSelectionChanged();
			}
		}
		if (arg0 == resetButton && adapter != null) {
			// The size is read once, so the loop runs size minus 3 times and always deletes the
			// current last item. With five items it deletes index 4, then index 3.
			int count = items.size();
			DebugLog.debug(null, "mImageItemList.size() = " + items.size());

			// remove all custom wallpapers, keeping the three built-in ones
			for (int i = 3; i < count; i++) {
				DebugLog.debug(null, "i =" + i);

				deleteItem(items.size() - 1);

			}

			RotateAnimation mRotateAnimation = new RotateAnimation(0, -360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnimation.setDuration(800);
			mRotateAnimation.setFillAfter(true);
			mRotateAnimation.setInterpolator(new DecelerateInterpolator());
			resetButton.startAnimation(mRotateAnimation);

			// Forces the built-in three into both selectedMap and the item flags, and writes
			// "0,1,2" before saveSelection rewrites the setting from the map.
			selectedMap.put(0, true);
			selectedMap.put(1, true);
			selectedMap.put(2, true);
			items.get(0).selected=true;
			items.get(1).selected=true;
			items.get(2).selected=true;
			
			ThemeSetProvider.sBgIndexs = "0,1,2";
			ThemeSetProvider.sColorIndex = "null,null,null";
			ThemeSetProvider.saveSetting(this.getContext());

			// deleteItem set dirty during the loop, so this call rebuilds the strings from
			// selectedMap.
			saveSelection();

			adapter.notifyDataSetChanged();
		}

	}

	public void saveSelection() {
		// Walks the map in insertion order and joins every key whose value is true. That string is
		// then split and parsed back into ints to rebuild sBgIndexs. For example, {0:true,
		// 1:false, 2:true, 3:true} gives "0,2,3".
		if (dirty && selectedMap!=null && items !=null) {
			String string="";
			for(Object i:selectedMap.keySet())
		   	{
				DebugLog.debug(null,
		   				"updateSelectedInfo: mSelectImagesMap.get(i) ="
		   				+String.valueOf(selectedMap.get(i)));
				if (selectedMap.get(i)==true){
					string = (string != "")?string+ ",":string;
					string += i;}
		   	}
			
			DebugLog.debug(null,
	   				"updateSelectedInfo: string =" + string);
			
			ThemeSetProvider.sBgIndexs = "";
			if (!string.equals(""))
			{
				String[] selectedIndexes = string.split(",");
				int[] ints = new int[selectedIndexes.length];
				for (int i = 0; i < selectedIndexes.length; i++)
				{
					try {
						ints[i] = Integer.parseInt(selectedIndexes[i]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				DebugLog.debug(null,
			   			"updateSelectedInfo: ints =" + ints);
				for(int i=0;i<ints.length;i++){
					ThemeSetProvider.sBgIndexs = (ThemeSetProvider.sBgIndexs != "")?
							ThemeSetProvider.sBgIndexs+",":ThemeSetProvider.sBgIndexs;
					ThemeSetProvider.sBgIndexs += ints[i];
				}
			}
			
				// Lists each selected item's file path in the same order. Built-in items have no
				// path and append as "null", so the example above gives "null,null,<path of item
				// 3>".
				ThemeSetProvider.sColorIndex = "";
				for (Object i : selectedMap.keySet()) {
					if (selectedMap.get(i)) {
						ThemeSetProvider.sColorIndex = (ThemeSetProvider.sColorIndex != "") ? ThemeSetProvider.sColorIndex
								+ ","
								: ThemeSetProvider.sColorIndex;
						ThemeSetProvider.sColorIndex += items.get((Integer) i).filePath;
					}
				}

			ThemeSetProvider.saveSetting(getContext());
			DebugLog.debug(null,
		   			"updateSelectedInfo: ThemeSetProvider.sBgPath ="
		   				+ ThemeSetProvider.sColorIndex
		   				+ "; ThemeSetProvider.sBgIndexs = "
		   				+ ThemeSetProvider.sBgIndexs);
			dirty = false;
		}
	}

	/**
	 * Serves one cell per item plus a final add cell, and also handles taps on the delete icons.
	 */
	private class WallpaperAdapter extends BaseAdapter implements
			View.OnClickListener {

		private ImageCache imageCache;
		private Bitmap placeholderBitmap = null;
		/**
		 * Refers to the process-wide BitmapCache instance, which deleteItem shifts when an item is
		 * removed.
		 */
		private BitmapCache bitmapCache = null;

		WallpaperAdapter(Context ctx) {
			bitmapCache = BitmapCache.getInstance();
			imageCache = new ImageCache();
		}

		/**
		 * Keyed by item instance. A cached bitmap can be reclaimed under memory pressure, and the
		 * item is then decoded again on the next request.
		 */
		private class ImageCache {
			private Map<WallpaperItem, SoftReference<Bitmap>> cacheMap = Collections.synchronizedMap(new HashMap<WallpaperItem, SoftReference<Bitmap>>());

			// returns a cached bitmap, or null and decodes it in the background
			public Bitmap loadBitmap(final WallpaperItem item,
					final ImageLoadListener listener) {

				if (cacheMap.containsKey(item)) {
					SoftReference<Bitmap> ref = cacheMap.get(item);
					Bitmap bitmap = ref.get();
					if (bitmap != null) {
						return bitmap;
					}
				}

				// Created on the calling thread, normally the UI thread, so onBitmapLoaded runs
				// there with the decoded bitmap, which may be null.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						listener.onBitmapLoaded((Bitmap) msg.obj, item);
					}
				};

				new Thread() {
					@Override
					public void run() {
						Bitmap bitmap;
						if (!item.fromFile) {
							bitmap = decodeResourceSampled(item.resources,
									item.imageResId);
						} else {
							bitmap = decodeFileSampled(item.filePath);
						}
						cacheMap.put(item, new SoftReference<Bitmap>(bitmap));
						Message msg = handler.obtainMessage(0, bitmap);
						handler.sendMessage(msg);
					}
				}.start();

				return null;
			}
		}

		@Override
		public int getCount() {
			// The extra count is the add cell, at position items.size().
			return items.size() + 1;
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = null;
			if (convertView != null) {
				view = convertView;
			} else {
				view = inflater.inflate(R.layout.defaulttheme_wallpaper_item,
						null);
			}
			// This id is what onScroll and animateVisibleItems use to find cells. It is reassigned
			// on every bind because cells are recycled.
			view.setId(position + 1001);
			
			if (position == items.size()) {
				// bottom row as "add" options
				view.findViewById(R.id.item_layout).setVisibility(GONE);
				view.findViewById(R.id.image_add_layout).setVisibility(VISIBLE);
				view.findViewById(R.id.image_add).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (StoragePaths.getSdCardDir() == null) {
									Toast.makeText(getContext(),
											"Can not open SdCard!",
											Toast.LENGTH_SHORT).show();
								} else {
									// Saves pending changes before the current index and path
									// strings are sent as extras.
									saveSelection();
									Intent bg = new Intent(getContext(),
											BackgroundActivity.class);
									bg.putExtra("sIsfullscreen",
											Dimens.isFullscreen);
									bg.putExtra("imgId", position);
									bg.putExtra("index",
											ThemeSetProvider.sBgIndexs);
									bg.putExtra("path",
											ThemeSetProvider.sColorIndex);
									bg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									
									CommonUtils.sendUnlockBroadcast(getContext(), null, null, null, bg);
								}
							}
						});
			} else {
				view.findViewById(R.id.item_layout).setVisibility(VISIBLE);
				view.findViewById(R.id.image_add_layout).setVisibility(GONE);
				WallpaperItem item = items.get(position);
				final ImageView imageContent = (ImageView) view
						.findViewById(R.id.image_content);
				FrameLayout chooseLayout = (FrameLayout) view
						.findViewById(R.id.image_choose);
				ImageView deleteIcon = (ImageView) view
						.findViewById(R.id.image_delete);
				if (!item.fromFile) {
					deleteIcon.setVisibility(GONE);
				} else {
					// The delete icon is hidden for built-in items and for any selected custom
					// item.
					Boolean b = selectedMap.get(position);
					boolean selected = (b != null) ? b : false;
					if (item.selected || selected)
						deleteIcon
								.setVisibility(GONE);
					else
						deleteIcon.setVisibility(VISIBLE);
				}

				// A pending item.selected flag, for example from restoreSelection or a tap, is
				// moved into selectedMap once and then cleared. This is also the only place that
				// adds keys for positions, which the tap handler below requires.
				if (selectedMap.containsKey(position)
						&& selectedMap.get(position)) {
					chooseLayout.setVisibility(VISIBLE);
				} else if(item.selected){
					item.selected=false;
					selectedMap.put(position, true);
					DebugLog.debug(null, "getView: true position = "
			   				+ position);
					chooseLayout.setVisibility(VISIBLE);
				}	else {
					selectedMap.put(position, false);
					chooseLayout.setVisibility(GONE);
					DebugLog.debug(null, "getView: false position = "
			   				+ position);
				}
				
				// The item tag lets the load callback find whichever cell currently shows this
				// item. A recycled cell bound to another item is not found, so a late bitmap is
				// not drawn into the wrong cell.
				imageContent.setTag(item);
				imageContent.setImageBitmap(imageCache.loadBitmap(item,
						new ImageLoadListener() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap,
									WallpaperItem item) {
								ImageView theImage = (ImageView) gridView
										.findViewWithTag(item);
								if (theImage != null)
									theImage.setImageBitmap(bitmap);
							}
						}));

				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Positions without a map key ignore taps. A tap toggles the map entry,
						// the item flag, the check overlay and the delete icon, then saves at
						// once.
						if(selectedMap.containsKey(position)){
							DebugLog.debug(null, "Onclick: position = "
					   				+ position);
							
							WallpaperItem item = items.get(position);
							ImageView deleteIcon = (ImageView) arg0
									.findViewById(R.id.image_delete);

							DebugLog
									.debug(null, "Before Onclick: position Value = "
											+ selectedMap.get(position));

							if (selectedMap.get(position) == false) {
								selectedMap.put(position, true);
								items.get(position).selected = true;
								arg0.findViewById(R.id.image_choose)
										.setVisibility(VISIBLE);
	
								deleteIcon.setVisibility(GONE);
							} else if (selectedMap.get(position) == true) {
								selectedMap.put(position, false);
								items.get(position).selected = false;
	
								arg0.findViewById(R.id.image_choose)
										.setVisibility(GONE);
								if (item.fromFile)
									deleteIcon.setVisibility(VISIBLE);
							}
	
							DebugLog
									.debug(null, "After Onclick: position Value = "
											+ selectedMap.get(position));
							dirty = true;
							saveSelection();
						}
					}
				});

				deleteIcon.setOnClickListener(this);
				// The position is stored on the icon so that onClick below knows which item to
				// delete.
				deleteIcon.setTag(position);

			}
			return view;
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.image_delete) {
				try {
					// The tag is the position set during binding, so the grid must have been
					// rebound since any earlier deletion for it to match the current list.
					int position = (Integer) view.getTag();
					deleteItem(position);
					saveSelection();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class WallpaperItem {
		Resources resources;
		int imageResId;
		boolean fromFile;
		String filePath;
		boolean selected;
	}

	interface ImageLoadListener {
		void onBitmapLoaded(Bitmap bitmap, WallpaperItem item);
	}
	
	private void loadDefaultWallpapers() {
		addWallpaperItem(getResources(), R.drawable.bg_1, null);
		addWallpaperItem(getResources(), R.drawable.bg_2,null);
		addWallpaperItem(getResources(), R.drawable.bg_3,null);
	}

	/**
	 * Does nothing when res is null. A null path stores the resource id, and a non-null path
	 * stores the path, but fromFile stays false either way.
	 */
	private void addWallpaperItem(Resources res, int resId, String path) {
		if (res != null) {
		if (items == null)
			items = new ArrayList<WallpaperItem>();

		WallpaperItem item = new WallpaperItem();
		if (path == null)
			item.imageResId = resId;
		else
			item.filePath = path;
		item.resources = res;
		items.add(item);
		}
	}

	public void setCallBack(SelectionCallback callback) {
		this.callback = callback;
	}
}
