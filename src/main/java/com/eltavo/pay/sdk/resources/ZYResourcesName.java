/*
 * Holds string resource names as constants, in the form ZYResources.getStringIdentifier takes.
 */
package com.eltavo.pay.sdk.resources;

public class ZYResourcesName {

    public final class KKString {
        public static final String KK_CANCEL = "kk_cancel";
        public static final String KK_CONFIRM = "kk_confirm";
        public static final String KK_SEND_SMS_MSG = "kk_send_sms_msg";
        public static final String KK_SEND_SMS_SENDING = "kk_send_sms_sending";

        public KKString() {
        }
    }
}
