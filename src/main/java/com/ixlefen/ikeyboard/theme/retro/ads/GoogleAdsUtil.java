/*
 * loadGoogleAds starts an asynchronous interstitial request whose listener reports back by
 * app-wide broadcast, so a receiver for both actions has to be registered before the call, because
 * a broadcast sent earlier is missed. The outcome arrives later on a listener callback, never as a
 * return value.
 */
package com.ixlefen.ikeyboard.theme.retro.ads;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixlefen.ikeyboard.theme.retro.utils.ResUtils;

/**
 * Loads the splash's interstitial ad and broadcasts the outcome, loadSucAction or loadFailAction,
 * which ends the splash.
 */
public class GoogleAdsUtil {

    /**
     * Plain action strings; a receiver has to match them exactly, as SplashActivityTest checks.
     */
    private static final String LOADFAILACTION = "loadFailAction";
    private static final String LOADSUCACTION = "loadSucAction";

    /**
     * The app's show_ads setting.
     */
    public static boolean isShowAds(Context context) {
        // Resources.getBoolean throws when the lookup returns 0, so the bool resource has to
        // exist.
        return context.getResources().getBoolean(ResUtils.getResId(context, "bool", "show_ads"));
    }

    public static void loadGoogleAds(final Context context) {
        // Final so the anonymous listener can show this same ad once it has loaded.
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(ResUtils.getResId(context, "string", "interstitial_ad_unit_id")));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown before the broadcast goes out, so it is already on screen when
                // the splash acts on loadSucAction.
                interstitialAd.show();
                context.sendBroadcast(new Intent(LOADSUCACTION));
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                context.sendBroadcast(new Intent(LOADFAILACTION));
            }
        });
        // loadAd returns at once; the listener callbacks decide later which broadcast is sent.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
