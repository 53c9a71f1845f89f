/*
 * Robolectric tests of app start-up. They cover the app root folder under StorageUtil.rootPath and
 * its fallback to the files folder, the two tables with one dot already recorded, Fresco
 * initialisation, and the main screen's title bar and back handling.
 */
package com.jalletix.overseas.main.base;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalletix.baselibrary.utils.StorageUtil;
import com.jalletix.overseas.AppTest;
import com.overseas_nds.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends AppTest {

    @Test
    public void startMakesRootFolderDatabaseAndFresco() {
        openMainScreen();
        MyApplication app = MyApplication.getInstance();
        // The app root is the storage root plus "overseas_nds/".
        assertEquals(StorageUtil.rootPath + "overseas_nds/", app.getAppRootPath());
        assertTrue(new File(app.getAppRootPath()).isDirectory());
        assertEquals(0, app.getDownLoadModelDao().count());
        // No downloads exist yet, but starting the app has already recorded one dot.
        assertEquals(1, app.getDotRequestTableDao().count());
        assertTrue(Fresco.hasBeenInitialized());
    }

    @Test
    public void rootFolderFallsBackWhenStorageCannotBeWritten() throws Exception {
        String storage = StorageUtil.rootPath;
        // A plain temp file used as the storage root means no folder can be created beneath it,
        // which forces the fallback to the files folder.
        File notAFolder = File.createTempFile("storage", "");
        StorageUtil.rootPath = notAFolder.getPath() + "/";
        try {
            openMainScreen();
            assertEquals(activity.getFilesDir() + "/overseas_nds/", MyApplication.getInstance().getAppRootPath());
            assertTrue(new File(MyApplication.getInstance().getAppRootPath()).isDirectory());
        } finally {
            // rootPath is a shared static field, so it is restored for the tests that run later.
            StorageUtil.rootPath = storage;
        }
    }

    @Test
    public void mainScreenShowsBarAndContentAndHandlesBack() {
        openMainScreen();
        TextView title = activity.findViewById(R.id.bar_title_tx);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        // The content container holds exactly one child, the activity_main layout.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.root_content_ll)).getChildCount());
        activity.setTitleText("Games");
        assertEquals("Games", title.getText().toString());
        // showRightImage returns the image view, which must become visible.
        assertEquals(View.VISIBLE, activity.showRightImage(R.drawable.bar_back).getVisibility());
        activity.hideTitleBar();
        assertEquals(View.GONE, activity.findViewById(R.id.root_bar_rl).getVisibility());

        // The first back press only shows a warning toast and leaves the activity open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("One more exit program", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Clicking the bar's back area finishes the activity.
        activity.findViewById(R.id.bar_back_ll).performClick();
        assertTrue(activity.isFinishing());
    }
}
