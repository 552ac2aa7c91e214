// Stand-in for the TopOn interstitial SDK: no fill unless a test sets fill; then a plain dialog closed by a tap. Not the real SDK.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    public static boolean fill = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ATInterstitialListener mListener;
    private boolean mReady;

    /**
     * Both arguments are ignored; the real SDK requests ads for the placement.
     */
    public ATInterstitial(Context context, String placementId) {
    }

    public void setAdListener(ATInterstitialListener listener) {
        mListener = listener;
    }

    public void load() {
        mHandler.post(() -> {
            mReady = fill;
            if (fill) mListener.onInterstitialAdLoaded();
            else mListener.onInterstitialAdLoadFail(new AdError("4001", "no fill"));
        });
    }

    public boolean isAdReady() {
        return mReady;
    }

    public void show(Activity activity) {
        if (!mReady) return;
        mReady = false;
        ATAdInfo info = new ATAdInfo();
        // The shown ad is a plain dialog that a tap dismisses, which then fires close.
        Dialog dialog = new Dialog(activity);
        TextView ad = new TextView(activity);
        ad.setText("广告");
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(255, 193, 7));
        ad.setMinHeight(600);
        ad.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> mHandler.post(() -> mListener.onInterstitialAdClose(info)));
        dialog.show();
        mHandler.post(() -> mListener.onInterstitialAdShow(info));
    }
}
