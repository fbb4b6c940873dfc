/*
 * Hosts a tab strip bound to a view pager of fragment pages, with a banner ad below them. onCreate
 * gives the pager its adapter before handing the pager to the tab strip, then starts the ad load.
 * onDestroy releases the ad view before the base class marks the activity destroyed.
 */
package com.evrotia.wpalbum.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.wpalbum.album.AlbumDetailFragment;
import com.evrotia.wpalbum.album.AlbumListFragment;
import com.evrotia.wpalbum.utils.PagerSlidingTabStrip;
import com.evrotia.wpalbum.utils.ViewUtils;

public class MainActivity extends BaseActivity {

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_main);
        FragmentManager.enableDebugLogging(true);

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) ViewUtils.findView(this, R.id.tabs);
        ViewPager pager = (ViewPager) ViewUtils.findView(this, R.id.vp_pager);
        pager.setAdapter(new TabPagerAdapter(this));
        tabStrip.setViewPager(pager);

        loadAds();
    }

    private void loadAds() {
        adView = (AdView) ViewUtils.findView(this, R.id.ad_view);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // The failure callback may arrive after the activity is finishing or gone, so the
                // view is only hidden while it is still active.
                if (isActive(MainActivity.this)) {
                    adView.setVisibility(View.GONE);
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // adView is assigned only in loadAds, so this covers an activity destroyed before that
        // ran.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The page count and the titles both come from the wpa_tabs string array, so adding a title
     * adds a page.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {

        private String[] tabTitles;

        public TabPagerAdapter(BaseActivity activity) {
            // FragmentPagerAdapter asks getItem only for positions that have no fragment in this
            // manager yet, so pages are not rebuilt on every swipe.
            super(activity.getSupportFragmentManager());
            tabTitles = activity.getResources().getStringArray(R.array.wpa_tabs);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 gets the album detail page, and every other position gets an album list
            // page.
            return position == 1 ? new AlbumDetailFragment() : new AlbumListFragment();
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
