package com.jalletix.overseas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

import com.facebook.soloader.SoLoader;
import com.jalletix.overseas.main.activity.MainActivity;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app from its manifest and opens MainActivity, the top screen, as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected void openMainScreen() {
        SoLoader.setInTestMode(); // Fresco's native libraries are not on the JVM
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    @After
    public void closeMainScreen() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
