/*
 * Lists albums instead of images by reusing AlbumFragment's lifecycle and view binding. It swaps
 * in its own setupList, which installs an AlbumListAdapter that starts empty. The presenter
 * reaches that adapter through getGalleryView, and getListAdapter always throws here.
 */
package com.quarorix.in.picker;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarorix.in.entity.QuarorixGalleryBucket;

import java.util.ArrayList;
import java.util.List;

public class AlbumListFragment extends AlbumFragment {

    private AlbumListAdapter albumListAdapter;

    @Override
    public GalleryImageAdapter getListAdapter() {
        throw new IllegalAccessError("Can't call getAlbumAdapter in AlbumListFragment!");
    }

    @Override
    public AlbumListAdapter getGalleryView() {
        return albumListAdapter;
    }

    /**
     * Unlike the parent, sets no orientation (LinearLayoutManager is vertical by default),
     * load-more or scroll listener and creates no loading dialog, so getLoadingDialog returns null
     * on this screen.
     */
    @Override
    protected  void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        List<QuarorixGalleryBucket> list = new ArrayList<QuarorixGalleryBucket>();
        albumListAdapter = new AlbumListAdapter(getActivity(), list, getController());
        recyclerView.setAdapter(albumListAdapter);
     }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater,container,savedInstanceState);
    }


}
