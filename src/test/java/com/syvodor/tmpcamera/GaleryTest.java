/*
 * Exercises the in-app gallery on a fixed set of files: two photos kept through the camera screen,
 * a photo from yesterday at noon, an empty file an hour before it, and a photo from three days ago
 * at noon. The setup opens the gallery from the camera screen. It waits for the scanning thread to
 * end and for the adapter to report every object. Tests then act on the static lists of
 * InAppGalery, the grid's view holders, the pager's current page and synthetic touch events.
 * Dialogs are confirmed by pressing their positive button.
 */
package com.syvodor.tmpcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** The gallery's grid, full-screen pager, and its share, delete and select. */
public class GaleryTest extends AppTest {
    private InAppGalery galery;
    /**
     * The tests rely on where these land in the grid: yesterday at 4, unreadable at 5 and older at
     * 7.
     */
    private File yesterday, unreadable, older;

    /** Two photos kept now, a photo and an unreadable file of yesterday, and a photo of three days ago. */
    @Before
    public void keepPhotosAndOpenGallery() throws IOException {
        MainActivity camera = startCamera().get();
        keepPhoto(camera);
        keepPhoto(camera);
        yesterday = photo("1", 1, 12);
        unreadable = new File(ServerLinks.defaultSaveFolder, "2.tmpcfjpeg");
        // Zero bytes cannot decode as an image. Dating the file an hour before yesterday's photo
        // places it right after that photo in the grid.
        new FileOutputStream(unreadable).close();
        unreadable.setLastModified(yesterday.lastModified() - 3600_000);
        older = photo("3", 3, 12);
        camera.findViewById(R.id.inAppGalery).performClick();
        galery = Robolectric.buildActivity(InAppGalery.class, started(camera, InAppGalery.class)).setup().get();
        // The thread fills galeryObjs, and equal counts mean the adapter has been told of every
        // item.
        waitFor(() -> !galery.thread.isAlive() && InAppGalery.galeryAdapter.getItemCount() == InAppGalery.galeryObjs.size());
        idle();
    }

    @Test
    public void gridShowsNewFilesThenOneHeaderPerDayNewestFirst() {
        // Expected view types by position: 1 for a header, 0 for a photo, and -1 for the empty
        // file. The order is the new-files header, the two kept photos, yesterday's header, its
        // photo, the empty file, then the older day's header and its photo.
        int[] types = {1, 0, 0, 1, 0, -1, 1, 0};
        assertEquals(types.length, InAppGalery.galeryAdapter.getItemCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], InAppGalery.galeryAdapter.getItemViewType(i));
        }
        assertEquals(galery.getString(R.string.nowNewFiles), InAppGalery.galeryObjs.get(0).name);
        assertTrue(MainActivity.nowNewFiles.containsValue(InAppGalery.galeryObjs.get(1).pathToFile));
        assertEquals(InAppGalery.getDateString(new java.util.Date(yesterday.lastModified())), InAppGalery.galeryObjs.get(3).name);
        assertEquals(yesterday.getAbsolutePath(), InAppGalery.galeryObjs.get(4).pathToFile);
        assertEquals(unreadable.getAbsolutePath(), InAppGalery.galeryObjs.get(5).pathToFile);
        assertEquals(InAppGalery.getDateString(new java.util.Date(older.lastModified())), InAppGalery.galeryObjs.get(6).name);
        assertEquals(R.id.file_deleted_layout, cell(5).getId());
        // A header cell shows the same date text as its object's name.
        assertEquals(InAppGalery.galeryObjs.get(3).name, ((TextView) cell(3).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void fullScreenOpensAtTheTappedPhotoZoomsAndUpGoesBack() {
        ZoomableImageView page = openFullScreen(4);
        assertEquals(View.VISIBLE, InAppGalery.fullScreenGalery.getVisibility());
        // Pages come from the list without headers, so grid 4, yesterday's photo, is page 2 after
        // the two kept ones.
        assertEquals(2, InAppGalery.viewPager2.getCurrentItem());
        // Spreading from 180 to 600 px is a factor of about 3.3, under the 4x cap, which zooms in
        // and locks the pager. Closing back to 180 returns to 1x and frees it.
        pinch(page, 180, 600);
        assertFalse(InAppGalery.viewPager2.isUserInputEnabled());
        pinch(page, 600, 180);
        assertTrue(InAppGalery.viewPager2.isUserInputEnabled());
        // A negative part drags left to the next page, the empty file at page 3, which shows the
        // deleted layout.
        swipe(-0.6f);
        assertEquals(3, InAppGalery.viewPager2.getCurrentItem());
        assertEquals(R.id.file_deleted_layout, shownPage().getId());

        // The first Up only hides the pager; the second finishes the gallery.
        shadowOf(galery).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, InAppGalery.fullScreenGalery.getVisibility());
        assertFalse(galery.isFinishing());
        shadowOf(galery).clickMenuItem(android.R.id.home);
        assertTrue(galery.isFinishing());
    }

    @Test
    public void shareTheShownPhotoSendsAJpegCopyAndRemovesTheOriginal() {
        openFullScreen(4);
        galery.findViewById(R.id.imageView6).performClick();
        // Sharing from the pager writes a .jpeg copy under the same base name into the share
        // folder and removes the original.
        File copy = new File(ServerLinks.tmpShareSave, "1.jpeg");
        assertTrue(copy.isFile());
        assertFalse(yesterday.exists());
        Intent send = chosen(shadowOf(galery).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.syvodor.tmpcamera.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/1.jpeg"));

        // A delete on the page before redraws the pager, so the shared page is bound again.
        swipe(0.6f);
        // imageView8 deletes the shown page, here page 1, once the dialog is confirmed.
        galery.findViewById(R.id.imageView8).performClick();
        confirm();
        // Rebinding the shared page may start a loader thread. The test waits until no more
        // threads are alive than before the swipe back.
        int threads = Thread.activeCount();
        swipe(-0.6f);
        assertEquals(2, InAppGalery.viewPager2.getCurrentItem());
        waitFor(() -> Thread.activeCount() <= threads);
    }

    @Test
    public void deleteTheShownLastPhotoMovesLastImgToTheNextOne() {
        String last = prefs().getString("lastImg", "");
        int id = idOf(last);
        // indexInGrid maps a position in the header-free list to its grid position.
        int position = InAppGalery.indexInGrid.get(id);
        openFullScreen(position);
        galery.findViewById(R.id.imageView8).performClick();
        confirm();
        assertFalse(new File(last).exists());
        // Deletion marks the object as deleted in both lists instead of removing it, so no
        // positions shift.
        assertEquals(GaleryAdapter.DELETED_ITEM_VIEW_TYPE, InAppGalery.galeryObjsWthoutHeaders.get(id).view_type);
        assertEquals(GaleryAdapter.DELETED_ITEM_VIEW_TYPE, InAppGalery.galeryObjs.get(position).view_type);
        assertEquals(R.id.file_deleted_layout, shownPage().getId());
        assertEquals(R.id.file_deleted_layout, cell(position).getId());
        String next = prefs().getString("lastImg", "");
        assertNotEquals(last, next);
        // lastImg must move on to a photo that still exists.
        assertTrue(new File(next).exists());

        // The next one, deleted in turn, passes it on again.
        shadowOf(galery).clickMenuItem(android.R.id.home);
        openFullScreen(InAppGalery.indexInGrid.get(idOf(next)));
        galery.findViewById(R.id.imageView8).performClick();
        confirm();
        assertFalse(new File(next).exists());
        assertTrue(new File(prefs().getString("lastImg", "")).exists());
    }

    private static int idOf(String path) {
        int id = 0;
        while (!InAppGalery.galeryObjsWthoutHeaders.get(id).pathToFile.equals(path)) id++;
        // The result is the path's position in the header-free list, the index that the pager and
        // indexInGrid use.
        return id;
    }

    @Test
    public void selectModeChecksByTapAndByDayAndSharesTheCheckedPhotos() {
        // A long press on a photo enters select mode, starts the action mode and checks that
        // photo.
        longPress(cell(1).findViewById(R.id.imageView2));
        assertTrue(GaleryAdapter.isSelectMode);
        assertTrue(InAppGalery.myActMode != null);
        assertTrue(InAppGalery.galeryObjs.get(1).isChecked);
        assertEquals(1, GaleryAdapter.countSelected);
        cell(2).findViewById(R.id.imageView2).performClick();
        assertTrue(InAppGalery.galeryObjs.get(2).isChecked);
        assertEquals(2, GaleryAdapter.countSelected);
        // A second tap on the same photo unchecks it.
        cell(2).findViewById(R.id.imageView2).performClick();
        assertFalse(InAppGalery.galeryObjs.get(2).isChecked);

        // In select mode each header shows a select-day label that toggles the day's photos.
        TextView selectDay = cell(3).findViewById(R.id.textView3);
        assertEquals(View.VISIBLE, selectDay.getVisibility());
        selectDay.performClick();
        idle();
        assertTrue(InAppGalery.galeryObjs.get(4).isChecked);
        assertFalse(InAppGalery.galeryObjs.get(7).isChecked);
        assertEquals(galery.getString(R.string.unselect_all), selectDay.getText().toString());
        // The count rises from 1 to 2, so the empty file at 5 is not counted among the selected
        // photos.
        assertEquals(2, GaleryAdapter.countSelected);
        selectDay.performClick();
        idle();
        assertFalse(InAppGalery.galeryObjs.get(4).isChecked);
        assertEquals(1, GaleryAdapter.countSelected);
        // A third press checks the day again, leaving grid 1 and yesterday's photo checked for the
        // share.
        selectDay.performClick();
        idle();

        // option_2 is the share action, called straight through the callback.
        InAppGalery.myActModeCallback.onActionItemClicked(InAppGalery.myActMode,
                InAppGalery.myActMode.getMenu().findItem(R.id.option_2));
        Intent send = chosen(shadowOf(galery).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // Yesterday's photo goes out as a .jpeg copy named 1.jpeg, and unlike sharing from the
        // pager, both originals stay.
        assertTrue(uris.get(1).getPath().endsWith("/1.jpeg"));
        assertTrue(new File(InAppGalery.galeryObjs.get(1).pathToFile).exists());
        assertTrue(yesterday.exists());
        idle();
        // Idling runs the posted reset, which clears the selected count.
        assertEquals(0, GaleryAdapter.countSelected);
    }

    @Test
    public void selectModeDeletesTheCheckedPhotosAfterTheDialog() {
        // performLongClick enters select mode with yesterday's photo, and a tap then adds the
        // older one.
        cell(4).findViewById(R.id.imageView2).performLongClick();
        idle();
        cell(7).findViewById(R.id.imageView2).performClick();
        // option1 is the delete action, which asks first.
        InAppGalery.myActModeCallback.onActionItemClicked(InAppGalery.myActMode,
                InAppGalery.myActMode.getMenu().findItem(R.id.option1));
        confirm();
        assertFalse(yesterday.exists());
        assertFalse(older.exists());
        assertTrue(new File(InAppGalery.galeryObjs.get(1).pathToFile).exists());
        assertEquals(GaleryAdapter.DELETED_ITEM_VIEW_TYPE, InAppGalery.galeryObjs.get(4).view_type);
        assertEquals(GaleryAdapter.DELETED_ITEM_VIEW_TYPE, InAppGalery.galeryObjs.get(7).view_type);
        assertFalse(GaleryAdapter.isSelectMode);
    }

    @Test
    public void scanNotifiesTheGridOfEachItemAtItsOwnPosition() throws InterruptedException {
        // A second gallery, only created, runs its own scan. Its inserts are posted to the main
        // loop, so an observer added after create still sees them once the looper idles.
        InAppGalery second = Robolectric.buildActivity(InAppGalery.class).create().get();
        ArrayList<Integer> inserted = new ArrayList<>();
        InAppGalery.galeryAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        second.thread.join();
        idle();
        for (int i = 1; i < inserted.size(); i++) {
            // Each insert must come one position after the one before it.
            assertEquals(inserted.get(i - 1) + 1, (int) inserted.get(i));
        }
        // The last insert must land at the end of the list.
        assertEquals(InAppGalery.galeryObjs.size() - 1, (int) inserted.get(inserted.size() - 1));
    }

    /** A photo in the app's folder, modified the given number of days ago at the given hour. */
    private static File photo(String name, int daysAgo, int hour) throws IOException {
        File file = new File(ServerLinks.defaultSaveFolder, name + ".tmpcfjpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40x30 JPEG, so that it decodes, unlike the empty file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        // Fixing the hour at noon keeps the time on the day counted back, whatever the current
        // time of day.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        file.setLastModified(calendar.getTimeInMillis());
        return file;
    }

    private View cell(int position) {
        RecyclerView grid = galery.findViewById(R.id.galery);
        // Scrolling first ensures a holder is bound and laid out at that position.
        grid.scrollToPosition(position);
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a photo of the grid and waits for the pager to show it. */
    private ZoomableImageView openFullScreen(int position) {
        cell(position).findViewById(R.id.imageView2).performClick();
        idle();
        // The page is taken at once, then the test waits until its image view turns visible.
        ZoomableImageView page = shownPage().findViewById(R.id.imageView5);
        waitFor(() -> page.getVisibility() == View.VISIBLE);
        return page;
    }

    private static View shownPage() {
        // ViewPager2 holds its pages in the RecyclerView that is its first child.
        RecyclerView pages = (RecyclerView) InAppGalery.viewPager2.getChildAt(0);
        return pages.findViewHolderForAdapterPosition(InAppGalery.viewPager2.getCurrentItem()).itemView;
    }

    /** Drags the pager by the given part of its width, + back and - on. */
    private static void swipe(float part) {
        InAppGalery.viewPager2.beginFakeDrag();
        InAppGalery.viewPager2.fakeDragBy(InAppGalery.viewPager2.getWidth() * part);
        InAppGalery.viewPager2.endFakeDrag();
        // Idling a second lets the settle animation end on a page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger held on the view until the long press, then lifted. */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, 5, 5, 0, 1);
        // Advancing the clock past the long-press timeout lets the posted long-press fire before
        // the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(view, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0, 1);
        idle();
    }

    private static void confirm() {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Two fingers on a diagonal through the middle of the view, from one span to another. */
    private static void pinch(View view, int fromSpan, int toSpan) {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, cx, cy, fromSpan, 1);
        // The second finger goes down as pointer index 1, packed into the action's index bits.
        touch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, fromSpan, 2);
        for (int step = 1; step <= 10; step++) {
            // Ten moves change the span in equal steps: 180 to 600 grows by 42 each step.
            touch(view, down + step * 10, MotionEvent.ACTION_MOVE, cx, cy, fromSpan + (toSpan - fromSpan) * step / 10, 2);
        }
        touch(view, down + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, toSpan, 2);
        touch(view, down + 130, MotionEvent.ACTION_UP, cx, cy, toSpan, 1);
    }

    private static void touch(View view, long time, int action, float cx, float cy, int span, int fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // 2.8284 is 2√2. Each finger is offset by span/(2√2) on both axes along the 45°
            // diagonal, so the fingers end up exactly span apart.
            float half = (i == 0 ? -span : span) / 2.8284f;
            coords[i].x = cx + half;
            coords[i].y = cy + half;
        }
        MotionEvent event = MotionEvent.obtain(time, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch, which returns it to MotionEvent's pool.
        event.recycle();
    }
}
