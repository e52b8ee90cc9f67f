/*
 * Stand-in for the ad service (banner and interstitial ads), which is not rebuilt here. It loads
 * and shows no ad; showInterstitial calls the listener's onComplete at once, so the caller goes on.
 */
package com.bth.studio;

import android.content.Context;
import android.view.View;

import unnamed.CompletionListener;

public class BroadcastProcess {

    public static void init(Context context) {
    }

    public static void loadBanner(Context context, View container, String admobId, String facebookId) {
    }

    public static void loadInterstitial(Context context, String admobId, String facebookId) {
    }

    public static void loadAds(Context context, View container, String admobId, String facebookId) {
    }

    public static void showInterstitial(CompletionListener listener) {
        listener.onComplete();
    }
}
