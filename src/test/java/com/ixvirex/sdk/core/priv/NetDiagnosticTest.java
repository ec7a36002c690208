/*
 * Runs NetDiagnostic.runSpec directly on one-item STSpec objects built by spec(). An expired spec
 * yields null. A POST with no payload to ApmServer's echo endpoint gets HTTP 200. A host that
 * cannot be looked up gives ClientStatus -2 and a DNS time of -1 for item types 130 and 131.
 */
package com.ixvirex.sdk.core.priv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.apm.ApmServer;

@RunWith(RobolectricTestRunner.class)
public class NetDiagnosticTest {
    /**
     * Expired is in epoch seconds, as the tests pass currentTimeMillis / 1000 plus or minus an
     * offset.
     */
    private static JSONObject spec(long expired, JSONObject item) throws Exception {
        return new JSONObject().put("STSpec", new JSONObject().put("Expired", expired).put("Item", new JSONArray().put(item)));
    }

    @Test
    public void expiredSpecIsNotRun() throws Exception {
        JSONObject dns = new JSONObject().put("Type", 132).put("TaskID", "dns").put("Timing", 1).put("Host", "localhost");
        // One second in the past is enough for runSpec to return null instead of running the
        // localhost lookup.
        assertNull(NetDiagnostic.runSpec(spec(System.currentTimeMillis() / 1000 - 1, dns)));
    }

    @Test
    public void aPostWithoutPayloadIsSent() throws Exception {
        // Only this test needs the server, which answers /echo on port 18604.
        ApmServer.start();
        JSONObject post = new JSONObject().put("Type", 128).put("TaskID", "post").put("Timing", 1).put("Method", "POST")
                .put("URL", "http://127.0.0.1:18604/echo").put("Timeout", 5);
        // An expiry 60 seconds ahead keeps the spec valid for the whole run.
        String result = NetDiagnostic.runSpec(spec(System.currentTimeMillis() / 1000 + 60, post));
        JSONObject probe = new JSONObject(result).getJSONArray("Item").getJSONObject(0);
        assertEquals(0, probe.getInt("ClientStatus"));
        assertEquals(200, probe.getInt("HttpStatus"));
    }

    @Test
    public void failedLookupReportsNoDnsTime() throws Exception {
        // The same unresolvable host is tried for both item types, and each must report the failed
        // lookup the same way.
        for (int type : new int[] {130, 131}) {
            // "[bad" has an unclosed bracket, so no address can be looked up for it.
            JSONObject item = new JSONObject().put("Type", type).put("TaskID", "t").put("Timing", 1).put("Host", "[bad")
                    .put("Port", 18605).put("Timeout", 1).put("ExpectedSize", 1);
            String result = NetDiagnostic.runSpec(spec(System.currentTimeMillis() / 1000 + 60, item));
            JSONObject probe = new JSONObject(result).getJSONArray("Item").getJSONObject(0);
            assertEquals(-2, probe.getInt("ClientStatus"));
            assertEquals(-1, probe.getJSONObject("Time").getLong("DNS"));
        }
    }
}
