/*
 * Carries a result code and an optional message. The no-argument constructor gives success, and
 * the setters can change the outcome afterwards, so isOk reflects the current code. For example,
 * new DroiError(-2, "canceled") is not ok.
 */
package com.ixvirex.sdk;

/**
 * Result of an SDK call: code 0 is success, any other code an error with its message.
 */
public class DroiError {
    public static final int OK = 0;

    private int code;
    private String appendedMessage;

    public DroiError() {
        this(OK, null);
    }

    public DroiError(int code, String appendedMessage) {
        this.code = code;
        this.appendedMessage = appendedMessage;
    }

    public boolean isOk() {
        return code == OK;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getAppendedMessage() {
        return appendedMessage;
    }

    public void setAppendedMessage(String appendedMessage) {
        this.appendedMessage = appendedMessage;
    }

    @Override
    public String toString() {
        // Includes the message even when it is null, where it shows as "null".
        return "DroiError{code=" + code + ", message=" + appendedMessage + "}";
    }
}
