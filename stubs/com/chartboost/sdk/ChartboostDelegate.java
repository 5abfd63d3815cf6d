package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost ad SDK's delegate, which is not served here. It holds only the
 * callback that GameActivity overrides.
 */
public abstract class ChartboostDelegate {
    public void didCompleteRewardedVideo(String location, int reward) {
    }
}
