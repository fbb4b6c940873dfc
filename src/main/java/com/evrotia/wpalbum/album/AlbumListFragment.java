/*
 * Shows the server's albums in a ListView whose rows pair a cover image with an optional
 * description. Each time the view is created, a new adapter and a new AlbumListLoader are made,
 * with this fragment as both listeners. A loaded list is appended to the adapter, and a failure
 * shows a toast. onDestroyView cancels the loader, so no callback reaches a fragment whose view is
 * gone. Both callbacks also return early unless BaseActivity.isActive accepts the host. Tapping a
 * row opens WpDetailActivity with that row's album.
 */
package com.evrotia.wpalbum.album;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.wpalbum.activity.BaseActivity;
import com.evrotia.wpalbum.activity.WpDetailActivity;
import com.evrotia.wpalbum.loader.AlbumListLoader;
import com.evrotia.wpalbum.loader.base.LoadCallbacks.ErrorListener;
import com.evrotia.wpalbum.loader.base.LoadCallbacks.ResultListener;
import com.evrotia.wpalbum.loader.base.LoadError;
import com.evrotia.wpalbum.model.WpAlbumDetail;
import com.evrotia.wpalbum.utils.ImageUrlUtils;
import com.evrotia.wpalbum.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The albums of the server, each shown by its cover and description. A tap opens the album's
 * wallpapers.
 */
public class AlbumListFragment extends Fragment implements AdapterView.OnItemClickListener,
        ErrorListener, ResultListener<ArrayList<WpAlbumDetail>> {

    private AlbumAdapter adapter;
    private AlbumListLoader loader;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new AlbumAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loader = new AlbumListLoader(getActivity(), this, this);
        loader.start();
        return listView;
    }

    @Override
    public void onDestroyView() {
        loader.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDetailLoaded(ArrayList<WpAlbumDetail> albums) {
        // The host activity is cast to BaseActivity, so this fragment may only be hosted by one.
        if (!BaseActivity.isActive((BaseActivity) getActivity())) {
            return;
        }
        // addAll appends, but each view creation makes a fresh adapter, so one loaded list fills
        // an empty adapter.
        adapter.addAll(albums);
    }

    @Override
    public void onLoadFailed(String message, LoadError error) {
        if (!BaseActivity.isActive((BaseActivity) getActivity())) {
            return;
        }
        // The message and error code are not shown; every failure gives the same short toast.
        Toast.makeText(getActivity(), R.string.wpa_request_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WpDetailActivity.start(getActivity(), 0, adapter.getItem(position));
    }

    private static class AlbumAdapter extends ArrayAdapter<WpAlbumDetail> {

        private int coverWidth;
        private int coverHeight;

        AlbumAdapter(Context context) {
            super(context, 0);
            // Covers are as wide as the screen in pixels, and their height is derived from that
            // width by AlbumDetailFragment.halve.
            coverWidth = context.getResources().getDisplayMetrics().widthPixels;
            coverHeight = AlbumDetailFragment.halve(coverWidth);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_wpa_wp_album_header,
                        parent, false);
                // The cover frame's height is set only when a row is first inflated; recycled rows
                // keep it.
                ViewUtils.findView(view, R.id.fl_wp_album_cover).getLayoutParams().height = coverHeight;
            }

            WpAlbumDetail album = getItem(position);
            TextView descView = (TextView) ViewUtils.findView(view, R.id.tv_wp_album_desc);
            descView.setText(album.description);
            // TextUtils.isEmpty is also true for null, so an album without a description takes no
            // space.
            descView.setVisibility(TextUtils.isEmpty(album.description) ? View.GONE : View.VISIBLE);
            ImageView coverView = (ImageView) ViewUtils.findView(view, R.id.iv_wp_album_cover);
            // The image is requested at the display width, then resized and center-cropped to
            // exactly coverWidth by coverHeight, so it fills the frame without distortion.
            Picasso.with(getContext()).load(ImageUrlUtils.buildImageUrl(album.cover, coverWidth))
                    .resize(coverWidth, coverHeight)
                    .centerCrop()
                    .into(coverView);
            return view;
        }
    }
}
