/*
 * Starts the launcher activity under Robolectric with native graphics, draws its window and any
 * dialog showing on top into one bitmap, and saves it. launch finds the activity class from the
 * package's launch intent, and the text helpers walk a view tree collecting shown TextViews, which
 * MenuTest reuses.
 */
package org.telrevo.drfraud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start, not a test: `mvn test -Dtest=AppStart` starts the activity that the manifest's launcher
 * intent names, waits the 2 s before its advert prompt, writes what shows to target/start.png and prints the texts of the dialog on top.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component names the class; loading it by name lets this follow
        // whatever the manifest declares.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        // Runs main-looper tasks due within 2 s, so anything posted with a delay up to that has
        // happened before this returns.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    static List<TextView> textViews(View view) {
        List<TextView> found = new ArrayList<>();
        // Hidden views and views under hidden parents are skipped, since isShown checks the whole
        // ancestry; results come depth-first in child order.
        if (view instanceof TextView && view.isShown()) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(textViews(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : textViews(view)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void start() throws Exception {
        View decor = launch().getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog: for example, a 1080x1920 shot and a 900x600 dialog offset it by
            // 90 and 660.
            canvas.translate((shot.getWidth() - top.getWidth()) / 2f, (shot.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            System.out.println("Dialog: " + texts(top));
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect; the path is relative to the
            // working directory.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
