// Stand-in for the Google Mobile Ads SDK, written for this project: it loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty banner view: it shows nothing and takes no room. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always zero size here, unlike the SDK, which measures to the loaded ad.
        setMeasuredDimension(0, 0);
    }
}
