/*
 * Keeps the offset between a server-supplied epoch time and the local clock, so callers can read
 * an estimated server time; synced marks whether an offset has been set.
 */
package com.teltaria.aidlservice.internal;

public class ServerClock {

    private boolean synced = false;
    private long serverTime = 0;
    private long timeOffset = 0;//毫秒数

    public ServerClock(){
    }

    /**
     * Only resets the flag; the old offset remains, so getCurrentTime still applies it.
     */
    public void clear(){
        synced = false;
    }

    public void setServerTime(long unixEpochMilis) {
        serverTime = unixEpochMilis;
        // For example, a server time of 1,000,500 with a local time of 1,000,000 gives an offset
        // of 500 ms, which is added to every later reading.
        timeOffset = unixEpochMilis - System.currentTimeMillis();
        synced = true;
    }

    public void setSynced(boolean synced){
        this.synced = synced;
    }

    public boolean isSynced(){
        return this.synced;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis() + timeOffset;
    }

}
