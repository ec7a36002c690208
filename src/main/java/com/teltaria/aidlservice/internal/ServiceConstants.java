/*
 * Shared constants for the service layer. They cover content-encoding labels, negative error and
 * state codes with 0 for success, HTTP header names, a validation path, timeouts, an address for
 * fetching a server IP list, and key-file parameters. Several groups reuse the same small
 * integers, so a value alone does not tell which group it came from.
 */
package com.teltaria.aidlservice.internal;

public class ServiceConstants {

    /**
     * Two encoding labels: a custom prefixed one and the standard gzip token.
     */
    public static final String DROI_GZIP_ENCODING = "Droi-gzip";

    public static final String GZIP_ENCODING = "gzip";

    public static final String DROI_PREFIX = "Droi";

    /**
     * Error codes are negative, and each name carries the magnitude, so ERR_CODE_10000 is -10000.
     */
    public static final int ERR_CODE_10000 = -10000;
    public static final int ERR_CODE_10001 = -10001;
    public static final int ERR_CODE_10002 = -10002;
    public static final int ERR_CODE_10004 = -10004;
    /**
     * Same value as ERR_CODE_10004, so a comparison cannot distinguish the two.
     */
    public static final int ERR_CODE_10004_ALT = -10004;
    public static final int ERR_CODE_10006 = -10006;

    public static final int ERR_CODE_10007 = -10007;

    /**
     * Zero separates success from all the negative codes; STATE_ZERO and MODE_ZERO share this
     * value.
     */
    public static final int RESULT_SUCCESS = 0;

    public static final int ERR_CODE_1001  = -1001;
    public static final int ERR_CODE_1002  = -1002;
    public static final int ERR_CODE_1003  = -1003;
    public static final int ERR_CODE_1004  = -1004;
    public static final int ERR_CODE_1005  = -1005;
    public static final int ERR_CODE_1006  = -1006;
    public static final int ERR_CODE_1007  = -1007;
    public static final int ERR_CODE_1008  = -1008;
    public static final int ERR_CODE_1009  = -1009;
    public static final int ERR_CODE_1010  = -1010;
    public static final int ERR_CODE_1011  = -1011;
    public static final int ERR_CODE_1012  = -1012;
    public static final int ERR_CODE_1013  = -1013;
    public static final int ERR_CODE_1014  = -1014;
    public static final int ERR_CODE_1015  = -1015;
    public static final int ERR_CODE_1019  = -1019;
    public static final int ERR_CODE_1030  = -1030;
    public static final int ERR_CODE_1099  = -1099;
    public static final int ERR_CODE_1100  = -1100;
    /**
     * The list is out of numeric order, with 1016 to 1018 after 1100, but each value in this group
     * is still distinct.
     */
    public static final int ERR_CODE_1016  = -1016;
    public static final int ERR_CODE_1017  = -1017;
    public static final int ERR_CODE_1018  = -1018;

    public static final int ERR_CODE_10201  = -10201;
    public static final int ERR_CODE_10202  = -10202;
    public static final int ERR_CODE_10203  = -10203;
    public static final int ERR_CODE_10211  = -10211;
    public static final int ERR_CODE_10212  = -10212;

    /**
     * FLAG_ONE, FLAG_ONE_ALT, OPTION_ONE, OPTION_ONE_ALT, MODE_ONE and TYPE_ONE all equal 1.
     */
    public static final int FLAG_ONE = 1;
    public static final int STATE_MINUS_12 = -12;
    public static final int STATE_MINUS_13 = -13;
    public static final int STATE_MINUS_14 = -14;
    public static final int STATE_MINUS_21 = -21;
    public static final int STATE_MINUS_22 = -22;
    public static final int STATE_MINUS_23 = -23;
    public static final int STATE_MINUS_99 = -99;

    public static final int FLAG_ONE_ALT = 1;
    public static final int FLAG_TWO = 2;

    /**
     * These state codes run from 0 down to -11 in steps of one. The group above adds -12 to -14,
     * -21 to -23 and -99, and none of them overlap.
     */
    public static final int STATE_ZERO = 0;
    public static final int STATE_MINUS_1 = -1;
    public static final int STATE_MINUS_2 = -2;
    public static final int STATE_MINUS_3 = -3;
    public static final int STATE_MINUS_4 = -4;
    public static final int STATE_MINUS_5 = -5;
    public static final int STATE_MINUS_6 = -6;
    public static final int STATE_MINUS_7 = -7;
    public static final int STATE_MINUS_8 = -8;
    public static final int STATE_MINUS_9 = -9;
    public static final int STATE_MINUS_10 = -10;
    public static final int STATE_MINUS_11 = -11;

    public static final String VALIDATE_PATH   = "/validate";

    /**
     * Custom headers share the X-Droi prefix; HTTP treats header names case-insensitively.
     */
    public static final String HEADER_DROI_ID  = "X-Droi-ID";

    public static final int OPTION_ONE = 1;

    /**
     * The cast is required because 0xA2 (162) is outside byte's range; the stored value is -94,
     * and masking with 0xFF recovers 162.
     */
    public static final byte XOR_KEY = (byte) 0xA2;

    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    public static final String HEADER_DROI_STATUS = "X-Droi-Status";
    public static final String HEADER_DROI_OTP = "X-Droi-Otp";
    public static final String HEADER_DROI_TS = "X-Droi-TS";
    public static final String HEADER_DROI_ZC = "X-Droi-ZC";
    public static final String HEADER_DROI_API_KEY = "X-Droi-Api-Key";
    public static final String HEADER_DRID = "Drid";
    public static final int OPTION_ONE_ALT = 1;

    public static final int TIMEOUT_MS = 1000;
    /**
     * Derived from the base timeout: 5 × 1000 = 5000 ms.
     */
    public static final int LONG_TIMEOUT_MS = 5 * TIMEOUT_MS;

    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    /**
     * Not final, so code can reassign it at runtime, unlike the other constants.
     */
    public static String SERVER_IP_LIST_URL = "http://203.0.113.1:18080/v2/ip_list";

    public static final String KEY_FILE_NAME = "droi.key";

    /**
     * 16 is an exact multiple of the block size of 4, so the key splits into four blocks with no
     * remainder.
     */
    public static final int KEY_LENGTH_BYTES = 16;

    public static final int KEY_BLOCK_SIZE = 4;

}
