/*
 * Overrides a() on the Firebase instance-ID service. After the superclass handling, it reads
 * FirebaseInstanceId.a().d(), logs the result and forwards it through FirebasePush.dispatchToken,
 * which skips empty values and a missing listener.
 */
package com.zallarix.pushservice.sdk.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private void dispatchToken(String token) {
        FirebasePush.dispatchToken(token);
    }

    /**
     * Called when the InstanceID token is refreshed.
     */
    @Override
    public void a() {
        super.a();

        // Get updated InstanceID token.
        String token = FirebaseInstanceId.a().d();
        FirebasePush.log("刷新Token Refreshed token: " + token);

        dispatchToken(token);
    }
}
