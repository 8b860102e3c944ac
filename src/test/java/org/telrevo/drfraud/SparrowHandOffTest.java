/*
 * Robolectric tests of what the scenes hand to Sparrow. A fingerprint shared in as ACTION_SEND
 * text must end up in Globals.UFP and in default SharedPreferences under EMAIL_MD5, and later
 * starts must read it back. The consent dialog must appear only while a network is active, and YES
 * must lead to the advert. Each scene must put the hex SHA-1 of the signing certificate into
 * Globals.BIGFOOT. The start helper sets up a scene and then runs two seconds of main-looper time,
 * which is when the consent dialog is due; click and title read dialogs through AppStart.
 */
package org.telrevo.drfraud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SparrowHandOffTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetFingerprint() {
        // Globals.UFP is static, so it is emptied before each test; a fingerprint left by one test
        // could otherwise pass another test's assertions.
        Globals.UFP = "";
    }

    /**
     * With a non-null fingerprint the intent looks like a plain-text share; with null it is a bare
     * launch of the scene.
     */
    static Activity start(Class<? extends Activity> scene, String fingerprint) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), scene);
        if (fingerprint != null) {
            intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, fingerprint);
        }
        Activity activity = Robolectric.buildActivity(scene, intent).setup().get();
        // Runs main-looper tasks posted up to two seconds ahead, so a consent dialog delayed by
        // two seconds is already up when this returns.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Clicks every TextView whose text equals the label exactly, so two views with the same text
     * are both clicked; the looper is then idled so the work the click posts runs before the
     * caller checks.
     */
    static void click(Dialog dialog, String label) {
        for (TextView view : AppStart.textViews(dialog.getWindow().getDecorView())) {
            if (view.getText().toString().equals(label)) {
                view.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static String title(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        // Takes the first text AppStart.texts yields as the title; a dismissed dialog gives null
        // rather than its old text.
        return dialog.isShowing() ? AppStart.texts(decor).get(0) : null;
    }

    @Test
    public void handOffFingerprintIsSavedAndReadOnLaterStarts() {
        // Offline, so no consent dialog is posted and only the fingerprint handling is tested.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(SceneOneActivity.class, "5f4dcc3b5aa765d61d8327deb882cf99");
        assertEquals("5f4dcc3b5aa765d61d8327deb882cf99", Globals.UFP);
        assertEquals(Globals.UFP, PreferenceManager.getDefaultSharedPreferences(app).getString("EMAIL_MD5", ""));
        // With UFP emptied and no share in the next intent, the value can only come back from the
        // EMAIL_MD5 preference.
        Globals.UFP = "";
        start(SceneOneActivity.class, null);
        assertEquals("5f4dcc3b5aa765d61d8327deb882cf99", Globals.UFP);
    }

    @Test
    public void consentYesShowsTheAdvertAndNoShowsNone() {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the default online state can be restored after going offline below.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        start(SceneOneActivity.class, null);
        assertNull("no consent asked offline", ShadowDialog.getLatestDialog());

        shadowOf(network).setActiveNetworkInfo(online);
        start(SceneOneActivity.class, null);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertEquals("Make Sure", title(consent));
        click(consent, "NO");
        assertFalse(consent.isShowing());
        // Still the same dialog as the latest one, so NO opened nothing new.
        assertEquals(consent, ShadowDialog.getLatestDialog());

        start(SceneOneActivity.class, null);
        click(ShadowDialog.getLatestDialog(), "YES");
        // The title "Advert" is the one the InterstitialAd stub gives its placeholder dialog.
        assertEquals("Advert", title(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void consentIsAskedTwoSecondsAfterTheSceneShows() {
        for (Class<? extends Activity> scene : new Class[]{SceneOneActivity.class, SceneFiveActivity.class, SceneNineActivity.class}) {
            // Clears the latest dialog, so each scene's check is not satisfied by the one before
            // it; this test stays online, so the dialog is expected.
            ShadowDialog.reset();
            Robolectric.buildActivity(scene).setup();
            assertNull(scene.getSimpleName(), ShadowDialog.getLatestDialog());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals("Make Sure", title(ShadowDialog.getLatestDialog()));
        }
    }

    @Test
    public void thumbprintIsTheSigningCertificatesSha1() throws Exception {
        // Signature bytes are fixed, so the expected thumbprint can be computed here and compared
        // with what the scenes derive.
        byte[] certificate = {0x30, 0x03, 0x02, 0x01, 0x07};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature(certificate)};
        StringBuilder expected = new StringBuilder();
        // Uppercase hex with two digits per byte and no separators, e.g. a byte 0x0A gives "0A";
        // SHA-1's 20 bytes give 40 characters.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate)) {
            expected.append(String.format("%02X", b));
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> scene : new Class[]{SceneOneActivity.class, SceneFiveActivity.class, SceneNineActivity.class}) {
            // Emptied for every scene, so each scene must set BIGFOOT itself rather than pass on
            // the previous scene's value.
            Globals.BIGFOOT = "";
            start(scene, null);
            assertEquals(expected.toString(), Globals.BIGFOOT);
        }
    }
}
