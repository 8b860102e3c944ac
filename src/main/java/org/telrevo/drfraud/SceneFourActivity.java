package org.telrevo.drfraud;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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
        this.setContentView(R.layout.activity_scene_four);
        this.lltop = (LinearLayout)this.findViewById(R.id.lltop);
        this.lltop.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                Intent intent = new Intent(SceneFourActivity.this, SceneThreeActivity.class);
                SceneFourActivity.this.startActivity(intent);
            }

            public void onSwipeLeft() {
                Intent intent = new Intent(SceneFourActivity.this, SceneFiveActivity.class);
                SceneFourActivity.this.startActivity(intent);
            }
        });
        this.profile_image = (DiagonalView)this.findViewById(R.id.profile_image);
        this.profile_image.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                Intent intent = new Intent(SceneFourActivity.this, SceneThreeActivity.class);
                SceneFourActivity.this.startActivity(intent);
            }

            public void onSwipeLeft() {
                Intent intent = new Intent(SceneFourActivity.this, SceneFiveActivity.class);
                SceneFourActivity.this.startActivity(intent);
            }
        });
        this.artilcenumber = (ImageView)this.findViewById(R.id.artilcenumber);
        TextDrawable drawable = TextDrawable.builder().beginConfig().textColor(-1).useFont(Typeface.DEFAULT).fontSize(36).bold().toUpperCase().endConfig().buildRound("4", this.getResources().getColor(R.color.OrangeRed));
        this.artilcenumber.setImageDrawable(drawable);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_share) {
            Intent i = new Intent("android.intent.action.SEND");
            i.setType("text/plain");
            String mbody = this.getString(R.string.sharebody);
            i.putExtra("android.intent.extra.SUBJECT", this.getString(R.string.app_name) + " by " + this.getString(R.string.companyshort));
            i.putExtra("android.intent.extra.TEXT", mbody);
            this.startActivity(Intent.createChooser(i, "Share via"));
        }

        if(id == R.id.action_rate) {
            try {
                this.startActivity(this.rateIntentForUrl("market://details"));
            } catch (ActivityNotFoundException e) {
                this.startActivity(this.rateIntentForUrl("https://play.google.com/store/apps/details"));
            }
        }

        if(id == R.id.action_about) {
            this.startActivity(new Intent(this, AboutActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(String.format("%s?id=%s", new Object[]{url, this.getPackageName()})));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if(Build.VERSION.SDK_INT >= 21) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }

        intent.addFlags(flags);
        return intent;
    }
}
