package standin.apm;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

/**
 * Stand-ins for the services a probe spec of the APM server points the client at (the real ones
 * are on the internet): on 127.0.0.1, an HTTP server (18604) whose GET /bytes/<n> serves n bytes
 * and whose POST echoes the body, a TCP and a UDP echo service (18605), and a DNS server on UDP
 * (18606) answering A and AAAA queries with the addresses this machine resolves the name to.
 */
class ProbeTargets {
    static final int HTTP_PORT = 18604;
    static final int ECHO_PORT = 18605;
    static final int DNS_PORT = 18606;
    static final int HTTP_SIZE = 4096;
    static final byte[] PAYLOAD = "probe payload".getBytes(StandardCharsets.UTF_8);

    static void start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        http.setExecutor(Executors.newFixedThreadPool(2));
        http.createContext("/", exchange -> {
            byte[] body = ApmServer.readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET") && path.matches("/bytes/[0-9]{1,7}")) {
                body = bytes(Integer.parseInt(path.substring("/bytes/".length())));
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();

        ServerSocket tcp = new ServerSocket(ECHO_PORT, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                Socket socket = tcp.accept();
                daemon(() -> {
                    try (Socket s = socket) {
                        InputStream in = s.getInputStream();
                        OutputStream out = s.getOutputStream();
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                });
            }
        });

        DatagramSocket udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", ECHO_PORT));
        daemon(() -> {
            byte[] buf = new byte[8192];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                udp.receive(packet);
                udp.send(new DatagramPacket(buf, packet.getLength(), packet.getSocketAddress()));
            }
        });

        DatagramSocket dns = new DatagramSocket(new InetSocketAddress("127.0.0.1", DNS_PORT));
        daemon(() -> {
            byte[] buf = new byte[512];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                dns.receive(packet);
                byte[] answer;
                try {
                    answer = answerDns(new Message(java.util.Arrays.copyOf(buf, packet.getLength())));
                } catch (IOException e) {
                    continue;
                }
                dns.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            }
        });
    }

    private static byte[] answerDns(Message query) {
        Message reply = new Message(query.getHeader().getID());
        reply.getHeader().setFlag(Flags.QR);
        reply.getHeader().setFlag(Flags.RA);
        Record question = query.getQuestion();
        reply.addRecord(question, Section.QUESTION);
        try {
            for (InetAddress address : InetAddress.getAllByName(question.getName().toString(true))) {
                if (question.getType() == Type.A && address.getAddress().length == 4) {
                    reply.addRecord(new ARecord(question.getName(), DClass.IN, 60, address), Section.ANSWER);
                } else if (question.getType() == Type.AAAA && address.getAddress().length == 16) {
                    reply.addRecord(new AAAARecord(question.getName(), DClass.IN, 60, address), Section.ANSWER);
                }
            }
        } catch (UnknownHostException e) {
            reply.getHeader().setRcode(Rcode.NXDOMAIN);
        }
        return reply.toWire();
    }

    /** The probe items of a spec: one HTTP, TCP, UDP and DNS probe against these services. */
    static JSONArray spec() throws Exception {
        String payload = Base64.getEncoder().encodeToString(PAYLOAD);
        String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(bytes(HTTP_SIZE)));
        return new JSONArray()
                .put(new JSONObject().put("Type", 128).put("TaskID", "http").put("Timing", 1).put("Method", "GET")
                        .put("URL", "http://127.0.0.1:" + HTTP_PORT + "/bytes/" + HTTP_SIZE)
                        .put("Timeout", 10).put("ExpectedSize", HTTP_SIZE).put("MD5", md5))
                .put(new JSONObject().put("Type", 130).put("TaskID", "tcp").put("Timing", 1).put("Host", "127.0.0.1")
                        .put("Port", ECHO_PORT).put("Timeout", 10).put("ExpectedSize", PAYLOAD.length).put("Payload", payload))
                .put(new JSONObject().put("Type", 131).put("TaskID", "udp").put("Timing", 1).put("Host", "127.0.0.1")
                        .put("Port", ECHO_PORT).put("Timeout", 10).put("ExpectedSize", PAYLOAD.length).put("Payload", payload))
                .put(new JSONObject().put("Type", 132).put("TaskID", "dns").put("Timing", 1).put("Host", "localhost")
                        .put("Timeout", 5));
    }

    /** The body of GET /bytes/<n>. */
    static byte[] bytes(int n) {
        byte[] data = new byte[n];
        for (int i = 0; i < n; i++) {
            data[i] = (byte) (i * 7 + 3);
        }
        return data;
    }

    interface Loop {
        void run() throws IOException;
    }

    private static void daemon(Loop loop) {
        Thread t = new Thread(() -> {
            try {
                loop.run();
            } catch (IOException e) {
                // the service ends with its socket
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
