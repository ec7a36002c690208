/*
 * Collects per-request network statistics, keeps them in two bounded in-memory queues split by
 * outcome, and uploads them from a delayed background task. report or reportDefaultType turns a
 * request's stats into a StatRecord and schedules a heartbeat. The heartbeat sends a sync request
 * whose Result says how many records to send and which IP and hash values to stamp on them, then
 * serializes those records into checksummed binary blobs for one bulk upload. A sync reply may
 * also carry a signed job spec, which runs as a second task only when its STID matches the nonce
 * sent in that sync; the job's output is uploaded as a JobRecord. The queues are shared between
 * caller threads and the dispatcher thread and are only touched under the instance lock.
 */
package com.ixvirex.sdk.core.priv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.DroiHttpRequest;
import com.ixvirex.sdk.core.TaskDispatcher;
import com.ixvirex.sdk.internal.DroiLog;
import com.teltaria.aidlservice.internal.Tutil;

import java.net.URI;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network diagnostic records collector and uploader.
 */
public class ApmReporter
{
    private static final String DISPATCHER_NAME = "droi_apm";
    private static final String TASK_NAME = "droi_apm_task";
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SYNC_PATH = "/api/v2/sync";
    private static final String CLIENT_DATA_PATH = "/rest/bulk/v2/ClientData";
    private static final String STATISTICS_PATH = "/rest/objects/v2/SDK_Statistics";
    private static final String JOB_DATA_PATH = "/rest/objects/v2/JobData";

    /**
     * Written as the first field of every StatRecord and JobRecord, and sent as Version in the
     * sync request.
     */
    private static final int PROTOCOL_VERSION = 6;
    /**
     * Cap per queue: when an add makes a queue hold 201 records, one random record is dropped, so
     * each queue stays at 200 or fewer.
     */
    private static final int MAX_QUEUE_SIZE = 200;

    public static final String MODULE = "apm";

    /**
     * Base of the heartbeat delay in seconds; it starts at 0 and is replaced by NextPeriodSec from
     * each sync reply.
     */
    private int nextPeriodSec = 0;
    /**
     * Records whose request finished with status 200 and non-negative error codes; their count is
     * what the sync request sends as StoreCounts.
     */
    private LinkedList<StatRecord> okRecords = new LinkedList<>();
    /**
     * Every other record; these are uploaded alongside the ok ones but never count toward
     * StoreCounts.
     */
    private LinkedList<StatRecord> failedRecords = new LinkedList<>();
    private Random random = new Random();
    /**
     * Nonce from the last sync request, read and then reset to 0 by the job task.
     */
    private long randomStid = -1;

    private static ApmReporter instance;

    /**
     * Fixed-layout binary record for one observed request; saveRecord fills most fields, and the
     * IPs, hash and upload time are added just before upload.
     */
    private static class StatRecord
    {
        public static final byte TYPE_DEFAULT = 1;
        public static final byte TYPE_OBJECTS = 2;
        public static final byte TYPE_API = 3;                           // API请求
        public static final byte TYPE_CLIENT_LOG = 4;

        public static final byte TYPE_PROBE = 101;
        public static final byte TYPE_UNKNOWN = -1;                      // 未知或无效
        public static final byte NETWORK_NONE = 0;                       // 未知
        public static final byte NETWORK_WIFI = 1;                       // WIFI
        public static final byte NETWORK_2G = 2;                         // 2G
        public static final byte NETWORK_3G = 3;                         // 3G
        public static final byte NETWORK_4G = 4;                         // 4G

        public static final byte NETWORK_RESERVED = 5;
        public static final byte NETWORK_OTHER = 99;                     // Other

        /**
         * Layout: bytes 0-3 CRC32, 4 version, 5 type, 6 sequence, 14 protocol, 15 source, 16
         * network, 17 and 21 byte counts, 25 status, 27 error, 31 sub-error, 33 stid, 41 upload
         * time, 49 carrier, then from 61 the app and device IDs, 4 IPv4 bytes, 16 IPv6 bytes, MCC,
         * MNC, two times, a path length byte and the path. Returns null when any of the four
         * strings is null.
         */
        public byte[] serialize() {
            if(requestPath == null || carrierName == null || appId == null || deviceId == null) {
                return null;
            }

            byte[] path = requestPath.getBytes();
            byte[] carrier = carrierName.getBytes();
            byte[] app = appId.getBytes();
            byte[] device = deviceId.getBytes();

            // The fixed fields after offset 61 take 41 bytes, so 61 + 41 = 102 and the 178-byte
            // base leaves 76 bytes. appId and deviceId must together be at most 76 bytes for the
            // copies below to stay in bounds, and any unused bytes stay zero.
            byte[] data = new byte[178 + path.length];
            Arrays.fill(data, (byte) 0);

            Tutil u = Tutil.getInstance();
            data[4] = protocolVersion;
            data[5] = recordType;
            u.htole64(sequence, data, 6);
            data[14] = protocolType;
            data[15] = sourceType;
            data[16] = networkType;
            u.htole32(bytesSent, data, 17);
            u.htole32(bytesReceived, data, 21);
            u.htole16(statusCode, data, 25);
            u.htole32(errorCode, data, 27);
            u.htole16(subErrorCode, data, 31);
            u.htole64(stid, data, 33);
            u.htole64(uploadTime, data, 41);

            // carrier name occupies a fixed 12-byte slot
            System.arraycopy(carrier, 0, data, 49, carrier.length > 12 ? 12 : carrier.length);
            int pos = 61;

            System.arraycopy(app, 0, data, pos, app.length);
            pos += app.length;
            System.arraycopy(device, 0, data, pos, device.length);
            pos += device.length;

            // IPv4 expects 4 bytes and IPv6 16; a null address leaves its slot zero, and pos
            // advances by the slot size either way, so later fields keep their offsets.
            if(ipv4 != null) {
                System.arraycopy(ipv4, 0, data, pos, ipv4.length);
            }
            pos += 4;
            if(ipv6 != null) {
                System.arraycopy(ipv6, 0, data, pos, ipv6.length);
            }
            pos += 16;

            u.htole16(mcc, data, pos);
            pos += 2;
            u.htole16(mnc, data, pos);
            pos += 2;

            u.htole64(requestTimeMs, data, pos);
            pos += 8;
            u.htole64(responseTimeMs, data, pos);
            pos += 8;

            // The length byte holds at most 255, so longer paths are cut: a 300-byte path writes
            // 255 and copies 255 bytes, and the rest of the buffer stays zero.
            int pathLength = path.length > 255 ? 255 : path.length;
            data[pos] = (byte) (pathLength & 0xff);
            pos++;
            System.arraycopy(path, 0, data, pos, pathLength);

            // The checksum covers everything after the first four bytes, and its low 32 bits are
            // stored in bytes 0-3, so it must be computed after every other field is written.
            CRC32 checksum = new CRC32();
            checksum.update(data, 4, data.length - 4);
            long sum = checksum.getValue();
            Tutil.getInstance().htole32((int) sum, data, 0);
            return data;
        }

        public byte protocolVersion;
        public byte recordType;
        public long sequence;
        public byte protocolType;
        public byte sourceType;
        public byte networkType;
        public int bytesSent;
        public int bytesReceived;
        public short statusCode;
        public int errorCode;
        public short subErrorCode;
        public long stid;
        public long uploadTime;
        public String carrierName;
        public String appId;
        public String deviceId;
        public byte[] ipv4;
        public byte[] ipv6;
        public short mcc;
        public short mnc;
        public long requestTimeMs;
        public long responseTimeMs;
        public String requestPath;
        public String dataHash;
    }

    /**
     * Binary record for one diagnostic job result, built by uploadJob with the same CRC32 header
     * scheme as StatRecord.
     */
    static class JobRecord
    {
        /**
         * Layout: bytes 0-3 CRC32, 4 version, 5 network, 6 timestamp, 14 carrier in 12 bytes, then
         * from 26 the app and device IDs, platform, sub-type, IPv4, IPv6, MCC, MNC, stid, a 2-byte
         * hash length and the hash bytes. Only appId and deviceId are checked for null.
         */
        public byte[] serialize() {
            if(appId == null || deviceId == null) {
                return null;
            }
            byte[] carrier = carrierName.getBytes();
            byte[] app = appId.getBytes();
            byte[] device = deviceId.getBytes();
            byte[] hash = null;
            if(dataHash != null) {
                hash = dataHash.getBytes();
            }
            short hashLength = (short)(hash == null ? 0 : hash.length);

            // After offset 26 the fixed fields take 38 bytes, so the 140-byte base leaves 76 bytes
            // for the app and device IDs, the same limit as StatRecord.
            byte[] data = new byte[140 + hashLength];
            Arrays.fill(data, (byte) 0);

            data[4] = version;
            data[5] = networkType;
            Tutil.getInstance().htole64(timestamp, data, 6);

            // carrier name occupies a fixed 12-byte slot
            System.arraycopy(carrier, 0, data, 14, carrier.length > 12 ? 12 : carrier.length);
            int pos = 26;

            System.arraycopy(app, 0, data, pos, app.length);
            pos += app.length;
            System.arraycopy(device, 0, data, pos, device.length);
            pos += device.length;

            Tutil.getInstance().htole32(platform, data, pos);
            pos += 4;
            Tutil.getInstance().htole32(subType, data, pos);
            pos += 4;

            if(ipv4 != null) {
                System.arraycopy(ipv4, 0, data, pos, ipv4.length);
            }
            pos += 4;
            if(ipv6 != null) {
                System.arraycopy(ipv6, 0, data, pos, ipv6.length);
            }
            pos += 16;

            Tutil.getInstance().htole16(mcc, data, pos);
            pos += 2;
            Tutil.getInstance().htole16(mnc, data, pos);
            pos += 2;

            Tutil.getInstance().htole32(stid, data, pos);
            pos += 4;

            // The length is written even when it is zero, so a reader always finds it at this
            // offset.
            Tutil.getInstance().htole16(hashLength, data, pos);
            pos += 2;
            if(hashLength > 0 && hash != null) {
                System.arraycopy(hash, 0, data, pos, hashLength);
            }

            CRC32 checksum = new CRC32();
            checksum.update(data, 4, data.length - 4);
            long sum = checksum.getValue();
            Tutil.getInstance().htole32((int) sum, data, 0);
            return data;
        }

        public byte version;
        public byte networkType;
        public long timestamp;
        public String carrierName;
        public String appId;
        public String deviceId;
        public int platform;
        public int subType;
        public byte[] ipv4;
        public byte[] ipv6;
        public short mcc;
        public short mnc;
        public int stid;
        public String dataHash;
    }

    /**
     * Maps a URL path to a record type by prefix. The sync path is excluded from the API type:
     * /api/v2/users gives TYPE_API, while /api/v2/sync gives TYPE_UNKNOWN, which report rejects.
     */
    private static byte resolveType(URI url) {
        String path = url.getPath();
        if(path.startsWith("/droi/objects/v2")) {
            return StatRecord.TYPE_OBJECTS;
        }
        if(path.startsWith("/api/v2") && !path.startsWith(SYNC_PATH)) {
            return StatRecord.TYPE_API;
        }
        if(path.startsWith("/droislog/droi_client_log")) {
            return StatRecord.TYPE_CLIENT_LOG;
        }
        return StatRecord.TYPE_UNKNOWN;
    }

    /**
     * Builds a StatRecord from the request stats plus current device state and queues it by
     * outcome. Every call also schedules a heartbeat and returns that scheduling result.
     */
    private DroiError saveRecord(DroiHttpRequest.RequestStats stat, String target, byte type) {
        StatRecord rec = new StatRecord();
        rec.protocolVersion = PROTOCOL_VERSION;
        rec.recordType = type;
        rec.sequence = stat.sequence;
        rec.protocolType = stat.protocolType;
        rec.sourceType = stat.sourceType;
        rec.networkType = getNetworkType();
        rec.bytesSent = stat.bytesSent;
        rec.bytesReceived = stat.bytesReceived;
        rec.statusCode = stat.statusCode;
        rec.errorCode = stat.errorCode;
        rec.subErrorCode = stat.subErrorCode;
        // stid holds the request timestamp, which removeRecordsBefore later compares with a
        // Date.getTime value.
        rec.stid = stat.timestamp;
        // Stays 0 until uploadRecords stamps it just before serializing.
        rec.uploadTime = 0;
        // report and reportDefaultType pass the URL host here, so the serialized path field
        // carries a host name.
        rec.requestPath = target;
        rec.carrierName = getCarrierName();
        rec.appId = CorePriv.appId;
        rec.deviceId = CorePriv.getDeviceId();

        short[] mccMnc = getMccMnc();
        rec.mcc = mccMnc[0];
        rec.mnc = mccMnc[1];

        // timing is expected as two numbers joined by T: "120T340" gives requestTimeMs 120 and
        // responseTimeMs 340. Any other shape leaves both at 0, and a bad second number leaves
        // only responseTimeMs at 0.
        if(stat.timing != null && stat.timing.contains("T")){
            String[] times = stat.timing.split("T");
            if(times != null && times.length == 2){
                try{
                    rec.requestTimeMs = Long.parseLong(times[0]);
                    rec.responseTimeMs = Long.parseLong(times[1]);
                }
                catch(NumberFormatException exp)
                {}
            }
        }

        synchronized (this) {
            // Success means status 200 with non-negative error and sub-error codes; for example,
            // status 200 with errorCode -1 goes to failedRecords.
            if(rec.errorCode >= 0 && rec.subErrorCode >= 0 && rec.statusCode == 200){
                okRecords.add(rec);
                if (okRecords.size() > MAX_QUEUE_SIZE) {
                    removeRandomRecord(okRecords);
                }
            }
            else{
                failedRecords.add(rec);
                if (failedRecords.size() > MAX_QUEUE_SIZE) {
                    removeRandomRecord(failedRecords);
                }
            }
        }
        return scheduleHeartbeat();
    }

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls get the
     * same object.
     */
    public static synchronized ApmReporter getInstance() {
        if(instance == null) {
            instance = new ApmReporter();
        }
        return instance;
    }

    /**
     * Returns null instead of throwing for a malformed URL, and report turns that into an invalid
     * url error.
     */
    private static URI parseUri(String url) {
        try {
            return new URI(url);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Picks the records to upload from the sync Result and stamps them with its IPv4, IPv6 and
     * DataHash values. It takes the first SendCounts ok records in queue order, adds the
     * highest-sequence ok record if that cut missed it, then adds the first SendCounts failed
     * records. For example, with SendCounts 2 and ok sequences 5, 7, 9, it returns 5, 7 and 9.
     * uploadTime is set before any key is read, so it holds the collection time even when the list
     * comes back empty.
     */
    private LinkedList<StatRecord> collectRecords(JSONObject result, AtomicLong uploadTime) {
        LinkedList<StatRecord> records = new LinkedList<>();
        synchronized (this) {
            int sendCounts = 0;
            byte[] ipv4 = null;
            byte[] ipv6 = null;
            String dataHash;
            StatRecord latest = null;
            for(StatRecord rec : okRecords) {
                if(latest == null || rec.sequence > latest.sequence) {
                    latest = rec;
                }
            }

            try {
                uploadTime.set(new Date().getTime());
                sendCounts = result.getInt("SendCounts");
                // With SendCounts 0 the empty list returns, and the caller then drops every ok
                // record whose stid is at or before uploadTime.
                if (sendCounts == 0) {
                    return records;
                }
                if(result.has("IPv4")) {
                    ipv4 = Base64Codec.decode(result.getString("IPv4"));
                }
                if(result.has("IPv6")) {
                    ipv6 = Base64Codec.decode(result.getString("IPv6"));
                }
                // DataHash is required: if it or SendCounts is missing, the JSONException is
                // logged and the list returns empty.
                dataHash = result.getString("DataHash");

                int i = 0;
                boolean found = false;
                // Records are stamped in place, so the same objects stay in okRecords with the new
                // values; found records whether the newest record was already among the first
                // SendCounts.
                for(StatRecord rec : okRecords) {
                    rec.ipv4 = ipv4;
                    rec.ipv6 = ipv6;
                    rec.dataHash = dataHash;
                    if(rec == latest) {
                        found = true;
                    }
                    records.add(rec);
                    if (++i >= sendCounts) {
                        break;
                    }
                }
                if(!found && latest != null) {
                    latest.ipv4 = ipv4;
                    latest.ipv6 = ipv6;
                    latest.dataHash = dataHash;
                    records.add(latest);
                }
                i = 0;

                for (StatRecord rec : failedRecords) {
                    rec.ipv4 = ipv4;
                    rec.ipv6 = ipv6;
                    rec.dataHash = dataHash;
                    records.add(rec);
                    if (++i >= sendCounts) {
                        break;
                    }
                }
            }
            catch (JSONException ex) {
                DroiLog.d(MODULE, ex);
            }
            return records;
        }
    }

    /**
     * Sends the sync request and returns its Result object, or null on an HTTP error or an
     * unparseable reply. The nonce comes from SecureRandom as a signed 32-bit int, is redrawn
     * while it is 0 or -1, and is stored in randomStid before the request goes out, so the job
     * task can check the reply's STID.
     */
    private JSONObject requestSync(int sendCounts) {
        short[] mccMnc = getMccMnc();
        long rstid = -1;

        while (rstid == -1 || rstid == 0) {
            byte[] u32 = new byte[4];
            new SecureRandom().nextBytes(u32);
            rstid = ByteBuffer.wrap(u32).getInt();
        }
        randomStid = rstid;

        JSONObject request = new JSONObject();
        try {
            request.put("Version", PROTOCOL_VERSION);
            // StoreCounts is the ok queue size at the moment syncTask read it.
            request.put("StoreCounts", sendCounts);
            request.put("CarrierName", getCarrierName());
            request.put("Network", getNetworkType());
            request.put("SecretV", Tutil.getInstance().RsaKeyVersion());
            request.put("MCC", mccMnc[0]);
            request.put("MNC", mccMnc[1]);
            request.put("RandomSTID", rstid);
        } catch (JSONException ex) {
            DroiLog.e(MODULE, ex.toString());
        }
        String body = request.toString();
        Map<String, String> headers = Collections.singletonMap("X-Droi-Api-Key", API_KEY);

        DroiError error = new DroiError();
        String data = HttpApiClient.request(SYNC_PATH, "POST", body, headers, null, error);
        if (!error.isOk()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            return json.getJSONObject("Result");
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Drops ok records whose stid is at or before uploadTime, collecting them first so the queue
     * is not changed while it is being iterated; failed records are handled by syncTask.
     */
    private void removeRecordsBefore(long uploadTime) {
        synchronized (this) {
            LinkedList<StatRecord> toRemove = new LinkedList<>();
            for (StatRecord rec : okRecords) {
                if (rec.stid <= uploadTime) {
                    toRemove.add(rec);
                }
            }
            for (StatRecord rec : toRemove) {
                okRecords.remove(rec);
            }
        }
    }

    /**
     * Runs after a signed job has passed its checks. sync holds, in order: the signature, the
     * signed ST object, IPv4 and IPv6 as Base64 strings or null, and DataHash. The diagnostic
     * output goes into the record's hash slot, the reply's DataHash goes into the JSON dataHash
     * field, and stid is cut to 32 bits. Returns whether the PUT succeeded.
     */
    private boolean uploadJob(long stid, String data, Object[] sync) {
        long now = new Date().getTime();
        byte[] ipv4 = (sync[2] != null) ? Base64Codec.decode((String) sync[2]) : null;
        byte[] ipv6 = (sync[3] != null) ? Base64Codec.decode((String) sync[3]) : null;
        String dataHash = (String) sync[4];
        short[] mccMnc = getMccMnc();

        JobRecord rec = new JobRecord();
        rec.version = PROTOCOL_VERSION;
        rec.networkType = getNetworkType();
        rec.carrierName = getCarrierName();
        rec.timestamp = now;
        rec.appId = CorePriv.appId;
        rec.deviceId = CorePriv.getDeviceId();
        rec.platform = 6;
        rec.subType = 0;
        rec.ipv4 = ipv4;
        rec.ipv6 = ipv6;
        rec.mcc = mccMnc[0];
        rec.mnc = mccMnc[1];
        rec.stid = (int) stid;
        rec.dataHash = data;

        // A UUID string has 36 characters; dropping the first 8 leaves 28 that start with a dash,
        // and removing the 4 dashes leaves a 24-character id, used both as _Id and in the URL.
        String id = UUID.randomUUID().toString().substring(8).replace("-", "");
        JSONObject object = new JSONObject();
        try {
            String time = DateFormatter.format(new Date());
            object.put("_Id", id);
            object.put("_ClassName", "JobData");
            object.put("_CreationTime", time);
            object.put("_ModifiedTime", time);
            object.put("encodedData", Base64Codec.encode(rec.serialize()));
            object.put("dataHash", dataHash);
        } catch (JSONException ex) {
            return false;
        }
        String body = object.toString();
        Map<String, String> headers = Collections.singletonMap("X-Droi-Api-Key", API_KEY);
        DroiError error = new DroiError();
        HttpApiClient.request(String.format("%s/%s", JOB_DATA_PATH, id), "PUT", body, headers, null, error);
        return error.isOk();
    }

    /**
     * Sends all records in one bulk PUT. uploadTime is stamped on each record before serialize, so
     * the checksum covers it; a JSON failure returns false after earlier records have already been
     * stamped.
     */
    private boolean uploadRecords(LinkedList<StatRecord> records) {
        long now = new Date().getTime();
        JSONArray array = new JSONArray();

        for (StatRecord rec : records) {
            rec.uploadTime = now;
            String id = UUID.randomUUID().toString().substring(8).replace("-", "");
            JSONObject object = new JSONObject();
            try {
                String time = DateFormatter.format(new Date());
                object.put("_Id", id);
                object.put("_ClassName", "ClientData");
                object.put("_CreationTime", time);
                object.put("_ModifiedTime", time);
                object.put("encodedData", Base64Codec.encode(rec.serialize()));
                object.put("dataHash", rec.dataHash);
            } catch (JSONException ex) {
                return false;
            }
            array.put(object);
        }

        JSONObject body = new JSONObject();
        try {
            body.put("Objects", array);
            String json = body.toString();
            Map<String, String> headers = Collections.singletonMap("X-Droi-Api-Key", API_KEY);
            DroiError error = new DroiError();
            HttpApiClient.request(CLIENT_DATA_PATH, "PUT", json, headers, null, error);
            if (!error.isOk()) {
                return false;
            }
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }

    /**
     * Uploads the SkvStore contents as one SDK_Statistics object under a fresh id; the caller
     * saves the store only when this returns true.
     */
    private boolean uploadStatistics(JSONObject stats) {
        JSONObject request = new JSONObject();
        String now = DateFormatter.format(new Date());
        String id = UUID.randomUUID().toString().substring(8).replace("-", "");
        try {
            request.put("_Id", id);
            request.put("_ClassName", "SDK_Statistics");
            request.put("_CreationTime", now);
            request.put("_ModifiedTime", now);
            request.put("AppID", CorePriv.appId);
            request.put("DeviceID", CorePriv.getDeviceId());
            request.put("Platform", 6);
            request.put("SubType", 0);
            request.put("Content", stats);
        } catch (JSONException ex) {
            return false;
        }
        Map<String, String> headers = Collections.singletonMap("X-Droi-Api-Key", API_KEY);
        DroiError error = new DroiError();
        String url = STATISTICS_PATH + "/" + id;
        String body = request.toString();
        HttpApiClient.request(url, "PUT", body, headers, null, error);
        return error.isOk();
    }

    /**
     * Wi-Fi is reported directly. Any other connected network is classified by the telephony
     * network type as 2G, 3G, 4G or other, and no connection or no context gives NETWORK_NONE.
     */
    static byte getNetworkType() {
        Context ctx = CorePriv.getContext();
        if(ctx == null) {
            return StatRecord.NETWORK_NONE;
        }
        ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();
        if(info != null && info.isConnected()) {
            if(info.getType() == ConnectivityManager.TYPE_WIFI) {
                return StatRecord.NETWORK_WIFI;
            }
        } else {
            return StatRecord.NETWORK_NONE;
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm == null) {
            return StatRecord.NETWORK_NONE;
        }
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return StatRecord.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return StatRecord.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return StatRecord.NETWORK_4G;
            default:
                return StatRecord.NETWORK_OTHER;
        }
    }

    /**
     * Needs a non-empty list, since nextInt throws for 0; callers use it only right after an add
     * has pushed a queue past 200.
     */
    private void removeRandomRecord(LinkedList<StatRecord> records) {
        int size = records.size();
        int index = random.nextInt(size);
        records.remove(index);
    }

    /**
     * A missing or non-integer NextPeriodSec is logged, and the previous period stays in effect.
     */
    private void updatePeriod(JSONObject result) {
        try {
            nextPeriodSec = result.getInt("NextPeriodSec");
        } catch (JSONException ex) {
            DroiLog.e(MODULE, ex);
        }
    }

    /**
     * The operator string is split after three characters: "12345" gives MCC 123 and MNC 45, while
     * a three-character string leaves an empty MNC that fails to parse.
     */
    static short[] getMccMnc() {
        Context ctx = CorePriv.getContext();
        if (ctx != null) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String operator = tm.getNetworkOperator();
                if (operator != null && !operator.isEmpty() && operator.length() >= 3) {
                    try {
                        return new short[]{Short.parseShort(operator.substring(0, 3)), Short.parseShort(operator.substring(3))};
                    } catch (NumberFormatException ex) {
                    }
                }
            }
        }

        // {0, 0} is returned when no context or telephony service is available, or the operator
        // string is not an MCC and an MNC in digits.
        return new short[] { 0, 0 };
    }

    /**
     * Returns an empty string when there is no context or telephony service; otherwise returns
     * whatever the telephony manager reports.
     */
    static String getCarrierName() {
        Context ctx = CorePriv.getContext();
        if (ctx == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        return tm.getNetworkOperatorName();
    }

    /**
     * Creates a sync task and a job task that share one pending holder, then enqueues the sync
     * task under TASK_NAME with a delay of nextPeriodSec plus 0 to 59 random seconds. Only the
     * sync task enqueues the job task. Returns error 1070001 when the dispatcher refuses the task.
     */
    private DroiError scheduleHeartbeat() {
        final TaskDispatcher disp = TaskDispatcher.getDispatcher(DISPATCHER_NAME);
        final AtomicReference<Object[]> pending = new AtomicReference<>();

        final Runnable jobTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // This heartbeat's sync task sets pending just before it enqueues this task,
                    // so a null or wrong-sized array means no job arrived.
                    Object[] sync = pending.get();
                    if(sync == null || sync.length != 5) {
                        return;
                    }
                    String signature = (String) sync[0];
                    JSONObject st = (JSONObject) sync[1];
                    // A return of 0 is treated as a valid signature over st; any other value skips
                    // the job, but the nonce below is still reset.
                    int ret = Tutil.getInstance().ChkJSONStringDigitalSignature(st, signature);
                    // The nonce is consumed once. After the reset, any later run compares against
                    // 0, so only an STID of 1 can pass, and no sync sends the nonce 0 that earns it.
                    long expect = randomStid;
                    randomStid = 0;
                    if(ret == 0) {
                        long stid = st.getInt("STID");
                        // The signed STID must be the nonce sent in the last sync request plus
                        // one; otherwise the job is skipped, so an earlier signed reply cannot
                        // be run again.
                        if(stid != expect + 1) {
                            return;
                        }
                        // Runs the signed spec and uploads its output; the upload result is not
                        // checked here.
                        String data = NetDiagnostic.runSpec(st);
                        uploadJob(stid, data, sync);
                    }
                } catch (Exception ex) {
                    DroiLog.e(MODULE, ex);
                }
            }
        };

        // Runs one heartbeat: it stops if the ok queue is empty, then syncs, uploads the selected
        // records, trims the queues, adopts the new period, queues any signed job and finally
        // pushes changed statistics.
        final Runnable syncTask = new Runnable() {
            @Override
            public void run() {
                try {
                    int sendCounts = 0;
                    synchronized (ApmReporter.this) {
                        if(okRecords.size() == 0) {
                            return;
                        }
                        sendCounts = okRecords.size();
                    }
                    JSONObject result = requestSync(sendCounts);
                    if (result == null) {
                        return;
                    }
                    AtomicLong uploadTime = new AtomicLong(0);
                    LinkedList<StatRecord> records = collectRecords(result, uploadTime);

                    // The queues are trimmed only when the upload succeeded or nothing was
                    // selected; on failure every record stays queued for a later heartbeat.
                    if (records.size() == 0 || uploadRecords(records)) {
                        // Ok records are removed by comparing stid with the collection time, while
                        // failed records are removed by identity.
                        removeRecordsBefore(uploadTime.get());
                        synchronized (ApmReporter.this) {
                            failedRecords.removeAll(records);
                        }
                    }
                    updatePeriod(result);

                    // STDG marks a signed job. ST and DataHash must also be present, or the
                    // JSONException ends this run before the job is queued and before statistics
                    // are sent.
                    if(result.has("STDG")) {
                        Object[] sync = new Object[] {
                                result.getString("STDG"),
                                result.getJSONObject("ST"),
                                result.has("IPv4") ? result.getString("IPv4") : null,
                                result.has("IPv6") ? result.getString("IPv6") : null,
                                result.getString("DataHash")
                        };
                        pending.set(sync);
                        disp.enqueueTask(jobTask);
                    }

                    // The store is saved locally only after a successful upload, so a failed
                    // upload is retried on a later heartbeat.
                    if (SkvStore.getInstance().hasChanges()) {
                        if (uploadStatistics(SkvStore.getInstance().toJson())) {
                            SkvStore.getInstance().save();
                        }
                    }
                } catch (Exception ex) {
                    DroiLog.e(MODULE, ex);
                }
            }
        };

        Random rand = new Random();
        // For example, with nextPeriodSec 300 the delay is 300 to 359 seconds, passed as 300000 to
        // 359000 ms.
        int interval = nextPeriodSec + rand.nextInt(60);
        if (!disp.enqueueTask(syncTask, TASK_NAME, interval * 1000)) {
            return new DroiError(1070001, "trigger heartbeat fail.");
        }
        return new DroiError();
    }

    /**
     * Records stats only for URLs whose path maps to a known type; an unparseable URL or an
     * unknown path returns error 1070012 without queueing anything.
     */
    public DroiError report(DroiHttpRequest.RequestStats stat) {
        URI uri = parseUri(stat.url);
        if(uri == null) {
            return new DroiError(1070012, "invalid url");
        }
        byte type = resolveType(uri);
        if(type == StatRecord.TYPE_UNKNOWN) {
            return new DroiError(1070012, "type not found");
        }
        return saveRecord(stat, uri.getHost(), type);
    }

    /**
     * Works like report, but records every parseable URL as TYPE_DEFAULT without checking its
     * path.
     */
    public DroiError reportDefaultType(DroiHttpRequest.RequestStats stat) {
        URI uri = parseUri(stat.url);
        if(uri == null) {
            return new DroiError(1070012, "invalid url");
        }
        return saveRecord(stat, uri.getHost(), StatRecord.TYPE_DEFAULT);
    }
}
