package com.ixvirex.sdk.core;

/**
 * An HTTP exchange of the SDK; its RequestStats is what ApmReporter records of one.
 */
public class DroiHttpRequest
{
    public static class RequestStats
    {
        public String url;
        public long sequence;
        public byte protocolType;
        public byte sourceType;
        public int bytesSent;
        public int bytesReceived;
        public short statusCode;
        public int errorCode;
        public short subErrorCode;
        /** When the request was made, epoch milliseconds. */
        public long timestamp;
        /** "<request ms>T<response ms>". */
        public String timing;
    }
}
