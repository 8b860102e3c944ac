/*
 * Drives the advert hand-off of SceneOneActivity, SceneFiveActivity and SceneNineActivity against
 * a local SparrowServer, and checks both the toast each scene shows and the watched time the
 * server has stored. Before each test the server starts, Globals points the app at its port, and a
 * package is registered with Robolectric's package manager so it appears installed; after each
 * test the server stops. watchAdvert answers the scene's dialogs and waits for a toast, and
 * history asks the server directly through OkHttp.
 */
package org.telrevo.drfraud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import sparrow.SparrowServer;

@RunWith(RobolectricTestRunner.class)
public class AdvertReportTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startSparrow() throws Exception {
        server = SparrowServer.start(0);
        // The port is read from the running server, so whatever port it was bound to is the one
        // the app calls.
        Globals.SPARROWSERVER = "http://127.0.0.1:" + server.getAddress().getPort();
        Globals.UFP = "";
        PackageInfo sparrowApp = new PackageInfo();
        sparrowApp.packageName = "info.telrevo.sparrow";
        shadowOf(app.getPackageManager()).installPackage(sparrowApp);
    }

    @After
    public void stopSparrow() {
        server.stop(0);
    }

    /** Agrees to the advert in the scene just started, watches it for the given seconds and closes it. */
    private static String watchAdvert(int seconds) throws InterruptedException {
        ShadowToast.reset();
        SparrowHandOffTest.click(ShadowDialog.getLatestDialog(), "YES");
        // Backdating the load time makes the advert look watched for that long; for example, 25
        // gives a time 25000 ms before now.
        Globals.ADLOADTIME = new Date(System.currentTimeMillis() - seconds * 1000L);
        SparrowHandOffTest.click(ShadowDialog.getLatestDialog(), "Close");
        // Polls at most 100 times, 50 ms apart (about 5 s), running the main looper each time so a
        // result posted after the request can show its toast; null means none showed.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the server answers now for this user; a count of 0 seconds leaves the history as it was. */
    private String history(String fingerprint) throws Exception {
        String url = Globals.SPARROWSERVER + "/sparrow/scripts/advhistory.php?SUFP=" + fingerprint + "&SDURA=0";
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    private void handOffAdvertAndCount(Class<? extends Activity> scene) throws Exception {
        SparrowHandOffTest.start(scene, "fp-" + scene.getSimpleName());
        assertEquals("Transaction Successful.", watchAdvert(25));
        // 25 seconds watched are stored as a running total of 25 for this fingerprint.
        assertEquals("UPDATESUCCESS 25", history("fp-" + scene.getSimpleName()));
    }

    @Test
    public void sceneOneCountsTwentySecondsWatched() throws Exception {
        handOffAdvertAndCount(SceneOneActivity.class);
        // Started with null, the scene still reports under the fingerprint of the first start, as
        // the total of 25 + 30 = 55 shows.
        SparrowHandOffTest.start(SceneOneActivity.class, null);
        assertEquals("Transaction Successful.", watchAdvert(30));
        assertEquals("UPDATESUCCESS 55", history("fp-SceneOneActivity"));
    }

    @Test
    public void sceneFiveCountsTwentySecondsWatched() throws Exception {
        handOffAdvertAndCount(SceneFiveActivity.class);
    }

    @Test
    public void sceneNineCountsTwentySecondsWatched() throws Exception {
        handOffAdvertAndCount(SceneNineActivity.class);
    }

    @Test
    public void withoutFingerprintTheInfoDialogShows() throws Exception {
        SparrowHandOffTest.start(SceneOneActivity.class, null);
        assertNull(watchAdvert(25));
        assertEquals("Info", SparrowHandOffTest.title(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void underTwentySecondsNothingIsSent() throws Exception {
        SparrowHandOffTest.start(SceneOneActivity.class, "fp-short");
        // 19 s gives no toast, and the server still has no watched time, answering ADDSUCCESS 0.
        assertNull(watchAdvert(19));
        assertEquals("ADDSUCCESS 0", history("fp-short"));
    }

    @Test
    public void replyDroppedBeforeItsBodyFails() throws Exception {
        server.removeContext("/sparrow/scripts/advhistory.php");
        // Headers go out with length 0, meaning a body of unknown length, and the handler then
        // throws, so the client gets a status but no complete body.
        server.createContext("/sparrow/scripts/advhistory.php", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            throw new IOException("connection dropped");
        });
        for (Class<? extends Activity> scene : new Class[]{SceneOneActivity.class, SceneFiveActivity.class, SceneNineActivity.class}) {
            SparrowHandOffTest.start(scene, "fp-dropped");
            assertEquals(scene.getSimpleName(), "Transaction Failed!", watchAdvert(25));
        }
    }

    @Test
    public void unreachableServerFails() throws Exception {
        // Stopping the server first leaves nothing listening on the port the scene calls.
        server.stop(0);
        SparrowHandOffTest.start(SceneOneActivity.class, "fp-offline");
        assertEquals("Transaction Failed!", watchAdvert(25));
    }
}
