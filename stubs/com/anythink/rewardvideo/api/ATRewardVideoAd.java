// Stand-in for the TopOn rewarded video SDK: no fill unless a test sets fill; a shown ad plays at once and rewards. Not the real SDK.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    public static boolean fill = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ATRewardVideoListener mListener;
    private boolean mReady;

    public ATRewardVideoAd(Context context, String placementId) {
    }

    public void setAdListener(ATRewardVideoListener listener) {
        mListener = listener;
    }

    public void load() {
        mHandler.post(() -> {
            mReady = fill;
            if (fill) mListener.onRewardedVideoAdLoaded();
            else mListener.onRewardedVideoAdFailed(new AdError("4001", "no fill"));
        });
    }

    public boolean isAdReady() {
        return mReady;
    }

    public void show(Activity activity) {
        if (!mReady) return;
        mReady = false;
        ATAdInfo info = new ATAdInfo();
        // No video plays: start, reward, end and close fire together in one main-looper task, not
        // spread over playback as in the real SDK.
        mHandler.post(() -> {
            mListener.onRewardedVideoAdPlayStart(info);
            mListener.onReward(info);
            mListener.onRewardedVideoAdPlayEnd(info);
            mListener.onRewardedVideoAdClosed(info);
        });
    }
}
