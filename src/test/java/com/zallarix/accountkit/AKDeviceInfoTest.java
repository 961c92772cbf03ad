/*
 * Tests AKDeviceInfo against a local MockWebServer. The identifier download is a GET whose outcome
 * is announced by a broadcast, and stored values are written once unless forced. Each test
 * launches UnityPlayerActivity, points AKDeviceInfo at the server's /ident URL and shuts the
 * server down afterwards. Broadcasts are polled, since the download finishes on another thread.
 */
package com.zallarix.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.syrario.myz.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AKDeviceInfoTest {
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void start() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which is read back into the URL.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        AKDeviceInfo.setURL("http://127.0.0.1:" + server.getPort() + "/ident");
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 seconds, for the broadcast at index n, 0-based, and
     * checks it is the info broadcast for this package; the second download's result is index 1.
     */
    private Intent nextBroadcast(int n) throws Exception {
        for (int i = 0; i < 500; i++) {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            if (sent.size() > n) {
                Intent intent = sent.get(n);
                assertEquals(AKDeviceInfo.ACTION_INFO_GOT, intent.getAction());
                assertEquals("com.syrario.myz", intent.getStringExtra(AKDeviceInfo.APP_PACKET_NAME));
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no broadcast");
    }

    @Test
    public void downloadsTheIdentifierAndTellsTheCode() throws Exception {
        // A body of "3,00" is expected to produce CODE 3 in the broadcast.
        server.enqueue(new MockResponse().setBody("3,00"));
        AKDeviceInfo.downloadIdentifier(app);
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertTrue(request.getPath(), request.getPath().startsWith("/ident?&deviceId="));
        assertTrue(request.getPath(), request.getPath().contains("&model="));
        assertEquals(3, nextBroadcast(0).getIntExtra(AKDeviceInfo.CODE, 0));

        // A 500 reply still gives a broadcast, with CODE -1 and an empty MSG.
        server.enqueue(new MockResponse().setResponseCode(500));
        AKDeviceInfo.downloadIdentifier(app);
        Intent failed = nextBroadcast(1);
        assertEquals(-1, failed.getIntExtra(AKDeviceInfo.CODE, 0));
        assertEquals("", failed.getStringExtra(AKDeviceInfo.MSG));
    }

    @Test
    public void keepsAStoredValueUnlessForced() {
        AKDeviceInfo.setKeyConfig("k3y5tr1n", "1v5tr1ng");
        assertTrue(AKDeviceInfo.setValue(app, "level", "7", false, true));
        // With the force flag false, a second write to "level" returns false and "7" stays; with
        // it true, "8" replaces it.
        assertFalse(AKDeviceInfo.setValue(app, "level", "8", false, true));
        assertEquals("7", AKDeviceInfo.getValue(app, "level"));
        assertTrue(AKDeviceInfo.setValue(app, "level", "8", true, true));
        assertEquals("8", AKDeviceInfo.getValue(app, "level"));
    }
}
