package com.syvodor.tmpcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the app on the stand-in phone of stubs/ and waits for its own threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** What the app's own threads threw, which would end the app on a phone. */
    private static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void resetApp() {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The app keeps its state in static fields, which outlive a test.
        MainActivity.nowNewFiles.clear();
        MainActivity.quality = null;
        MainActivity.isFlashLight = false;
        GaleryAdapter.isSelectMode = false;
        GaleryAdapter.countSelected = 0;
        AutoDelete.days = 14;
        // FileProvider keeps the external storage folder of its first use, and Robolectric gives
        // every test a new one.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void noThreadCrashed() {
        assertEquals(Collections.emptyList(), crashes);
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static ActivityController<MainActivity> startCamera() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** The next activity that the given one started of the target class. */
    static Intent started(Activity activity, Class<?> target) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (!target.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's threads post back to it. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void takePhoto(MainActivity activity) {
        activity.findViewById(R.id.btncapture).performClick();
        idle();
    }

    /** Takes a photo, keeps it and waits for the file that the saving thread writes. */
    static File keepPhoto(MainActivity activity) {
        int before = MainActivity.nowNewFiles.size();
        takePhoto(activity);
        activity.findViewById(R.id.ok_new_file).performClick();
        waitFor(() -> MainActivity.nowNewFiles.size() > before
                && activity.findViewById(R.id.btncapture).getVisibility() == View.VISIBLE);
        return new File(QuickEctions.filePath);
    }

    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("App", Context.MODE_PRIVATE);
    }
}
