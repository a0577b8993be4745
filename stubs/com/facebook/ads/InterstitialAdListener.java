/*
 * Stand-in for the Facebook Audience Network SDK: there is no ad network here, so nothing is ever
 * loaded and every load answers "no fill" through its listener.
 */
package com.facebook.ads;

public interface InterstitialAdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
