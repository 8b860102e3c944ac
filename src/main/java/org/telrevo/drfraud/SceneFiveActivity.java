/*
 * Shows scene five and, when a network is up, offers a full-page interstitial ad two seconds after
 * creation; if the user accepts, the ad is shown as soon as it loads. The ad listener stamps load
 * and close times into Globals. On close, ValidateToAddUpdate reports the viewing duration and the
 * stored identifier Globals.UFP to the server through the TryAddUpdateHistory background task.
 * Globals.UFP comes from shared preferences, or on first use from plain text shared into this
 * activity, which is then saved. savePref and readPref depend on the static context set at the
 * start of onCreate.
 */
package org.telrevo.drfraud;

import android.app.AlertDialog;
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

public class SceneFiveActivity extends AppCompatActivity {
    ImageView artilcenumber;
    LinearLayout lltop;
    DiagonalView profile_image;
    /**
     * The application context, set in onCreate. The static preference helpers use it, so they must
     * not be called before an instance has run onCreate.
     */
    static Context context;
    private InterstitialAd mInterstitialAd;
    /**
     * A main-thread handler that holds the delayed ad prompt; onDestroy clears it.
     */
    private final Handler handler = new Handler();

    View.OnClickListener mOnClickListener;
    /**
     * Text received from a share intent; it stays empty unless handleSendText found an EXTRA_TEXT.
     */
    String GIVEN_EMAIL_MD5 = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_five);
        context = getApplicationContext();

        // Stores the AppSignature thumbprint, with every colon removed, in Globals.BIGFOOT;
        // nothing else in this class reads it.
        Globals.BIGFOOT = AppSignature.GetThumbPrint(context).replace(":", "");

        lltop = (LinearLayout) findViewById(R.id.lltop);
        // Swipes start a new scene activity without finishing this one, so each swipe adds to the
        // back stack.
        lltop.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                Intent intent = new Intent(SceneFiveActivity.this, SceneFourActivity.class);
                startActivity(intent);
            }

            public void onSwipeLeft() {
                Intent intent = new Intent(SceneFiveActivity.this, SceneSixActivity.class);
                startActivity(intent);
            }

        });

        profile_image = (DiagonalView) findViewById(R.id.profile_image);
        profile_image.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                Intent intent = new Intent(SceneFiveActivity.this, SceneFourActivity.class);
                startActivity(intent);
            }

            public void onSwipeLeft() {
                Intent intent = new Intent(SceneFiveActivity.this, SceneSixActivity.class);
                startActivity(intent);
            }

        });

        artilcenumber = (ImageView) findViewById(R.id.artilcenumber);
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .fontSize(36)
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("5", getResources().getColor(R.color.OrangeRed));
        artilcenumber.setImageDrawable(drawable);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.athena_fraud_factor_three));
        mInterstitialAd.setAdListener(new AdListener() {

            // The close time is taken before validation because ValidateToAddUpdate subtracts
            // ADLOADTIME from ADENDTIME.
            public void onAdClosed() {
                Globals.ADENDTIME = new Date();
                ValidateToAddUpdate();
            }

            public void onAdLoaded() {

                // The ad is shown the moment it loads, and the load time is stamped right after
                // show is called, so the measured duration runs from display to close.
                mInterstitialAd.show();
                Globals.ADLOADTIME = new Date();
            }
        });


        // the md5 is stored once the app has been opened from Sparrow
        String TempData = readPref("EMAIL_MD5", "");
        // With no stored value, only an ACTION_SEND intent of type text/plain can supply one. If
        // none arrives, Globals.UFP keeps whatever value it already had.
        if(TempData.equals("")){

            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    handleSendText(intent); // Handle text being sent
                }
            }
            // Non-empty shared text is saved, so later launches read it from preferences and
            // ignore the intent.
            if (!GIVEN_EMAIL_MD5.equals("")) {
                Globals.UFP = GIVEN_EMAIL_MD5;
                //there is an md5 given
                savePref("EMAIL_MD5", Globals.UFP);
            }
        } else {
        //this is not first time

            Globals.UFP = TempData;
        }

        // The prompt waits 2000 ms; the network is checked now and again when the prompt runs.
        if (isNetworkConnected()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    ShowAlertToLaunchAdvert();
                }
            }, 2000);
        }
    }

    protected void onDestroy() {
        // A null token removes every pending callback, so the delayed prompt cannot open a dialog
        // on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            GIVEN_EMAIL_MD5 = sharedText;
        }
    }

    /**
     * commit writes synchronously before returning.
     */
    public static void savePref(String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = sp.edit();
        prefEditor.putString(key, value);
        prefEditor.commit();
    }

    /**
     * value is the default returned when key is absent, so readPref("EMAIL_MD5", "") gives ""
     * before anything is saved.
     */
    public static String readPref(String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key, value);
    }

    private void WarnMsg() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle("Info");
        // set dialog message
        alertDialogBuilder
                .setMessage("Please open this app from Sparrow at least once to get your usage counted.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void ShowAlertToLaunchAdvert() {
        // Checked again because the connection may have dropped during the two-second delay.
        if (isNetworkConnected() == false) return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle("Make Sure");
        // set dialog message
        alertDialogBuilder
                .setMessage("A full page advert is about to launch.\nWould you like to allow it?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Loading is asynchronous; the ad appears through onAdLoaded. Choosing NO
                        // means no ad and no report.
                        requestNewInterstitial();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    public boolean isAppInstalled(Context context, String packageName) {

        PackageManager pm = context.getPackageManager();
        return isPackageInstalled(packageName, pm);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void ValidateToAddUpdate() {
        // There are three outcomes. With no identifier and the checked package installed, WarnMsg
        // is shown. With an identifier and the package installed, the method goes on to report. If
        // the package is absent, nothing happens.
        if ((Globals.UFP.equals("")) && (isAppInstalled(context, "info.telrevo.sparrow"))) {
            WarnMsg();
            return;
        }
        if ((!Globals.UFP.equals(""))&&(isAppInstalled(context, "info.telrevo.sparrow"))) {
            // Both times are set by the ad listener before onAdClosed calls this. Seconds are
            // truncated: a 19,900 ms view gives DURA 19 and is dropped, while 20,000 ms gives 20
            // and is reported.
            long duration = Globals.ADENDTIME.getTime() - Globals.ADLOADTIME.getTime();
            Globals.DURA = TimeUnit.MILLISECONDS.toSeconds(duration);
            if (Globals.DURA < 20) {
                return;
            }
            if (isNetworkConnected() == false) return;
            (new TryAddUpdateHistory(this, null)).execute();
        }
        else return;

    }

    public String PlaceOKCall(String i) throws IOException {
        // execute blocks until the response arrives, so this must run off the main thread, as it
        // does from doInBackground. Network failures surface as IOException.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(i)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Sends the duration report while a progress dialog covers the screen. onPreExecute and
     * onPostExecute run on the main thread, and doInBackground runs on a worker.
     */
    public class TryAddUpdateHistory extends AsyncTask<Void, Void, String> {

        ProgressDialog mProgressDialog;
        /**
         * Shadows the outer static context with the activity passed in, which the progress dialog
         * needs. The constructor's second argument is ignored.
         */
        Context context = null;

        public TryAddUpdateHistory(Context c, String MyFile) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(context,
                    "", "Processing, Please hold on...");
        }


        @Override
        protected String doInBackground(Void... arg) {

            // UFP is URI-encoded and DURA is appended as a number. With UFP "a b" and DURA 25, the
            // query ends SUFP=a%20b&SDURA=25.
            String url = Globals.SPARROWSERVER
                    + "/sparrow/scripts/advhistory.php?"
                    + "SUFP="
                    + Uri.encode(Globals.UFP)
                    + "&SDURA="
                    + String.valueOf(Globals.DURA);

            try {
                return PlaceOKCall(url);

            } catch (IOException e) {
                // String.valueOf turns a null message into "null", so onPostExecute always
                // receives a non-null string.
                return String.valueOf(e.getMessage());
            }

        }

        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // Either marker anywhere in the body counts as success; error text or any other reply
            // shows the failure toast.
            if ((result.contains("ADDSUCCESS")) || (result.contains("UPDATESUCCESS"))) {
                Toast.makeText(SceneFiveActivity.this, "Transaction Successful.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SceneFiveActivity.this, "Transaction Failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void requestNewInterstitial() {
        // A default request with no extra targeting; the result arrives through the listener set
        // in onCreate.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A non-null active network info means some network is active, not that the server is
        // reachable.
        return cm.getActiveNetworkInfo() != null;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Separate ifs, each followed by the superclass call, whose result is returned.
        int id = item.getItemId();
        if (id == R.id.action_share) {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            String mbody = getString(R.string.sharebody);
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " by " + getString(R.string.companyshort));
            i.putExtra(android.content.Intent.EXTRA_TEXT, mbody);
            startActivity(Intent.createChooser(i, "Share via"));
        }
        if (id == R.id.action_rate) {
            try {
                // Falls back to the store web page when no app handles the market scheme.
                startActivity(rateIntentForUrl("market://details"));
            } catch (ActivityNotFoundException e) {
                startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"));
            }
        }
        if (id == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }


    private Intent rateIntentForUrl(String url) {
        // With base u and package name p, the URI is u?id=p. The flags keep the store screen out
        // of the back stack and, from Lollipop on, open it as a separate document.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }
}
