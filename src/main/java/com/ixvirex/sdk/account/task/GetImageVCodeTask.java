/*
 * Requests a captcha image for a token and decodes the reply bytes into a Bitmap for the listener.
 * Unlike the string tasks, it reads the raw byte stream through NetworkUtil instead of going
 * through post.
 */
package com.ixvirex.sdk.account.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvirex.sdk.account.Constants;
import com.ixvirex.sdk.account.TaskListener;
import com.ixvirex.sdk.account.util.NetworkUtil;

import java.util.Map;

/**
 * Fetches a captcha image for the signed-in account's token; null when none could be had.
 */
public class GetImageVCodeTask extends AccountTask<Bitmap> {
    private final Map<String, String> mParams;

    public GetImageVCodeTask(String token, String appId, String packageName, TaskListener<Bitmap> listener) {
        super(listener);
        mParams = form("token", token, "appid", appId, "pkg", packageName);
    }

    @Override
    protected Bitmap request() {
        byte[] image = NetworkUtil.postRequestWithStreamResponse(Constants.getServerUrl("account/captcha"), mParams);
        // A null body gives null, and decodeByteArray also returns null when the bytes are not a
        // decodable image, so a listener must accept null in both cases.
        return image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
    }
}
