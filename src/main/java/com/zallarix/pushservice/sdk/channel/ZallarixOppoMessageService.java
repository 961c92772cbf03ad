/*
 * Delegates three callbacks of com.a.a.b_2 to the superclass, then calls a() on the argument in
 * two of them. The command-result callback passes context.getApplicationContext() to super.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;

import com.a.a.e.d;

public class ZallarixOppoMessageService extends com.a.a.b_2 {
    @Override
    public void a(Context context, com.a.a.e.a_2 message) {
        super.a(context, message);
        message.a();
    }

    @Override
    public void a(Context context, com.a.a.e.b_2 message) {
        super.a(context, message);
    }

    @Override
    public void a(Context context, d commandResult) {
        super.a(context.getApplicationContext(), commandResult);
        commandResult.a();
    }

}
