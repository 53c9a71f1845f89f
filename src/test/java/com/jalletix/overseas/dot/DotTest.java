/*
 * Checks that opening the main screen stores a startClient dot, and that DotService marks it sent
 * only once a server on port 18090 accepts it.
 */
package com.jalletix.overseas.dot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.facebook.soloader.SoLoader;
import com.jalletix.overseas.AppTest;
import com.jalletix.overseas.models.db.DotRequestTable;
import com.jalletix.overseas.main.base.MyApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DotTest extends AppTest {

    /** Runs DotService with the intent that DotManager started it with. */
    private DotRequestTable sendDots() {
        // Takes the intent DotManager passed to startService. The test then runs the service by
        // hand.
        Intent intent = shadowOf(activity.getApplication()).peekNextStartedService();
        assertEquals(DotService.class.getName(), intent.getComponent().getClassName());
        // Builds the service with that intent and calls onHandleIntent directly, so sending
        // happens synchronously within the test.
        Robolectric.buildService(DotService.class, intent).create().get().onHandleIntent(intent);
        return MyApplication.getInstance().getDotRequestTableDao().loadAll().get(0);
    }

    @Test
    public void startClientDotWaitsForServerThenIsSent() throws Exception {
        SoLoader.setInTestMode();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        openMainScreen();
        // No server is listening yet, so the send fails and the row stays unsent.
        assertFalse(sendDots().getIsSend());

        List<String> received = new CopyOnWriteArrayList<>();
        // The handler is mounted at "/", so it also serves the /dot path that dot_server_url
        // names.
        serve(18090, exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes()));
            // A length of -1 means no response body. The 200 reply is what lets DotService mark
            // the row sent.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        assertTrue(sendDots().getIsSend());
        String dot = received.get(0);
        // Each expected field comes from the app's device, package and manifest data. For example,
        // deviceId is the ANDROID_ID set at the start of the test.
        for (String field : new String[]{"\"eventName\":\"startClient\"", "\"channel\":\"overseas\"",
                "\"appName\":\"Overseas NDS\"", "\"versionName\":\"1.0\"", "\"deviceId\":\"device-1\""}) {
            assertTrue(dot, dot.contains(field));
        }
    }
}
