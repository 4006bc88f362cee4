// Stand-in for Google Pay's Pay entry point (play-services-pay, not served; no wallet on the
// device): the wallet always accepts, and the saved passes are kept in memory.
package com.google.android.gms.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class Pay {

    /** The pass JSON of every save, for a test or run to read. */
    public static final List<String> SAVED_PASSES = new ArrayList<>();

    private Pay() {
    }

    public static PayClient getClient(Activity activity) {
        return new PayClient() {
            @Override
            public Task<Integer> getPayApiAvailabilityStatus(int requestType) {
                return Tasks.forResult(0);
            }

            /**
             * The real client starts the wallet's own activity for a result. Here the result is
             * delivered straight to the activity's protected onActivityResult, which is only
             * reachable by reflection from outside the activity, after the call returns.
             */
            @Override
            public void savePasses(String json, Activity target, int requestCode) {
                synchronized (SAVED_PASSES) {
                    SAVED_PASSES.add(json);
                }
                Log.d("Pay", "pass saved: " + json);
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        Method onActivityResult = Activity.class.getDeclaredMethod(
                                "onActivityResult", int.class, int.class, Intent.class);
                        onActivityResult.setAccessible(true);
                        onActivityResult.invoke(target, requestCode, Activity.RESULT_OK, null);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        };
    }
}
