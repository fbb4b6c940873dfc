/*
 * Pages through one album's wallpapers, with a current / total counter in the action bar, a banner
 * ad, and a download button that opens the album's store page. start() passes the album and the
 * starting index as intent extras. onCreate reads them back, preferring an index saved across
 * recreation, and a page listener keeps currentIndex in step with the pager. The counter view
 * exists only once the options menu is built, so updateIndex does nothing before then. The store
 * page opens in the store app if it is installed, else through any web handler, else a toast is
 * shown.
 */
package com.evrotia.wpalbum.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.wpalbum.model.Wallpaper;
import com.evrotia.wpalbum.model.WpAlbumDetail;
import com.evrotia.wpalbum.utils.ImageUrlUtils;
import com.evrotia.wpalbum.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WpDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_ALBUM = "wp_album";
    /**
     * This key is used both for the intent extra and for the saved instance state.
     */
    private static final String EXTRA_CURRENT_INDEX = "current_index";

    private TextView indexText;

    private WpAlbumDetail albumDetail;
    /**
     * A zero-based pager position, written by the page listener and saved in onSaveInstanceState.
     */
    private int currentIndex;

    private AdView adView;

    /**
     * Returns silently when there is no album or no wallpaper list, because onCreate uses the list
     * without checking it. The index is passed through as given.
     */
    public static void start(Activity activity, int index, WpAlbumDetail albumDetail) {
        if (albumDetail == null || albumDetail.wallpapers == null) {
            return;
        }

        Intent intent = new Intent(activity, WpDetailActivity.class);
        intent.putExtra(EXTRA_CURRENT_INDEX, index);
        // The album travels as a Parcelable and is read back with getParcelableExtra in onCreate.
        intent.putExtra(EXTRA_ALBUM, albumDetail);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_detail);

        Intent intent = getIntent();
        albumDetail = intent.getParcelableExtra(EXTRA_ALBUM);
        // The saved index wins over the intent's, so a rotation keeps the page the user reached
        // rather than the one first opened.
        if (savedInstanceState == null) {
            currentIndex = intent.getIntExtra(EXTRA_CURRENT_INDEX, 0);
        } else {
            currentIndex = savedInstanceState.getInt(EXTRA_CURRENT_INDEX, 0);
        }

        View downloadButton = ViewUtils.findView(this, R.id.btn_download);
        downloadButton.setOnClickListener(this);
        ViewPager pager = (ViewPager) ViewUtils.findView(this, R.id.vp_wallpaper);
        pager.setAdapter(new WallpaperPagerAdapter(this, albumDetail.wallpapers));

        // The jump happens before the listener is attached, so it does not go through
        // onPageSelected; the counter reads currentIndex directly when the menu is built.
        pager.setCurrentItem(currentIndex);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateIndex();
            }
        });

        loadAd();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_CURRENT_INDEX, currentIndex);
    }

    private void loadAd() {
        adView = (AdView) ViewUtils.findView(this, R.id.ad_view);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                if (isActive(WpDetailActivity.this)) {
                    adView.setVisibility(View.GONE);
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wpa_wp_detail, menu);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because it becomes the menu item's action view below.
        View indexView = inflater.inflate(R.layout.menu_wpa_wp_detail, null);
        TextView amountText = (TextView) ViewUtils.findView(indexView, R.id.tv_wp_amount);
        // The total sits in its own text view, so the index text only carries the "n / " part.
        amountText.setText(String.valueOf(albumDetail.wallpapers.size()));

        indexText = (TextView) ViewUtils.findView(indexView, R.id.tv_wp_current_index);
        // Fills in the counter now that indexText exists; until now, page changes only updated
        // currentIndex.
        updateIndex();

        MenuItem indexItem = menu.findItem(R.id.menu_wp_detail);
        MenuItemCompat.setActionView(indexItem, indexView);

        return true;
    }

    private void updateIndex() {
        if (indexText == null) {
            return;
        }

        // Converts to a one-based number, with max keeping it at least 1. For example, index 0
        // shows "1 / " and index 4 shows "5 / ".
        int index = Math.max(1, currentIndex + 1);
        indexText.setText(String.format("%d / ", index));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_download) {
            openMarket(this, albumDetail.packageName);
        }
    }

    /**
     * Does nothing for a null context or an empty package name. Otherwise it opens a market:
     * details URI for that package.
     */
    private static void openMarket(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return;
        }

        Uri uri =
                Uri.parse("market://details?id=" + pkgName + "&referrer=utm_source%3D"
                        + "com.jb.gosms_theme" + "%26utm_medium%3DHyperlink%26utm_campaign%3D"
                        + "com.jb.gosms_theme");
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to the store app makes startActivity throw
        // ActivityNotFoundException when that app is absent, which leads to the web fallback
        // below.
        marketIntent.setPackage("com.android.vending");
        // From an activity, NO_HISTORY keeps the store screen off the back stack once the user
        // leaves it. Any other context needs NEW_TASK to start an activity at all.
        if (context instanceof Activity) {
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(marketIntent);
        } catch (android.content.ActivityNotFoundException e) {
            // no Play Store app, fall back to the web page
            openPlayStore(context, pkgName);
        }
    }

    private static void openPlayStore(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return;
        }

        // The same details page as an https URL, which any browser can handle.
        Uri uri =
                Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName
                        + "&referrer=utm_source%3D" + "com.jb.gosms_theme"
                        + "%26utm_medium%3DHyperlink%26utm_campaign%3D" + "com.jb.gosms_theme");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is set every time, because the context here is not known to be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.wpa_no_google_play_or_browser),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pager adapter whose pages are single ImageViews. Each page's view is also the key object
     * returned to the pager.
     */
    private static class WallpaperPagerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<Wallpaper> wallpapers;

        public WallpaperPagerAdapter(Context context, ArrayList<Wallpaper> wallpapers) {
            // Only the application context is kept, and it is used for inflation and Picasso.
            this.context = context.getApplicationContext();
            this.wallpapers = wallpapers;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Wallpaper wallpaper = wallpapers.get(position);

            LayoutInflater inflater = LayoutInflater.from(context);
            final ImageView imageView =
                    (ImageView) inflater.inflate(R.layout.item_wpa_pager_wallpaper, container,
                            false);
            ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
            // load the image once the view has been measured
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so each page requests its
                    // image at most once. If the size is still zero at that point, nothing loads.
                    ViewUtils.removeOnGlobalLayoutListener(imageView, this);
                    int w = imageView.getWidth();
                    int h = imageView.getHeight();
                    if (w > 0 && h > 0) {
                        // The URL is built for the view's width, and the bitmap is resized to the
                        // exact view size and centre-cropped.
                        Picasso.with(context).load(ImageUrlUtils.buildImageUrl(wallpaper.name, w))
                                .resize(w, h).centerCrop()
                                .into(imageView);
                    }
                }
            });

            // The view is added here and removed in destroyItem, and isViewFromObject matches
            // pages by identity against it.
            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than a crash.
            return wallpapers == null ? 0 : wallpapers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
