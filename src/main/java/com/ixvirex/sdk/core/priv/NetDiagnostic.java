/*
 * Runs a list of timed network probes (HTTP, HTTPS, TCP, UDP and DNS) described by a JSON spec and
 * returns their results as one JSON string. runSpec drops an expired spec, then runs the probe
 * chosen by each item's Type as many times as its Timing says and collects every non-null result.
 * Each probe builds an object with Type, TaskID, IssuedTimestamp, ClientStatus (0 on success,
 * negative codes on failure) and a Time object of millisecond intervals. For HTTP(S), OkHttp is
 * handed tracking socket factories whose sockets call a TimingListener around connect and TLS
 * handshake, and the listener writes into atomic values local to that one probe call.
 */
package com.ixvirex.sdk.core.priv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;
import android.util.Log;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;
import org.xbill.DNS.config.AndroidResolverConfigProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetDiagnostic
{
	/**
	 * Type codes serve twice: as the spec item's Type that picks the probe, and as the Type echoed
	 * in each result; any other code produces no result at all.
	 */
	private static final int TYPE_HTTP  = 0x0080;
	private static final int TYPE_HTTPS = 0x0081;
	private static final int TYPE_TCP   = 0x0082;
	private static final int TYPE_UDP   = 0x0083;
	private static final int TYPE_DNS   = 0x0084;

	
	/**
	 * Maps a DNS class code to its mnemonic for the answer JSON; any class not listed below falls
	 * back to its decimal string.
	 */
	private static String dnsClassName(int cls)
	{
		String clsName = Integer.toString(cls);
		switch (cls)
		{
			case DClass.IN:
				clsName = "IN";
				break;
			case DClass.CH:
				clsName = "CH";
				break;
			case DClass.HS:
				clsName = "HS";
				break;
			case DClass.NONE:
				clsName = "NONE";
				break;
			case DClass.ANY:
				clsName = "ANY";
				break;
		}
		return clsName;
	}
	
	/**
	 * Gives names only to A, CNAME and AAAA; any other record type appears in the answer JSON as
	 * its decimal number.
	 */
	private static String dnsTypeName(int type)
	{
		String typeName  = Integer.toString(type);
		switch (type)
		{
			case Type.A:
				typeName = "A";
				break;
			case Type.CNAME:
				typeName = "CNAME";
				break;
			case Type.AAAA:
				typeName = "AAAA";
				break;
		}
		return typeName;
	}
	
	/**
	 * Throws JSONException when STSpec, Expired, Item, or an item's Type or Timing is missing, so
	 * a malformed spec aborts the whole run rather than a single item. Returns null when the spec
	 * has expired or no probe yielded a result, otherwise {"Item":[...]} with results in spec
	 * order.
	 */
	public static String runSpec(JSONObject stSpec) throws JSONException
	{
		JSONObject specParent = stSpec.getJSONObject("STSpec");
		long expiredTime = specParent.getLong("Expired");
		// Expired is compared in Unix seconds, so milliseconds are divided down first; a spec
		// whose expiry equals the current second counts as expired and nothing runs.
		long nowTime = (new Date()).getTime() / 1000;
		if (nowTime >= expiredTime)
			return null;  // expired
		
		JSONArray specItemArray = specParent.getJSONArray("Item");
		int specItemCount = specItemArray.length();
		JSONArray resultArray = new JSONArray();
		for (int k = 0; k < specItemCount; ++k)
		{
			JSONObject specItem = specItemArray.getJSONObject(k);
			int type = specItem.getInt("Type");
			int timing = specItem.getInt("Timing");
			// Timing is a repeat count: Timing 3 runs the same probe three times and appends three
			// separate results; zero or a negative value skips the item.
			for (int j = 0; j < timing; ++j)
			{
				JSONObject result = null;
				switch (type)
				{
					case TYPE_HTTP:
						result = probeHttp(specItem, false);
						break;
					case TYPE_HTTPS:
						result = probeHttp(specItem, true);
						break;
					case TYPE_TCP:
						result = probeTcp(specItem);
						break;
					case TYPE_UDP:
						result = probeUdp(specItem);
						break;
					case TYPE_DNS:
						result = probeDns(specItem);
						break;
				}
				// A probe returns null only when its own result header cannot be built (for
				// instance the item has no TaskID), and such runs are simply left out.
				if (result != null)
					resultArray.put(result);
			}
		}
		// An empty run yields null rather than an object with an empty Item array.
		if (resultArray.length() == 0)
			return null;
		JSONObject parentResult = new JSONObject();
		parentResult.put("Item", resultArray);
		return parentResult.toString();
	}
	
	/**
	 * Two levels of catch: a JSONException while writing the header fields returns null, while any
	 * failure after that is turned into a negative ClientStatus on a result that is still
	 * returned.
	 */
	private static JSONObject probeHttp(JSONObject specItem, boolean https)
	{
		try
		{
			JSONObject result = new JSONObject();
			result.put("Type", https ? TYPE_HTTPS : TYPE_HTTP);
			result.put("TaskID", specItem.getString("TaskID"));
			result.put("IssuedTimestamp", new Date().getTime() / 1000);
			try
			{
				// Atomics hold per-call state because the anonymous listener and interceptor can
				// only capture effectively final locals. -1 means the event was never observed.
				// finalURL starts as the spec URL and is overwritten with the URL of the last
				// non-redirect request.
				final AtomicInteger redirects = new AtomicInteger(0);
				final long requestTime = System.currentTimeMillis();
				final AtomicLong finalRequestTime = new AtomicLong(-1L);
				final AtomicLong connectStartTime = new AtomicLong(-1L);
				final AtomicLong connectEndTime = new AtomicLong(-1L);
				final AtomicLong handshakeStartTime = new AtomicLong(-1L);
				final AtomicLong handshakeEndTime = new AtomicLong(-1L);
				final AtomicReference<String> finalURL = new AtomicReference<String>(specItem.getString("URL"));
				
				// Each callback overwrites its slot, so when redirects open new connections only
				// the last connection's connect and handshake times survive.
				TimingListener timingListener = new TimingListener()
				{
					@Override
					public void onConnectStart()
					{
						connectStartTime.set(System.currentTimeMillis());
					}
					
					@Override
					public void onConnectEnd()
					{
						connectEndTime.set(System.currentTimeMillis());
					}
					
					@Override
					public void onHandshakeStart()
					{
						handshakeStartTime.set(System.currentTimeMillis());
					}
					
					@Override
					public void onHandshakeEnd()
					{
						handshakeEndTime.set(System.currentTimeMillis());
					} 
				};
				
				// create trust manager
				String algo = TrustManagerFactory.getDefaultAlgorithm();
				// A null KeyStore initialises the factory from the platform's default trust store.
				// The trust manager is used only when the factory yields exactly one
				// X509TrustManager; otherwise the tracking SSL factory is not installed, no
				// handshake is timed and the SSL key is left out of the result.
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(algo);
				tmf.init((KeyStore)null);
				TrustManager[] tms = tmf.getTrustManagers();
				X509TrustManager xtm = null;
				if (tms.length == 1 && tms[0] instanceof X509TrustManager)
					xtm = (X509TrustManager)tms[0];
				
				// Timeout is in seconds, defaults to 60, and applies separately to connect, read
				// and write.
				int timeout = 60;   // seconds
				if (specItem.has("Timeout"))
					timeout = specItem.getInt("Timeout");
				
				// create http client with tracking factory
				OkHttpClient.Builder builder = new OkHttpClient.Builder()
						.connectTimeout(timeout, TimeUnit.SECONDS)
						.readTimeout(timeout, TimeUnit.SECONDS)
						.writeTimeout(timeout, TimeUnit.SECONDS)
						.socketFactory(new TrackingSocketFactory(timingListener))
						.addNetworkInterceptor(new Interceptor()
						{
							@Override
							public Response intercept(Interceptor.Chain chain) throws IOException
							{
								// As a network interceptor it runs once per network request,
								// including every redirect hop, so it sees each redirect response
								// before OkHttp follows it.
								Request request = chain.request();
								Response response = chain.proceed(request);
								// The counter is updated with get and set rather than atomically;
								// hops of one call pass through the interceptor one after another.
								if (response.isRedirect())
								{
									redirects.set(redirects.get() + 1);
								}
								else
								{
									// finalRequestTime is set only when at least one redirect came
									// first, so a direct answer leaves it at -1 and R is later
									// reported as -1.
									if (redirects.get() > 0)
										finalRequestTime.set(System.currentTimeMillis());
									finalURL.set(request.url().toString());
								}
								return response;
							}
						});
				if (xtm != null)
					builder.sslSocketFactory(new TrackingSslSocketFactory(timingListener), xtm);
				OkHttpClient client = builder.build();
				
				// build request
				String method = specItem.getString("Method").toUpperCase();
				// POST must carry a body, so one without a payload sends an empty one
				byte[] requestData = method.equals("POST") ? new byte[0] : null;
				// Only POST reads Payload, which is Base64 text. An empty Payload keeps the empty
				// body, and other methods send no body and ignore Payload, e.g. GET with a Payload
				// sends nothing.
				if (method.equals("POST") && specItem.has("Payload"))
				{
					String payload = specItem.getString("Payload");
					if (payload != null && payload.length() > 0)
						requestData = Base64Codec.decode(payload);
				}
				
				Request.Builder reqBuilder = new Request.Builder();
				// finalURL still holds the spec URL at this point; the body, when present, is
				// typed application/octet-stream.
				reqBuilder = reqBuilder.url(finalURL.get()).method(method, requestData == null ? null : RequestBody.create(MediaType.parse("application/octet-stream"), requestData));
				if (specItem.has("Headers"))
				{
					JSONObject headers = specItem.getJSONObject("Headers");
					Iterator<String> keys = headers.keys();
					while (keys.hasNext())
					{
						String key = keys.next();
						reqBuilder.addHeader(key, headers.getString(key));
					}
				}
				// Content-Length is set from the decoded byte count, e.g. 0 for a POST without
				// payload; body-less methods get no such header.
				if (requestData != null)
					reqBuilder.addHeader("Content-Length", String.valueOf(requestData.length));
				
				// send request
				long startTime = System.currentTimeMillis();
				// execute blocks until the response headers arrive, following any redirects on the
				// way.
				Response response = client.newCall(reqBuilder.build()).execute();
				ResponseBody body = response.body();
				byte[] downlinkData;
				try
				{
					// ExpectedSize both caps how much is read and presizes the buffer; without it
					// the body is read to end of stream. ExpectedSize 0 reads nothing, because the
					// cap check passes before the first read.
					int expectedDownlinkSize = -1;
					if (specItem.has("ExpectedSize"))
						expectedDownlinkSize = specItem.getInt("ExpectedSize");
					ByteArrayOutputStream baos = (expectedDownlinkSize == -1 ? new ByteArrayOutputStream() : new ByteArrayOutputStream(expectedDownlinkSize));
					InputStream is = body.byteStream();
					byte[] buf = new byte[8192];
					int totalNumRead = 0;
					while (true)
					{
						if (expectedDownlinkSize != -1 && totalNumRead >= expectedDownlinkSize)
							break;
						int numRead = is.read(buf);
						if (numRead <= 0)
							break;
						// Trims the last chunk to the cap: with ExpectedSize 10000, the first read
						// of 8192 is kept whole; a second read of 4000 leaves 1808 missing, so
						// only 1808 bytes are written and the loop ends at exactly 10000.
						if (expectedDownlinkSize > 0 && expectedDownlinkSize - totalNumRead <= numRead)
							numRead = expectedDownlinkSize - totalNumRead;
						baos.write(buf, 0, numRead);
						totalNumRead += numRead;
					}
					downlinkData = baos.toByteArray();
					
					// The size check runs first and wins: a short body gives -6 even when an MD5
					// is also given. The MD5 check compares the Base64 text of the digest against
					// the spec string.
					int clientStatus = 0;
					if (expectedDownlinkSize > 0 && (downlinkData == null || downlinkData.length != expectedDownlinkSize))
						clientStatus = -6; // incorrect size
					else if (specItem.has("MD5"))
					{
						String correctMD5 = specItem.getString("MD5");
						String actualMD5 = Base64Codec.encode(Base64Codec.md5(downlinkData));
						if (!correctMD5.equals(actualMD5))
							clientStatus = -5;  // incorrect md5
					}
					result.put("ClientStatus", clientStatus);
				}
				finally
				{
					// The body is closed even when reading or hashing throws, releasing its
					// connection before the error reaches the catch blocks.
					if (body != null)
						body.close();
				}
				
				// resolve IP
				URI uri = new URI(finalURL.get());
				// The host of the final URL is resolved again after the request, so DNS times this
				// separate lookup, not the one OkHttp made while connecting.
				long dnsStartTime = System.currentTimeMillis();
				InetAddress address = InetAddress.getByName(uri.getHost());
				long dnsEndTime = System.currentTimeMillis();
				// Taken after the body read and the extra DNS lookup, so RTT and Res include both.
				long requestDoneTime = System.currentTimeMillis();
				
				// R spans from send to arrival of the final response after redirects.
				long requestInterval = finalRequestTime.get() - startTime;
				if (requestInterval < 0)
					requestInterval = -1;
				
				// If no connect was observed both slots stay -1 and the difference is 0, not -1;
				// the same holds for the handshake, which the positive check below then omits.
				long connectInterval = connectEndTime.get() - connectStartTime.get();
				if (connectInterval < 0)
					connectInterval = -1;
				
				long handshakeInterval = handshakeEndTime.get() - handshakeStartTime.get();
				if (handshakeInterval < 0)
					handshakeInterval = -1;
				
				long rttInterval = requestDoneTime - startTime;
				
				// receivedResponseAtMillis is when OkHttp received the final response headers, so
				// TTFB runs from send to headers and Res from headers to the end of body read and
				// DNS lookup.
				long ttfbInterval = response.receivedResponseAtMillis() - startTime;
				if (ttfbInterval < 0)
					ttfbInterval = -1;
				
				long resInterval = requestDoneTime - response.receivedResponseAtMillis();
				if (resInterval < 0)
					resInterval = -1;
				
				// fill result
				result.put("HttpStatus", response.code());
				result.put("Redirect", redirects.get());
				result.put("ULSize", requestData == null ? 0 : requestData.length);
				result.put("DLSize", downlinkData == null ? 0 : downlinkData.length);
				result.put("IP", address.getHostAddress());
				
				// time
				JSONObject resultTime = new JSONObject();
				// SSL appears only for a positive handshake time, so plain HTTP results carry no
				// SSL key.
				if (handshakeInterval > 0)
					resultTime.put("SSL", handshakeInterval);
				resultTime.put("DNS", dnsEndTime - dnsStartTime);
				resultTime.put("R", requestInterval);
				resultTime.put("Connect", connectInterval);
				// The HTTP probe does not measure a separate request-write time, so Req is fixed
				// at -1.
				resultTime.put("Req", -1);
				resultTime.put("TTFB", ttfbInterval);
				resultTime.put("Res", resInterval);
				resultTime.put("RTT", rttInterval);
				result.put("Time", resultTime);
				
				return result;
			}
			catch (JSONException e)
			{
				// Reached when Method, URL, Payload or Headers cannot be read as expected; the
				// result keeps only the header fields plus status -8.
				result.put("ClientStatus", -8); // JSON error
				return result;
			}
			catch (OutOfMemoryError e)
			{
				// Catches memory exhaustion, e.g. from a very large ExpectedSize presizing the
				// buffer or a large body, and reports -9.
				result.put("ClientStatus", -9);
				return result;
			}
			catch (Exception e)
			{
				// UnknownHostException may come from OkHttp's own resolution or from the later
				// lookup; bad URLs, I/O failures and the like all fall to -2.
				if (e instanceof SocketTimeoutException)
					result.put("ClientStatus", -1); // timeout
				else if (e instanceof UnknownHostException)
					result.put("ClientStatus", -7); // unknown host
				else
					result.put("ClientStatus", -2);
				return result;
			}
		}
		catch (JSONException e)
		{
			return null;
		}
	}
	
	/**
	 * Unlike HTTP, this probe always goes on to fill DLSize and Time after a failure, so a failed
	 * run still reports the intervals measured before it failed. Host, Port, ExpectedSize and
	 * Timeout are required; a missing one is caught as a generic exception and gives -2.
	 */
	private static JSONObject probeTcp(JSONObject specItem)
	{
		JSONObject result;
		try
		{
			result = new JSONObject();
			result.put("Type", TYPE_TCP);
			result.put("TaskID", specItem.getString("TaskID"));
			result.put("IssuedTimestamp", new Date().getTime() / 1000);
		}
		catch (JSONException e1)
		{
			return null;
		}
		// Kept outside the try so bytes received before a failure still count toward DLSize.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		long dnsStartTime = -1;
		long dnsEndTime = -1;
		long connectStartTime = -1;
		long connectEndTime = -1;
		long writeStartTime = -1;
		long writeEndTime = -1;
		long ttfbInterval = -1;
		long resInterval = -1;
		long rttInterval = -1;
		
		try
		{
			String dataStr = specItem.has("Payload") ? specItem.getString("Payload") : null;
			byte[] uplinkData = dataStr == null ? null : Base64Codec.decode(dataStr);
			String host = specItem.getString("Host");
			int port = specItem.getInt("Port");
			int expectedDownlinkSize = specItem.getInt("ExpectedSize");
			
			// Timeout is given in seconds; 0 gives 0 ms, which the Socket API treats as waiting
			// without limit for both connect and read.
			int timeout = specItem.getInt("Timeout") * 1000;   // milliseconds
			
			Socket socket = new Socket();
			socket.setSoTimeout(timeout);
			
			try
			{
				dnsStartTime = System.currentTimeMillis();
				// IP is written before connecting, so it is present even when the connect fails or
				// times out.
				InetAddress address = InetAddress.getByName(host);
				result.put("IP", address.getHostAddress());
				dnsEndTime = System.currentTimeMillis();
				connectStartTime = System.currentTimeMillis();
				socket.connect(new InetSocketAddress(address, port), timeout);
				connectEndTime = System.currentTimeMillis();
				OutputStream os = socket.getOutputStream();
				InputStream is = socket.getInputStream();
				
				// send request
				if (uplinkData != null)
				{
					// ULSize is written only when a payload exists; without one the result has no
					// ULSize key and Req stays -1.
					result.put("ULSize", uplinkData.length);
					writeStartTime = System.currentTimeMillis();
					os.write(uplinkData);
					writeEndTime = System.currentTimeMillis();
				}
				
				// get response
				byte[] buf = new byte[8192];
				int totalNumRead = 0;
				// Read timing starts after the write, so TTFB is the wait from finishing the send
				// to the first received bytes.
				long readStartTime = System.currentTimeMillis();
				// Reads until ExpectedSize bytes or end of stream; ExpectedSize 0 skips reading
				// entirely, leaving TTFB at -1.
				while (totalNumRead < expectedDownlinkSize)
				{
					int numRead = is.read(buf);
					if (numRead <= 0)
						break;
					if (ttfbInterval == -1)
						ttfbInterval = System.currentTimeMillis() - readStartTime;
					// Trims the final chunk exactly as the HTTP probe does, so DLSize never
					// exceeds ExpectedSize.
					if (expectedDownlinkSize - totalNumRead <= numRead)
						numRead = expectedDownlinkSize - totalNumRead;
					baos.write(buf, 0, numRead);
					totalNumRead += numRead;
				}
				resInterval = System.currentTimeMillis() - readStartTime;
				// RTT counts from the start of connect, so unlike HTTP it excludes the DNS lookup.
				rttInterval = System.currentTimeMillis() - connectStartTime;
			}
			finally
			{
				// The socket is closed on every path, including a failed connect.
				socket.close();
			}
		}
		catch (Exception e)
		{
			try
			{
				// A read timeout yields -1 while keeping any bytes received so far.
				if (e instanceof SocketTimeoutException)
					result.put("ClientStatus", -1); // timeout
				else
					result.put("ClientStatus", -2);
			}
			catch (JSONException e2)
			{
				return null;
			}
		}
		
		// fill time result
		JSONObject time = new JSONObject();
		try
		{
			byte[] downlinkData = baos.toByteArray();
			result.put("DLSize", downlinkData == null ? 0 : downlinkData.length);
			// ClientStatus 0 is written only when no failure code was set above.
			if (!result.has("ClientStatus"))
				result.put("ClientStatus", 0);
			// Each interval falls back to -1 when its end point was never reached, e.g. DNS -1
			// when the host could not be resolved.
			time.put("DNS", dnsEndTime == -1 ? -1 : dnsEndTime - dnsStartTime);
			time.put("Connect", connectEndTime == -1 ? -1 : connectEndTime - connectStartTime);
			time.put("Req", writeStartTime != -1 ? writeEndTime - writeStartTime : -1);
			time.put("TTFB", ttfbInterval);
			time.put("Res", resInterval);
			time.put("RTT", rttInterval);
			result.put("Time", time);
		}
		catch (JSONException e)
		{
			return null;
		}
		return result;
	}
	
	/**
	 * Mirrors probeTcp over a connectionless socket: one optional datagram is sent, then replies
	 * are gathered until ExpectedSize bytes arrive. Without a payload nothing is sent and it just
	 * waits for incoming datagrams until the timeout ends it.
	 */
	private static JSONObject probeUdp(JSONObject specItem)
	{
		JSONObject result;
		try
		{
			result = new JSONObject();
			result.put("Type", TYPE_UDP);
			result.put("TaskID", specItem.getString("TaskID"));
			result.put("IssuedTimestamp", new Date().getTime() / 1000);
		}
		catch (JSONException e1)
		{
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		long dnsStartTime = -1;
		long dnsEndTime = -1;
		long sendStartTime = -1;
		long sendEndTime = -1;
		long ttfbInterval = -1;
		long resInterval = -1;
		long rttInterval = -1;
		
		try
		{
			String dataStr = specItem.has("Payload") ? specItem.getString("Payload") : null;
			byte[] uplinkData = dataStr == null ? null : Base64Codec.decode(dataStr);
			String host = specItem.getString("Host");
			int port = specItem.getInt("Port");
			int expectedDownlinkSize = specItem.getInt("ExpectedSize");
			
			dnsStartTime = System.currentTimeMillis();
			
			// Resolution happens before any socket exists, so a failed lookup gives -2 with DNS -1
			// and no socket is opened.
			InetAddress address = InetAddress.getByName(host);
			result.put("IP", address.getHostAddress());
			dnsEndTime = System.currentTimeMillis();
			
			int timeout = specItem.getInt("Timeout") * 1000;   // milliseconds
			// The RTT origin is set before socket creation, so RTT includes bind, send and all
			// receives.
			long socketStartTime = System.currentTimeMillis();
			DatagramSocket socket = new DatagramSocket(null);
			try
			{
				// Binding to port 0 lets the system pick a free local port.
				socket.bind(new InetSocketAddress(0));
				socket.setSoTimeout(timeout);
				
				DatagramPacket requestPacket = (uplinkData == null ? null : new DatagramPacket(uplinkData, uplinkData.length, new InetSocketAddress(address, port)));
				if (requestPacket != null)
				{
					result.put("ULSize", uplinkData.length);
					sendStartTime = System.currentTimeMillis();
					socket.send(requestPacket);
					sendEndTime = System.currentTimeMillis();
				}
				
				// Each receive holds at most 8192 bytes of one datagram; a larger reply is cut to
				// that size.
				final int MAX_RESPONSE_BUFFER_SIZE = 8192;
				byte[] respBuf = new byte[MAX_RESPONSE_BUFFER_SIZE];
				DatagramPacket responsePacket = new DatagramPacket(respBuf, respBuf.length);
				
				long tReceiveStart = System.currentTimeMillis();
				int totalNumRead = 0;
				// Replies are summed until ExpectedSize: with ExpectedSize 1000 and two 600-byte
				// replies, the first adds 600, the second is trimmed to 400 and the loop ends.
				// Each receive blocks up to the timeout.
				while (totalNumRead < expectedDownlinkSize)
				{
					socket.receive(responsePacket);
					int numRead = responsePacket.getLength();
					// An empty datagram ends the loop early without counting as an error.
					if (numRead <= 0)
						break;
					if (ttfbInterval == -1)
						ttfbInterval = System.currentTimeMillis() - tReceiveStart;
					if (expectedDownlinkSize - totalNumRead <= numRead)
						numRead = expectedDownlinkSize - totalNumRead;
					baos.write(respBuf, 0, numRead);
					totalNumRead += numRead;
				}
				resInterval = System.currentTimeMillis() - tReceiveStart;
				rttInterval = System.currentTimeMillis() - socketStartTime;
			}
			finally
			{
				socket.close();
			}
		}
		catch (Exception e)
		{
			try
			{
				if (e instanceof SocketTimeoutException)
					result.put("ClientStatus", -1); // timeout
				else
					result.put("ClientStatus", -2);
			}
			catch (JSONException e2)
			{
				return null;
			}
		}
		
		// fill time result
		JSONObject time = new JSONObject();
		try
		{
			byte[] downlinkData = baos.toByteArray();
			result.put("DLSize", downlinkData == null ? 0 : downlinkData.length);
			if (!result.has("ClientStatus"))
				result.put("ClientStatus", 0);
			time.put("DNS", dnsEndTime == -1 ? -1 : dnsEndTime - dnsStartTime);
			// UDP has no connection setup, so Connect is reported as a fixed 0.
			time.put("Connect", 0);
			time.put("Req", sendStartTime == -1 ? -1 : sendEndTime - sendStartTime);
			time.put("TTFB", ttfbInterval);
			time.put("Res", resInterval);
			time.put("RTT", rttInterval);
			result.put("Time", time);
		}
		catch (JSONException e)
		{
			return null;
		}
		return result;
	}
	
	// result will contain ClientStatus, DNSSerIP, Time, IP, DNSIP, Ans
	@SuppressWarnings("deprecation")
	private static JSONObject probeDns(JSONObject specItem)
	{
		// Sends one A query in class IN and records every answer record. DNSSerIP, when given,
		// chooses the server, then the first DNS server of a connected network, then the dnsjava
		// default resolver. A result with a status is returned even after a failure; null only
		// when the header fields cannot be written.
		JSONObject result = new JSONObject();
		try
		{
			result.put("Type", TYPE_DNS);
			result.put("TaskID", specItem.getString("TaskID"));
			result.put("IssuedTimestamp", new Date().getTime() / 1000);
			
			try
			{
				// build query
				String domain = specItem.getString("Host");
				// Timeout is in seconds and defaults to 60; 0 or a negative value leaves the
				// resolver's own timeout in place.
				int timeout = 60;   // seconds
				if (specItem.has("Timeout"))
					timeout = specItem.getInt("Timeout");
				String dnsSerIP = null;
				if (specItem.has("DNSSerIP"))
				{
					dnsSerIP = specItem.getString("DNSSerIP");
					result.put("DNSSerIP", dnsSerIP);
				}
				
				ArrayList<String> serverList = null;
				// On API 21 and later the DNS servers of every connected network are gathered in
				// network order, duplicates kept; the same context is also handed to dnsjava's
				// Android resolver config.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					Context context = CorePriv.getContext();
					AndroidResolverConfigProvider.setContext(context);
					serverList = new ArrayList<String>();
					ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
					Network nets[] = conMgr.getAllNetworks();
					for (Network net : nets)
					{
						// getNetworkInfo is deprecated, which the method's SuppressWarnings
						// covers.
						if (conMgr.getNetworkInfo(net).isConnected())
						{
							LinkProperties prop = conMgr.getLinkProperties(net);
				            for (InetAddress raw : prop.getDnsServers()) {
				                String address = raw.getHostAddress();
				                if (address.startsWith("10.") || address.startsWith("192."))
				                {
				                    // private-range addresses are listed as they are
				                }
				                serverList.add(address);
				            }
						}
					}
				}
				
				Resolver resolver = null;
				// The explicit DNSSerIP has priority; serverList is still gathered and reported as
				// DNSIP even when it is not used.
				if (dnsSerIP != null)
				{
					resolver = new SimpleResolver(dnsSerIP);
					Log.d("test", "set DNS server: " + dnsSerIP);
				}
				else if (serverList != null && serverList.size() != 0)
					resolver = new SimpleResolver(serverList.get(0));
				else
					resolver = Lookup.getDefaultResolver();
					
				// This int overload of setTimeout takes seconds.
				if (timeout > 0)
					resolver.setTimeout(timeout);
				// The name is made relative to the root, so a plain host name is queried as an
				// absolute name.
				Message query = Message.newQuery(Record.newRecord(Name.fromString(domain, Name.root), Type.A, DClass.IN));
				
				// send query
				long resolveStartTime = System.currentTimeMillis();
				// send blocks until a reply or timeout; a SocketTimeoutException maps to -1, while
				// any other failure, including an unparsable name, maps to -2.
				Message response = resolver.send(query);
				long resolveEndTime = System.currentTimeMillis();
				Record[] records = response.getSectionArray(Section.ANSWER);
				
				// get answers
				JSONObject resTime = new JSONObject();
				resTime.put("DNS", resolveEndTime - resolveStartTime);
				result.put("Time", resTime);
				
				JSONArray ansArray = new JSONArray();
				String ansA = null, ansAAAA = null; 
				// Every answer record is listed, CNAMEs included, while only the first A and first
				// AAAA data are kept for IP.
				for (Record record : records)
				{
					JSONObject answer = new JSONObject();
					answer.put("Name", record.getName().toString());
					answer.put("TTL", record.getTTL());
					answer.put("RData", record.rdataToString());
					answer.put("Class", dnsClassName(record.getDClass()));
					answer.put("Type", dnsTypeName(record.getType()));
					ansArray.put(answer);
					
					if (record.getType() == Type.A && ansA == null)
						ansA = record.rdataToString();
					if (record.getType() == Type.AAAA && ansAAAA == null)
						ansAAAA = record.rdataToString();
				}
				// IP prefers the first A record and falls back to AAAA only when no A record was
				// returned; with neither, no IP key is written.
				if (ansAAAA != null && ansA == null)
					result.put("IP", ansAAAA);
				else if (ansA != null)
					result.put("IP", ansA);
				
				if (serverList != null && serverList.size() > 0)
				{
					JSONArray serverArray = new JSONArray();
					for (String addr : serverList)
						serverArray.put(addr);
					result.put("DNSIP", serverArray);
				}
				
				result.put("Ans", ansArray);
				result.put("ClientStatus", 0);
			}
			catch (SocketTimeoutException e)
			{
				result.put("ClientStatus", -1); // timeout
			}
			catch (Exception e)
			{
				result.put("ClientStatus", -2);
			}
			return result;
		}
		catch (JSONException e)
		{
			return null;
		}
	}
	
	
	/**
	 * Creates TrackingSockets that share one listener, so any socket OkHttp obtains from it
	 * reports connect timing. Sockets built by the connecting constructors are connected inside
	 * super(...), before the listener is set, so they report no connect timing.
	 */
	private static class TrackingSocketFactory extends SocketFactory
	{
		private TimingListener listener;

		protected TrackingSocketFactory(TimingListener listener)
		{
			super();
			this.listener = listener;
		}

		@Override
		public Socket createSocket()
		{
			return new TrackingSocket(listener);
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException, UnknownHostException
		{
			return new TrackingSocket(host, port, listener);
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost,
				int localPort) throws IOException, UnknownHostException
		{
			return new TrackingSocket(host, port, localHost, localPort, listener);
		}

		@Override
		public Socket createSocket(InetAddress host, int port)
				throws IOException
		{
			return new TrackingSocket(host, port, listener);
		}

		@Override
		public Socket createSocket(InetAddress address, int port,
				InetAddress localAddress, int localPort) throws IOException
		{
			return new TrackingSocket(address, port, localAddress, localPort, listener);
		}
		
	}
	
	/**
	 * Receives calls just before and just after a socket connect and a TLS handshake.
	 */
	private static interface TimingListener
	{
		void onConnectStart();
		void onConnectEnd();
		void onHandshakeStart();
		void onHandshakeEnd();
	}
	
	/**
	 * A plain socket that brackets connect with listener calls; every other Socket behaviour is
	 * inherited unchanged.
	 */
	private static class TrackingSocket extends Socket
	{
		private TimingListener listener;

		public TrackingSocket(TimingListener listener)
		{
			super();
			this.listener = listener;
		}

		public TrackingSocket(String dstName, int dstPort,
				TimingListener listener) throws UnknownHostException, IOException
		{
			super(dstName, dstPort);
			this.listener = listener;
		}

		public TrackingSocket(String dstName, int dstPort,
				InetAddress localAddress, int localPort, TimingListener listener) throws IOException
		{
			super(dstName, dstPort, localAddress, localPort);
			this.listener = listener;
		}

		public TrackingSocket(InetAddress dstAddress, int dstPort,
				TimingListener listener) throws IOException
		{
			super(dstAddress, dstPort);
			this.listener = listener;
		}

		public TrackingSocket(InetAddress address, int port,
				InetAddress localAddress, int localPort, TimingListener listener) throws IOException
		{
			super(address, port, localAddress, localPort);
			this.listener = listener;
		}

		@Override
		public void connect(SocketAddress remoteAddr) throws IOException
		{
			// The start is reported before connecting; the end is reported only if connect
			// returns, so a failed connect leaves the end time at -1 and the exception propagates.
			if (listener != null)
				listener.onConnectStart();
			super.connect(remoteAddr);
			if (listener != null)
				listener.onConnectEnd();
		}

		@Override
		public void connect(SocketAddress remoteAddr, int timeout)
				throws IOException
		{
			if (listener != null)
				listener.onConnectStart();
			super.connect(remoteAddr, timeout);
			if (listener != null)
				listener.onConnectEnd();
		}
		
	}
	
	/**
	 * Wraps the platform's default SSL socket factory: each created socket is the delegate's
	 * SSLSocket wrapped in a TrackingSslSocket. The layered createSocket(Socket, ...) form wraps
	 * an already-connected plain socket, so connect time comes from TrackingSocket and handshake
	 * time from the wrapper.
	 */
	private static class TrackingSslSocketFactory extends SSLSocketFactory
	{
		private SSLSocketFactory delegate;
		private TimingListener listener;

		public TrackingSslSocketFactory(TimingListener listener)
		{
			super();
			// The delegate is fixed at construction to the platform default factory; cipher suite
			// queries below are answered by it.
			this.delegate = (SSLSocketFactory)SSLSocketFactory.getDefault();
			this.listener = listener;
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException
		{
			SSLSocket socket = (SSLSocket)delegate.createSocket(host, port);
			socket = new TrackingSslSocket(socket, listener);
			return socket;
		}

		@Override
		public String[] getDefaultCipherSuites()
		{
			return delegate.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites()
		{
			return delegate.getSupportedCipherSuites();
		}

		@Override
		public Socket createSocket(String host, int port,
				InetAddress localHost, int localPort) throws IOException
		{
			SSLSocket socket = (SSLSocket)delegate.createSocket(host, port, localHost, localPort);
			socket = new TrackingSslSocket(socket, listener);
			return socket;
		}

		@Override
		public Socket createSocket(InetAddress host, int port)
				throws IOException
		{
			SSLSocket socket = (SSLSocket)delegate.createSocket(host, port);
			socket = new TrackingSslSocket(socket, listener);
			return socket;
		}

		@Override
		public Socket createSocket(InetAddress address, int port,
				InetAddress localAddress, int localPort) throws IOException
		{
			SSLSocket socket = (SSLSocket)delegate.createSocket(address, port, localAddress, localPort);
			socket = new TrackingSslSocket(socket, listener);
			return socket;
		}

		@Override
		public Socket createSocket(Socket s, String host, int port,
				boolean autoClose) throws IOException
		{
			SSLSocket socket = (SSLSocket)delegate.createSocket(s, host, port, autoClose);
			socket = new TrackingSslSocket(socket, listener);
			return socket;
		}
		
	}
	
	/**
	 * Wraps an SSLSocket, forwarding the methods below to it, so data and settings act on the
	 * wrapped connection; only startHandshake adds timing calls.
	 */
	private static class TrackingSslSocket extends SSLSocket
	{
		private SSLSocket socket;
		private TimingListener listener;
		
		protected TrackingSslSocket(SSLSocket socket, TimingListener listener)
		{
			this.socket = socket;
			this.listener = listener;
		}

		@Override
		public void addHandshakeCompletedListener(
				HandshakeCompletedListener listener)
		{
			socket.addHandshakeCompletedListener(listener);
		}

		@Override
		public void bind(SocketAddress localAddr) throws IOException
		{
			socket.bind(localAddr);
		}

		/**
		 * Closing the wrapper closes the wrapped socket and, through it, the connection.
		 */
		@Override
		public synchronized void close() throws IOException
		{
			socket.close();
		}

		@Override
		public void connect(SocketAddress remoteAddr) throws IOException
		{
			socket.connect(remoteAddr);
		}

		@Override
		public void connect(SocketAddress remoteAddr, int timeout)
				throws IOException
		{
			socket.connect(remoteAddr, timeout);
		}

		@Override
		public SocketChannel getChannel()
		{
			return socket.getChannel();
		}

		@Override
		public boolean getEnableSessionCreation()
		{
			return socket.getEnableSessionCreation();
		}

		@Override
		public String[] getEnabledCipherSuites()
		{
			return socket.getEnabledCipherSuites();
		}

		@Override
		public String[] getEnabledProtocols()
		{
			return socket.getEnabledProtocols();
		}

		@Override
		public InetAddress getInetAddress()
		{
			return socket.getInetAddress();
		}

		/**
		 * Streams come from the wrapped socket, so all application data flows over its TLS
		 * session.
		 */
		@Override
		public InputStream getInputStream() throws IOException
		{
			return socket.getInputStream();
		}

		@Override
		public boolean getKeepAlive() throws SocketException
		{
			return socket.getKeepAlive();
		}

		@Override
		public InetAddress getLocalAddress()
		{
			return socket.getLocalAddress();
		}

		@Override
		public int getLocalPort()
		{
			return socket.getLocalPort();
		}

		@Override
		public SocketAddress getLocalSocketAddress()
		{
			return socket.getLocalSocketAddress();
		}

		@Override
		public boolean getNeedClientAuth()
		{
			return socket.getNeedClientAuth();
		}

		@Override
		public boolean getOOBInline() throws SocketException
		{
			return socket.getOOBInline();
		}

		@Override
		public OutputStream getOutputStream() throws IOException
		{
			return socket.getOutputStream();
		}

		@Override
		public int getPort()
		{
			return socket.getPort();
		}

		@Override
		public synchronized int getReceiveBufferSize() throws SocketException
		{
			return socket.getReceiveBufferSize();
		}

		@Override
		public SocketAddress getRemoteSocketAddress()
		{
			return socket.getRemoteSocketAddress();
		}

		@Override
		public boolean getReuseAddress() throws SocketException
		{
			return socket.getReuseAddress();
		}

		@SuppressLint("NewApi")
		@Override
		public SSLParameters getSSLParameters()
		{
			return socket.getSSLParameters();
		}

		@Override
		public synchronized int getSendBufferSize() throws SocketException
		{
			return socket.getSendBufferSize();
		}

		/**
		 * The session is read from the wrapped socket, which is the one that performed the
		 * handshake.
		 */
		@Override
		public SSLSession getSession()
		{
			return socket.getSession();
		}

		@Override
		public int getSoLinger() throws SocketException
		{
			return socket.getSoLinger();
		}

		@Override
		public synchronized int getSoTimeout() throws SocketException
		{
			return socket.getSoTimeout();
		}

		@Override
		public String[] getSupportedCipherSuites()
		{
			return socket.getSupportedCipherSuites();
		}

		@Override
		public String[] getSupportedProtocols()
		{
			return socket.getSupportedProtocols();
		}

		@Override
		public boolean getTcpNoDelay() throws SocketException
		{
			return socket.getTcpNoDelay();
		}

		@Override
		public int getTrafficClass() throws SocketException
		{
			return socket.getTrafficClass();
		}

		@Override
		public boolean getUseClientMode()
		{
			return socket.getUseClientMode();
		}

		@Override
		public boolean getWantClientAuth()
		{
			return socket.getWantClientAuth();
		}

		@Override
		public boolean isBound()
		{
			return socket.isBound();
		}

		@Override
		public boolean isClosed()
		{
			return socket.isClosed();
		}

		@Override
		public boolean isConnected()
		{
			return socket.isConnected();
		}

		@Override
		public boolean isInputShutdown()
		{
			return socket.isInputShutdown();
		}

		@Override
		public boolean isOutputShutdown()
		{
			return socket.isOutputShutdown();
		}

		@Override
		public void removeHandshakeCompletedListener(
				HandshakeCompletedListener listener)
		{
			socket.removeHandshakeCompletedListener(listener);
		}

		@Override
		public void sendUrgentData(int value) throws IOException
		{
			socket.sendUrgentData(value);
		}

		@Override
		public void setEnableSessionCreation(boolean flag)
		{
			socket.setEnableSessionCreation(flag);
		}

		@Override
		public void setEnabledCipherSuites(String[] suites)
		{
			socket.setEnabledCipherSuites(suites);
		}

		@Override
		public void setEnabledProtocols(String[] protocols)
		{
			socket.setEnabledProtocols(protocols);
		}

		@Override
		public void setKeepAlive(boolean keepAlive) throws SocketException
		{
			socket.setKeepAlive(keepAlive);
		}

		@Override
		public void setNeedClientAuth(boolean need)
		{
			socket.setNeedClientAuth(need);
		}

		@Override
		public void setOOBInline(boolean oobinline) throws SocketException
		{
			socket.setOOBInline(oobinline);
		}

		@Override
		public void setPerformancePreferences(int connectionTime, int latency,
				int bandwidth)
		{
			socket.setPerformancePreferences(connectionTime, latency, bandwidth);
		}

		@Override
		public synchronized void setReceiveBufferSize(int size)
				throws SocketException
		{
			socket.setReceiveBufferSize(size);
		}

		@Override
		public void setReuseAddress(boolean reuse) throws SocketException
		{
			socket.setReuseAddress(reuse);
		}

		@SuppressLint("NewApi")
		@Override
		public void setSSLParameters(SSLParameters p)
		{
			socket.setSSLParameters(p);
		}

		@Override
		public synchronized void setSendBufferSize(int size)
				throws SocketException
		{
			socket.setSendBufferSize(size);
		}

		@Override
		public void setSoLinger(boolean on, int timeout) throws SocketException
		{
			socket.setSoLinger(on, timeout);
		}

		/**
		 * Read timeouts are set on the wrapped socket, where the reads happen.
		 */
		@Override
		public synchronized void setSoTimeout(int timeout)
				throws SocketException
		{
			socket.setSoTimeout(timeout);
		}

		@Override
		public void setTcpNoDelay(boolean on) throws SocketException
		{
			socket.setTcpNoDelay(on);
		}

		@Override
		public void setTrafficClass(int value) throws SocketException
		{
			socket.setTrafficClass(value);
		}

		@Override
		public void setUseClientMode(boolean mode)
		{
			socket.setUseClientMode(mode);
		}

		@Override
		public void setWantClientAuth(boolean want)
		{
			socket.setWantClientAuth(want);
		}

		@Override
		public void shutdownInput() throws IOException
		{
			socket.shutdownInput();
		}

		@Override
		public void shutdownOutput() throws IOException
		{
			socket.shutdownOutput();
		}

		@Override
		public void startHandshake() throws IOException
		{
			// The end is reported only if the handshake returns, so a failed handshake leaves the
			// end time at -1 and no SSL time is reported.
			if (listener != null)
				listener.onHandshakeStart();
			socket.startHandshake();
			if (listener != null)
				listener.onHandshakeEnd();
		}

		@Override
		public String toString()
		{
			// Describes the wrapped socket, so logs show its addresses and session state rather
			// than the wrapper's.
			return socket.toString();
		}
		
	}
	
}
