/*
 * Shows scene 1, the first screen of a swipe-driven sequence. A left swipe opens SceneTwoActivity,
 * and a right swipe wraps around to SceneTenActivity. Each creation shows a navigation hint,
 * resolves Globals.UFP from stored preferences or shared text, and offers an interstitial ad two
 * seconds later when a network is present. When the ad closes, its on-screen seconds go to
 * Globals.DURA. If the checks in ValidateToAddUpdate pass, a background request sends UFP and DURA
 * to Globals.SPARROWSERVER and a toast reports the outcome.
 */
package org.telrevo.drfraud;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.intrusoft.squint.DiagonalView;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SceneOneActivity extends AppCompatActivity
{
    /**
     * Configured in onCreate with its own ad unit string. Its listener is the only path from a
     * displayed ad to ValidateToAddUpdate.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Carries the two-second ad prompt; onDestroy clears it so a pending prompt cannot open a
     * dialog after this activity is gone.
     */
    private final Handler handler = new Handler();
    /**
     * Holds shared text only on a first launch via ACTION_SEND text/plain; otherwise it stays
     * empty and nothing is saved.
     */
    String GIVEN_EMAIL_MD5 = "";
    /**
     * Application context needed by the static preference helpers, which fail if called before any
     * onCreate has assigned it.
     */
    static Context context;
    LinearLayout lltop;
    DiagonalView profile_image;
    ImageView artilcenumber;
    /**
     * Kept as a field for the Snackbar action; it has no effect beyond letting the action button
     * appear.
     */
    View.OnClickListener mOnClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_one);
        context = getApplicationContext();
        // Taken on every creation from GetThumbPrint with colons removed, so "AB:CD" is stored as
        // "ABCD".
        Globals.BIGFOOT = AppSignature.GetThumbPrint(context).replace(":","");
        lltop = (LinearLayout)findViewById(R.id.lltop);
        // Both the layout and the image respond to swipes, so the whole visible area navigates.
        // Right goes to scene ten, making the sequence circular.
        lltop.setOnTouchListener(new OnSwipeTouchListener(SceneOneActivity.this)
        {
            public void onSwipeLeft()
            {
                Intent intent = new Intent(SceneOneActivity.this, SceneTwoActivity.class);
                startActivity(intent);
            }

            public void onSwipeRight()
            {
                Intent intent = new Intent(SceneOneActivity.this, SceneTenActivity.class);
                startActivity(intent);
            }
        });

        profile_image = (DiagonalView)findViewById(R.id.profile_image);
        profile_image.setOnTouchListener(new OnSwipeTouchListener(SceneOneActivity.this)
        {
            public void onSwipeLeft()
            {
                Intent intent = new Intent(SceneOneActivity.this, SceneTwoActivity.class);
                startActivity(intent);
            }

            public void onSwipeRight()
            {
                Intent intent = new Intent(SceneOneActivity.this, SceneTenActivity.class);
                startActivity(intent);
            }
        });

        // The listener must exist before setAction, otherwise the action button is hidden
        mOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view){return;}
        };
        // Shown on every creation for the long duration; tapping "Gotcha" only dismisses it.
        Snackbar.make(findViewById(android.R.id.content), "Swipe Left/Right to Navigate...", Snackbar.LENGTH_LONG).setAction("Gotcha", mOnClickListener).setActionTextColor(Color.RED).show();

        artilcenumber= (ImageView)findViewById(R.id.artilcenumber);
        // Badge showing "1" in white, bold, size 36 text on a round OrangeRed background.
        TextDrawable drawableSCH = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.DEFAULT).fontSize(36).bold().toUpperCase().endConfig().buildRound("1", getResources().getColor(R.color.OrangeRed));
        artilcenumber.setImageDrawable(drawableSCH);


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.athena_fraud_factor_one));
        // On load the ad is shown at once and ADLOADTIME is taken after show() returns. On close
        // ADENDTIME is taken first, because ValidateToAddUpdate subtracts the two.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                mInterstitialAd.show();
                Globals.ADLOADTIME = new Date();
            }

            @Override
            public void onAdClosed()
            {
                Globals.ADENDTIME = new Date();
                ValidateToAddUpdate();
            }
        });

        // A saved value takes precedence. Only when EMAIL_MD5 is absent is the launching intent
        // inspected, and any shared text found is both used and saved. For example, shared text
        // "xyz" becomes Globals.UFP and is read back from preferences on later launches. When
        // neither source exists, Globals.UFP keeps its prior value.
        String theEmailOfMe = readPref("EMAIL_MD5","");
        if(theEmailOfMe.equals(""))
        {
            Intent sharein = getIntent();
            String action = sharein.getAction();
            String type = sharein.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    handleSendText(sharein); // Handle text being sent
                }
            }

            if(!GIVEN_EMAIL_MD5.equals("")){
                Globals.UFP = GIVEN_EMAIL_MD5;
                savePref("EMAIL_MD5",Globals.UFP);
            }
        }
        else
        {
            Globals.UFP = theEmailOfMe;
        }

        if(isNetworkConnected())
        {
            // Delayed by 2000 ms. ShowAlertToLaunchAdvert rechecks connectivity because the
            // network may be lost during the wait.
            handler.postDelayed(new Runnable(){public void run(){ShowAlertToLaunchAdvert();}},2000);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Passing null removes all callbacks and messages queued on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shown only when UFP is empty and the checked package is installed; it has no other effect.
     */
    private void WarnMsg()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(SceneOneActivity.this);
        builder.setTitle("Info");
        builder.setMessage("Please open this app from Sparrow at least once to get your usage counted.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void ShowAlertToLaunchAdvert()
    {
        // Returns silently when offline, so no prompt and no ad.
        if(!isNetworkConnected()){return;}
        AlertDialog.Builder builder = new AlertDialog.Builder(SceneOneActivity.this);
        builder.setTitle("Make Sure");
        builder.setMessage("A full page advert is about to launch.\nWould you like to allow it?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Loading starts only after YES; NO leaves no ad pending, so nothing is timed or
                // reported.
                requestNewInterstitial();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    void handleSendText(Intent intent) {
        // A null extra keeps the previous value, which is empty by default.
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            GIVEN_EMAIL_MD5 = sharedText;
        }
    }

    public static void savePref(String prefname,String value)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefname, value);
        // Synchronous write on the caller's thread; the success flag is discarded.
        editor.commit();
    }

    public static String readPref(String prefname,String defaultval)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Gives defaultval when the key is absent.
        return prefs.getString(prefname, defaultval);
    }

    public boolean isAppInstalled(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        return isPackageInstalled(pkgName, packageManager);
    }

    /**
     * A package counts as installed exactly when getPackageInfo does not throw
     * NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Acts only if the checked package is installed: an empty UFP shows the warning, while a
     * non-empty UFP computes the duration.
     */
    public void ValidateToAddUpdate()
    {
        if(Globals.UFP.equals("") && isAppInstalled(context,"info.telrevo.sparrow"))
        {
            WarnMsg();
        }
        else if (!Globals.UFP.equals("") && isAppInstalled(context,"info.telrevo.sparrow")){
            long duration = Globals.ADENDTIME.getTime() - Globals.ADLOADTIME.getTime();
            // Example: ADLOADTIME 12:00:00.000 and ADENDTIME 12:00:20.900 give 20900 ms, truncated
            // to 20 s, which passes. 19500 ms becomes 19 and stops here.
            Globals.DURA = TimeUnit.MILLISECONDS.toSeconds(duration);

            if(Globals.DURA<20)return;

            if(!isNetworkConnected())return;

            // The null message argument is ignored by the constructor.
            new TryAddUpdateHistory(SceneOneActivity.this, null).execute();
        }
    }

    /**
     * Synchronous request that blocks its thread, which is why it runs inside doInBackground. It
     * returns the response body for any status and throws IOException on failure.
     */
    public String PlaceOKCall(String urlstr)  throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(urlstr)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * A progress dialog covers the request: it is shown before the background work and dismissed
     * once the result arrives on the UI thread.
     */
    public class TryAddUpdateHistory extends AsyncTask<Void, Void, String>
    {
        ProgressDialog mProgressDialog;
        Context context;
        public TryAddUpdateHistory(Context ctx,String message)
        {
            this.context=ctx;
        }

        @Override
        protected void onPreExecute()
        {
            mProgressDialog=ProgressDialog.show(context,"","Processing, Please hold on...");
        }
        @Override
        protected String doInBackground(Void... params)
        {
            String r="";
            // UFP is URI-encoded while DURA is a plain number. For example, UFP "p&q" with DURA 30
            // gives "?SUFP=p%26q&SDURA=30".
            String u="/sparrow/scripts/advhistory.php?SUFP="+Uri.encode(Globals.UFP)+"&SDURA="+String.valueOf(Globals.DURA);
            // An IOException message, or "null" when it has none, replaces the body, which
            // normally leads to the failure toast.
            try {r=PlaceOKCall(Globals.SPARROWSERVER+u);} catch (IOException e) {r=String.valueOf(e.getMessage());}
            return r;
        }
        @Override
        protected void onPostExecute(String result)
        {
            mProgressDialog.dismiss();
            // Matching either token anywhere in the body is treated as success.
            if(result.contains("ADDSUCCESS") || result.contains("UPDATESUCCESS"))
            {
                Toast.makeText(SceneOneActivity.this, "Transaction Successful.", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(SceneOneActivity.this, "Transaction Failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // A non-null active network is taken as connected; actual internet reachability is not
        // checked.
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Separate ifs, but each id matches at most one branch. The superclass result is always
        // returned.
        if (id == R.id.action_share)
        {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBodyText=getString(R.string.sharebody);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name)+" by "+getString(R.string.companyshort));
            sharingIntent.putExtra(Intent.EXTRA_TEXT,shareBodyText);
            startActivity(Intent.createChooser(sharingIntent,"Share via"));
        }
        if (id == R.id.action_rate)
        {
            try
            {
                // Falls back to the web store URL when no app handles the market scheme.
                startActivity(rateIntentForUrl("market://details"));
            }
            catch (ActivityNotFoundException e)
            {
                startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"));
            }
        }
        if (id == R.id.action_about)
        {
            Intent aboutactivity = new Intent(this,AboutActivity.class);
            startActivity(aboutactivity);
        }
        return super.onOptionsItemSelected(item);
    }

    private Intent rateIntentForUrl(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // No history and a separate task; NEW_DOCUMENT applies from Lollipop onward, and
        // CLEAR_WHEN_TASK_RESET on earlier releases.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Intent.FLAG_ACTIVITY_NEW_DOCUMENT : Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(flags);
        return intent;
    }
}
