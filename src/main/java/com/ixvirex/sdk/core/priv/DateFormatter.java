package com.ixvirex.sdk.core.priv;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times of stored objects: ISO 8601 in UTC with milliseconds, e.g. 2026-12-17T15:57:59.123Z.
 */
public class DateFormatter
{
    public static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
