/*
 * Robolectric tests that call PushServiceManager.Init with different channel flags and a faked
 * device identity, then check what reached Unity in two ways. The first is lines printed to
 * System.out of the form "UnitySendMessage PushService.<method>: <arg>", captured in setUp. The
 * second is calls on the IEventHandler, which append tags to events. The device is faked by
 * rewriting Build.MANUFACTURER or Build.BRAND, or by overriding a system property, and each bound
 * id is checked by its suffix. Incoming messages are fed by building MyFirebaseMessagingService or
 * ResponseService with intents, and the main looper is idled so posted work has run before the
 * assertions.
 */
package com.zallarix.pushserviceforunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.syrario.myz.UnityPlayerActivity;
import com.xiaomi.mipush.sdk.j;
import com.zallarix.permission.PermissionManagerTest;
import com.zallarix.pushservice.sdk.ResponseService;
import com.zallarix.pushservice.sdk.channel.ZallarixXMMessageReceiver;
import com.zallarix.pushservice.sdk.fcm.MyFirebaseMessagingService;
import com.zallarix.pushservice.sdk.global.RequestService;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PushServiceManagerTest {
    /**
     * Collects everything printed during a test; unity() searches it, and out.reset() lets a later
     * check see only lines printed after that point.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Saved in setUp and put back in tearDown so output after this class is not swallowed by the
     * buffer.
     */
    private PrintStream oldOut;
    private Application app;
    /**
     * Each handler callback adds a short tag here, so tests can prove the Java side called the
     * handler and did not only print the Unity line.
     */
    private final List<String> events = new ArrayList<>();

    /** The game's C# handler, as Unity's AndroidJavaProxy would hand it in. */
    private final IEventHandler handler = new IEventHandler() {
        // Tags are built from the arguments, e.g. a bind with "abc_5" adds "bind abc_5".
        public void OnBindSuccessEvent(String deviceId) { events.add("bind " + deviceId); }
        public void OnClickCommonMessageEvent(String title, String text, long date, boolean silent) { events.add("click " + title + "/" + text); }
        public void OnReceiveCustomMessageEvent(PushMessage m) { events.add("custom " + m.commonContentMessage.notificationText); }
        public void OnReceiveCommonMessageEvent(String title, String text, long date, boolean silent) { events.add("common " + title + "/" + text); }
    };

    @Before
    public void setUp() {
        oldOut = System.out;
        // Autoflush is on so each println is in the buffer before the test reads it.
        System.setOut(new PrintStream(out, true));
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front so Init binds without asking; the permission test
        // denies one of them again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @After
    public void tearDown() {
        System.setOut(oldOut);
    }

    private void init(boolean fcm, boolean huawei, String xmId, String oppoKey) {
        // xmId and oppoKey are each passed into two slots, the other strings are "" and the
        // remaining booleans false. Idling the main looper afterwards runs work that Init posted
        // there before the caller asserts.
        PushServiceManager.Init(handler, fcm, false, huawei, xmId, xmId, "", "", oppoKey, oppoKey, false, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns, in output order, the trimmed argument of every captured line for the method; e.g.
     * "UnitySendMessage PushService.OnBindSuccessEvent: abc_5" gives ["abc_5"]. Lines for other
     * methods are ignored because ": " must follow the name.
     */
    private List<String> unity(String method) {
        List<String> found = new ArrayList<>();
        Matcher matcher = Pattern.compile("UnitySendMessage PushService\\." + method + ": (.*)").matcher(out.toString());
        while (matcher.find()) {
            found.add(matcher.group(1).trim());
        }
        return found;
    }

    @Test
    public void initWithFcmBindsWithTheTokenAndDeliversCustomMessages() {
        init(true, true, "xm", "oppo");
        // The expected id is the value of FirebaseInstanceId.a().d() with "_5" appended, the
        // suffix this test expects when FCM is on.
        String id = FirebaseInstanceId.a().d() + "_5";
        assertEquals(List.of(id), unity("OnBindSuccessEvent"));
        assertTrue(events.contains("bind " + id));

        // A messaging-event intent with isCustom "true" and content "hello"; the test expects that
        // content as a custom message in Unity and "custom hello" from the handler.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("isCustom", "true").putExtra("content", "hello"))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("hello"), unity("OnReceiveCustomMessageEvent"));
        assertTrue(events.contains("custom hello"));
    }

    @Test
    public void initWithoutFcmBindsThroughTheXiaomiChannelOnAXiaomi() {
        // Only the manufacturer is faked. With FCM and the huawei flag off, the test expects
        // exactly one bind whose id is 36 hex-or-dash characters plus "_2", and no other handler
        // event.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        init(false, false, "xm", "");
        List<String> ids = unity("OnBindSuccessEvent");
        assertEquals(1, ids.size());
        // The id itself is the failure message, so a mismatch shows what was bound.
        assertTrue(ids.get(0), ids.get(0).matches("[0-9a-f-]{36}_2"));
        assertEquals(List.of("bind " + ids.get(0)), events);
    }

    @Test
    public void initFromUnitysThreadOnAXiaomiAsksForThePhoneAndBindsAfterAllow() throws Exception {
        // PushHandler keeps statically that a request has begun; an earlier test may have set it.
        ReflectionHelpers.setStaticField(Class.forName("com.zallarix.pushservice.sdk.handler.PushHandler"), "permissionRequesting", false);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        // With phone-state denied, Init has to ask for the permission instead of binding at once.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Init is called from a thread other than the main one, as Unity calls it; join waits for
        // Init to return before the permission is answered.
        Thread unity = new Thread(() -> PushServiceManager.Init(handler, false, false, false, "xm", "xm", "", "", "", "", false, false));
        unity.start();
        unity.join();
        // Granting the request lets the bind go ahead; exactly one bind line and one matching
        // handler event are expected.
        PermissionManagerTest.answer(PushServiceManager.getUnityActivity(), PackageManager.PERMISSION_GRANTED);
        List<String> ids = unity("OnBindSuccessEvent");
        assertEquals(1, ids.size());
        assertEquals(List.of("bind " + ids.get(0)), events);
    }

    @Test
    public void aXiaomiNotificationWithoutExtrasArrives() {
        // A message with only a title and a null extra is passed to the receiver's c method; the
        // test passes as long as nothing is thrown.
        j message = new j();
        message.title = "T";
        message.extra = null;
        new ZallarixXMMessageReceiver().c(app, message);
    }

    @Test
    public void initWithoutFcmBindsThroughTheHuaweiChannelOnEmui() {
        // Setting this property makes the device read as that system; with FCM off and the huawei
        // flag on, one id ending in "_1" is expected.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1");
        init(false, true, "", "");
        List<String> ids = unity("OnBindSuccessEvent");
        assertEquals(1, ids.size());
        assertTrue(ids.get(0), ids.get(0).matches("[0-9a-f-]{36}_1"));
    }

    @Test
    public void theChainPassesOverUnsupportedVendorsAndFallsBackToTheOwnService() {
        // An OPPO: Huawei and Xiaomi are passed over, OPPO binds.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "OPPO");
        init(false, true, "xm", "oppo");
        List<String> ids = unity("OnBindSuccessEvent");
        assertEquals(1, ids.size());
        assertTrue(ids.get(0), ids.get(0).endsWith("_4"));

        // Empty OPPO keys leave the vendor out; nothing supports the device, so the own service
        // is asked to bind the app.
        out.reset();
        // Same call with an empty oppo key: no bind line is expected, and instead RequestService
        // is started with the invoke action and this app's package name as extras.
        init(false, true, "xm", "");
        assertTrue(unity("OnBindSuccessEvent").isEmpty());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RequestService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE", started.getStringExtra("BROADCAST_ACTION"));
        assertEquals(app.getPackageName(), started.getStringExtra("BIND_APPLICATION_PACKAGE_NAME"));
    }

    @Test
    public void anFcmDataMessageAndItsTapReachUnity() {
        init(true, false, "", "");
        // Title and body extras without isCustom. The service is expected to start ResponseService
        // rather than reach Unity directly; the test then runs ResponseService with that intent
        // itself, because Robolectric only records started services.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Hi").putExtra("body", "there"))
                .create().startCommand(0, 1);
        Intent response = shadowOf(app).getNextStartedService();
        assertEquals(ResponseService.class.getName(), response.getComponent().getClassName());
        Robolectric.buildService(ResponseService.class, response).create().startCommand(0, 1);
        // The argument joins title, body, date 0 and silent false with "_+_": "Hi", "there", 0,
        // false gives "Hi_+_there_+_0_+_false".
        assertEquals(List.of("Hi_+_there_+_0_+_false"), unity("OnReceiveCommonMessageEvent"));
        assertTrue(events.contains("common Hi/there"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected to be posted for the message.
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's content PendingIntent is unwrapped and its saved intent is run
        // through ResponseService, as a tap would deliver it. The test expects the same joined
        // payload as a click, the handler's click tag, and UnityPlayerActivity being started.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        Robolectric.buildService(ResponseService.class, tap).create().startCommand(0, 2);
        assertEquals(List.of("Hi_+_there_+_0_+_false"), unity("OnClickCommonMessage"));
        assertTrue(events.contains("click Hi/there"));
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
