/*
 * Stand-in for the Google Mobile Ads SDK's interstitial ad, which can't be had here. There is no
 * ad service behind it, so every load fails with ERROR_CODE_NO_FILL, reported on the main thread,
 * unless a test calls setFillForTest(true); show() then shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private static boolean sFill;

    private AdListener mAdListener;

    /**
     * This stub ignores the context, and setAdUnitId ignores the ad unit id, while the real SDK
     * uses both to request ads.
     */
    public InterstitialAd(Context context) {
    }

    /** For tests only: whether later loads succeed. */
    public static void setFillForTest(boolean fill) {
        sFill = fill;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = sFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener == null) {
                    return;
                }
                if (fill) {
                    mAdListener.onAdLoaded();
                } else {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
    }
}
