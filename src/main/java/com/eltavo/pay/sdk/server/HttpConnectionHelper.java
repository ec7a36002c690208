package com.eltavo.pay.sdk.server;

import com.eltavo.pay.sdk.server.request.BaseRequest;
import com.eltavo.pay.sdk.server.response.NetResponse;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a framed request to the pay server and reads its framed reply.
 */
public class HttpConnectionHelper {
	private static final int TIMEOUT_MS = 15000;

	/**
	 * @return the reply; a transport failure gives NET_ERROR, a non-200 status OTHER_ERROR with
	 *         the text the server sent
	 */
	public static NetResponse post(String url, byte[] data, BaseRequest request) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return NetResponse.parseResponse(new DataInputStream(conn.getInputStream()));
			}
			InputStream err = conn.getErrorStream();
			if (err == null) {
				return new NetResponse(ResultCode.OTHER_ERROR, "HTTP " + conn.getResponseCode());
			}
			return NetResponse.parseErrorResponse(new DataInputStream(err), request);
		} catch (IOException e) {
			e.printStackTrace();
			return new NetResponse(ResultCode.NET_ERROR, null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * @return everything left in the reader
	 */
	public static String toString(BufferedReader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[512];
		int n;
		while ((n = reader.read(buf)) != -1) {
			sb.append(buf, 0, n);
		}
		return sb.toString();
	}
}
