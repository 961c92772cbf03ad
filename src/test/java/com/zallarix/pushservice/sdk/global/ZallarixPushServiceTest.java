/*
 * Runs ZallarixPushService end to end against a local PushServer and an in-process Moquette MQTT
 * broker. The test reads results from lines printed to System.out: setUp captures that stream, and
 * unity waits for a line and parses it. The broker's interceptor records every subscribed topic,
 * so tests can wait until the service listens on a device or group topic. Robolectric does not run
 * started services by itself, so await repeatedly idles the main looper and builds and starts each
 * queued RequestService, ResponseService or ZallarixPushService, reusing one ZallarixPushService
 * instance across starts.
 */
package com.zallarix.pushservice.sdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.syrario.myz.UnityPlayerActivity;
import com.zallarix.pushservice.sdk.ResponseService;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.zallarix.pushservice.sdk.util.KeyCipher;
import com.zallarix.pushserviceforunity.IEventHandler;
import com.zallarix.pushserviceforunity.PushServiceManager;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import pushserver.PushServer;

/**
 * The own push service from PushServiceManager.Init with every vendor off, against the push-server
 * stand-in and an MQTT broker on 127.0.0.1; the test plays Android's part for the started services.
 */
@RunWith(RobolectricTestRunner.class)
public class ZallarixPushServiceTest {
    /**
     * Start of each line printed for a Unity message; the method name, a colon and the value
     * follow it.
     */
    private static final String UNITY = "UnitySendMessage PushService.";
    /**
     * Topic filters the broker has seen subscribed. It is a concurrent set because broker threads
     * add to it while the test thread reads it.
     */
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    /**
     * Captured standard output, searched as a whole each time a test looks for a Unity line.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private Server broker;
    private PushServer server;
    /**
     * Built on the first start and reused so that later intents reach the same service; destroyed
     * in tearDown.
     */
    private ServiceController<ZallarixPushService> push;
    /**
     * Incremented before each start, so every startCommand gets a new id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a free port number for the broker.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        // Plain TCP only, with no persistence or telemetry, no epoll transport, and anonymous
        // clients allowed so the service can connect without credentials.
        config.setProperty("websocket_port", "disabled");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("netty.epoll", "false");
        config.setProperty("allow_anonymous", "true");
        broker = new Server();
        // The interceptor only records topic filters; the empty onSessionLoopError ignores session
        // errors.
        broker.startServer(new MemoryConfig(config), Collections.singletonList(new AbstractInterceptHandler() {
            public String getID() {
                return "subscriptions";
            }

            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscribed.add(msg.getTopicFilter());
            }

            public void onSessionLoopError(Throwable error) {
            }
        }));
        String mqtt = "tcp://127.0.0.1:" + port;
        // PushServer is given the broker address, and its publish calls are what the service then
        // receives over MQTT.
        server = new PushServer(mqtt).start();
        // the custom-server file that ZallarixPushService reads
        File file = new File(Environment.getExternalStorageDirectory(), "zallarix/push/config.txt");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            // The first line is the push server's URL and the second is the broker address.
            writer.write(server.url() + "\n" + mqtt + "\n");
        }
        stdout = System.out;
        // Output is redirected before the activity is set up, so lines printed during startup are
        // captured too; autoflush keeps the buffer current.
        System.setOut(new PrintStream(out, true));
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Standard output is restored first, so a failing teardown step cannot leave it
        // redirected.
        System.setOut(stdout);
        if (push != null) {
            push.destroy();
        }
        server.stop();
        broker.stopServer();
    }

    private void init() {
        // There is no event handler here, so Unity lines are the only output to check.
        PushServiceManager.Init(null, false, false, false, "", "", "", "", "", "", false, false);
    }

    /** Runs the main looper and the services that were started until done says so. */
    private void await(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds with a 20 ms sleep each, about 20 seconds plus work, before failing
        // with the captured output.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Drains every queued start in each round, since handling one start can queue another.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String name = started.getComponent().getClassName();
                if (name.equals(RequestService.class.getName())) {
                    // Request and response services are built fresh for each intent and run once.
                    Robolectric.buildService(RequestService.class, started).create().startCommand(0, 1);
                } else if (name.equals(ResponseService.class.getName())) {
                    Robolectric.buildService(ResponseService.class, started).create().startCommand(0, 1);
                } else if (name.equals(ZallarixPushService.class.getName())) {
                    if (push == null) {
                        push = Robolectric.buildService(ZallarixPushService.class, started).create();
                    }
                    // Each start delivers the new intent to the single instance with the next
                    // start id.
                    push.withIntent(started).startCommand(0, ++startId);
                }
            }
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out; output: " + out);
    }

    private String unity(final String method) throws Exception {
        // Returns the text after the first line for this method, up to the end of that line. For
        // example, "UnitySendMessage PushService.OnBindSuccessEvent: abc" gives abc. A second call
        // for the same method would return the first value again.
        final String prefix = UNITY + method + ": ";
        await(() -> out.toString().contains(prefix));
        String text = out.toString();
        return text.substring(text.indexOf(prefix) + prefix.length()).split("\n")[0];
    }

    /**
     * Builds a message for this app. Style 1 reaches OnReceiveCommonMessageEvent and style 2
     * reaches OnReceiveCustomMessageEvent in these tests.
     */
    private static PushMessage message(int style, String title, String text) {
        PushMessage message = new PushMessage();
        message.packageName = "com.syrario.myz";
        message.style = style;
        message.date = 1700000000000L;
        message.commonContentMessage = new CommonContentMessage();
        message.commonContentMessage.notificationTitle = title;
        message.commonContentMessage.notificationText = text;
        // A common message reaches Unity as title, text, date and silent joined by _+_, for
        // example Title_+_Text_+_1700000000000_+_true.
        message.commonContentMessage.silent = true;
        return message;
    }

    @Test
    public void registrationReachesUnityWithTheServersDeviceId() throws Exception {
        init();
        Context app = RuntimeEnvironment.getApplication();
        // The expected id is a name-based UUID of ANDROID_ID, an underscore, Build.SERIAL and the
        // package name.
        String deviceName = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + Build.SERIAL + "com.syrario.myz";
        assertEquals(UUID.nameUUIDFromBytes(deviceName.getBytes("UTF-8")).toString(), unity("OnBindSuccessEvent"));
    }

    @Test
    public void publishedMessagesReachUnity() throws Exception {
        init();
        final String deviceId = unity("OnBindSuccessEvent");
        // A message published before the service subscribes to its device topic could be dropped
        // by the broker, so the test waits for the subscription first.
        await(() -> subscribed.contains(deviceId));
        server.publish(deviceId, message(1, "Title", "Text"));
        assertEquals("Title_+_Text_+_1700000000000_+_true", unity("OnReceiveCommonMessageEvent"));
        // Style 2 with no title passes only the text to Unity.
        server.publish(deviceId, message(2, null, "custom"));
        assertEquals("custom", unity("OnReceiveCustomMessageEvent"));
    }

    @Test
    public void aCustomMessageOfPayloadBytesReachesUnityAndTheHandlerAsText() throws Exception {
        final List<String> texts = new ArrayList<>();
        PushServiceManager.Init(new IEventHandler() {
            public void OnBindSuccessEvent(String deviceId) { }
            public void OnClickCommonMessageEvent(String title, String text, long date, boolean silent) { }
            public void OnReceiveCustomMessageEvent(PushMessage m) { texts.add(m.commonContentMessage.notificationText); }
            public void OnReceiveCommonMessageEvent(String title, String text, long date, boolean silent) { }
        }, false, false, false, "", "", "", "", "", "", false, false);
        final String deviceId = unity("OnBindSuccessEvent");
        await(() -> subscribed.contains(deviceId));
        // With no content object, the payload bytes become the text that both Unity and the
        // handler receive.
        PushMessage message = message(2, null, null);
        message.commonContentMessage = null;
        message.payload = "payload text".getBytes("UTF-8");
        server.publish(deviceId, message);
        assertEquals("payload text", unity("OnReceiveCustomMessageEvent"));
        // The handler is called exactly once, with the same text.
        assertEquals(List.of("payload text"), texts);
    }

    @Test
    public void joinedGroupIsJoinedOnTheServerAndItsMessagesArrive() throws Exception {
        init();
        final String deviceId = unity("OnBindSuccessEvent");
        // The join goes out as a broadcast; the service then subscribes to the group name as a
        // topic, and the server records the membership.
        join("news");
        await(() -> subscribed.contains("news"));
        assertEquals(Collections.singleton("news"), server.groupsOf(deviceId));
        server.publish("news", message(1, "Group", "Hi"));
        assertEquals("Group_+_Hi_+_1700000000000_+_true", unity("OnReceiveCommonMessageEvent"));
    }

    /**
     * The broadcast is limited to this app's package and carries the group ids as a string array.
     */
    private static void join(String group) {
        Intent join = new Intent("com.zallarix.pushservice.sdk.action.JOIN_GROUP");
        join.setPackage("com.syrario.myz");
        join.putExtra("JOIN_GROUP_IDS", new String[]{group});
        RuntimeEnvironment.getApplication().sendBroadcast(join);
    }

    @Test
    public void failedRegistrationIsRetriedByTheAlarmAndAGroupJoinedMeanwhileIsJoined() throws Exception {
        // The server fails its first request, the registration, so no bind reaches Unity and a
        // retry alarm is scheduled instead.
        server.failNext(1);
        init();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        await(() -> alarms.peekNextScheduledAlarm() != null);
        assertFalse(out.toString().contains(UNITY + "OnBindSuccessEvent"));
        // A group joined before the retry must still be joined once registration succeeds.
        join("news");
        // Firing the alarm's PendingIntent starts the retry, which the following await then runs.
        alarms.getNextScheduledAlarm().operation.send();
        String deviceId = unity("OnBindSuccessEvent");
        await(() -> subscribed.contains("news"));
        assertEquals(Collections.singleton("news"), server.groupsOf(deviceId));
    }

    @Test
    public void groupRequestsThatFailStayPendingAndTheServiceStillConnects() throws Exception {
        // Android restarts the service on its own, with what an earlier run stored: a device the
        // server no longer knows, a group to quit and one to join.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ZALLARIX_PUSH_STORAGE", 0);
        // KeyCipher.encrypt stores the key in the encrypted form kept under this preference name.
        prefs.edit().putString("device_id", "gone").putString("encryption_key_encry", KeyCipher.encrypt("k"))
                .putString("key_groups", "{\"old\":{\"id\":\"old\",\"status\":2},\"news\":{\"id\":\"news\",\"status\":1}}").commit();
        server.failNext(2); // both answered with an error and no body
        // Built and started with no intent, the way a restart by the system would deliver it.
        push = Robolectric.buildService(ZallarixPushService.class).create();
        push.startCommand(0, ++startId);
        // A subscription to the stored device id shows that the service connected even though both
        // group requests failed.
        await(() -> subscribed.contains("gone"));
        Map<String, GroupInfo> groups = GroupInfo.parse(prefs.getString("key_groups", null));
        // Both statuses are unchanged after the failures, so both requests remain pending.
        assertEquals(2, groups.get("old").status);
        assertEquals(1, groups.get("news").status);
    }
}
