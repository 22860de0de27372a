package com.draletor.wrotatr.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Util class for the files in the app's wallpaper folder.
 *
 */
public class FileUtils {

    public static final String JPEG = "JPEG";

    private static final String WALLPAPER_FOLDER = "wrotatr";

    /**
     * A file in the wallpaper folder that remembers the list position it belongs to.
     */
    public static class WallpaperFile extends File {

        private int position;

        public WallpaperFile(File parent, String name) {
            super(parent, name);
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    private static File getWallpaperFolder() {
        return new File(Environment.getExternalStorageDirectory(), WALLPAPER_FOLDER);
    }

    /**
     * Returns a new file name.extension in the wallpaper folder; where that name is taken, a number
     * is added to it.
     */
    public static WallpaperFile getFileAllocation(String name, String extension) {
        WallpaperFile file = new WallpaperFile(getWallpaperFolder(), name + "." + extension);
        for (int i = 1; file.exists(); i++) {
            file = new WallpaperFile(getWallpaperFolder(), name + "_" + i + "." + extension);
        }
        return file;
    }

    public static WallpaperFile getFileAllocation(String fileName) {
        return new WallpaperFile(getWallpaperFolder(), fileName);
    }

    /**
     * Returns the file name without its extension.
     */
    public static String getFileName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Copies source to destination and returns the destination, or null where the copy failed.
     */
    public static File copyFile(File source, File destination) {
        try {
            copy(new FileInputStream(source), destination);
            return destination;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, File destination) throws IOException {
        OutputStream out = new FileOutputStream(destination);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Returns the file path that the media store gives for the Uri, or null where there is none.
     */
    public static String getPathFromUri(ContentResolver contentResolver, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }

    public static String getImageName(Uri uri) {
        return uri.getLastPathSegment();
    }

    /**
     * Copies the Uri's content into the wallpaper folder as imageName and returns its thumbnail,
     * or null where the content can't be read or decoded.
     */
    public static Bitmap getBitmapFromUri(Context context, String imageName, Uri uri) {
        File file = getFileAllocation(imageName);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            file.getParentFile().mkdirs();
            copy(in, file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return BitmapUtils.getWallpaperThumbnail(file.getAbsolutePath());
    }

}
