/*
 * Checks the three options-menu items on every scene. Share must wrap a plain-text send in a
 * chooser, rate must open the store URL when something handles it and the web URL otherwise, and
 * about must open AboutActivity. Each test clicks an item through Robolectric and inspects the
 * next activity the scene started.
 */
package org.telrevo.drfraud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void offline() {
        // Clears the active network before each test, so scenes see the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static Intent choose(Activity scene, int itemId) {
        shadowOf(scene).clickMenuItem(itemId);
        // Returns the intent the click started, or null if it started none.
        return shadowOf(scene).getNextStartedActivity();
    }

    private void installViewerOf(String url) {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        // The viewer's package is named after the scheme, for example viewer.of.https, and it
        // resolves only the exact view intent for that URL.
        viewer.activityInfo.packageName = "viewer.of." + Uri.parse(url).getScheme();
        viewer.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), viewer);
    }

    @Test
    public void shareSendsTheShareBodyThroughAChooser() {
        for (int i = 0; i < SwipeTest.RING.length; i++) {
            Intent chooser = choose(SwipeTest.scene(i), R.id.action_share);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals("Dr Fraud by Telrevo", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(app.getString(R.string.sharebody), send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void rateOpensTheStoreOrElseItsWebPage() {
        String market = "market://details?id=org.telrevo.drfraud";
        String web = "https://play.google.com/store/apps/details?id=org.telrevo.drfraud";
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which is what drives the rate fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installViewerOf(web);
        for (int i = 0; i < SwipeTest.RING.length; i++) {
            assertEquals(web, choose(SwipeTest.scene(i), R.id.action_rate).getDataString());
        }
        // Once the market URL resolves too, the first try succeeds and the web URL is no longer
        // used.
        installViewerOf(market);
        for (int i = 0; i < SwipeTest.RING.length; i++) {
            assertEquals(market, choose(SwipeTest.scene(i), R.id.action_rate).getDataString());
        }
    }

    @Test
    public void aboutOpensAboutActivity() {
        Intent about = null;
        for (int i = 0; i < SwipeTest.RING.length; i++) {
            about = choose(SwipeTest.scene(i), R.id.action_about);
            assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        }
        // The last about intent opens the screen, whose shown texts must include both expected
        // strings.
        Activity shown = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(AppStart.texts(shown.getWindow().getDecorView()).containsAll(Arrays.asList("Dr Fraud", "Telrevo")));
    }
}
