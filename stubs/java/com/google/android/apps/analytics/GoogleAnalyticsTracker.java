/*
 * STAND-IN for the old Google Analytics SDK for Android (com.google.android.apps.analytics),
 * which no registry here serves. It has only the members PicuteGoogleAnalyticsTracker calls and
 * sends nothing: it keeps the hits it is given in memory so that a test can read them
 * (getEvents()).
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in tracker: records hits in memory (see the top of this file).
 */
public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> mEvents = new ArrayList<String>();

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
    }

    public void stopSession() {
    }

    /**
     * Records "page:" + pageUrl.
     */
    public void trackPageView(String pageUrl) {
        synchronized (mEvents) {
            mEvents.add("page:" + pageUrl);
        }
    }

    /**
     * Records "category/action/label/value".
     */
    public void trackEvent(String category, String action, String label, int value) {
        synchronized (mEvents) {
            mEvents.add(category + "/" + action + "/" + label + "/" + value);
        }
    }

    /**
     * Nothing is sent; the hits stay recorded.
     *
     * @return true
     */
    public boolean dispatch() {
        return true;
    }

    /**
     * The hits recorded so far, oldest first (a copy).
     */
    public List<String> getEvents() {
        synchronized (mEvents) {
            return new ArrayList<String>(mEvents);
        }
    }
}
