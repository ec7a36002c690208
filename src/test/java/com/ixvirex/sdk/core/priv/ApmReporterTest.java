/*
 * Tests ApmReporter under Robolectric against a local ApmServer. Each test reports RequestStats,
 * then calls heartbeat() to advance the shadow clock and drain the "droi_apm" dispatcher. It then
 * decodes the base64 records that ApmServer kept and checks fields read at fixed byte offsets.
 * setUp starts the server, routes DNS to it and initializes Core before every test. The shared
 * sequence counter gives each report its own number, which is how a test finds its own record
 * among everything kept.
 */
package com.ixvirex.sdk.core.priv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.telephony.TelephonyManager;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.Core;
import com.ixvirex.sdk.core.DroiHttpRequest;
import com.ixvirex.sdk.core.TaskDispatcher;

import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import standin.apm.ApmServer;

@RunWith(RobolectricTestRunner.class)
public class ApmReporterTest {
    /**
     * Shared by all tests and pre-incremented in report(), so no two reports in one JVM share a
     * sequence; changedStatisticsAreUploadedOnceThenSaved also folds it into a channel name that
     * differs from any name used before in the run.
     */
    private static long sequence = System.nanoTime();

    @Before
    public void setUp() {
        ApmServer.start();
        // the probes' DNS: connected networks list no DNS server, the default resolver asks the stand-in
        System.setProperty("dns.server", "127.0.0.1:18606");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (Network network : cm.getAllNetworks()) {
            Shadows.shadowOf(cm).setLinkProperties(network, new LinkProperties());
        }
        // The channel is set before initialize, the same order the statistics test follows when it
        // switches to a new channel.
        Core.setChannelName("g10045");
        Core.initialize(RuntimeEnvironment.getApplication());
    }

    /** Reports a request to url with status; its sequence is returned. */
    private static long report(String url, int status) {
        DroiHttpRequest.RequestStats stats = new DroiHttpRequest.RequestStats();
        stats.url = url;
        // The returned sequence is the key that keptStatus and the copy count match against bytes
        // 6 to 13 of each kept record.
        stats.sequence = ++sequence;
        // The status is narrowed to 16 bits, matching the 2-byte field read back at offset 25; 200
        // and 500 both fit.
        stats.statusCode = (short) status;
        stats.timestamp = System.currentTimeMillis();
        stats.timing = "12T34";
        // Fails the test at once if the URL is refused, as /other is in the first test.
        assertTrue(ApmReporter.getInstance().report(stats).isOk());
        return stats.sequence;
    }

    /** Lets the heartbeat come, then waits until the dispatcher has run it and what it queued. */
    private static void heartbeat() throws InterruptedException {
        // Thirty minutes on the shadow clock makes the heartbeat due without real waiting.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        // There are two rounds: the second marker is queued only after the first has run. It
        // therefore also waits behind tasks the heartbeat queued while running; one marker could
        // return before the upload. The 60-second await turns a stuck dispatcher into a failure
        // rather than a hang.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            TaskDispatcher.getDispatcher("droi_apm").enqueueTask(done::countDown);
            assertTrue(done.await(60, TimeUnit.SECONDS));
        }
    }

    /**
     * Reads length bytes at offset as an unsigned little-endian number. For example, bytes 0x34
     * 0x12 with length 2 give 0x12 on the first pass and then 0x1234 (4660). With length 8 and the
     * top bit set, the result is negative.
     */
    private static long le(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = value << 8 | (data[offset + i] & 0xff);
        }
        return value;
    }

    /** The status code of the kept ClientData record with that sequence, or -1. */
    private static long keptStatus(long seq) throws Exception {
        JSONArray kept = ApmServer.kept("ClientData");
        for (int i = 0; i < kept.length(); i++) {
            byte[] data = Base64.getDecoder().decode(kept.getJSONObject(i).getString("encodedData"));
            // Bytes 6 to 13 hold the sequence. A match also asserts byte 5 is 3 before reading the
            // status from bytes 25 to 26.
            if (le(data, 6, 8) == seq) {
                assertEquals(3, data[5]);
                return le(data, 25, 2);
            }
        }
        return -1;
    }

    @Test
    public void reportedRequestsReachTheServerAtTheHeartbeat() throws Exception {
        long ok = report("https://api.example.com/api/v2/user", 200);
        long failed = report("https://api.example.com/api/v2/user", 500);
        DroiHttpRequest.RequestStats other = new DroiHttpRequest.RequestStats();
        other.url = "https://api.example.com/other";
        // This request has no sequence or status set; it is refused on its URL alone, with code
        // 1070012 and "type not found".
        DroiError refused = ApmReporter.getInstance().report(other);
        assertEquals(1070012, refused.getCode());
        assertEquals("type not found", refused.getAppendedMessage());

        // Both accepted reports must appear after a single heartbeat, and the 500 must survive
        // with its status intact.
        heartbeat();
        assertEquals(200, keptStatus(ok));
        assertEquals(500, keptStatus(failed));
    }

    @Test
    public void aFailedRequestIsUploadedOnlyOnce() throws Exception {
        long failed = report("https://api.example.com/api/v2/user", 500);
        // Each of the two heartbeats follows three successful reports. The assertion counts every
        // kept ClientData record carrying the failed sequence, so a failure re-sent at the second
        // heartbeat would make the count 2.
        for (int beat = 0; beat < 2; beat++) {
            for (int i = 0; i < 3; i++) {
                report("https://api.example.com/api/v2/user", 200);
            }
            heartbeat();
        }
        int copies = 0;
        JSONArray kept = ApmServer.kept("ClientData");
        for (int i = 0; i < kept.length(); i++) {
            if (le(Base64.getDecoder().decode(kept.getJSONObject(i).getString("encodedData")), 6, 8) == failed) {
                copies++;
            }
        }
        assertEquals(1, copies);
    }

    @Test
    public void anOperatorCodeWithoutMncStillRecordsTheRequest() {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // A three-digit operator code carries no MNC. The test passes when report() still returns
        // OK, since report() asserts that itself.
        Shadows.shadowOf(tm).setNetworkOperator("460");
        report("https://api.example.com/api/v2/user", 200);
    }

    /** The diagnostic result carried by the newest JobData, or null when there is none. */
    private static JSONObject lastJobResult() throws Exception {
        JSONArray jobs = ApmServer.kept("JobData");
        if (jobs.length() == 0) {
            return null;
        }
        byte[] data = Base64.getDecoder().decode(jobs.getJSONObject(jobs.length() - 1).getString("encodedData"));
        // The result's offset depends on the app id and device id lengths. With a 7-character app
        // id and a 16-character device id, pos is 26+7+16+36=85. The JSON length is read from
        // bytes 85 to 86, and the JSON itself starts at 87.
        int pos = 26 + CorePriv.appId.length() + CorePriv.getDeviceId().length() + 36;
        return new JSONObject(new String(data, pos + 2, (int) le(data, pos, 2), "UTF-8"));
    }

    @Test
    public void signedProbeSpecRunsAndItsResultIsUploaded() throws Exception {
        ApmServer.askForProbe(false);
        report("https://api.example.com/api/v2/user", 200);
        heartbeat();
        JSONArray items = lastJobResult().getJSONArray("Item");
        assertEquals(4, items.length());
        for (int i = 0; i < 4; i++) {
            // The item's JSON is the failure message, so a failing probe shows its full result.
            assertEquals(items.getJSONObject(i).toString(), 0, items.getJSONObject(i).getInt("ClientStatus"));
        }
        assertEquals(200, items.getJSONObject(0).getInt("HttpStatus"));
        assertEquals(4096, items.getJSONObject(0).getInt("DLSize"));
        assertEquals(13, items.getJSONObject(2).getInt("DLSize"));
        assertEquals("127.0.0.1", items.getJSONObject(3).getString("IP"));

        int jobs = ApmServer.kept("JobData").length();
        // With askForProbe(true), the next heartbeat must add no JobData; the count taken just
        // before is the baseline.
        ApmServer.askForProbe(true);
        report("https://api.example.com/api/v2/user", 200);
        heartbeat();
        assertEquals(jobs, ApmServer.kept("JobData").length());
    }

    @Test
    public void changedStatisticsAreUploadedOnceThenSaved() throws Exception {
        // A channel unused so far in the run makes the statistics differ from what was last saved,
        // so this heartbeat must upload exactly one SDK_Statistics record.
        String channel = "channel-" + sequence;
        Core.setChannelName(channel);
        Core.initialize(RuntimeEnvironment.getApplication());
        int before = ApmServer.kept("SDK_Statistics").length();
        report("https://api.example.com/api/v2/user", 200);
        heartbeat();
        JSONArray stats = ApmServer.kept("SDK_Statistics");
        assertEquals(before + 1, stats.length());
        assertEquals(channel, stats.getJSONObject(before).getJSONObject("Content").getString("Channel"));
        assertEquals("1004501", stats.getJSONObject(before).getString("AppID"));
        // After upload the statistics are stored under "skv" in the "config" LocalStore, and that
        // saved copy contains the channel.
        assertTrue(LocalStore.open("config").get("skv", null).contains(channel));

        // Initializing again with the same channel leaves the statistics unchanged. Requests are
        // still uploaded, but the SDK_Statistics count must stay at before + 1.
        Core.initialize(RuntimeEnvironment.getApplication());
        long seq = report("https://api.example.com/api/v2/user", 200);
        heartbeat();
        assertEquals(200, keptStatus(seq));
        assertEquals(before + 1, ApmServer.kept("SDK_Statistics").length());
    }
}
