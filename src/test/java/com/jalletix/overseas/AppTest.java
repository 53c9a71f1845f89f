package com.jalletix.overseas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

import com.facebook.soloader.SoLoader;
import com.jalletix.overseas.main.activity.MainActivity;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app from its manifest, after Fresco is set to test mode, and opens MainActivity as the top screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected HttpServer server;

    protected void openMainScreen() {
        SoLoader.setInTestMode(); // Fresco's native libraries are not on the JVM
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    /** Starts a local HTTP server on the port (0: any free one) until the test ends. */
    protected void serve(int port, HttpHandler handler) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.start();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
        if (server != null) {
            server.stop(0);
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
