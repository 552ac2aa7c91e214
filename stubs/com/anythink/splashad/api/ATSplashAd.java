// Stand-in for the TopOn splash ad SDK: no fill unless a test sets fill; then a plain 3 s placeholder. Not the real SDK.
package com.anythink.splashad.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATSplashAd {
    public static boolean fill = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ATSplashAd(Context context, ViewGroup container, String placementId, ATSplashAdListener listener) {
        // The placement id is ignored and nothing is fetched, unlike the real SDK; with fill, a
        // text view fills the container and ticks with 3000, 2000 and 1000 ms left, then dismisses
        // at 3 s.
        mHandler.post(() -> {
            if (!fill) {
                listener.onNoAdError(new AdError("4001", "no fill"));
                return;
            }
            listener.onAdLoaded();
            TextView ad = new TextView(context);
            ad.setText("广告");
            ad.setGravity(Gravity.CENTER);
            ad.setBackgroundColor(Color.rgb(255, 193, 7));
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ATAdInfo info = new ATAdInfo();
            listener.onAdShow(info);
            for (int s = 0; s < 3; s++) {
                final long left = 3000 - s * 1000;
                mHandler.postDelayed(() -> listener.onAdTick(left), s * 1000L);
            }
            mHandler.postDelayed(() -> listener.onAdDismiss(info), 3000);
        });
    }

    public static void checkSplashDefaultConfigList(Context context, String placementId, Object defaultConfig) {
    }

    public void onDestory() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
