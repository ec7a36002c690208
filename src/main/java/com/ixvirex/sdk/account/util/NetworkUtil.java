/*
 * Sends HTTP GET and POST requests and returns response bodies as strings or bytes.
 * postDataToServer picks an HttpsURLConnection path or an OkHttp path by URL scheme and lets an
 * IOException reach the caller. sendByOkHttpGet, sendByOkHttpPost and postRequest instead turn
 * failures into JSON strings whose result code is 480002 for a bad url, setup or status, 480003
 * for a failed call, 480004 for a missing body and 480000 for other exceptions. postRequest and
 * postRequestWithStreamResponse send form posts through Apache HttpClient with five-second
 * timeouts. Each call builds its own client, and no state is shared between calls.
 */
package com.ixvirex.sdk.account.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetworkUtil {
    public static String postDataToServer(String url, String postBody) throws KeyManagementException,
            NoSuchAlgorithmException, IOException {
        if (TextUtils.isEmpty(url)) {
            AccountLog.e("url is null or empty string!");
            throw new IOException("url is null or empty string!");
        }

        if (url.startsWith("http://")) {
            return postDataByHttp(url, postBody);
        } else if (url.startsWith("https://")) {
            return postDataByHttps(url, postBody);
        } else {
            AccountLog.e("url schedule not supported: " + url);
            throw new IOException("illegal url schedule: " + url);
        }
    }

    private static String postDataByHttps(String url, String postBody) throws NoSuchAlgorithmException,
            KeyManagementException, IOException {
        URL u = new URL(url);
        HttpsURLConnection connection = (HttpsURLConnection) u.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");

        // The body is written as UTF-8 after connect(), and this path sets no Content-Type header.
        connection.connect();
        OutputStream out = connection.getOutputStream();
        out.write(postBody.getBytes("UTF-8"));
        out.flush();

        // Reading the input stream completes the request. readLine drops line breaks, so a
        // multi-line body comes back joined on one line. A status of 400 or above makes
        // getInputStream throw an IOException, which propagates to the caller.
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        String line;
        StringBuffer buffer = new StringBuffer();
        while ((line = reader.readLine()) != null) {
            buffer.append(line);
        }
        String result = buffer.toString();
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                AccountLog.w(e);
            }
        }
        try {
            reader.close();
        } catch (IOException e) {
            AccountLog.w(e);
        }
        if (connection != null) {
            connection.disconnect();
        }
        return result;
    }

    /**
     * A non-2xx status or a missing body gives "", and an I/O failure throws IOException to the
     * caller, as on the HTTPS path.
     */
    private static String postDataByHttp(String url, String postBody) throws IOException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, postBody);
        Request request = new Request.Builder().url(url).post(body).build();
        // try-with-resources closes the response on every return, including the empty-string
        // results.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    return responseBody.string();
                }
            }
            return "";
        }
    }

    /**
     * Returns an okhttp client for the url, or null if the url is empty.
     * @param url
     * @return
     */
    private static OkHttpClient getOkHttpClient(String url) throws NoSuchAlgorithmException, KeyManagementException {
        OkHttpClient client = null;
        if (!TextUtils.isEmpty(url)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            client = builder.build();
        }
        return client;
    }

    /**
     * Returns the body on a 2xx reply and otherwise a JSON error string: 480002 for an empty url,
     * 480003 with the status code on a non-2xx reply or with the exception text on an IOException,
     * 480004 for a null body and 480000 for any other Exception. For example, a 404 reply yields
     * {"result":480003,"msg": "response failed: 404"}.
     */
    public static String sendByOkHttpGet(String url) {
        String responseStr = null;
        if (TextUtils.isEmpty(url)) {
            return "{\"result\":480002,\"msg\": \"Access url is invalid.\"}";
        }

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        try {
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    responseStr = responseBody.string();
                } else {
                    responseStr = "{\"result\":480004,\"msg\": \"Response is null.\"}";
                }
            } else {
                responseStr = "{\"result\":480003,\"msg\": \"response failed: "
                        + response.code() + "\"}";
                AccountLog.w("sendByOkHttpPost: " + response.message());
                // Only this branch closes the response explicitly; on success,
                // ResponseBody.string() reads the body and closes it.
                response.close();
            }
        } catch (IOException e) {
            // JSONObject.quote escapes the exception text, so quotes or backslashes in it still
            // leave the returned string valid JSON.
            responseStr = "{\"result\":480003,\"msg\": "
                    + JSONObject.quote("Internal exception: " + e.toString()) + "}";
        } catch (Exception e) {
            responseStr  = "{\"result\":480000,\"msg\": "
                    + JSONObject.quote("Unknown exception: " + e.toString()) + "}";
        }
        return responseStr;
    }

	/**
	 * Unlike sendByOkHttpGet, this returns the body whatever the status code and returns null
	 * after an IOException instead of a JSON error string.
	 */
	public static String sendOkhttpGet(String url) {
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(url).get().build();

		try {
			Response response = client.newCall(request).execute();
			return response.body().string();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Posts postBody as application/json in UTF-8 and maps results the way sendByOkHttpGet does.
     * Code 480002 also covers NoSuchAlgorithmException and KeyManagementException.
     */
    public static String sendByOkHttpPost(String url, String postBody) {
        String responseStr = null;
        if (TextUtils.isEmpty(url)) {
            return "{\"result\":480002,\"msg\": \"Access url is invalid.\"}";
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, postBody);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            // The url was checked non-empty above, so getOkHttpClient returns a built client here
            // rather than null. The two security exceptions it declares are the ones caught below.
            OkHttpClient client = getOkHttpClient(url);
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    responseStr = responseBody.string();
                } else {
                    responseStr = "{\"result\":480004,\"msg\": \"Response is null.\"}";
                }
            } else {
                responseStr = "{\"result\":480003,\"msg\": \"response failed: "
                        + response.code() + "\"}";
                AccountLog.w("sendByOkHttpPost: " + response.message());
                response.close();
            }
        } catch (NoSuchAlgorithmException e) {
            responseStr = "{\"result\":480002,\"msg\": "
                    + JSONObject.quote("Internal exception: " + e.toString()) + "}";
        } catch (KeyManagementException e) {
            responseStr = "{\"result\":480002,\"msg\": "
                    + JSONObject.quote("Internal exception: " + e.toString()) + "}";
        } catch (IOException e) {
            responseStr = "{\"result\":480003,\"msg\": "
                    + JSONObject.quote("Internal exception: " + e.toString()) + "}";
        } catch (Exception e) {
            responseStr  = "{\"result\":480000,\"msg\": "
                    + JSONObject.quote("Unknown exception: " + e.toString()) + "}";
        }
        return responseStr;
    }

    /**
     * Posts the params as a UTF-8 form and returns the response body, or a JSON error string.
     * @param url
     * @param params
     * @return
     */
    @SuppressWarnings("deprecation")
    public static String postRequest(String url, Map<String, String> params) {
        HttpPost httpRequest = new HttpPost(url);
        List<BasicNameValuePair> parameters = new ArrayList<>();
        // A null params map throws NullPointerException here, before the try, so the caller gets
        // the exception rather than a JSON error. Each entry becomes one form field, in the map's
        // iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        String result;
        try {
            httpRequest.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
            HttpClient httpclient = new DefaultHttpClient();
            // Both timeout values are in milliseconds.
            httpclient.getParams().setParameter("http.connection.timeout", 5000);// connect timeout
            httpclient.getParams().setParameter("http.socket.timeout", 5000);//data timeout
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success, so another 2xx such as 204 is also reported as
            // an error. For example, a 500 reply gives {"result":480002,"msg":"Response error,
            // status code: 500"}.
            if (responseCode == HttpStatus.SC_OK) {
                result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                if (TextUtils.isEmpty(result)) {
                    //Http return response empty or null
                    result = "{\"result\":480004,\"msg\": \"response is null or empty.\"}";
                }
            } else {
                //Http not return 200
                result = "{\"result\":480002"
                        + ",\"msg\":\"Response error, status code: " + responseCode + "\"}";
            }
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException and ClientProtocolException are both IOExceptions, so
            // they must be caught before the general IOException clause or that clause would leave
            // them unreachable.
            result = "{\"result\":480002,\"msg\": " + JSONObject.quote(e.toString()) + "}";
        } catch (ClientProtocolException e) {
            result = "{\"result\":480003,\"msg\": " + JSONObject.quote(e.toString()) + "}";
        } catch (IOException e) {
            result = "{\"result\":480003,\"msg\": " + JSONObject.quote(e.toString()) + "}";
        }
        return result;
    }

	/**
	 * Sends the same form post with the same timeouts as postRequest, but returns the raw body
	 * bytes on status 200. It returns null for any other status and for an IOException, so a
	 * caller cannot tell those cases apart.
	 */
	public static byte[] postRequestWithStreamResponse(String url,
			Map<String, String> params) {
		HttpPost httpRequest = new HttpPost(url);
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			parameters.add(new BasicNameValuePair(entry.getKey(),
					entry.getValue()));
		}
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(parameters,
					HTTP.UTF_8));
			HttpClient httpclient = new DefaultHttpClient();
			// connect timeout
			httpclient.getParams().setParameter("http.connection.timeout", 5000);
			// data timeout
			httpclient.getParams().setParameter("http.socket.timeout", 5000);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_OK) {
				return EntityUtils.toByteArray(httpResponse
						.getEntity());
			}
		} catch (IOException e) {
		}
		return null;
	}

}
