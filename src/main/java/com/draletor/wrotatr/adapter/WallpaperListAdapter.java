/*
 * Backs the wallpaper list with an in-memory list of WallpaperItem that feeds getView. getView
 * inflates or reuses a card, fills its image and name, and marks the card whose path equals the
 * current wallpaper path. That path is read once from default preferences at construction and
 * afterwards changes only through onCurrentWallpaperChanged.
 */
package com.draletor.wrotatr.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletor.wrotatr.R;
import com.draletor.wrotatr.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the wallpapers shown as cards; the card of the current wallpaper is marked (activated).
 *
 */
public class WallpaperListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<WallpaperItem> mItems = new ArrayList<WallpaperItem>();
    /**
     * Null when the preference is unset, in which case no card is activated.
     */
    private String mCurrentWallpaper;

    public WallpaperListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mCurrentWallpaper = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PreferenceUtils.CURRENT_WALLPAPER, null);
    }

    public List<WallpaperItem> getItems() {
        // Returns the live list, so edits made through it are not followed by
        // notifyDataSetChanged.
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public WallpaperItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Paths are unique in the list, so a path names its item while it is dragged around.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getPath().hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Unlike addAll, add and remove do not notify, so the list redraws only when something later
     * notifies the adapter.
     */
    public void add(WallpaperItem item) {
        mItems.add(item);
    }

    public void addAll(List<WallpaperItem> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(WallpaperItem item) {
        mItems.remove(item);
    }

    public void updateItem(int position, String path) {
        getItem(position).update(path);
        notifyDataSetChanged();
    }

    public void swapItems(int positionOne, int positionTwo) {
        // Swaps the two positions in place; for items A, B, C, swapping 0 and 2 gives C, B, A, and
        // the ids move with the items since they come from paths.
        Collections.swap(mItems, positionOne, positionTwo);
        notifyDataSetChanged();
    }

    public void onCurrentWallpaperChanged(String path) {
        mCurrentWallpaper = path;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is reused as is; every field is set again below, so nothing from
        // the old item remains.
        if (view == null) {
            view = mInflater.inflate(R.layout.wallpaper_item, parent, false);
        }
        WallpaperItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.wallpaper)).setImageBitmap(item.getWallpaper());
        ((TextView) view.findViewById(R.id.name)).setText(item.getName());
        view.setActivated(item.getPath().equals(mCurrentWallpaper));
        return view;
    }

}
