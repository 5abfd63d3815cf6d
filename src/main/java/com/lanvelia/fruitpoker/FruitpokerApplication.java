/*
 * Creates one analytics tracker on the first request and hands that same instance to every later
 * caller; the method is synchronized so two threads cannot both create one.
 */
package com.lanvelia.fruitpoker;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one analytics tracker that the screens share.
 */
public class FruitpokerApplication extends Application {
    private Tracker mTracker;

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_TRACKING_ID");
        }
        return mTracker;
    }
}
