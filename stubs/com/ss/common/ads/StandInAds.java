// Stand-in for the ad network, which can't be reached here: every ad fills and completes at once
// (loaded, shown, rewarded, closed), or fails to load when a test sets failToLoad.
package com.ss.common.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class StandInAds {

    public static boolean failToLoad = false;

    /**
     * For tests only: the reward videos alone fail to load, the interstitials still fill.
     */
    public static boolean failRewardVideo = false;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private StandInAds() {
    }

    public static class Interstitial extends InterstitialAd {
        private Listener listener;

        @Override
        public void load(Activity activity, String id) {
            handler.post(() -> {
                if (listener == null) return;
                if (failToLoad) listener.onError("no fill");
                else listener.onLoaded(this);
            });
        }

        @Override
        public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public Integer show(ShowListener showListener) {
            showListener.onShown(this);
            handler.post(showListener::onClosed);
            return shownCode();
        }

        @Override
        public void destroy() {
            listener = null;
        }
    }

    public static class RewardVideo extends RewardVideoAd {
        private RewardVideoListener listener;

        @Override
        public void load(Activity activity, String id, RewardVideoListener listener) {
            this.listener = listener;
            handler.post(() -> {
                if (failToLoad || failRewardVideo) listener.onRewardedVideoAdFailedToLoad(3);
                else listener.onRewardedVideoAdLoaded();
            });
        }

        @Override
        public void show() {
            listener.onRewardedVideoStarted();
            listener.onRewarded(1);
            listener.onRewardedVideoCompleted();
            handler.post(listener::onRewardedVideoAdClosed);
        }
    }
}
