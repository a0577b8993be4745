/*
 * Stand-in for the Google Mobile Ads SDK: there is no ad network here, so nothing is ever loaded
 * and every load answers "no fill" through its listener.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
