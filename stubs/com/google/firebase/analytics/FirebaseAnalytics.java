// Stand-in for Firebase Analytics (not served): events are kept in memory and logged, nothing is
// sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** Every logged event (name, parameters), in order, for a test or run to read. */
    public static final List<Pair<String, Bundle>> EVENTS = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (EVENTS) {
            EVENTS.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        }
        Log.d("FirebaseAnalytics", "event " + name + " " + params);
    }
}
