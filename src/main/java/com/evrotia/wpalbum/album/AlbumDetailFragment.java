/*
 * Shows one wallpaper album: a header with a cover image and description above a two-column grid
 * of thumbnails, plus a button that loads a different album. Loads go through WallpaperLoader,
 * with this fragment as both result and error listener. Every result or failure first checks that
 * the host activity is still active, then closes the loading dialog and re-enables the button. On
 * the very first load, a progress bar stands in for the grid and button until the load ends; later
 * loads show a blocking dialog instead. Tapping a thumbnail opens WpDetailActivity at that
 * wallpaper. The host must be a BaseActivity, as the callbacks cast to it.
 */
package com.evrotia.wpalbum.album;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.wpalbum.activity.BaseActivity;
import com.evrotia.wpalbum.activity.WpDetailActivity;
import com.evrotia.wpalbum.loader.WallpaperLoader;
import com.evrotia.wpalbum.loader.WallpaperLoader.LoadParams;
import com.evrotia.wpalbum.loader.base.LoadCallbacks.ErrorListener;
import com.evrotia.wpalbum.loader.base.LoadCallbacks.ResultListener;
import com.evrotia.wpalbum.loader.base.LoadError;
import com.evrotia.wpalbum.model.Wallpaper;
import com.evrotia.wpalbum.model.WpAlbumDetail;
import com.evrotia.wpalbum.utils.ImageUrlUtils;
import com.evrotia.wpalbum.utils.ViewUtils;
import com.evrotia.wpalbum.views.HeaderGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Each load updates request. requestCount counts loads that delivered an album and lastId holds
 * the id of the album last shown. Both survive recreation through the saved state.
 */
public class AlbumDetailFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ErrorListener, ResultListener<WpAlbumDetail> {

    private ProgressBar progressBar;
    private HeaderGridView gridView;
    private WallpaperGridAdapter adapter;

    private ImageView coverView;
    private TextView descView;

    private ImageView changeButton;
    private ProgressDialog loadingDialog;
    private AlertDialog noConnectionDialog;

    /**
     * The cover is as wide as the screen and half as tall; both values are set in initHeader.
     */
    private int screenWidth;
    private int coverHeight;

    private WpAlbumDetail albumDetail;
    /**
     * Replaced by a new loader on every load, so cancelLoad reaches only the most recent one.
     */
    private WallpaperLoader loader;
    /**
     * Created anew with each view. Its counters are refilled from the saved state on restore;
     * otherwise they start at zero.
     */
    private LoadParams request;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wp_album_detail, container, false);
        progressBar = (ProgressBar) ViewUtils.findView(root, R.id.progressbar);
        gridView = (HeaderGridView) ViewUtils.findView(root, R.id.lv_wp_album);

        request = new LoadParams();
        initHeader();
        gridView.setOnItemClickListener(this);

        adapter = new WallpaperGridAdapter(getActivity());
        gridView.setAdapter(adapter);

        changeButton = (ImageView) ViewUtils.findView(root, R.id.iv_change_wp_album);
        changeButton.setOnClickListener(this);

        // On first creation the grid and button are hidden behind the progress bar while the first
        // load runs. On restore the saved album is shown without a new load.
        if (savedInstanceState == null) {
            progressBar.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            changeButton.setVisibility(View.GONE);
            loadDetail();
        } else {
            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            changeButton.setVisibility(View.VISIBLE);

            request.requestCount = savedInstanceState.getInt("req_count", 0);
            request.lastId = savedInstanceState.getInt("last_id", 0);
            // This may be null if no album had arrived before the state was saved. showDetail then
            // returns early, leaving the grid visible but empty.
            albumDetail = savedInstanceState.getParcelable("wp_album");
            showDetail();
        }

        return root;
    }

    private void initHeader() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, a screen 1080 pixels wide gives a cover 540 pixels tall.
        coverHeight = halve(screenWidth);

        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.item_wpa_wp_album_header, gridView, false);
        View coverContainer = ViewUtils.findView(headerView, R.id.fl_wp_album_cover);
        coverContainer.getLayoutParams().width = screenWidth;
        coverContainer.getLayoutParams().height = coverHeight;
        coverView = (ImageView) ViewUtils.findView(headerView, R.id.iv_wp_album_cover);
        descView = (TextView) ViewUtils.findView(headerView, R.id.tv_wp_album_desc);

        gridView.addHeaderView(headerView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("wp_album", albumDetail);
        outState.putInt("req_count", request.requestCount);
        outState.putInt("last_id", request.lastId);
    }

    private void loadDetail() {
        // Each call builds a fresh loader, with this fragment as both the error and result
        // listener.
        loader = new WallpaperLoader(getActivity(), this, this);
        // Passes the shared request, whose counters this fragment updates after each delivered
        // album.
        loader.setParams(request).start();
    }

    @Override
    public void onDetailLoaded(WpAlbumDetail albumDetail) {
        // The callback may arrive after the host is finishing, so no view is touched then.
        if (!BaseActivity.isActive((BaseActivity) getActivity())) {
            return;
        }

        hideLoading();

        if (albumDetail != null) {
            this.albumDetail = albumDetail;
            showDetail();

            // The counters are updated after showDetail, so on the first album showDetail still
            // sees requestCount 0 and reveals the hidden views.
            request.lastId = albumDetail.id;
            request.requestCount++;
        } else if (request.requestCount == 0) {
            // A first load without an album leaves the change button to retry, as a failed one.
            progressBar.setVisibility(View.GONE);
            changeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFailed(String message, LoadError error) {
        if (!BaseActivity.isActive((BaseActivity) getActivity())) {
            return;
        }

        hideLoading();

        // A failed first load leaves the grid hidden but shows the button, so the user can retry.
        if (request.requestCount == 0) {
            progressBar.setVisibility(View.GONE);
            changeButton.setVisibility(View.VISIBLE);
        }

        // A missing connection gets the no-connection dialog, which is built once and reused.
        // Every other error gets a toast.
        if (error.code == LoadError.CODE_NO_CONNECTION) {
            if (noConnectionDialog == null) {
                createNoConnectionDialog();
            }
            noConnectionDialog.show();
        } else {
            Toast.makeText(getActivity(), R.string.wpa_request_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismissing the dialog also fires its dismiss listener, which cancels the current loader and
     * re-enables the button.
     */
    private void hideLoading() {
        changeButton.setEnabled(true);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showDetail() {
        if (albumDetail == null) {
            return;
        }

        // An empty or null description hides the text view instead of leaving a blank gap.
        if (!TextUtils.isEmpty(albumDetail.description)) {
            descView.setText(albumDetail.description);
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }

        // The cover is requested at screen width and cropped to width × half width, matching the
        // container size set in initHeader.
        Picasso.with(getActivity()).load(ImageUrlUtils.buildImageUrl(albumDetail.cover, screenWidth))
                .resize(screenWidth, coverHeight)
                .centerCrop()
                .into(coverView);

        // Scrolls back to the top so a newly loaded album starts at its header.
        gridView.smoothScrollToPosition(0);
        // requestCount is 0 only before any load has delivered an album, which is the point where
        // the hidden views are revealed.
        if (request.requestCount == 0) {
            adapter.setWallpapers(albumDetail.wallpapers);
            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            changeButton.setVisibility(View.VISIBLE);
        } else {
            adapter.setWallpapers(albumDetail.wallpapers);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_change_wp_album) {
            // Disabled to stop repeat taps while loading; hideLoading or the dialog's dismissal
            // re-enables it.
            changeButton.setEnabled(false);
            if (loadingDialog == null) {
                createLoadingDialog();
            }
            loadingDialog.show();
            loadDetail();
        }
    }

    private void createLoadingDialog() {
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getString(R.string.wpa_loading));
        // Not cancellable by the user, so the dialog stays until a result, a failure or view
        // destruction closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Runs on every dismissal, including the one from hideLoading after a result.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                changeButton.setEnabled(true);
                cancelLoad();
            }
        });
    }

    private void createNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.wpa_dialog_no_connection_title)
                .setMessage(R.string.wpa_dialog_no_connection_message)
                .setNegativeButton(R.string.wpa_cancel, null)
                .setPositiveButton(R.string.wpa_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openWifiSettings();
                    }
                });
        noConnectionDialog = builder.create();
        noConnectionDialog.setCancelable(false);
        noConnectionDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the views go, so no loader callback runs against released views. The
        // loading dialog would otherwise stay open, as only hideLoading() closes it.
        hideLoading();
        cancelLoad();

        super.onDestroyView();
    }

    private void cancelLoad() {
        if (loader != null) {
            loader.cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the header row takes the first two grid positions
        WpDetailActivity.start(getActivity(), position - 2, albumDetail);
    }

    /**
     * Tries the Wi-Fi settings first, then the general settings, and finally shows a toast asking
     * the user to connect manually. Each step catches any Exception, not only a missing activity.
     */
    private void openWifiSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e1) {
                Toast.makeText(getActivity(), R.string.wpa_connect_network_manually, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Grid adapter that sizes every cell the same, two per row, and loads each thumbnail at the
     * cell's width.
     */
    private static class WallpaperGridAdapter extends BaseAdapter {

        private ArrayList<Wallpaper> wallpapers;
        private Context context;

        private int itemWidth;
        private int itemHeight;

        public WallpaperGridAdapter(Context context) {
            this.context = context;

            Resources resources = context.getResources();
            int screenWidth = resources.getDisplayMetrics().widthPixels;
            int space = resources.getDimensionPixelSize(R.dimen.wpa_image_space_in_list);
            // For example, a screen 1080 pixels wide with a 12 pixel space gives cells (1080 − 12)
            // / 2 = 534 wide and halve(534) = 267 tall.
            itemWidth = (screenWidth - space) / 2;
            itemHeight = halve(itemWidth);
        }

        public void setWallpapers(ArrayList<Wallpaper> wallpapers) {
            // The list is held by reference, and notifyDataSetChanged makes the grid redraw from
            // it.
            this.wallpapers = wallpapers;

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ImageView imageView;
            // A new cell is sized once and caches its ImageView in the tag, so recycled cells skip
            // the lookup.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.item_wpa_wallpaper, parent, false);
                view.getLayoutParams().width = itemWidth;
                view.getLayoutParams().height = itemHeight;
                view.requestLayout();

                imageView = (ImageView) ViewUtils.findView(view, R.id.iv_wallpaper);
                view.setTag(imageView);
            } else {
                imageView = (ImageView) convertView.getTag();
                view = convertView;
            }

            Wallpaper wallpaper = getWallpaper(position);
            if (wallpaper != null) {
                Picasso.with(context).load(ImageUrlUtils.buildImageUrl(wallpaper.name, itemWidth))
                        .resize(itemWidth, itemHeight)
                        .centerCrop().into(imageView);
            }

            return view;
        }

        @Override
        public int getCount() {
            return wallpapers == null ? 0 : wallpapers.size();
        }

        @Override
        public Object getItem(int position) {
            return getWallpaper(position);
        }

        public Wallpaper getWallpaper(int position) {
            // Indexes the list directly, so it relies on being called only with positions below
            // getCount.
            return wallpapers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Rounds half up, so 1080 gives 540 and 1081 gives 541.
     */
    public static int halve(int n) {
        return Math.round((float) n / 2);
    }
}
