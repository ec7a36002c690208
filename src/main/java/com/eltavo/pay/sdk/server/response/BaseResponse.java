/*
 * Common base for the reply wrappers. The constructor shares the NetResponse header and turns the
 * Base64 body into text, decrypting it first when the header asks for 3DES. It then hands that
 * text to parseData, which subclasses override. Because parseData runs inside this constructor,
 * subclass fields it sets must have no initializer, or the initializer would overwrite them once
 * super returns.
 */
package com.eltavo.pay.sdk.server.response;

import android.text.TextUtils;
import android.util.Base64;

import com.eltavo.pay.sdk.crypt.DES3;
import com.eltavo.pay.sdk.server.ResultCode;

public class BaseResponse {
    /**
     * Binary header of 32 bytes (2+4+1+4+2+19), laid out at the byte offsets noted on each field.
     */
    static class ResponseHeader {
        short random; // 0-1
        int length; // 2-5
        byte encryptionType; // 6
        public ResultCode result; // 7-10
        short interfaceIndex; // 11-12
        byte[] reserve = new byte[19]; // 13-31
    }

    ResponseHeader header;
    /**
     * Set only when the result is still OTHER_ERROR after parsing; it stays null when decoding
     * throws.
     */
    String body;

    public BaseResponse(NetResponse res) {
        header = res.header;
        try {
            String data = decode(res);
            if (!TextUtils.isEmpty(data)) {
                parseData(data);
            }
            if (header.result == ResultCode.OTHER_ERROR) {
                body = res.body;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a body that can't be read is no answer, whatever the header said
            header.result = ResultCode.OTHER_ERROR;
        }
    }

    public ResultCode getResult() {
        return header.result;
    }

    private String decode(NetResponse res) throws Exception {
        String result = "";
        byte[] buffer = new byte[] {};
        if (!TextUtils.isEmpty(res.body)) {
            try {
                buffer = Base64.decode(res.body, Base64.NO_WRAP);
                // encryption type 2: body is 3DES (CBC) encrypted
                if (res.header.encryptionType == 2) {
                    try {
                        buffer = DES3.des3DecodeCBC(buffer);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
            } catch (Exception e) {
                throw e;
            }
        }
        // An empty or missing body gives an empty string here, so the constructor skips parseData.
        result = new String(buffer);
        return result;
    }

    void parseData(String data) {}
}
