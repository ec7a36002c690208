/*
 * Checks how NetworkUtil reports failure. With a connection that cannot be made or an HTTP error
 * status, postRequest, sendByOkHttpPost and sendByOkHttpGet each return a JSON reply whose result
 * is 480003, while postDataToServer throws IOException.
 */
package com.ixvirex.sdk.account.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.account.AccountServer;

/**
 * NetworkUtil's error replies are JSON, so a screen reads their result code; a failed
 * postDataToServer throws rather than pass the failure off as the server's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void aFailedConnectionGivesAJsonReplyWithItsCode() throws Exception {
        // The port was free a moment ago, so nothing is listening there and the connection is
        // refused.
        String closed = "http://127.0.0.1:" + freePort() + "/account/login";
        JSONObject form = new JSONObject(NetworkUtil.postRequest(closed, Collections.singletonMap("a", "b")));
        assertEquals(480003, form.getInt("result"));
        assertTrue(form.getString("msg").contains("Exception"));
        // The form post, the OkHttp post and the OkHttp get all use the same code for a failed
        // connection.
        assertEquals(480003, new JSONObject(NetworkUtil.sendByOkHttpPost(closed, "{}")).getInt("result"));
        assertEquals(480003, new JSONObject(NetworkUtil.sendByOkHttpGet(closed)).getInt("result"));
    }

    @Test
    public void anHttpErrorGivesAJsonReplyWithItsCode() throws Exception {
        AccountServer.start();
        // The server has no /none path, so it answers 404, which appears in msg.
        JSONObject reply = new JSONObject(NetworkUtil.sendByOkHttpGet("http://127.0.0.1:" + AccountServer.PORT + "/none"));
        assertEquals(480003, reply.getInt("result"));
        assertEquals("response failed: 404", reply.getString("msg"));
    }

    @Test
    public void aFailedPlainHttpPostThrowsAsTheHttpsOneDoes() throws Exception {
        String closed = "http://127.0.0.1:" + freePort() + "/account/login";
        assertThrows(IOException.class, () -> NetworkUtil.postDataToServer(closed, "{}"));
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port, and closing the socket frees it again
        // for the test to use.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
