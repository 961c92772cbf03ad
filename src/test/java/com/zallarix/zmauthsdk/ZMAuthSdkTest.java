/*
 * Robolectric tests for ZMAuthSdk: init stores a game id, gate, device code and channel, and
 * install and support are judged from the package manager. The ZM login activity being registered
 * counts as installed, and its filter for ZMApi.ACTION_LOGIN as supported. LoginZM starts that
 * activity with a request the test decodes. Answers come back by starting the caller's
 * ZMEntryActivity with a SendAuth.Resp bundle, which turns into printed LoginResult JSON lines for
 * Unity.
 */
package com.zallarix.zmauthsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.syrario.myz.UnityPlayerActivity;
import com.zallarix.zm.authsdk.api.ZMApi;
import com.zallarix.zm.authsdk.modelmsg.SendAuth;
import com.zallarix.zmauthsdk.zmapi.ZMEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class ZMAuthSdkTest {
    /**
     * The component the faked ZM install registers; LoginZM's request is expected to resolve to
     * it.
     */
    static final ComponentName ZM_LOGIN = new ComponentName(ZMApi.ZM_PACKAGE, ZMApi.ZM_PACKAGE + ".LoginActivity");

    /** Plays the ZM app's install: its package, then its login screen. */
    static Activity init(boolean loginScreen) {
        Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ZMAuthSdk.InitZMAuthSdk(7, "gate-1", "device-1", 3);
        shadowOf(unity.getPackageManager()).addActivityIfNotPresent(ZM_LOGIN);
        if (loginScreen) {
            IntentFilter filter = new IntentFilter(ZMApi.ACTION_LOGIN);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(unity.getPackageManager()).addIntentFilterForActivity(ZM_LOGIN, filter);
        }
        return unity;
    }

    @Test
    public void initAndInstalledAnswers() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ZMAuthSdk.InitZMAuthSdk(7, "gate-1", "device-1", 3);
        assertEquals(7, ZMAuthSdk.GetGameId());
        // Before any ZM component is registered the app counts as neither installed nor supported.
        assertFalse(ZMAuthSdk.IsZMAppInstalled());
        assertFalse(ZMAuthSdk.IsZMAppSupported());

        Activity unity = init(false);
        assertTrue(ZMAuthSdk.IsZMAppInstalled());
        assertFalse(ZMAuthSdk.IsZMAppSupported());
        ZMAuthSdk.LoginZM(); // an older ZM app without the login screen is not opened
        assertNull(shadowOf(unity).getNextStartedActivity());
    }

    @Test
    public void loginAnswersReachUnity() {
        Activity unity = init(true);
        assertTrue(ZMAuthSdk.IsZMAppSupported());
        ZMAuthSdk.LoginZM();
        Intent req = shadowOf(unity).getNextStartedActivity();
        assertEquals(ZMApi.ACTION_LOGIN, req.getAction());
        assertEquals(ZM_LOGIN, req.resolveActivity(unity.getPackageManager()));
        // Gate and device code travel as the request's gameInfo JSON; game id and channel go as
        // int extras, where 0 would mean missing.
        assertEquals("{\"gate\":\"gate-1\",\"devicecode\":\"device-1\"}", new SendAuth.Req(req.getExtras()).gameInfo);
        assertEquals(7, req.getIntExtra(ZMApi.KEY_GAME_ID, 0));
        assertEquals(3, req.getIntExtra(ZMApi.KEY_CHANNEL_ID, 0));

        // The ZM app answers: it starts the caller's ZMEntryActivity with the response.
        String caller = req.getStringExtra(ZMApi.KEY_CALLER_PACKAGE);
        // System.out is redirected only for the answers and restored in finally, so a failing step
        // does not leave it redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sent, true));
        try {
            ActivityController<ZMEntryActivity> entry = Robolectric.buildActivity(ZMEntryActivity.class,
                    answer(caller, new SendAuth.Resp("13800000000", "secret", "zm42"), 0)).setup();
            // ZMEntryActivity finishes itself once it has handled an answer.
            assertTrue(entry.get().isFinishing());
            // A second answer, with errCode -4, comes through onNewIntent. Its expected line has
            // empty user fields even though the response carried values.
            entry.newIntent(answer(caller, new SendAuth.Resp("13800000000", "secret", "zm42"), -4));
        } finally {
            System.setOut(out);
        }
        assertEquals("UnitySendMessage ZMAuthSdkPlugin.LoginResult: "
                + "{\"resultType\":0,\"mobileUser\":\"13800000000\",\"mobilePassword\":\"secret\",\"zmUser\":\"zm42\"}\n"
                + "UnitySendMessage ZMAuthSdkPlugin.LoginResult: "
                + "{\"resultType\":-4,\"mobileUser\":\"\",\"mobilePassword\":\"\",\"zmUser\":\"\"}\n",
                sent.toString().replace(System.lineSeparator(), "\n"));
    }

    static Intent answer(String caller, SendAuth.Resp resp, int errCode) {
        // Sets the error code on the response, writes it into a Bundle and addresses an intent to
        // ZMEntryActivity in the caller's package, as the ZM app's reply would be.
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return new Intent().setClassName(caller, ZMEntryActivity.class.getName()).putExtras(bundle);
    }
}
