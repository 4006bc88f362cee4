// Stand-in for Google Pay's PayClient (play-services-pay, not served; no wallet on the device).
package com.google.android.gms.pay;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public interface PayClient {

    /** Answers 0 (available) for every request type. */
    Task<Integer> getPayApiAvailabilityStatus(int requestType);

    /** Saves the passes and hands RESULT_OK back to the activity's onActivityResult. */
    void savePasses(String json, Activity activity, int requestCode);
}
