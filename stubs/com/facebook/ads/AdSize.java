/*
 * Stand-in for the Facebook Audience Network SDK: there is no ad network here, so nothing is ever
 * loaded and every load answers "no fill" through its listener.
 */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    public final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
