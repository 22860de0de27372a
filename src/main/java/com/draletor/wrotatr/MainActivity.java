/*
 * Shows the stored wallpapers as an animated card list that can be reordered by dragging and
 * pruned by swiping. From here the user adds images, crops them, picks the current wallpaper and
 * starts or stops the rotation service. onCreate chains the adapters and listeners, then
 * WallpaperLoader reads the saved list off the UI thread and, once it is shown, passes any images
 * shared into the activity to AsyncWallpaperAdd. Picking and cropping leave through
 * startActivityForResult and come back in onActivityResult, which relies on mWallpaperTemp and
 * mWallpaperImage set beforehand by onListItemClick and kept across a recreation by
 * onSaveInstanceState. Preference changes flow back through
 * onSharedPreferenceChanged to the adapter and the options menu.
 */
package com.draletor.wrotatr;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.draletor.wrotatr.adapter.SwipeDismissListViewTouchListener;
import com.draletor.wrotatr.adapter.WallpaperItem;
import com.draletor.wrotatr.adapter.WallpaperListAdapter;
import com.draletor.wrotatr.adapter.swinginadapters.CardsAnimationAdapter;
import com.draletor.wrotatr.showcase.ShowcaseUtils;
import com.draletor.wrotatr.showcase.ShowcaseView;
import com.draletor.wrotatr.tutorial.TutorialActivity;
import com.draletor.wrotatr.utils.BitmapUtils;
import com.draletor.wrotatr.utils.FileUtils;
import com.draletor.wrotatr.utils.PreferenceUtils;
import com.draletor.wrotatr.utils.RatingUtils;
import com.draletor.wrotatr.utils.WallpaperUtils;
import com.draletor.wrotatr.view.DynamicListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ListActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * CROP_IMAGE and SELECT_PICTURE are request codes that tell onActivityResult which activity
	 * answered. The menu ids below also act as positions: onPrepareOptionsMenu finds the
	 * start/stop item by index MENU_START_STOP, so the add order in onCreateOptionsMenu must
	 * match.
	 */
	private static final int CROP_IMAGE = 2;
	private static final int SELECT_PICTURE = 1;
	private static final int MENU_ADD = 0;
	private static final int MENU_START_STOP = 1;
	private static final int MENU_SETTINGS = 2;
	private static final String WALLPAPER_TEMP = "wallpaper_temp";
	private static final String WALLPAPER_IMAGE = "wallpaper_image";

	private SwipeDismissListViewTouchListener mTouchListener;
	private ShowcaseView mShowcaseView;

	/**
	 * Set to this activity in onCreate and used as the Context by the listeners and async tasks.
	 */
	private static Context sContext;
	/**
	 * Copy of the tapped wallpaper that is handed to the crop activity and deleted when the crop
	 * result comes back.
	 */
	private File mWallpaperTemp;
	/**
	 * File the crop activity writes to; it also carries the list position it will replace.
	 */
	private FileUtils.WallpaperFile mWallpaperImage;
	private WallpaperListAdapter mAdapter;
	/**
	 * Cached service state read by onPrepareOptionsMenu and refreshed by refreshActionBar.
	 */
	private boolean mServiceStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The platform requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_main);
		setProgressBarIndeterminate(true);

		sContext = MainActivity.this;
		if (savedInstanceState != null) {
			mWallpaperTemp = (File) savedInstanceState.getSerializable(WALLPAPER_TEMP);
			mWallpaperImage = (FileUtils.WallpaperFile) savedInstanceState.getSerializable(WALLPAPER_IMAGE);
		}

		mAdapter = new WallpaperListAdapter(sContext);
		DynamicListView listView = (DynamicListView) getListView();

		// The list view sees the animation wrapper, while item changes go through mAdapter
		// underneath it.
		CardsAnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
		animationAdapter.setAbsListView(listView);

		setListAdapter(animationAdapter);

		listView.setOnDropListener(new DynamicListView.DropListener() {
			@Override
			public void onDrop(View mobileView) {
				// The adapter order is already rearranged when the drop arrives, and this persists
				// it so the saved order matches the screen.
				PreferenceUtils.sortWallpapers(sContext, mAdapter.getItems());
			}
		});
		
		
		mTouchListener = new SwipeDismissListViewTouchListener(
				listView,
				new SwipeDismissListViewTouchListener.DismissCallbacks() {
					@Override
					public boolean canDismiss(int position) {
						// Cards cannot be swiped away while the rotation service is enabled.
						return !PreferenceUtils.isServiceEnabled(sContext);
					}

					public void onDismiss(ListView listView, int[] reverseSortedPositions) {
						// Positions arrive highest first, so each removal leaves the lower indices
						// still valid; an out-of-range position is skipped.
						for (int position : reverseSortedPositions) {
							try {
								WallpaperItem item = (WallpaperItem) mAdapter.getItem(position);
								mAdapter.remove(item);
								PreferenceUtils.removeWallpaper(sContext, item.getPath());
							} catch (IndexOutOfBoundsException e) {
								//empty
							}
						}

						mAdapter.notifyDataSetChanged();
						updateLayout();
					}
				});
		
		listView.setOnTouchListener(mTouchListener);
		listView.setOnScrollListener(mTouchListener.makeScrollListener());
		
		listView.setDivider(null);
		listView.setDividerHeight(15);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered so the list and menu follow preference writes, including those made outside
		// this activity.
		prefs.registerOnSharedPreferenceChangeListener(this);

		refreshActionBar();

		if (!PreferenceUtils.hasShownTutorial(this)) {
			Intent i = new Intent(this, TutorialActivity.class);
			startActivity(i);
		}

		// Hint 0 points at the add button and is marked as shown as soon as it is inserted.
		if (ShowcaseUtils.needsShowcase(this, 0)) {
			mShowcaseView = ShowcaseView.insertShowcaseViewWithType(
					ShowcaseView.ITEM_ACTION_ITEM, MENU_ADD, this, R.string.add_wallpaper,
					R.string.add_wallpaper_showcase, null);
			mShowcaseView.setShowcaseIndicatorScale(.5f);
			ShowcaseUtils.setShowcased(this, 0);
		}

		WallpaperLoader loader = new WallpaperLoader();
		loader.execute();

		RatingUtils.appLaunched(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Index MENU_START_STOP (1) is the second item added in onCreateOptionsMenu; its icon and
		// title follow mServiceStarted.
		MenuItem service = menu.getItem(MENU_START_STOP);
		service.setIcon(mServiceStarted ? R.drawable.ic_menu_stop : R.drawable.ic_menu_start)
				.setTitle(mServiceStarted ? R.string.stop_service : R.string.start_service);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ADD, Menu.NONE, R.string.menu_add)
				.setIcon(R.drawable.ic_menu_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(Menu.NONE, MENU_START_STOP, Menu.NONE, R.string.start_service)
				.setIcon(R.drawable.ic_menu_start)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.settings)
				.setIcon(R.drawable.ic_menu_settings)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ADD:
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)),
						SELECT_PICTURE);
				if (mShowcaseView != null) {
					mShowcaseView.hide();
				}
				break;
			case MENU_START_STOP:
				// Starting needs at least two stored wallpapers. With zero or one, a toast appears
				// and false is returned without calling super.
				if (PreferenceUtils.isServiceEnabled(this)) {
					WallpaperUtils.stopWallpaperService(this);
				} else if (PreferenceUtils.getAllWallpapers(this).size() > 1) {
					WallpaperUtils.startWallpaperService(this);
					this.getListView().smoothScrollToPosition(0);
				} else {
					Toast.makeText(this, R.string.not_enough_wallpapers, Toast.LENGTH_SHORT).show();
					return false;
				}
				break;
			case MENU_SETTINGS:
				Intent settings = new Intent(this, SettingsActivity.class);
				startActivity(settings);
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A tap first checks for a hint: hint 1 (set wallpaper) applies while the service is
		// enabled, hint 2 (crop) otherwise. When the hint is needed it is shown instead of acting
		// on the tap.
		boolean isServiceEnabled = PreferenceUtils.isServiceEnabled(sContext);
		boolean needsShowcase = isServiceEnabled
				? ShowcaseUtils.needsShowcase(sContext, 1)
				: ShowcaseUtils.needsShowcase(sContext, 2);

		if (needsShowcase) {
			mShowcaseView = ShowcaseView.insertShowcaseView(
					view,
					MainActivity.this,
					isServiceEnabled ? R.string.set_wallpaper : R.string.crop_wallpaper,
					isServiceEnabled
							? R.string.set_wallpaper_showcase
							: R.string.crop_wallpaper_showcase,
					null);
			// Keeps the touch listener's showcase flag in step with whether the overlay is on
			// screen.
			mShowcaseView.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					mTouchListener.setShowcase(false);
				}

				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {
					mTouchListener.setShowcase(true);
				}
			});
			ShowcaseUtils.setShowcased(sContext, isServiceEnabled ? 1 : 2);
		} else {
			// While rotating, a tap records the card's path as current and applies it at once.
			if (isServiceEnabled) {
				// Here the item is read through the list's adapter, the animation wrapper, while
				// the crop branch reads mAdapter directly.
				ListAdapter adapter = listView.getAdapter();
				WallpaperItem item = (WallpaperItem) adapter.getItem(position);
				String path = item.getPath();
				PreferenceUtils.setCurrentWallpaper(sContext, path);
				WallpaperUtils.setWallpaper(sContext, path);
			} else {
				File wallpaperFile = new File(mAdapter.getItem(position).getPath());
				String fileName = FileUtils.getFileName(wallpaperFile);

				// Cropping works on a copy named temp_img beside the source, so the original file
				// is never the crop input. The output goes to a fresh JPEG allocation named after
				// the source.
				mWallpaperTemp = FileUtils.copyFile(wallpaperFile,
						new File(wallpaperFile.getParentFile(), "temp_img"));
				mWallpaperImage = FileUtils.getFileAllocation(
						fileName,
						FileUtils.JPEG.toLowerCase());

				// Stored on the output file so onActivityResult knows which entry to replace.
				mWallpaperImage.setPosition(position);

				try {
					// The result is written to the output Uri instead of being returned as intent
					// data.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(Uri.fromFile(mWallpaperTemp), "image/*");
					intent.putExtra("scale", true);
					intent.putExtra("return-data", false);
					intent.putExtra("noFaceDetection", true);
					intent.putExtra("outputFormat", FileUtils.JPEG);
					intent.putExtra("output", Uri.fromFile(mWallpaperImage));

					File path = mWallpaperImage.getParentFile();
					// When the output folder is first created, a .nomedia marker is added so media
					// scanners skip its contents.
					if (!path.exists()) {
						path.mkdirs();

						File noMedia = new File(path, ".nomedia");
						noMedia.createNewFile();
					}

					// The output file is created ahead of time and made writable by all, so the
					// external crop activity can write into it.
					mWallpaperImage.createNewFile();
					mWallpaperImage.setWritable(true, false);

					startActivityForResult(intent, CROP_IMAGE);
				} catch (NullPointerException e) {
					Toast.makeText(this, R.string.could_not_open, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(this, R.string.could_not_open, Toast.LENGTH_SHORT).show();
					mWallpaperTemp.delete();
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, R.string.no_crop_support, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked image is added in the background; a cancelled pick does nothing.
		if (requestCode == SELECT_PICTURE) {
			if (resultCode == RESULT_OK) {
				AsyncWallpaperAdd addWallpapers = new AsyncWallpaperAdd();
				addWallpapers
						.execute(data.getData());
			}
		} else if (requestCode == CROP_IMAGE) {
			// On success, the saved entry (keyed by the position as a string) and the card both
			// switch to the cropped file. On cancel, the empty output file created before launch
			// is deleted. The temp copy is removed either way.
			if (resultCode == RESULT_OK) {
				String newFilePath = mWallpaperImage.getAbsolutePath();
				int position = mWallpaperImage.getPosition();

				PreferenceUtils.replaceWallpaperPath(this, String.valueOf(position), newFilePath);
				// A recreated activity may get the result before its list has loaded.
				if (position < mAdapter.getCount()) {
					mAdapter.updateItem(position, newFilePath);
				}
			} else {
				mWallpaperImage.delete();
			}

			if (mWallpaperTemp.exists()) {
				mWallpaperTemp.delete();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(WALLPAPER_TEMP, mWallpaperTemp);
		outState.putSerializable(WALLPAPER_IMAGE, mWallpaperImage);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A change to current_wallpaper updates the adapter's highlight, and a change to either
		// service key refreshes the menu.
		if (key.equals(PreferenceUtils.CURRENT_WALLPAPER)) {
			String wallpaper = sharedPreferences.getString(PreferenceUtils.CURRENT_WALLPAPER,
					null);
			mAdapter.onCurrentWallpaperChanged(wallpaper);
		} else if (key.equals(PreferenceUtils.SERVICE_RUNNING)
				|| key.equals(PreferenceUtils.SERVICE_STATUS)) {
			refreshActionBar();
		}
	}

	/**
	 * invalidateOptionsMenu makes onPrepareOptionsMenu run again with the new mServiceStarted.
	 */
	public void refreshActionBar() {
		mServiceStarted = PreferenceUtils.isServiceEnabled(this);
		this.invalidateOptionsMenu();
	}

	/**
	 * Switches between the list and the empty-state placeholder by adapter count; it is called
	 * after loading, adding and swiping.
	 */
	private void updateLayout() {
		RelativeLayout noWallpapers = (RelativeLayout) findViewById(R.id.no_wallpapers_container);
		LinearLayout listContainer = (LinearLayout) findViewById(R.id.list_container);

		if (mAdapter.getCount() > 0) {
			listContainer.setVisibility(View.VISIBLE);
			noWallpapers.setVisibility(View.GONE);
		} else {
			listContainer.setVisibility(View.GONE);
			noWallpapers.setVisibility(View.VISIBLE);
		}
	}

	private class WallpaperLoader extends AsyncTask<Void, Void, List<WallpaperItem>> {
		/**
		 * Looked up when the task object is built, which happens on the UI thread in onCreate.
		 */
		LinearLayout progressBar = (LinearLayout) findViewById(R.id.progress_bar);

		@Override
		protected List<WallpaperItem> doInBackground(Void... voids) {
			// The saved list is sorted, then reread, and every path is given a thumbnail off the
			// UI thread; three stored paths yield three items.
			PreferenceUtils.sortWallpapers(sContext, PreferenceUtils.getAllWallpapers(sContext));
			List<String> wallpaperItems = PreferenceUtils.getWallpaperList(sContext);
			List<WallpaperItem> items = new ArrayList<WallpaperItem>();

			for (String item : wallpaperItems) {
				items.add(new WallpaperItem(item, BitmapUtils.getWallpaperThumbnail(item)));
			}

			return items;
		}

		@Override
		protected void onPostExecute(List<WallpaperItem> wallpaperItems) {
			mAdapter.addAll(wallpaperItems);
			progressBar.setVisibility(View.GONE);

			Intent intent = getIntent();
			String action = intent.getAction();
			String type = intent.getType();

			// Shared images are handled only after the load, so their cards come after the loaded
			// ones.
			if (type != null) {
				if (type.startsWith("image/")) {
					if (Intent.ACTION_SEND.equals(action)) {
						handleSendImage(intent);
					} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
						handleSendMultipleImages(intent);
					}
				}
			}

			updateLayout();

			super.onPostExecute(wallpaperItems);
		}
	}

	private void handleSendImage(Intent intent) {
		// A single share carries one Uri in EXTRA_STREAM; a missing extra is ignored.
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			AsyncWallpaperAdd addWallpapers = new AsyncWallpaperAdd();
			addWallpapers.execute(imageUri);
		}
	}

	private void handleSendMultipleImages(Intent intent) {
		// A multiple share carries a Uri list, which is passed to the task as varargs.
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			AsyncWallpaperAdd addWallpapers = new AsyncWallpaperAdd();
			addWallpapers.execute(imageUris.toArray(new Uri[imageUris.size()]));
		}
	}

	private class AsyncWallpaperAdd extends AsyncTask<Uri, Void, WallpaperItem[]> {
		private String selectedImagePath;

		@Override
		protected void onPreExecute() {
			MainActivity.this.setProgressBarVisibility(true);
			super.onPreExecute();
		}

		@Override
		protected WallpaperItem[] doInBackground(Uri... uris) {
			WallpaperItem[] items = null;
			try {
				ArrayList<WallpaperItem> wallpapers = new ArrayList<WallpaperItem>();

				for (Uri selectedImageUri : uris) {
					// Resolution goes through the content resolver first and falls back to the
					// Uri's own path. If no file exists there, the image is decoded from the Uri
					// and the Uri is skipped when decoding fails. Otherwise the path becomes a new
					// allocation named after the image.
					selectedImagePath = FileUtils.getPathFromUri(
							sContext.getContentResolver(),
							selectedImageUri);
					Bitmap wallpaperThumbnail;

					if (selectedImagePath == null) {
						selectedImagePath = selectedImageUri.getPath();
					}

					File f = new File(selectedImagePath);
					if (!f.exists()) {
						String imageName = FileUtils.getImageName(selectedImageUri);

						wallpaperThumbnail = FileUtils.getBitmapFromUri(sContext, imageName,
								selectedImageUri);
						if (wallpaperThumbnail == null) {
							continue;
						}

						selectedImagePath = FileUtils.getFileAllocation(imageName).getAbsolutePath();
					} else {
						wallpaperThumbnail = BitmapUtils.getWallpaperThumbnail(selectedImagePath);
					}

					if (wallpaperThumbnail != null) {
						WallpaperItem wallpaper = new WallpaperItem(selectedImagePath,
								wallpaperThumbnail);
						wallpapers.add(wallpaper);
					}
				}

				// An empty result is pushed into the catch, so null is returned and onPostExecute
				// shows the error toast. For example, two Uris that both fail to decode give null.
				if (wallpapers.size() == 0) {
					throw new Exception();
				}

				items = wallpapers.toArray(new WallpaperItem[wallpapers.size()]);
			} catch (Exception e) {}

			return items;
		}

		@Override
		protected void onPostExecute(WallpaperItem[] wallpapers) {
			if (wallpapers != null) {
				for (WallpaperItem wallpaper : wallpapers) {
					// A card joins the adapter only when PreferenceUtils.addWallpaper reports true
					// for its path.
					if (wallpaper != null && PreferenceUtils.addWallpaper(sContext, wallpaper.getPath())) {
						mAdapter.add(wallpaper);
					}
				}
				
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(sContext, R.string.wallpaper_add_error, Toast.LENGTH_SHORT).show();
			}
			MainActivity.this.setProgressBarVisibility(false);
			MainActivity.this.updateLayout();
			ListView listView = MainActivity.this.getListView();
			// Scrolls to the end so newly added cards come into view.
			listView.smoothScrollToPosition(mAdapter.getCount());
			super.onPostExecute(wallpapers);
		}
	}
}
