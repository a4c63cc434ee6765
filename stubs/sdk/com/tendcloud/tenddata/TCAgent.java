package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TalkingData analytics SDK (an outside analytics service that can't be had
 * here): page start and end are only logged.
 */
public class TCAgent {

    /**
     * Nothing is recorded here, unlike TalkingData's own TCAgent, which counts page visits for its
     * analytics.
     */
    public static void onPageStart(Context context, String page) {
        Log.i("TCAgent", "onPageStart " + page);
    }

    public static void onPageEnd(Context context, String page) {
        Log.i("TCAgent", "onPageEnd " + page);
    }
}
