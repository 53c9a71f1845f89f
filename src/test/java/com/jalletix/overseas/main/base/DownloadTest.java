/*
 * Runs real downloads against a local HTTP server through MainActivity.startDownload, then checks
 * the DownLoadModel rows, the unpacked files and the toasts. Status 6 marks an unzipped game and 4
 * a failed download, matching the DownloadResultEvent codes.
 */
package com.jalletix.overseas.main.base;

import static org.junit.Assert.*;

import com.jalletix.overseas.AppTest;
import com.jalletix.overseas.models.db.DownLoadModel;
import com.jalletix.overseas.tools.DownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTest {
    private final AtomicInteger requests = new AtomicInteger();
    private String games;

    /** Serves each path as a zip holding rom.nds, and answers 404 to paths under /missing. */
    @Before
    public void serveGames() throws Exception {
        // Port 0 picks any free port. Each reply is a zip with one entry, rom.nds, whose content
        // is the request path.
        serve(0, exchange -> {
            requests.incrementAndGet();
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("rom.nds"));
                out.write(exchange.getRequestURI().getPath().getBytes());
            }
            boolean missing = exchange.getRequestURI().getPath().startsWith("/missing");
            // Paths under /missing answer 404, which DownloadHelper reports with the message "HTTP
            // 404".
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : zip.size());
            zip.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        games = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        openMainScreen();
    }

    private void startDownload(String url) {
        // The game id is built from the url so each url gets its own. The other arguments are
        // fixed: name "game", version "1", size "1MB" and type "nds".
        activity.startDownload("id-" + url, url, "game", "1", "1MB", "nds");
    }

    private static DownLoadModel download(String url) {
        return DownloadManager.getInstance().getDownloadByUrl(url);
    }

    @Test
    public void eachGameIsDownloadedAndUnzippedOnce() throws Exception {
        String[] urls = {games + "mario_v2.zip", games + "zelda_v3.zip"};
        for (String url : urls) {
            startDownload(url);
        }
        // await keeps running the main looper because the download listeners' callbacks are posted
        // there.
        await(() -> download(urls[0]).getStatus() == 6 && download(urls[1]).getStatus() == 6);
        String root = MyApplication.getInstance().getAppRootPath();
        for (String url : urls) {
            DownLoadModel model = download(url);
            assertEquals(100, model.getProgress());
            // The stored total size equals the zip's length on disk because the server sends an
            // exact Content-Length.
            assertEquals(new File(model.getZipPath()).length(), model.getTotalSize());
            // The file checked is the root plus the zip name with ".zip" replaced by "/rom.nds",
            // for example mario/rom.nds, which is the single entry the server packed.
            assertTrue(new File(root + model.getGameZipName().replace(".zip", "/rom.nds")).isFile());
        }
        assertTrue(ShadowToast.showedToast("Start downloading \"mario.zip\""));
        assertTrue(ShadowToast.showedToast("\"" + root + "zelda.zip\" downloaded"));

        // Starting a url that already has a row must make no new request and add no new row.
        startDownload(urls[0]);
        // The pause gives any thread that did start time to reach the server before the counts are
        // checked.
        Thread.sleep(200);
        assertEquals(2, requests.get());
        assertEquals(2, MyApplication.getInstance().getDownLoadModelDao().count());
    }

    @Test
    public void failedDownloadShowsToastAndStatus() throws Exception {
        // Binding a socket and then closing it leaves a port with no listener, so the download
        // fails when connecting.
        ServerSocket closed = new ServerSocket(0);
        String down = "http://127.0.0.1:" + closed.getLocalPort() + "/gone_v1.zip";
        closed.close();
        String missing = games + "missing_v1.zip";
        startDownload(missing);
        startDownload(down);
        await(() -> download(missing).getStatus() == 4 && download(down).getStatus() == 4);
        // Only the 404 message is checked, since the text of the connection failure comes from the
        // platform.
        assertTrue(ShadowToast.showedToast("\"HTTP 404\" download failed"));
    }
}
