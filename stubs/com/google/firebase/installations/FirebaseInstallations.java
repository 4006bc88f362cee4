// Stand-in for Firebase Installations: the served firebase-installations 17.2.0 needs a FirebaseApp
// initialised with a Firebase app id, API key and project id, and registers each id with a Google
// server. Here the installation id is made on the device (a random UUID kept for the life of the
// process).
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstallations {

    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<String> getId() {
        return Tasks.forResult(id);
    }
}
