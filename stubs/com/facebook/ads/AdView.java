/*
 * Stand-in for the Facebook Audience Network SDK: there is no ad network here, so nothing is ever
 * loaded and every load answers "no fill" through its listener.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain, empty View: the banner never loads, so it measures to zero height and takes no room.
 */
public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    public void loadAd() {
        // No ad network: the banner stays empty.
    }

    @Override
    public void destroy() {
        // Nothing was loaded, so nothing is held.
    }
}
