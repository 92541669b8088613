/*
 * Drives the camera screen through clicks on its views. It checks the results in the main
 * activity's fields, the camera shadow, the stored preferences and the files written. Each test
 * starts a fresh activity with camera and storage permissions granted. Every photo action first
 * takes a picture, which opens the bottom sheet. Tests that keep a photo wait for the saving
 * thread, then read the file's pixel size from its header.
 */
package com.syvodor.tmpcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.Set;

/** The camera screen: its photo actions, camera switch, flash, quality, modes and settings. */
public class CameraScreenTest extends AppTest {

    @Test
    public void captureExpandsTheSheetWithItsButtonsEnabled() {
        MainActivity activity = startCamera().get();
        // Capturing opens the sheet whose four buttons decide what happens to the photo, and hides
        // the capture button until one of them is used.
        takePhoto(activity);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, MainActivity.bottomSheetBehavior.getState());
        for (int id : new int[]{R.id.tmp_save_to_galery, R.id.share_new_file, R.id.cancle_new_file, R.id.ok_new_file}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.btncapture).getVisibility());
    }

    @Test
    public void keepWritesTheScaledPictureAndShowsItAsTheLastPhoto() {
        MainActivity activity = startCamera().get();
        File kept = keepPhoto(activity);
        assertTrue(kept.getName().endsWith(".tmpcfjpeg"));
        // nowNewFiles maps a file name without its .tmpcfjpeg ending to the full path.
        assertEquals(kept.getAbsolutePath(), MainActivity.nowNewFiles.get(kept.getName().replace(".tmpcfjpeg", "")));
        // lastImg holds the newest kept path, and imageView4 must then have a drawable.
        assertEquals(kept.getAbsolutePath(), prefs().getString("lastImg", ""));
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.imageView4)).getDrawable());
        // SD, the one label of the phone's 640x480, scales the 1280x960 picture to 720x540; the
        // camera's 90 degrees turn it.
        assertSize(kept, 540, 720);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btncapture).getVisibility());
    }

    @Test
    public void discardWritesNothingAndReopensTheCamera() {
        MainActivity activity = startCamera().get();
        // Discarding is expected to open a new camera instance that is previewing again.
        Camera before = activity.mCamera;
        takePhoto(activity);
        activity.findViewById(R.id.cancle_new_file).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, MainActivity.bottomSheetBehavior.getState());
        assertNotSame(before, activity.mCamera);
        assertTrue(((ShadowCamera) shadowOf(activity.mCamera)).isPreviewing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btncapture).getVisibility());
        // list() returns null when the folder was never created, which counts here as no files.
        String[] files = new File(ServerLinks.defaultSaveFolder).list();
        assertEquals(0, files == null ? 0 : files.length);
    }

    @Test
    public void saveToGalleryWritesToDcimAndRemembersTheName() {
        MainActivity activity = startCamera().get();
        takePhoto(activity);
        activity.findViewById(R.id.tmp_save_to_galery).performClick();
        // The gallery copy is written off the main thread, so the test waits until the name set
        // exists.
        waitFor(() -> prefs().getStringSet("dfg", null) != null);
        Set<String> names = prefs().getStringSet("dfg", null);
        assertEquals(1, names.size());
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        // The set stores the DCIM file name without its .jpeg ending.
        assertTrue(new File(dcim, names.iterator().next() + ".jpeg").isFile());
    }

    @Test
    public void shareNowWritesToTheShareFolderAndSendsItsContentUri() {
        MainActivity activity = startCamera().get();
        takePhoto(activity);
        activity.findViewById(R.id.share_new_file).performClick();
        // The folder is listed right after the click with no wait, so the share copy must already
        // be written by then.
        File[] shared = new File(ServerLinks.tmpShareSave).listFiles();
        assertEquals(1, shared.length);
        assertTrue(shared[0].getName().endsWith(".jpeg"));
        // The send intent arrives wrapped in a chooser, which chosen() unwraps after checking the
        // action.
        Intent send = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI of the app's provider, not a file path, and its path ends
        // with the copy's name.
        assertEquals("com.syvodor.tmpcamera.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(shared[0].getName()));
    }

    @Test
    public void switchCameraTogglesBetweenBackAndFront() {
        MainActivity activity = startCamera().get();
        // imageView3 switches cameras; camera 1 is the front one here and camera 0 the back.
        activity.findViewById(R.id.imageView3).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The front camera at 270 degrees is mirrored on the screen: 90; its pictures turn 270.
        assertEquals(90, ((ShadowCamera) shadowOf(activity.mCamera)).getDisplayOrientation());
        // rotationResult is the turn applied to saved pictures, separate from the preview's
        // display orientation.
        assertEquals(270, MainActivity.rotationResult);
        activity.findViewById(R.id.imageView3).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, ((ShadowCamera) shadowOf(activity.mCamera)).getDisplayOrientation());
        assertEquals(90, MainActivity.rotationResult);
    }

    @Test
    public void flashTogglesOnAPhoneWithFlashAndIsHiddenWithout() {
        MainActivity withoutFlash = startCamera().get();
        // Without the flash feature declared, the flash control stays hidden.
        assertEquals(View.GONE, withoutFlash.findViewById(R.id.flash_light).getVisibility());

        // Declaring the feature before a second start makes the control appear on that activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity activity = startCamera().get();
        View flash = activity.findViewById(R.id.flash_light);
        assertEquals(View.VISIBLE, flash.getVisibility());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, activity.mCamera.getParameters().getFlashMode());
        // The icon is the foreground of imageView12, swapped between the activity's flash_on and
        // flash_off drawables.
        assertSame(activity.flash_on, activity.imageView12.getForeground());
        // Flash mode must survive a capture, a discard and the camera reopen that follows.
        takePhoto(activity);
        activity.findViewById(R.id.cancle_new_file).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, activity.mCamera.getParameters().getFlashMode());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.mCamera.getParameters().getFlashMode());
        assertSame(activity.flash_off, activity.imageView12.getForeground());
    }

    @Test
    public void qualityListsKnownSizesAndTheChosenOneSetsTheWidth() {
        // The sizes are set on camera 0's parameters before the activity starts, so that its
        // quality list is built from them.
        Camera camera = Camera.open(0);
        camera.getParameters().set("picture-size-values", "640x360,640x480,800x600,1280x720,1920x1280,3840x2160");
        camera.release();
        MainActivity activity = startCamera().get();
        Spinner spinner = activity.findViewById(R.id.spinner2);
        // Six reported sizes are expected to yield five labels, from very low up to 4K.
        assertEquals(5, spinner.getCount());
        assertEquals(activity.getString(R.string.very_low), spinner.getItemAtPosition(0));
        assertEquals(activity.getString(R.string.sd), spinner.getItemAtPosition(1));
        assertEquals(activity.getString(R.string.hd), spinner.getItemAtPosition(2));
        assertEquals(activity.getString(R.string.fullhd), spinner.getItemAtPosition(3));
        assertEquals(activity.getString(R.string.fourk), spinner.getItemAtPosition(4));

        // Position 3 is Full HD; idle lets the selection listener run before the next photo.
        spinner.setSelection(3);
        idle();
        // Full HD: 1920 wide, turned by the camera's 90 degrees.
        assertSize(keepPhoto(activity), 1440, 1920);
        spinner.setSelection(4);
        idle();
        // 4K keeps the 1280x960 of the picture.
        assertSize(keepPhoto(activity), 960, 1280);
    }

    @Test
    public void cameraModesShowPhotoAndVideo() {
        MainActivity activity = startCamera().get();
        RecyclerView modes = activity.findViewById(R.id.cameraModes);
        assertEquals(2, modes.getChildCount());
        assertEquals(activity.getString(R.string.photo), ((TextView) modes.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.video), ((TextView) modes.getChildAt(1)).getText().toString());
    }

    @Test
    public void settingsStoreTheDaysThatAutoDeleteReads() {
        MainActivity activity = startCamera().get();
        // constraintLayout2 opens the settings screen, which is then built from the intent it
        // started.
        activity.findViewById(R.id.constraintLayout2).performClick();
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class,
                started(activity, SettingsActivity.class)).setup().get();
        SeekBar days = settingsActivity.findViewById(R.id.daysSeekBar);
        // After the base class reset, days is 14, and the bar shows days minus one.
        assertEquals(13, days.getProgress());
        // setProgress triggers the listener, which stores 7. A new AutoDelete then reads that into
        // the static field.
        days.setProgress(6);
        new AutoDelete(activity);
        assertEquals(7, AutoDelete.days);
    }

    static void assertSize(File picture, int width, int height) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the header is read, so outWidth and outHeight are filled without decoding any
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getAbsolutePath(), size);
        assertEquals(width, size.outWidth);
        assertEquals(height, size.outHeight);
    }
}
