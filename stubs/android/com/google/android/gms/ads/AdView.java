/*
 * Stand-in for Google Mobile Ads' AdView, an ad service that is not rebuilt here: an empty view
 * that can stand in a layout, shows no ad and so takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Loads nothing: no ad is shown.
     */
    public void loadAd(AdRequest request) {
    }
}
