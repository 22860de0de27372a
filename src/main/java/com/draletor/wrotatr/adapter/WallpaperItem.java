/*
 * Pairs a wallpaper's file path with its decoded thumbnail. getName derives a display name from
 * the path, and update swaps in a new path and decodes a fresh thumbnail through BitmapUtils.
 */
package com.draletor.wrotatr.adapter;

import android.graphics.Bitmap;

import com.draletor.wrotatr.utils.BitmapUtils;

import java.io.File;

/**
 * Wrapper class that represents one wallpaper.
 *
 */
public class WallpaperItem {

    private String path;
    private Bitmap wallpaper;

    public WallpaperItem(String path, Bitmap wallpaper) {
        this.path = path;
        this.wallpaper = wallpaper;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        File f = new File(path);
        String name = f.getName();
        try {
            // Keeps only the text before the first dot, so "a.b.jpg" gives "a". With no dot,
            // indexOf returns -1 and substring throws, so the full file name is returned.
            name = name.substring(0, name.indexOf("."));
        } catch (StringIndexOutOfBoundsException e) {

        }
        return name;
    }

    public Bitmap getWallpaper() {
        return wallpaper;
    }

    public void update(String newFilePath) {
        path = newFilePath;
        // getWallpaperThumbnail returns null when decoding fails, so getWallpaper can return null
        // after an update.
        wallpaper = BitmapUtils.getWallpaperThumbnail(path);
    }

    @Override
    public String toString() {
        return path;
    }

}
