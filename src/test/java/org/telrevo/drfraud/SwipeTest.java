/*
 * Robolectric tests of navigation between the ten scenes. A left fling on either the lltop view or
 * the profile image must start the next scene in RING, a right fling the previous one, and both
 * wrap at the ends. Short or upward drags must start nothing. Each scene's artilcenumber badge
 * must draw pixel for pixel like a round TextDrawable showing the scene's number. NATIVE graphics
 * mode makes the bitmaps hold real pixels, so sameAs compares what is drawn. The @Before hook goes
 * offline so no consent dialog is posted.
 */
package org.telrevo.drfraud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwipeTest {
    /**
     * Index i holds scene i+1, and navigation wraps from the last entry to the first.
     */
    static final Class<?>[] RING = {SceneOneActivity.class, SceneTwoActivity.class, SceneThreeActivity.class,
            SceneFourActivity.class, SceneFiveActivity.class, SceneSixActivity.class, SceneSevenActivity.class,
            SceneEightActivity.class, SceneNineActivity.class, SceneTenActivity.class};

    static Activity scene(int i) {
        return Robolectric.buildActivity(RING[i].asSubclass(Activity.class)).setup().get();
    }

    @Before
    public void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Sends down at (20,20), a move halfway, and an up offset by (dx,dy) within 100 ms. For
     * dx=-300 the up lands at x=-280, a left fling. Returns the class name of the activity the
     * scene started, or null. Reading the started intent takes it off the queue, so each fling on
     * the same scene sees only its own.
     */
    private static String fling(Activity scene, int viewId, float dx, float dy) {
        View view = scene.findViewById(viewId);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20 + dx / 2, 20 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20 + dx, 20 + dy, 0));
        android.content.Intent next = shadowOf(scene).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Bitmap draw(Drawable drawable) {
        // Bounds are set explicitly because the stub TextDrawable has no intrinsic size; both
        // drawables render at 64x64 so their bitmaps can be compared.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 64, 64);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void swipesWalkTheRingAndEachBadgeShowsItsNumber() {
        for (int i = 0; i < RING.length; i++) {
            Activity scene = scene(i);
            String next = RING[(i + 1) % RING.length].getName();
            // Adding RING.length keeps the index non-negative: for i=0, (0+10-1)%10 is 9, so the
            // previous scene is SceneTen; for i=9 the next index is 0, which is SceneOne.
            String previous = RING[(i + RING.length - 1) % RING.length].getName();
            for (int viewId : new int[]{R.id.lltop, R.id.profile_image}) {
                assertEquals(next, fling(scene, viewId, -300, 0));
                assertEquals(previous, fling(scene, viewId, 300, 0));
            }
            Drawable badge = ((ImageView) scene.findViewById(R.id.artilcenumber)).getDrawable();
            // The badge must match white, bold, uppercase text of size 36 on a round fill of
            // 0xFFFF4500, showing i+1.
            TextDrawable expected = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.DEFAULT)
                    .fontSize(36).bold().toUpperCase().endConfig().buildRound(String.valueOf(i + 1), 0xFFFF4500);
            assertTrue("badge of scene " + (i + 1), draw(badge).sameAs(draw(expected)));
        }
    }

    @Test
    public void shortOrUpwardDragsOpenNothing() {
        Activity scene = scene(1);
        // A vertical fling of the same length as the horizontal ones must start nothing.
        assertNull(fling(scene, R.id.lltop, 0, -300));
        // Only 50 pixels to the left, against the 300 that do navigate.
        assertNull(fling(scene, R.id.profile_image, -50, 0));
    }
}
