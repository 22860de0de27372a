/*
 * Robolectric tests that drive MainActivity through AppFixture. Each test seeds preferences and
 * image files, launches the activity with AsyncTasks run inline, and acts through menu clicks,
 * taps, synthetic touch sequences or activity results. It then checks the visible list, the stored
 * wallpaper list, toasts, and started intents and services. Native graphics mode lets the PNG
 * files really be encoded and decoded.
 */
package com.draletor.wrotatr;

import static com.draletor.wrotatr.AppFixture.centre;
import static com.draletor.wrotatr.AppFixture.context;
import static com.draletor.wrotatr.AppFixture.image;
import static com.draletor.wrotatr.AppFixture.launch;
import static com.draletor.wrotatr.AppFixture.returningUser;
import static com.draletor.wrotatr.AppFixture.settle;
import static com.draletor.wrotatr.AppFixture.store;
import static com.draletor.wrotatr.AppFixture.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draletor.wrotatr.adapter.WallpaperItem;
import com.draletor.wrotatr.service.WallpaperService;
import com.draletor.wrotatr.showcase.ShowcaseUtils;
import com.draletor.wrotatr.showcase.ShowcaseView;
import com.draletor.wrotatr.tutorial.TutorialActivity;
import com.draletor.wrotatr.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Matches the path that AppFixture.store writes for a name, so stored lists can be compared
     * against it.
     */
    private static String path(String name) {
        return new File(Environment.getExternalStorageDirectory(), name + ".png").getPath();
    }

    /**
     * Reads names from the adapter, not from visible rows, so items scrolled off screen count too.
     */
    private static List<String> shownNames(MainActivity activity) {
        ListView list = activity.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((WallpaperItem) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private static void tap(MainActivity activity, int position) {
        ListView list = activity.getListView();
        // Uses the child at the same index as the position, which holds only while the first
        // visible position is 0, as in these short lists.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        settle();
    }

    /**
     * Drags horizontally from the card centre to 70% of its width in a small step and then a large
     * one. settle lets any removal animation finish before assertions run.
     */
    private static void swipe(MainActivity activity, int position) {
        View card = activity.getListView().getChildAt(position);
        int[] c = centre(card);
        touch(activity, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(activity, MotionEvent.ACTION_MOVE, c[0] + 40, c[1]);
        touch(activity, MotionEvent.ACTION_MOVE, c[0] + card.getWidth() * 0.7f, c[1]);
        touch(activity, MotionEvent.ACTION_UP, c[0] + card.getWidth() * 0.7f, c[1]);
        settle();
    }

    /**
     * Looks only at direct children of the decor view; null means no hint overlay is on screen.
     */
    private static ShowcaseView showcase(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ShowcaseView) {
                return (ShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void launchShowsTheStoredWallpapersInOrderWithTheCurrentOneMarked() throws Exception {
        // returningUser keeps the tutorial and the hints from opening over the list.
        returningUser();
        store("a", "b", "c");
        // b is made current, so its card, the second one, must be the only one marked activated.
        PreferenceUtils.setCurrentWallpaper(context(), path("b"));

        MainActivity activity = launch();

        assertEquals(Arrays.asList("a", "b", "c"), shownNames(activity));
        ListView list = activity.getListView();
        assertFalse(list.getChildAt(0).isActivated());
        assertTrue(list.getChildAt(1).isActivated());
        // The first card's image view has received a drawable, so thumbnails loaded during launch.
        assertNotNull(((android.widget.ImageView) list.getChildAt(0).findViewById(R.id.wallpaper)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_wallpapers_container).getVisibility());
    }

    @Test
    public void firstLaunchOpensTheTutorialAndTheAddHintOverAnEmptyList() {
        // No stored wallpapers and no seen tutorial or hints, as on a fresh install.
        MainActivity activity = launch();

        assertEquals(TutorialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_wallpapers_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_container).getVisibility());
        ShowcaseView hint = showcase(activity);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(context().getString(R.string.add_wallpaper),
                ((TextView) hint.findViewById(R.id.showcase_title_text)).getText().toString());

        // Dismissing the hint records it, so neither this activity nor a new launch shows it
        // again.
        hint.findViewById(R.id.showcase_button).performClick();
        assertNull(showcase(activity));
        assertNull("a later launch shows no hint", showcase(launch()));
    }

    @Test
    public void addTakesAwayTheAddHint() {
        MainActivity activity = launch();
        // Item 0 is the add action; choosing it also removes the add hint.
        shadowOf(activity).clickMenuItem(0);
        assertNull(showcase(activity));
    }

    @Test
    public void aPickedImageAddsOneCardAndStoresItsPath() throws Exception {
        returningUser();
        MainActivity activity = launch();
        File picked = image("picked.png", Color.RED);

        // The same file is picked twice; the second pick must not add a duplicate, so one card and
        // one stored path remain.
        for (int i = 0; i < 2; i++) {
            shadowOf(activity).clickMenuItem(0);
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picked)));
            settle();
        }

        assertEquals(Arrays.asList("picked"), shownNames(activity));
        assertEquals(Arrays.asList(picked.getPath()), PreferenceUtils.getWallpaperList(context()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_container).getVisibility());
    }

    @Test
    public void addingWhileAStoredFileIsGoneKeepsTheOtherWallpapers() throws Exception {
        // No activity is launched; this checks PreferenceUtils alone. Once a's file is gone, the
        // next add drops a from the stored list and still stores c.
        store("a", "b");
        new File(path("a")).delete();
        store("c");
        assertEquals(Arrays.asList(path("b"), path("c")), PreferenceUtils.getWallpaperList(context()));
    }

    @Test
    public void anUnreadableImageShowsTheAddError() throws Exception {
        returningUser();
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.png");
        // Text bytes behind a .png name, so decoding fails.
        Files.write(broken.toPath(), "not an image".getBytes());

        MainActivity activity = launch(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(broken)));

        assertEquals(context().getString(R.string.wallpaper_add_error), toast());
        assertEquals(0, activity.getListView().getCount());
    }

    @Test
    public void sharingTwoImagesAddsBothAndCopiesAContentUriIntoTheWallpaperFolder() throws Exception {
        returningUser();
        File shared = image("shared.png", Color.BLUE);
        // A content URI has no file path, so the app must copy its stream; the resolver is set to
        // return real PNG bytes for it.
        Uri content = Uri.parse("content://gallery.test/images/beach");
        shadowOf(context().getContentResolver()).registerInputStream(content,
                new ByteArrayInputStream(Files.readAllBytes(image("source.png", Color.GREEN).toPath())));
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(shared), content));

        MainActivity activity = launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));

        // The copy lands in a wrotatr folder on external storage, named after the URI's last
        // segment.
        File copy = new File(Environment.getExternalStorageDirectory(), "wrotatr/beach");
        assertTrue(copy.length() > 0);
        assertEquals(Arrays.asList(shared.getPath(), copy.getPath()),
                PreferenceUtils.getWallpaperList(context()));
        // Both shared images are stored and shown in the order they were shared.
        assertEquals(Arrays.asList("shared", "beach"), shownNames(activity));
    }

    @Test
    public void swipingACardAwayRemovesItButNotWhileTheRotationIsEnabled() throws Exception {
        returningUser();
        store("a", "b", "c");
        // While the rotation is marked as running, the swipe must leave all three cards.
        PreferenceUtils.setServiceStatus(context(), true);
        MainActivity activity = launch();

        swipe(activity, 1);
        assertEquals(3, activity.getListView().getCount());

        PreferenceUtils.setServiceStatus(context(), false);
        swipe(activity, 1);
        assertEquals(Arrays.asList("a", "c"), shownNames(activity));
        assertEquals(Arrays.asList(path("a"), path("c")), PreferenceUtils.getWallpaperList(context()));
    }

    @Test
    public void draggingACardBelowItsNeighbourStoresTheNewOrder() throws Exception {
        returningUser();
        store("a", "b", "c");
        MainActivity activity = launch();
        View first = activity.getListView().getChildAt(0);
        int[] c = centre(first);

        // The one-second idle lets the long press fire and lift the first row.
        touch(activity, MotionEvent.ACTION_DOWN, c[0], c[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A small move, then one of 1.2 row heights: with equal rows and no gap, the hover centre
        // lands 1.7 heights below the old top, past the next row's centre at 1.5, so a and b swap
        // once.
        touch(activity, MotionEvent.ACTION_MOVE, c[0], c[1] + 10);
        touch(activity, MotionEvent.ACTION_MOVE, c[0], c[1] + first.getHeight() * 1.2f);
        // The release drops the row; the new order must reach both the adapter and the stored
        // list.
        touch(activity, MotionEvent.ACTION_UP, c[0], c[1] + first.getHeight() * 1.2f);
        settle();

        assertEquals(Arrays.asList("b", "a", "c"), shownNames(activity));
        assertEquals(Arrays.asList(path("b"), path("a"), path("c")),
                PreferenceUtils.getWallpaperList(context()));
    }

    @Test
    public void tappingACardCropsACopyAndTheResultReplacesTheCard() throws Exception {
        returningUser();
        store("a", "b");
        MainActivity activity = launch();

        tap(activity, 1);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        File temp = new File(crop.intent.getData().getPath());
        // The crop reads a temporary copy named temp_img and writes to a new file named after the
        // stored one with a jpeg extension.
        assertEquals("temp_img", temp.getName());
        File output = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        assertEquals("b.jpeg", output.getName());
        // Writes an image into the output file, as a crop app would.
        Files.copy(image("cropped.png", Color.BLACK).toPath(), new FileOutputStream(output));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        settle();

        // The crop output replaces b at the same position, the card keeps the name b, and the
        // temporary copy is deleted.
        assertEquals(Arrays.asList(path("a"), output.getPath()), PreferenceUtils.getWallpaperList(context()));
        assertEquals(Arrays.asList("a", "b"), shownNames(activity));
        assertFalse(temp.exists());

        tap(activity, 1);
        crop = shadowOf(activity).getNextStartedActivityForResult();
        File cancelled = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        // Because b.jpeg now exists, the next crop gets b_1.jpeg, and that file already exists
        // when the crop starts.
        assertEquals("a fresh file beside the stored one", "b_1.jpeg", cancelled.getName());
        assertTrue(cancelled.exists());
        // A cancelled crop deletes its new output file and leaves both the stored list and the
        // earlier crop untouched.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertFalse(cancelled.exists());
        assertTrue(output.exists());
        assertEquals(Arrays.asList(path("a"), output.getPath()), PreferenceUtils.getWallpaperList(context()));
    }

    @Test
    public void aCropResultReachesTheActivityRecreatedWhileCropping() throws Exception {
        returningUser();
        store("a", "b");
        AppFixture.runTasksInline();
        // The controller is kept so the activity can be recreated in the middle of a crop.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        tap(controller.get(), 1);
        ShadowActivity.IntentForResult crop = shadowOf(controller.get()).getNextStartedActivityForResult();
        File output = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        Files.copy(image("cropped.png", Color.BLACK).toPath(), new FileOutputStream(output));

        List<Runnable> loading = new ArrayList<>();
        // From here on, AsyncTasks are queued instead of run, so the crop result reaches the
        // recreated activity before its list loads.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        controller.recreate();
        shadowOf(controller.get()).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Running the queued load afterwards checks that the pending result is still applied to
        // the freshly loaded list.
        loading.get(0).run();
        settle();

        assertEquals(Arrays.asList(path("a"), output.getPath()), PreferenceUtils.getWallpaperList(context()));
        assertEquals(output.getPath(), ((WallpaperItem) controller.get().getListView().getItemAtPosition(1)).getPath());
        // The temporary copy is deleted even when the result reaches a recreated activity.
        assertFalse(new File(crop.intent.getData().getPath()).exists());
    }

    @Test
    public void withoutACropAppTheNoCropSupportToastShows() throws Exception {
        returningUser();
        store("a");
        MainActivity activity = launch();
        // With activity checking on, starting an intent that no registered activity handles
        // throws, so the crop app cannot start.
        shadowOf(activity.getApplication()).checkActivities(true);

        tap(activity, 0);

        assertEquals(context().getString(R.string.no_crop_support), toast());
    }

    @Test
    public void theFirstTapShowsTheCropHintWhichPausesSwipingAndTheNextTapCrops() throws Exception {
        PreferenceUtils.setTutorialShown(context());
        // Only hint 0 is marked as shown, so the first tap brings up the crop hint instead of
        // cropping.
        ShowcaseUtils.setShowcased(context(), 0);
        store("a", "b");
        MainActivity activity = launch();

        tap(activity, 0);
        ShowcaseView hint = showcase(activity);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // While the hint is up, a swipe must not remove the card.
        swipe(activity, 0);
        assertEquals(2, activity.getListView().getCount());

        // Once the hint is dismissed, the next tap starts the crop.
        hint.findViewById(R.id.showcase_button).performClick();
        tap(activity, 0);
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void whileRotatingATapSetsThatWallpaperAtOnceAndMarksItsCard() throws Exception {
        returningUser();
        store("a", "b");
        PreferenceUtils.setServiceStatus(context(), true);
        MainActivity activity = launch();

        // With rotation on, tapping sets that image as the system wallpaper at once and moves the
        // activated mark to its card.
        tap(activity, 1);

        assertNotNull(shadowOf(WallpaperManager.getInstance(context())).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(activity.getListView().getChildAt(1).isActivated());
        assertFalse(activity.getListView().getChildAt(0).isActivated());
    }

    @Test
    public void startAndStopFollowTheMenuAndStartingNeedsTwoWallpapers() throws Exception {
        returningUser();
        store("a");
        MainActivity activity = launch();
        // A real menu is built so that onPrepareOptionsMenu can be checked for the title of item
        // 1.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        // Item 1 toggles the rotation; with one stored wallpaper it only shows a toast and starts
        // no service.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(context().getString(R.string.not_enough_wallpapers), toast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        store("b");
        shadowOf(activity).clickMenuItem(1);
        assertEquals(WallpaperService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        // After the service starts, preparing the menu again turns item 1 into the stop action.
        activity.onPrepareOptionsMenu(menu);
        assertEquals(context().getString(R.string.stop_service), menu.getItem(1).getTitle().toString());

        // A second click stops the service, and the title goes back to start.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(WallpaperService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        activity.onPrepareOptionsMenu(menu);
        assertEquals(context().getString(R.string.start_service), menu.getItem(1).getTitle().toString());
    }
}
