/*
 * Receives the WeChat authorization callback and, on success, turns the returned code into a user
 * profile for the login listener. onCreate reads the app credentials, then passes the launching
 * intent to the shared IWXAPI, which reports back through onResp. An approved response starts a
 * worker thread that makes two HTTP GET calls in order. The first exchanges the code for an access
 * token and open id, and the second fetches the profile with them. The parsed nickname, avatar and
 * gender reach PlatformLoginManger.mLoginListener on the UI thread, and the thread finishes the
 * activity when its attempt ends.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.ixvirex.sdk.account.manger.PlatformLoginManger;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.NetworkUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWXActivity extends Activity implements IWXAPIEventHandler{
    /**
     * Both values come from elements 0 and 1 of DroiAccount.getAuthAccount("wechat"), and only
     * getAccessTokenUrl uses them.
     */
    private String mWechatAppId;
    private String mWeChatAppSecret;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Read before handleIntent, because the response callback that call may trigger builds the
        // token URL from these fields.
        mWechatAppId = DroiAccount.getAuthAccount("wechat")[0];
        mWeChatAppSecret = DroiAccount.getAuthAccount("wechat")[1];
        
        // Delivers the intent's payload to onReq or onResp on this object; without this call no
        // authorization result reaches the activity.
        DroiAccount.mIWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Denied, cancelled and OK are handled each in their way; any other code closes the
        // activity.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "用户拒绝授权登录", Toast.LENGTH_SHORT).show();
                this.finish();
                break;
                
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "用户取消授权登录", Toast.LENGTH_SHORT).show();
                this.finish();
                break;
                
            case BaseResp.ErrCode.ERR_OK:
                // Only the OK branch casts, since a successful auth response carries the one-time
                // code that the token exchange needs.
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                requestAccountInfo(authResp.code);
                break;

            default:
                this.finish();
                break;
        }
    }
    
    private void requestAccountInfo(final String code){
        // An empty code returns here without starting the worker thread or making any network
        // call.
        if (TextUtils.isEmpty(code)) return;
        
        // Both requests run on a plain worker thread because Android does not allow network I/O on
        // the main thread; UI work is posted back through runOnUiThread in getWechatInfo.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = NetworkUtil.sendOkhttpGet(getAccessTokenUrl(code));
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // A token response without access_token is treated as an error, and the
                        // whole body is logged.
                        if(json.has("access_token")){
                            final String accessToken = json.getString("access_token");
                            final String openId = json.getString("openid");
                            if(!TextUtils.isEmpty(accessToken) && (!TextUtils.isEmpty(openId))){
                                // The second call reuses the token and open id from the first
                                // response, and result is overwritten with the profile JSON.
                                result = NetworkUtil.sendOkhttpGet(getUserinfoUrl(accessToken, openId));
                                if(!TextUtils.isEmpty(result)){
                                    json = new JSONObject(result);
                                    if(json.has("openid")) {
                                        // The open id passed on comes from the token response; the
                                        // profile body is only checked for an openid key.
                                        getWechatInfo(json, openId);
                                    }
                                }
                            }else{
                                AccountLog.w("wechat: 'access_token' or 'openid' is null...");
                            }
                        }else{
                            AccountLog.w("wechat: get access_token error.." + json.toString());
                        }
                    } catch (JSONException e) {
                        AccountLog.e("wechat: requestAccountInfo error" + e.toString());
                    }
                }
                // Reached on every outcome. On success, the runnable posted by getWechatInfo also
                // calls finish.
                BaseWXActivity.this.finish();
            }
        }).start();
    }
    
    /**
     * If nickname, headimgurl or sex is missing, getString throws JSONException, so the listener
     * is never called and only the stack trace is printed. On success, the listener call and
     * finish are posted together to the UI thread.
     */
    private void getWechatInfo(JSONObject json,final String openId) {
        try {
            final String nickName = json.getString("nickname");
            final String avatar = json.getString("headimgurl");
            final String gender = json.getString("sex");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlatformLoginManger.mLoginListener.weChartlogin(openId, nickName, avatar, gender);
                    BaseWXActivity.this.finish();
                }
            });
        } catch (JSONException e) {  
            e.printStackTrace();  
        } 
        
    }

    private String getAccessTokenUrl(String code) {
        // appendQueryParameter encodes each value, so the code and app credentials need no manual
        // escaping.
        final Uri.Builder builder = Uri.parse("https://api.weixin.qq.com/sns/oauth2/access_token")
                .buildUpon();
        builder.appendQueryParameter("appid", mWechatAppId);
        builder.appendQueryParameter("secret", mWeChatAppSecret);
        builder.appendQueryParameter("code", code);
        builder.appendQueryParameter("grant_type", "authorization_code");
        return builder.toString();
    }
    
    /**
     * Builds the profile request from the token and open id returned by the earlier exchange.
     */
    private String getUserinfoUrl(String accessToken, String openId) {
        final Uri.Builder builder = Uri.parse("https://api.weixin.qq.com/sns/userinfo")
                .buildUpon();
        builder.appendQueryParameter("access_token", accessToken);
        builder.appendQueryParameter("openid", openId);
        return builder.toString();
    }
}
