/*
 * Robolectric tests for the wallpaper-album screens: the main activity's tabs and banner, the
 * album detail fragment and its change button, the album list, and the wallpaper detail activity
 * with its download button. Each test runs against a fresh StubServer. waitFor polls the main
 * looper, connectivity removes or restores the active network, fragment finds a fragment by type,
 * and text reads a TextView by id.
 */
package com.evrotia.wpalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.wpalbum.activity.MainActivity;
import com.evrotia.wpalbum.activity.WpDetailActivity;
import com.evrotia.wpalbum.album.AlbumDetailFragment;
import com.evrotia.wpalbum.album.AlbumListFragment;
import com.evrotia.wpalbum.model.Wallpaper;
import com.evrotia.wpalbum.model.WpAlbumDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WpAlbumTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The loop runs at most 100 rounds of sleeping 50 ms and then idling the main looper, which
     * gives about 5 s. It checks the condition before each round and asserts it once more at the
     * end. Callable lets the condition throw.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * The shadow controls the application's connectivity service, so tests can drop or restore the
     * active network that the screens see.
     */
    private static ShadowConnectivityManager connectivity() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The first fragment in the support manager's list that is an instance of the type is
     * returned, subclasses included, and null is returned when there is none.
     */
    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void tabsChangeThePageAndTheBannerLoads() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The tab view's first child holds one view per entry of wpa_tabs, so child 2 carries the
        // third title.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = activity.getResources().getStringArray(R.array.wpa_tabs);
        assertEquals(titles.length, tabs.getChildCount());
        assertEquals(titles[2], ((TextView) tabs.getChildAt(2)).getText().toString());

        // Clicking tab 2 moves the pager to page 2.
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_pager)).getCurrentItem());
        // Idling runs the work posted on the main looper, after which the banner is visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void bannerHidesWhenItsLoadFails() {
        // The network is removed before the activity is created, so after idling the banner is
        // GONE.
        connectivity().setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void albumLoadsAndChangeLoadsTheNextOne() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final AlbumDetailFragment detail = fragment(activity, AlbumDetailFragment.class);
        final TextView desc = (TextView) detail.getView().findViewById(R.id.tv_wp_album_desc);
        // The detail fragment loads the first album on its own, and its description marks that the
        // album has arrived.
        waitFor(() -> desc.getText().toString().equals("Cherry blossom pinks for spring."));
        AbsListView grid = detail.getView().findViewById(R.id.lv_wp_album);
        // The adapter counts two header positions plus four wallpapers, so 6 in all.
        assertEquals(2 + 4, grid.getAdapter().getCount());
        // the header row takes two positions; the second wallpaper opens at index 1
        grid.performItemClick(null, 2 + 1, 0);
        // The started activity gets current_index 1, which is position 3 minus the 2 header
        // positions.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("current_index", -1));

        // Each click on the change button loads the next album, giving spring, then sea, then
        // forest.
        detail.getView().findViewById(R.id.iv_change_wp_album).performClick();
        waitFor(() -> desc.getText().toString().equals("Calm blues of the sea."));
        detail.getView().findViewById(R.id.iv_change_wp_album).performClick();
        waitFor(() -> desc.getText().toString().equals("Greens of a summer forest."));
    }

    @Test
    public void noConnectionOffersTheWifiSettingsAndOtherFailuresAToast() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final View change = fragment(activity, AlbumDetailFragment.class).getView()
                .findViewById(R.id.iv_change_wp_album);
        // The change button becomes visible only after the first album has loaded.
        waitFor(() -> change.getVisibility() == View.VISIBLE);

        connectivity().setActiveNetworkInfo(null);
        change.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no network, the click shows a dialog whose positive button opens the Wi-Fi
        // settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // connected again, but the proxy setting points at a port where no server listens
        connectivity().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Try-with-resources closes the socket as soon as its port has been read.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        // The request through the closed port fails, and the failure shows the wpa_request_failed
        // toast.
        change.performClick();
        waitFor(() -> activity.getString(R.string.wpa_request_failed)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void albumListOpensTheTappedAlbumsWallpapers() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The AlbumListFragment's root view is the ListView itself, which fills with three albums.
        final ListView list = (ListView) fragment(activity, AlbumListFragment.class).getView();
        waitFor(() -> list.getAdapter().getCount() == 3);

        // A real row view is passed as the clicked view, and position 1 opens WpDetailActivity
        // with the sea album as the wp_album parcel.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WpDetailActivity.class.getName(), intent.getComponent().getClassName());
        WpAlbumDetail album = intent.getParcelableExtra("wp_album");
        assertEquals("Calm blues of the sea.", album.description);
        assertEquals(3, album.wallpapers.size());
    }

    @Test
    public void wallpapersPageWithTheirIndexAndDownloadOpensTheStore() {
        // The album is built by hand with four wallpapers, and the detail screen opens on index 1.
        WpAlbumDetail album = new WpAlbumDetail();
        album.packageName = "com.example.wpalbum.sea";
        album.wallpapers = new ArrayList<Wallpaper>();
        for (String name : new String[] {"wp_blue", "wp_teal", "wp_navy", "wp_white"}) {
            album.wallpapers.add(new Wallpaper(name));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WpDetailActivity.class)
                .putExtra("wp_album", album).putExtra("current_index", 1);
        Activity activity = Robolectric.buildActivity(WpDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The index is shown 1-based, so index 1 shows "2 / ", and moving to page 3 shows "4 / ".
        assertEquals("2 / ", text(activity, R.id.tv_wp_current_index));
        assertEquals("4", text(activity, R.id.tv_wp_amount));
        ((ViewPager) activity.findViewById(R.id.vp_wallpaper)).setCurrentItem(3);
        assertEquals("4 / ", text(activity, R.id.tv_wp_current_index));

        // nothing handles the store or the web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent that no activity resolves throws, so with
        // nothing registered the download falls back to the toast.
        View download = activity.findViewById(R.id.btn_download);
        download.performClick();
        assertEquals(activity.getString(R.string.wpa_no_google_play_or_browser),
                ShadowToast.getTextOfLatestToast());

        // Once a handler for https exists, download opens the store's web page for the album's
        // package.
        addViewer(activity, "https", new ComponentName("com.example.browser", "Browser"));
        download.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/apps/details?id=com.example.wpalbum.sea"));

        // With a market handler also present, download targets com.android.vending with a market
        // URL for the same package.
        addViewer(activity, "market", new ComponentName("com.android.vending", "Store"));
        download.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", started.getPackage());
        assertTrue(started.getDataString().startsWith("market://details?id=com.example.wpalbum.sea"));
    }

    /**
     * The component is registered with a VIEW filter that has the DEFAULT category and the given
     * scheme, so the package manager resolves view intents for that scheme to it.
     */
    private static void addViewer(Activity activity, String scheme, ComponentName viewer) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }
}
