/*
 * Tests MainActivity's start under Robolectric. Each test builds the activity and drives its
 * permission requests by hand, calling onRequestPermissionsResult with the request code the shadow
 * recorded. It then checks whether the camera opened and is previewing. The last test follows the
 * first launch's intent into HelloNewUser and checks that a second launch starts nothing.
 */
package com.syvodor.tmpcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/** The start, its permissions and the welcome screen of the first launch. */
public class StartTest extends AppTest {

    @Test
    public void startWithPermissionsOpensPreviewAndSetsFolders() {
        MainActivity activity = startCamera().get();
        assertTrue(((ShadowCamera) shadowOf(activity.mCamera)).isPreviewing());
        // Both folders sit in the app's Android/data directory under the external storage root,
        // and each ends with a slash.
        assertEquals(Environment.getExternalStorageDirectory() + "/Android/data/com.syvodor.tmpcamera/images/",
                ServerLinks.defaultSaveFolder);
        assertEquals(Environment.getExternalStorageDirectory() + "/Android/data/com.syvodor.tmpcamera/tmp_share_images/",
                ServerLinks.tmpShareSave);
    }

    @Test
    public void cameraRequestCancelledDoesNothingAndGrantedRunsSetup() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Android delivers an empty grant array when a request is cancelled, so setup must not run
        // and mCamera stays null.
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[0]);
        assertNull(activity.mCamera);
        // Both permissions are granted before the result arrives, because the next test shows that
        // the camera permission alone leaves mCamera null.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(activity.mCamera);
    }

    @Test
    public void cameraAllowedAndStorageNotAsksForStorageAndItsGrantRunsSetup() {
        grant(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Once the camera is allowed, the first request made is for storage alone.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(activity.mCamera);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(((ShadowCamera) shadowOf(activity.mCamera)).isPreviewing());
    }

    @Test
    public void welcomeScreenOnFirstLaunchOnly() {
        MainActivity first = startCamera().get();
        // getNextStartedActivity removes the intent it returns, so each started activity is read
        // only once.
        Intent hello = shadowOf(first).getNextStartedActivity();
        assertEquals(HelloNewUser.class.getName(), hello.getComponent().getClassName());
        HelloNewUser helloNewUser = Robolectric.buildActivity(HelloNewUser.class, hello).setup().get();
        helloNewUser.findViewById(R.id.button).performClick();
        assertTrue(helloNewUser.isFinishing());
        // This second launch in the same test starts nothing, so what the first launch and the
        // button click left behind carries over.
        MainActivity second = startCamera().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
