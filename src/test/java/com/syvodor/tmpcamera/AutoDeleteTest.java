/*
 * Checks auto-delete by creating empty files of set ages in the app's photo and share folders and
 * in DCIM. It stores a keep period of 5 days and a set of gallery-copy names, starts the camera
 * screen, and waits for the stored set to shrink. A second test puts plain files where the two
 * folders are expected. It checks that start-up and the gallery scan still finish, while the base
 * class asserts after each test that no thread crashed.
 */
package com.syvodor.tmpcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Auto-delete: photos older than "days" days go at the start, share copies older than a day on resume. */
public class AutoDeleteTest extends AppTest {

    @Test
    public void startDeletesExpiredPhotosAndGalleryCopiesAndResumeExpiredShareCopies() throws IOException {
        File storage = Environment.getExternalStorageDirectory();
        File images = new File(storage, "Android/data/com.syvodor.tmpcamera/images");
        File share = new File(storage, "Android/data/com.syvodor.tmpcamera/tmp_share_images");
        File dcim = new File(storage, Environment.DIRECTORY_DCIM);
        // With 5 days kept, 6 days old is past the limit and 4 is within it. Share copies expire
        // after one day, so the one 2 days old goes and the one 0 days old stays.
        File expired = file(images, "1.tmpcfjpeg", 6);
        File kept = file(images, "2.tmpcfjpeg", 4);
        File expiredCopy = file(dcim, "old.jpeg", 6);
        File keptCopy = file(dcim, "new.jpeg", 4);
        File expiredShare = file(share, "3.jpeg", 2);
        File keptShare = file(share, "4.jpeg", 0);
        prefs().edit().putInt("days", 5)
                .putStringSet("dfg", new HashSet<>(Arrays.asList("old", "new", "gone"))).commit();

        startCamera();
        // Deletion runs off the main thread, so the test waits until one name is left.
        waitFor(() -> prefs().getStringSet("dfg", null).size() == 1);

        assertEquals(Set.of("new"), prefs().getStringSet("dfg", null));
        assertFalse(expired.exists());
        assertTrue(kept.exists());
        assertFalse(expiredCopy.exists());
        assertTrue(keptCopy.exists());
        assertFalse(expiredShare.exists());
        assertTrue(keptShare.exists());
    }

    @Test
    public void startAndGalleryGoOnWhenTheFoldersAreNotFolders() throws IOException {
        File app = new File(Environment.getExternalStorageDirectory(), "Android/data/com.syvodor.tmpcamera");
        // Files stand where the folders would be, so java.io.File.listFiles on them returns null
        // rather than an array.
        file(app, "images", 0);
        file(app, "tmp_share_images", 0);
        prefs().edit().putStringSet("dfg", Set.of("gone")).commit();
        MainActivity activity = startCamera().get();
        waitFor(() -> prefs().getStringSet("dfg", null).isEmpty());
        activity.findViewById(R.id.inAppGalery).performClick();
        InAppGalery galery = Robolectric.buildActivity(InAppGalery.class, started(activity, InAppGalery.class)).setup().get();
        waitFor(() -> !galery.thread.isAlive());
    }

    private static File file(File folder, String name, int daysOld) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        assertTrue(file.createNewFile());
        // For daysOld 6 this gives 6 × 86,400,000 ms plus 60,000 ms ago. The extra minute keeps a
        // file from sitting exactly on a whole-day boundary.
        file.setLastModified(System.currentTimeMillis() - daysOld * 86_400_000L - 60_000);
        return file;
    }
}
