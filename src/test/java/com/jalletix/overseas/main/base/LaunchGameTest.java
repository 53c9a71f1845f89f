/*
 * Tests launchGame. When the com.dsemu.drastic package is installed, it opens EmuActivity with the
 * rom path in jsonData, stores a launch time and records a gameStart dot for the game's id. When
 * the package is missing, it offers the bundled emulator apk in a dialog.
 */
package com.jalletix.overseas.main.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.jalletix.overseas.AppTest;
import com.jalletix.overseas.models.db.DownLoadModel;
import com.jalletix.overseas.models.greendao.gen.DotRequestTableDao;
import com.jalletix.overseas.tools.DownloadManager;
import com.papa91.arc.EmuActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LaunchGameTest extends AppTest {

    @Test
    public void installedEmulatorOpensWithRomAndRecordsGameStart() {
        openMainScreen();
        PackageInfo emulator = new PackageInfo();
        emulator.packageName = "com.dsemu.drastic";
        // Registering a package info with this name makes the emulator appear installed.
        shadowOf(activity.getPackageManager()).installPackage(emulator);
        String url = "http://games/mario_v2.zip";
        // The row has gameId "game-7" and downloadTime 0, so a later value above 0 proves that
        // launchGame wrote it.
        DownloadManager.getInstance().insertDownload(new DownLoadModel(url, "mario", "/r/", "/r/mario", "/r/mario.zip",
                10L, "1MB", 100, 6, 0, "game-7", "mario.zip", "2", "0", 0L, "nds"));

        activity.launchGame(url, "/r/mario/rom.nds");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmuActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("jsonData").contains("\"romPath\":\"/r/mario/rom.nds\""));
        assertTrue(DownloadManager.getInstance().getDownloadByUrl(url).getDownloadTime() > 0);
        assertEquals(1, MyApplication.getInstance().getDotRequestTableDao().queryBuilder()
                .where(DotRequestTableDao.Properties.EventName.eq("gameStart"),
                        DotRequestTableDao.Properties.GameId.eq("game-7")).count());
    }

    @Test
    public void missingEmulatorOffersBundledPlugin() throws Exception {
        openMainScreen();
        File root = new File(MyApplication.getInstance().getAppRootPath());
        String apk = root + "/nds_304_3.0.0.4_wufan_international.apk";
        // Replacing the root folder with a plain file means the apk cannot be written there, so
        // launchGame shows a toast and the dialog stays hidden.
        assertTrue(root.delete() && root.createNewFile());
        activity.launchGame("http://games/mario_v2.zip", "/r/mario/rom.nds");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowToast.getLatestToast());
        // With the file gone, the next call can write the apk and show the dialog.
        root.delete();
        activity.launchGame("http://games/mario_v2.zip", "/r/mario/rom.nds");
        assertTrue(new File(apk).length() > 0);
        // The positive button starts an install view of the apk, using a file uri and the
        // package-archive MIME type.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("file://" + apk, intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());

        activity.launchGame("http://games/mario_v2.zip", "/r/mario/rom.nds");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
