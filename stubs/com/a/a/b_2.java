/*
 * Stand-in for OPPO's PushService (obfuscated as com.a.a.b_2): the service the OPPO system hands
 * app messages (e.a_2), data messages (e.b_2) and command results (e.d) to; here nothing sends any.
 */
package com.a.a;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class b_2 extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void a(Context context, com.a.a.e.a_2 message) {
    }

    public void a(Context context, com.a.a.e.b_2 message) {
    }

    public void a(Context context, com.a.a.e.d commandResult) {
    }
}
