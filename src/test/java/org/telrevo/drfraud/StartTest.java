/*
 * Checks that AppStart.launch opens SceneOneActivity with its profile image visible, the "Dr
 * Fraud" title, the swipe hint and its "Gotcha" text, and that a dialog containing "Make Sure" has
 * been shown.
 */
package org.telrevo.drfraud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSceneOneWithHintAndConsentDialog() throws Exception {
        Activity scene = AppStart.launch();
        assertEquals(SceneOneActivity.class, scene.getClass());
        assertTrue(scene.findViewById(R.id.profile_image).isShown());
        List<String> shown = AppStart.texts(scene.getWindow().getDecorView());
        // The list of found texts is the failure message, so a failing run shows everything that
        // was on screen.
        assertTrue(shown.toString(), shown.contains("Dr Fraud") && shown.contains("Swipe Left/Right to Navigate...") && shown.contains("Gotcha"));
        assertTrue(AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Make Sure"));
    }
}
