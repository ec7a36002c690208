/*
 * Builds the raw reply that BaseResponse subclasses decode. parseResponse reads the 32-byte binary
 * header field by field, then reads the rest of the stream as body text. parseErrorResponse reads
 * no header and marks the reply OTHER_ERROR. The public constructor builds a reply from a result
 * and a body alone.
 */
package com.eltavo.pay.sdk.server.response;

import com.eltavo.pay.sdk.server.HttpConnectionHelper;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.server.request.BaseRequest;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class NetResponse {
    BaseResponse.ResponseHeader header;
    String body;

    private NetResponse() {}

    public NetResponse(ResultCode result, String body) {
        header = new BaseResponse.ResponseHeader();
        header.result = result;
        this.body = body;
    }

    public static NetResponse parseResponse(DataInputStream dis) {
        NetResponse resp = new NetResponse();
        try {
            resp.header = new BaseResponse.ResponseHeader();
            // DataInputStream reads big-endian values, in the same order as the offsets in
            // ResponseHeader; reordering these reads shifts every later field.
            resp.header.random = dis.readShort();
            resp.header.length = dis.readInt();
            resp.header.encryptionType = dis.readByte();
            resp.header.result = ResultCode.getResultCode(dis.readInt());
            resp.header.interfaceIndex = dis.readShort();
            dis.readFully(resp.header.reserve);
            resp.body = HttpConnectionHelper.toString(new BufferedReader(new InputStreamReader(dis),
                    512));
        } catch (IOException e) {
            e.printStackTrace();
            // A stream that ends early, for example before the 19 reserved bytes that readFully
            // needs, lands here: the result becomes OTHER_ERROR and the body stays null.
            resp.header.result = ResultCode.OTHER_ERROR;
        }

        return resp;
    }

    public BaseResponse.ResponseHeader getHeader() {
        return header;
    }

    public static NetResponse parseErrorResponse(DataInputStream dis, BaseRequest req) {
        NetResponse resp = new NetResponse();
        try {
            resp.header = new BaseResponse.ResponseHeader();
            resp.header.encryptionType = 0;
            // No header is read from the stream, so the interface index comes from the request,
            // and encryption type 0 means the body is Base64-decoded but never decrypted.
            resp.header.interfaceIndex = req.interfaceIndex;
            resp.header.result = ResultCode.OTHER_ERROR;
            resp.body = HttpConnectionHelper.toString(new BufferedReader(new InputStreamReader(dis),
                    512));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resp;
    }
}
