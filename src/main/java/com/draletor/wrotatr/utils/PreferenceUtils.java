/*
 * Stores the app's settings and an ordered list of wallpaper image paths in SharedPreferences.
 * Settings are read from the default preferences file with fixed fallbacks. The wallpaper list
 * lives in its own private file, keyed by list position as numeric strings. Reads of the list go
 * through getAllWallpapers, which orders entries by integer key and drops paths whose file no
 * longer exists; removals and reorders rebuild the whole file through sortWallpapers and
 * addWallpaper. The current wallpaper path sits in the default file, and getNextWallpaper advances
 * it by finding it in the filtered list.
 */
package com.draletor.wrotatr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draletor.wrotatr.adapter.WallpaperItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class PreferenceUtils {
    /**
     * Kept as a string rather than an int; getUpdateInterval parses it.
     */
    public static final String UPDATE_INTERVAL = "pref_update_interval";
    /**
     * Name of a separate preferences file, not a key; all of its entries are wallpaper paths keyed
     * by position.
     */
    public static final String WALLPAPERS_PREFERENCES = "wallpapers";
    /**
     * Key in the default file that holds the current wallpaper's path, not its index.
     */
    public static final String CURRENT_WALLPAPER = "current_wallpaper";
    public static final String SERVICE_RUNNING = "service_running";
    public static final String TUTORIAL_SHOWN = "tutorial_shown";

    /* Settings */
    public static final String RANDOM_SHOW = "pref_random_show";
    public static final String TAKE_A_TOUR = "pref_take_a_tour";
    public static final String ABOUT = "pref_about";
    public static final String SERVICE_STATUS = "service_status";
    public static final String DISABLE_NOTIFICATION = "pref_disable_notification";
    public static final String FIT_TO_SCREEN = "pref_fit_to_screen";
    public static final String SCHEDULED_SERVICE_KEY = "pref_scheduled_service";
    public static final String SCHEDULED_SERVICE_RANGE_KEY = "pref_scheduled_service_range";
    /**
     * Start and end are stored as ints; when nothing is stored, the getters below return 360 and
     * 1080.
     */
    public static final String SCHEDULED_SERVICE_START = "scheduled_service_start";
    public static final String SCHEDULED_SERVICE_END = "scheduled_service_end";
    public static final String QUALITY_OVER_PERFORMANCE = "pref_quality_over_performance";

    public static boolean disableNotification(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(DISABLE_NOTIFICATION, false);
    }

    public static boolean fitToScreen(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(FIT_TO_SCREEN, false);
    }

    public static boolean useQualityOverPerformance(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(QUALITY_OVER_PERFORMANCE, false);
    }

    public static boolean isScheduledServiceEnabled(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(SCHEDULED_SERVICE_KEY, false);
    }

    public static int getScheduledServiceStartTime(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(SCHEDULED_SERVICE_START, 360);
    }

    public static int getScheduledServiceEndTime(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(SCHEDULED_SERVICE_END, 1080);
    }

    /**
     * Both values go into one editor and one commit, so a reader never sees only one of them
     * updated.
     */
    public static void setScheduledServiceTimes(Context context, int start, int end) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(SCHEDULED_SERVICE_START, start);
        editor.putInt(SCHEDULED_SERVICE_END, end);
        editor.commit();
    }

    public static boolean isShowRandomized(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(RANDOM_SHOW, false);
    }

    public static int getUpdateInterval(Context context) {
        // A stored value that is not an integer string makes parseInt throw NumberFormatException;
        // with nothing stored, the result is 30.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(UPDATE_INTERVAL, "30"));
    }

    public static boolean isServiceEnabled(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(SERVICE_STATUS, false);
    }

    public static void setServiceStatus(Context context, boolean enable) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SERVICE_STATUS, enable);
        editor.commit();
    }

    public static boolean hasShownTutorial(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(TUTORIAL_SHOWN, false);
    }

    /**
     * Only ever writes true; nothing in this class clears the flag.
     */
    public static void setTutorialShown(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(TUTORIAL_SHOWN, true);
        editor.commit();
    }

    /**
     * Paths are unique in the list. A new path gets the key equal to the number of stored
     * entries, those whose file is gone included, so keys run "0", "1", "2" and so on in
     * insertion order. Returns false for a path that is already present.
     */
    public static boolean addWallpaper(Context context, String imagePath) {
        // The duplicate check only compares paths whose file still exists, because
        // getWallpaperList filters out missing files.
        List<String> wallpapers = getWallpaperList(context);
        for (String w : wallpapers) {
            if(w.equals(imagePath)) {
                return false;
            }
        }
        SharedPreferences sharedpreferences = context.getSharedPreferences(WALLPAPERS_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(String.valueOf(sharedpreferences.getAll().size()), imagePath);
        return editor.commit();
    }

    public static void removeWallpaper(Context context, String path) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(WALLPAPERS_PREFERENCES, Context.MODE_PRIVATE);
        // Works on the raw file contents, so entries whose file is missing are kept and rewritten.
        // The cast assumes every stored value is a String.
        Map<String, String> wallpapers = sortMap((Map<String, String>) sharedpreferences.getAll());
        for (Iterator<Map.Entry<String, String>> it = wallpapers.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            if(entry.getValue().equals(path)) {
                // Drops every entry with this path, not just the first.
                it.remove();
            }
        }
        // Rewriting compacts the keys: removing "1" from "0","1","2" leaves "0","2", which are
        // stored again as "0","1".
        sortWallpapers(context, wallpapers);
    }

    public static void sortWallpapers(Context context, List<WallpaperItem> wallpapers) {
        Map<String, String> wallpaperList = new HashMap<>();
        for (int i = 0; i < wallpapers.size(); i++) {
            WallpaperItem item = wallpapers.get(i);
            // The item's position in the list becomes its key, so the list order is the new stored
            // order.
            wallpaperList.put(String.valueOf(i), item.getPath());
        }
        // A HashMap has no useful iteration order, so sortMap restores the order by integer key
        // before the file is rebuilt.
        sortWallpapers(context, sortMap(wallpaperList));
    }

    /**
     * The file is cleared and committed before re-adding, because addWallpaper derives each key
     * from the number of stored entries. The map has to be in the intended order, since keys are
     * handed out in iteration order.
     */
    public static void sortWallpapers(Context context, Map<String, String> wallpapers) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(WALLPAPERS_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.clear();
        editor.commit();
        for (Map.Entry<String, ?> entry : wallpapers.entrySet()) {
            // Each addWallpaper call reads the file again to count entries and check for
            // duplicates, so a repeated path whose file exists is stored only once.
            addWallpaper(context, entry.getValue().toString());
        }
    }

    /**
     * Advances the stored current path to the next one in the list, or to a random one when
     * random show is on, and saves the result. With three wallpapers and the current one at index
     * 2, the next index is 3, which wraps to 0.
     */
    public static String getNextWallpaper(Context context) {
        List<String> wallpapers = getWallpaperList(context);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        String currentWallpaper = sharedPref.getString(CURRENT_WALLPAPER, null);
        // An unknown or missing current path yields index 0, the same as the first entry. If the
        // stored path's file was deleted, the next pick is index 1.
        int currentWallpaperIndex = getWallpaperIndex(context, currentWallpaper);
        int x = currentWallpaperIndex + 1;
        if (isShowRandomized(context) && !wallpapers.isEmpty()) {
            // The range is inclusive of both ends, so it stops at the last index.
            x = randInt(0, wallpapers.size() - 1);
        }
        // With no current wallpaper stored, the rotation always starts from index 0, even in
        // random mode.
        if (currentWallpaper == null || x >= wallpapers.size()) {
            x = 0;
        }

        // x indexes the list of existing files, not the stored keys. Returns null when the list is
        // empty, and that null is then saved as the current wallpaper.
        String nextWallpaper = x < wallpapers.size() ? wallpapers.get(x) : null;
        editor.putString(CURRENT_WALLPAPER, nextWallpaper);
        editor.commit();
        return nextWallpaper;
    }

    /**
     * Overwrites the value in place, so the entry keeps its position. Unlike addWallpaper, it does
     * not check whether the path is already stored under another key.
     */
    public static void replaceWallpaperPath(Context context, String key, String newPath) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(WALLPAPERS_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, newPath);
        editor.commit();
    }

    public static void setCurrentWallpaper(Context context, String currentPath) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(CURRENT_WALLPAPER, currentPath);
        editor.commit();
    }

    public static void resetWallpaperIndex(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // With the key gone, getNextWallpaper reads null and restarts the rotation at index 0.
        editor.remove(CURRENT_WALLPAPER);
        editor.commit();
    }

    /**
     * The index is a position in the filtered list of existing files. When earlier files are
     * missing it can be lower than the stored key; with "0" gone, the path at key "1" gets index
     * 0.
     */
    public static int getWallpaperIndex(Context context, String wallpaperPath) {
        List<String> wallpapers = getWallpaperList(context);
        for (int x = 0; x < wallpapers.size(); x++) {
            String w = wallpapers.get(x);
            if( w.equals(wallpaperPath) ) {
                return x;
            }
        }
        // Not found also returns 0, so callers cannot tell a missing path from the first one.
        return 0;
    }

    public static List<String> getWallpaperList(Context context) {
        List<String> wallpapers = new ArrayList<>();
        // Values come out in integer key order, because getAllWallpapers returns a TreeMap ordered
        // by sortMap.
        Map<String, String> map = getAllWallpapers(context);
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            wallpapers.add(entry.getValue().toString());
        }
        return wallpapers;
    }

    public static Map<String, String> getAllWallpapers(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(WALLPAPERS_PREFERENCES, Context.MODE_PRIVATE);
        // sortMap copies the entries into a new TreeMap. Removing entries through this iterator
        // changes only the copy; the preferences file keeps paths whose file is missing.
        Map<String, String> wallpapers = sortMap((Map<String, String>) sharedpreferences.getAll());
        for (Iterator<Map.Entry<String, String>> it = wallpapers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            String path = entry.getValue();
            File file = new File(path);
            // Each read checks the disk for every stored path.
            if(!file.exists()) {
                it.remove();
            }
        }
        return wallpapers;
    }

    // Keys are numeric strings; order them by their integer value
    private static Map<String, String> sortMap(Map<String, String> map) {
        // Numeric order puts "10" after "9"; plain string order would put it between "1" and "2".
        Map<String, String> sorted = new TreeMap<String, String>(
                new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        // A key that is not an integer string makes Integer.valueOf throw
                        // NumberFormatException, which fails every read of the list.
                        return Integer.valueOf(s1).compareTo(Integer.valueOf(s2));
                    }
                }
        );
        sorted.putAll(map);
        return sorted;
    }


    /**
     * Both bounds are inclusive: min 0 and max 2 give nextInt(3), so 0, 1 or 2. When max is below
     * min, the bound is zero or negative and nextInt throws IllegalArgumentException;
     * getNextWallpaper avoids this by checking for an empty list first. A new Random is created on
     * every call.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }
}
