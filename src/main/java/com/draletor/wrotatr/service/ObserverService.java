package com.draletor.wrotatr.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

import com.draletor.wrotatr.utils.FileUtils;
import com.draletor.wrotatr.utils.PreferenceUtils;

import java.io.File;

public class ObserverService extends Service {

	public static final String WALLPAPER_ADDED = "wallpaper_added";
	private BroadcastReceiver mWallpaperAddedReceiver;
	private Context mContext;

	// watches the whole external storage tree
	private RecursiveFileObserver mParentObserver;

	@Override
	public IBinder onBind(Intent intent) {
		//not in use
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mContext = this;
		// receiver for adding wallpapers to pool; a later start replaces the earlier one
		if (mWallpaperAddedReceiver != null) {
			unregisterReceiver(mWallpaperAddedReceiver);
		}
		mWallpaperAddedReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// Passes false so an added wallpaper only rescans the pool and never creates a
				// second tree observer.
				startWallpaperObserverTask(false);
			}
		};
		IntentFilter filter = new IntentFilter(WALLPAPER_ADDED);
		registerReceiver(mWallpaperAddedReceiver, filter);

		startWallpaperObserverTask(true);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mWallpaperAddedReceiver);
		if (mParentObserver != null) {
			mParentObserver.stopWatching();
		}
		super.onDestroy();
	}

	public void startWallpaperObserverTask(boolean setObserver){
		WallpaperObserverTask observerTask = new WallpaperObserverTask();
		observerTask.execute(setObserver);
	}

	//Checks wallpaper newly added to the pool
	private class WallpaperObserverTask extends AsyncTask<Boolean, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Boolean... params) {

			// True only on the call from onStartCommand.
			if(params[0]){
				setParentObserver(); // set only when the service is started
			}

			Context context = getApplicationContext();
			boolean needToUpdate = false;
			String[] wallpaperPathsArray = PreferenceUtils.getWallpaperPathList(context);
			for(String currPath : wallpaperPathsArray){
				// Every path is passed to addWallpapers, and one that reported new wallpapers
				// keeps needToUpdate set.
				if(PreferenceUtils.addWallpapers(context, currPath) || needToUpdate){
					needToUpdate = true;
				}
				else{
					needToUpdate = false;
				}
			}

			return needToUpdate;
		}

		@Override
		protected void onPostExecute(Boolean needToUpdate) {
			if(needToUpdate){
				refreshMainActivity();
			}

			super.onPostExecute(needToUpdate);
		}

	}

	@SuppressWarnings("deprecation")
	public void setParentObserver(){

		// Watching runs from the background task, so the observer exists only after that task has
		// started. A later start stops the earlier observer.
		if (mParentObserver != null) {
			mParentObserver.stopWatching();
		}
		mParentObserver = new RecursiveFileObserver(Environment.getExternalStorageDirectory().getPath()){
			@Override
			public void onEvent(int event, String path) {
				boolean needToUpdate = false;
				if (event == FileObserver.CREATE || event == FileObserver.DELETE){
					String[] wallpaperPathsArray = PreferenceUtils.getWallpaperPathList(mContext);
					for(String currPath : wallpaperPathsArray){
						// Matching is by the whole folder path, so only an event in a pool folder
						// itself counts.
						String parPathName =  new File(path).getParentFile().getPath();
						String currPathName = new File(currPath).getPath();
						if(parPathName.equals(currPathName)){
							if(FileUtils.isFileImage(path)){
								if(event == FileObserver.CREATE){
									PreferenceUtils.addWallpaper(mContext, path);
								}
								else if(event == FileObserver.DELETE){
									PreferenceUtils.removeWallpaper(mContext, path);
								}
							}
							// The refresh is flagged even when the file is not an image, as long
							// as its folder matched.
							needToUpdate = true;
							break;

						}
					}
					if(needToUpdate){
						refreshMainActivity();
					}
				}
			}
		};
		mParentObserver.startWatching();
	}

	private void refreshMainActivity() {
		Intent intent = new Intent();
		// Receivers elsewhere must listen for this exact action string.
		intent.setAction("refresh_main_activity");
		sendBroadcast(intent);
	}

}
