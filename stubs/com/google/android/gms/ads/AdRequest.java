/*
 * Stand-in for the Google Mobile Ads SDK: there is no ad network here, so nothing is ever loaded
 * and every load answers "no fill" through its listener.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
