/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: what the advert
 * reports to the app.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
