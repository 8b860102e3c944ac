/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here. loadAd reports
 * onAdLoaded; show() puts up a plain placeholder advert; closing it reports onAdClosed.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the request and always reports onAdLoaded on a later main-looper turn; the real SDK
     * fetches an ad and may report a failure instead.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Advert")
                .setMessage("A placeholder advert (" + adUnitId + ").")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        listener.onAdClosed();
                    }
                })
                .show();
    }
}
