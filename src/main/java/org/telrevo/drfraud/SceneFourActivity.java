/*
 * Shows scene four. The top layout and the diagonal image each start SceneThreeActivity on the
 * right-swipe callback and SceneFiveActivity on the left-swipe callback, and a round badge
 * displays the number. The options menu shares text, opens a store rating page through
 * rateIntentForUrl, or opens AboutActivity.
 */
package org.telrevo.drfraud;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.intrusoft.squint.DiagonalView;

public class SceneFourActivity extends AppCompatActivity {
    ImageView artilcenumber;
    LinearLayout lltop;
    DiagonalView profile_image;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_four);
        lltop = (LinearLayout)findViewById(R.id.lltop);
        // A new activity is started on each swipe while this one stays on the back stack, so
        // repeated swiping keeps stacking scenes.
        lltop.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                Intent intent = new Intent(SceneFourActivity.this, SceneThreeActivity.class);
                startActivity(intent);
            }

            public void onSwipeLeft() {
                Intent intent = new Intent(SceneFourActivity.this, SceneFiveActivity.class);
                startActivity(intent);
            }
        });
        profile_image = (DiagonalView)findViewById(R.id.profile_image);
        // A separate listener on the image, so swipes that begin there navigate to the same
        // scenes.
        profile_image.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                Intent intent = new Intent(SceneFourActivity.this, SceneThreeActivity.class);
                startActivity(intent);
            }

            public void onSwipeLeft() {
                Intent intent = new Intent(SceneFourActivity.this, SceneFiveActivity.class);
                startActivity(intent);
            }
        });
        artilcenumber = (ImageView)findViewById(R.id.artilcenumber);
        // A white bold "4" on a filled circle in the OrangeRed color resource; toUpperCase does
        // nothing to a digit.
        TextDrawable drawable = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.DEFAULT).fontSize(36).bold().toUpperCase().endConfig().buildRound("4", getResources().getColor(R.color.OrangeRed));
        artilcenumber.setImageDrawable(drawable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // These checks are independent ifs; after any of them, the superclass handler still runs
        // and its result is returned.
        if(id == R.id.action_share) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String mbody = getString(R.string.sharebody);
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " by " + getString(R.string.companyshort));
            i.putExtra(Intent.EXTRA_TEXT, mbody);
            startActivity(Intent.createChooser(i, "Share via"));
        }

        if(id == R.id.action_rate) {
            // The market scheme is tried first. If no app handles it, ActivityNotFoundException
            // sends the same id query to the web page.
            try {
                startActivity(rateIntentForUrl("market://details"));
            } catch (ActivityNotFoundException e) {
                startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"));
            }
        }

        if(id == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    private Intent rateIntentForUrl(String url) {
        // Adds the package name as the id parameter, so base u with package name p gives u?id=p.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // NO_HISTORY drops the store screen from the back stack once the user leaves it. Lollipop
        // and later add NEW_DOCUMENT, so MULTIPLE_TASK opens it as its own recents entry; earlier
        // versions use CLEAR_WHEN_TASK_RESET.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }

        intent.addFlags(flags);
        return intent;
    }
}
