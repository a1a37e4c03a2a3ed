// Stand-in for the Google Mobile Ads SDK (not served here; no ad server, every load fails).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** No ad server answers, so no native ad is ever made. */
public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public abstract void destroy();

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
