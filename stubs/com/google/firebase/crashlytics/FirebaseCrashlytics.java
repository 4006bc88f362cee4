// Stand-in for Firebase Crashlytics (not served): reports are kept in memory and logged, nothing
// is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /** What the app reported, for a test or run to read. */
    public final List<Throwable> recordedExceptions = new ArrayList<>();
    public final List<String> logs = new ArrayList<>();
    public volatile String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        synchronized (recordedExceptions) {
            recordedExceptions.add(throwable);
        }
        Log.w(TAG, "recordException", throwable);
    }

    public void log(String message) {
        synchronized (logs) {
            logs.add(message);
        }
        Log.d(TAG, message);
    }

    public void setUserId(String id) {
        userId = id;
        Log.d(TAG, "userId " + id);
    }
}
