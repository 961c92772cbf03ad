/*
 * Runs BuglySDKProxy's crash and error reporting against a local MockWebServer serving both the
 * /crash and /error URLs given to init. Crash files are written under files/crash, or on external
 * storage when mounted, uploaded as multipart posts and deleted after a 2xx reply. Script errors
 * are posted as a JSON array of tab-separated records and held in FileLogCache until sent. A
 * network change is made by a connectivity broadcast, which makes pending crashes and errors go
 * out again. The default uncaught handler is saved and restored around each test, since init puts
 * its own in front of it.
 */
package com.zallarix.buglysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.syrario.myz.UnityPlayerActivity;
import com.zallarix.crash2.CrashReporter;
import com.zallarix.e.c.net.NetworkStateMgr;
import com.zallarix.e.c.net.OkHttpUtil;
import com.zallarix.filelog.FileLogCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class BuglySDKProxyTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * init's handler passes crashes on to the one before it, so the original is kept here and
     * restored after each test.
     */
    private Thread.UncaughtExceptionHandler savedHandler;
    private Activity activity;
    private File crashDir;

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Crash files in the app's own storage go in files/crash; tests seed this folder and read
        // it.
        crashDir = new File(activity.getFilesDir(), "crash");
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        server.shutdown();
    }

    private void init() {
        // Both hosts are the same server, so tests tell requests apart by path; "inside":1 shows
        // up later as stats_col=inside:1.
        BuglySDKProxy.init(activity, "{\"server\":\"s1\",\"log_type\":\"lt\",\"engine_version\":\"e9\","
                + "\"script_version\":\"sc3\",\"inside\":1,"
                + "\"bugly_crash_host\":\"" + server.url("/crash") + "\","
                + "\"bugly_error_host\":\"" + server.url("/error") + "\"}");
    }

    private File earlierCrashFile() throws Exception {
        assertTrue(crashDir.mkdirs());
        // The upload sends this name as the multipart file name; the last line is the JSON stats
        // from which uid, usetime and usemem are read.
        File file = new File(crashDir, "Stack-[sdkver 1.2]-2026.01.01.10.00.00.log");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("java.lang.IllegalStateException: old\n{\"usetime\":181,\"usemem\":69,\"user_id\":5}\n");
        }
        return file;
    }

    private RecordedRequest take() throws Exception {
        // Uploads run on background threads, so this waits up to 10 seconds, and a timeout fails
        // the test instead of hanging.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 seconds, then checks once more so the assertion
        // reports the final state.
        for (int i = 0; i < 100 && !done.call(); i++) Thread.sleep(50);
        assertTrue(what, done.call());
    }

    private static String tsvBody(RecordedRequest request) throws Exception {
        // The body is a JSON array with one record whose header object is empty; its body string
        // is the tab-separated fields.
        JSONArray array = new JSONArray(request.getBody().readUtf8());
        assertEquals(1, array.length());
        assertEquals(0, array.getJSONObject(0).getJSONObject("header").length());
        return array.getJSONObject(0).getString("body");
    }

    private static void crashOnAThread() throws InterruptedException {
        // The uncaught exception goes to the default handler on the dying thread; join waits until
        // that handler has finished.
        Thread crashing = new Thread(() -> {
            throw new IllegalArgumentException("boom");
        });
        crashing.start();
        crashing.join();
    }

    private void setMobile(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network's info is replaced, then CONNECTIVITY_ACTION is sent and the main
        // looper idled so receivers see the change at once; false then true is a reconnect.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, connected));
        activity.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initUploadsACrashFileFromAnEarlierRunAndDeletesIt() throws Exception {
        final File file = earlierCrashFile();
        server.enqueue(new MockResponse());
        init();

        RecordedRequest request = take();
        assertEquals("POST", request.getMethod());
        assertEquals("/crash", request.getRequestUrl().encodedPath());
        String key = request.getRequestUrl().queryParameter("key");
        for (String pair : new String[]{"server=s1", "logname=c_collapse_monitor_2.0", "log_type=lt",
                "uid=5", "engine_version=e9", "client_version=1.0", "script_version=sc3", "usetime=181",
                "usemem=69", "col_type=C1002", "stats_col=inside:1"}) {
            // The key holds name=value pairs joined by '|'; wrapping both sides in bars matches
            // each pair whole, so "uid=5" cannot match inside "uid=55".
            assertTrue(pair + " in " + key, ("|" + key + "|").contains("|" + pair + "|"));
        }
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(body.contains("IllegalStateException: old"));
        // Deletion follows the reply on another thread, so it is polled.
        waitFor("crash file deleted after 2xx", () -> !file.exists());
    }

    @Test
    public void aCrashOnWritableExternalStorageIsUploadedOnceWhenTheNetworkIsBack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.enqueue(new MockResponse());
        // This do-nothing handler is in place before init, so the handler init chains to does
        // nothing more after writing the crash file.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        init();
        crashOnAThread();
        // With storage mounted, crash files go under zallarix/crash/<package name> on external
        // storage instead of files/crash.
        File dir = new File(Environment.getExternalStorageDirectory(), "zallarix/crash/" + activity.getPackageName());
        assertEquals(1, dir.list().length);

        setMobile(false);
        setMobile(true);
        // Only the reconnect sends the file; one request arrives, and none follows within 300 ms
        // of the deletion.
        assertTrue(take().getBody().readUtf8().contains("IllegalArgumentException: boom"));
        waitFor("crash file deleted after 2xx", () -> dir.list().length == 0);
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void crashFileStaysWhenTheServerRefusesIt() throws Exception {
        File file = earlierCrashFile();
        // A 500 reply leaves the file in place.
        server.enqueue(new MockResponse().setResponseCode(500));
        init();

        take();
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS)); // its folder is scanned once
        assertTrue(file.exists());
    }

    @Test
    public void uncaughtExceptionIsWrittenToACrashFileAndThePreviousHandlerRuns() throws Exception {
        final Throwable[] seen = new Throwable[1];
        // Set before init, so init's handler should chain to it and seen receives the crash.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
        init();
        // The account is set before the crash so its ids appear in the stats line.
        BuglySDKProxy.updateAccount("{\"uid\":42,\"role_id\":7}");

        crashOnAThread();

        assertEquals("boom", seen[0].getMessage());
        File[] files = crashDir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("Stack-[sdkver 1.2]-"));
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("IllegalArgumentException: boom"));
        // the stats go on the last line, where the uploader reads them back
        String last = CrashReporter.readLastLine(files[0], "gbk");
        assertTrue(last.endsWith("}\n"));
        JSONObject stats = new JSONObject(last);
        assertEquals(42, stats.getInt("user_id"));
        assertEquals(7, stats.getInt("role_id"));
    }

    @Test
    public void uploadErrorPostsTheErrorAsJsonToTheErrorHost() throws Exception {
        server.enqueue(new MockResponse());
        init();
        BuglySDKProxy.uploadError("{\"error_name\":\"NullRef\",\"stack_content\":\"at Foo.Bar()\"}");

        RecordedRequest request = take();
        assertEquals("/error", request.getPath());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        // Ten tab-separated fields: 1 the server, 2 the log name, 5 and 6 the account ids, 8 the
        // config and error fields as comma-separated name:value pairs, and 9 beginning with
        // usetime.
        String[] fields = tsvBody(request).split("\t");
        assertEquals(10, fields.length);
        assertEquals("s1", fields[1]);
        assertEquals("c_custom_scripterr_monitor_2.0", fields[2]);
        assertTrue(fields[8].contains("engine_version:e9,client_version:1.0,script_version:sc3,"));
        assertTrue(fields[8].contains("error_name:NullRef,stack_content:at Foo.Bar()"));
        assertTrue(fields[9].startsWith("usetime:"));
        // The record stays in FileLogCache until the 2xx reply removes it.
        waitFor("cache emptied after 2xx", () -> FileLogCache.getInstance().readAll().isEmpty());
    }

    @Test
    public void updateAccountGoesWithLaterReports() throws Exception {
        server.enqueue(new MockResponse());
        init();
        BuglySDKProxy.updateAccount("{\"uid\":42,\"role_id\":7}");
        BuglySDKProxy.uploadError("{\"error_name\":\"E\"}");

        String[] fields = tsvBody(take()).split("\t");
        assertEquals("42", fields[5]);
        assertEquals("7", fields[6]);
        // getSDKVersion matches the "sdkver 1.2" in crash file names.
        assertEquals("1.2", BuglySDKProxy.getSDKVersion());
    }

    @Test
    public void anErrorThatFailsIsKeptAndResentWhenTheNetworkIsBack() throws Exception {
        // The first send fails with 500; the resend after reconnect gets the 200.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse());
        init();
        BuglySDKProxy.uploadError("{\"error_name\":\"Lost\",\"stack_content\":\"s\"}");

        String first = tsvBody(take()).split("\t")[8];
        // The short wait lets the failed send finish; the record must still be cached.
        Thread.sleep(300);
        assertEquals(1, FileLogCache.getInstance().readAll().size());

        setMobile(false);
        setMobile(true);
        // Field 8 is the same as on the first try, so the cached record itself was sent again.
        assertEquals(first, tsvBody(take()).split("\t")[8]);
        waitFor("cache emptied after resend", () -> FileLogCache.getInstance().readAll().isEmpty());
    }

    @Test
    public void reportsAndGetsGiveTheirConnectionBack() throws Exception {
        for (int i = 0; i < 4; i++) server.enqueue(new MockResponse().setBody("ok"));
        init();
        BuglySDKProxy.uploadError("{\"error_name\":\"A\"}");
        BuglySDKProxy.uploadError("{\"error_name\":\"B\"}");
        waitFor("cache emptied after 2xx", () -> FileLogCache.getInstance().readAll().isEmpty());
        assertTrue(OkHttpUtil.sendGet(server.url("/get").toString()));
        assertTrue(OkHttpUtil.sendGet(server.url("/get").toString()));
        // getSequenceNumber counts requests on one connection from 0, so 0 to 3 shows each upload
        // and GET gave its connection back for reuse.
        for (int i = 0; i < 4; i++) assertEquals(i, take().getSequenceNumber()); // all on one connection
    }

    @Test
    public void aListenerAddedWhileAChangeIsToldWaitsForIt() throws Exception {
        final NetworkStateMgr mgr = new NetworkStateMgr(activity);
        final List<String> told = new CopyOnWriteArrayList<>();
        final Thread adding = new Thread(() -> mgr.addListener((o, n) -> told.add("added " + o + " " + n)));
        mgr.addListener((o, n) -> {
            if (o != n) {
                // On a real change this listener starts a thread that adds a listener, then waits
                // up to 300 ms for it.
                adding.start(); // another thread adds a listener meanwhile
                try { adding.join(300); } catch (InterruptedException e) { }
                told.add("changed " + o + " " + n);
            }
        });
        setMobile(false);
        adding.join();
        // "changed" comes first, so the add waited until the change had been told; the new
        // listener then got its own call with -1 and -1.
        assertEquals(List.of("changed 1 -1", "added -1 -1"), told);
    }

    @Test
    public void uploadErrorWithoutANameThrowsAndSendsNothing() throws Exception {
        init();
        try {
            // A record without error_name throws "miss error_name", and nothing reaches the server
            // within 300 ms.
            BuglySDKProxy.uploadError("{\"stack_content\":\"s\"}");
            fail();
        } catch (Exception e) {
            assertEquals("miss error_name", e.getMessage());
        }
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    }
}
