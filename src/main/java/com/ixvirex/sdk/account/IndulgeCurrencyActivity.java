/*
 * Shows a notice screen chosen by an integer result code from the launching Intent, with either a
 * single confirm button or a pair of exit and certification buttons. onCreate reads the type,
 * result-code and tip-text extras and binds views by resource name through ResUtil. initView then
 * picks the text and button layout, and may overwrite the type. onClick uses the tapped view and
 * that final type to decide whether to finish, report RESULT_OK to the caller, or hand off to the
 * authenticator.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixvirex.sdk.account.util.ResUtil;
import com.ixvirex.sdk.account.util.Utils;

public class IndulgeCurrencyActivity extends Activity implements View.OnClickListener  {
    /**
     * Intent extra keys read in onCreate. They are public and non-final, so a caller launching
     * this screen uses the same names.
     */
    public static String TYPE = "type";
    public static String RESULT_CODE = "result_code";
    public static String TIP_CONTENT = "tip_content";
    private TextView mContent;
    private Button mConfirm;
    private TextView mExitGame;
    private TextView mCert;
    /**
     * Starts as the caller's "type" extra. initView may replace it for codes 2005, 2006 and 2007,
     * so onClick acts on the replaced value.
     */
    private String mType;
    /**
     * A missing extra defaults to 0. No branch in initView matches 0, so the layout's own text and
     * buttons stay as they are.
     */
    private int mResultCode;
    private DroiAuthenticator mDroiAuthenticator;
    private String mTipContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setScreenOrientation(this);
        // Only portrait windows get resize mode with the keyboard kept hidden; landscape keeps the
        // window's default input mode.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        int layoutId = ResUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_indulgecurrency");
        setContentView(layoutId);

        mContent = findViewById (ResUtil.getId(getApplicationContext(),
                "droi_account_sdk_indulgecurrency_content"));
        mConfirm = findViewById(ResUtil.getId(getApplicationContext(),
                "droi_account_sdk_indulgecurrency_btn"));

        mExitGame = findViewById(ResUtil.getId(getApplicationContext(),
                "droi_account_sdk_exitgame_btn"));

        mCert = findViewById(ResUtil.getId(getApplicationContext(),
                "droi_account_sdk_certhint_btn"));

        // These extras are read before initView runs, because initView branches on mResultCode and
        // shows mTipContent.
        mType = getIntent().getStringExtra(TYPE);
        mResultCode = getIntent().getIntExtra(RESULT_CODE, 0);
        mTipContent = getIntent().getStringExtra(TIP_CONTENT);
        mDroiAuthenticator = DroiAuthenticator.getInstance(this);
        mConfirm.setOnClickListener(this);
        mExitGame.setOnClickListener(this);
        // All three views share this activity as their listener. onClick tells them apart by
        // resource id.
        mCert.setOnClickListener(this);
        initView();
    }
    
    private void initView() {
        // The checks are separate ifs, not an else-chain, but no two codes overlap, so at most one
        // branch sets the text. Only 6001 and 6002 show caller-supplied text; a null tip extra
        // then reaches setText as null.
        if (mResultCode == 6001 ||
                mResultCode == 6002) {
            mContent.setText(mTipContent);
        }
        
        if (mResultCode == 2001) {
            String content = "亲爱的用户：\n" + "根据国家为预防青少年过度游戏规定:"
                    + "每日游戏累计不得超过1.5小时";

            mContent.setText (content);
        } else if (mResultCode == 2002) {
            String content = "亲爱的用户：\n" + "根据国家为预防青少年过度游戏规定:"
                    + "法定节假日每日游戏累计不得超过3小时";
            
            mContent.setText (content);
        }
        if (mResultCode == 2003) {
            String content = "亲爱的用户：\n"
                    + "根据国家为预防青少年过度游戏规定:"
                    + "每日22时至次日8时，不得为未成年人提供游戏服务";
            
            mContent.setText (content);
        }
        // Codes 2004 to 2007 switch to the two-button layout and relabel the exit button. For
        // example, 2005 labels it with "continue game" text and forces mType to
        // "cert_anonym_close", so pressing it returns RESULT_OK.
        if (mResultCode == 2004) {
            String content = "未实名账号15天内游戏总时长限制在1小时以内";
            mContent.setText (content);
            showTwoBtn();
            mExitGame.setText("退出游戏");
        }
        if (mResultCode == 2005) {
            String content = "未实名账号15天内游戏总时长限制在1小时以内";
            mContent.setText (content);
            showTwoBtn();
            mExitGame.setText("继续游戏");
            mType = "cert_anonym_close";
        }
        if (mResultCode == 2006) {
            String content = "亲爱的用户：\n"+"根据国家新闻出版署发布《关于防止未成年人沉迷网络游戏的通知》，所有游戏用户需使用有效身份证进行实名制注册。";
            mContent.setText (content);
            showTwoBtn();
            mExitGame.setText("退出游戏");
            mType = "cert_close";
        }
        if (mResultCode == 2007) {
            mContent.setText("未实名账号15天内游戏总时长限制在1小时以内");
            showTwoBtn();
            mExitGame.setText("退出游戏");
            mType = "cert_anonym_close";
        }
    }
    
    /**
     * Swaps the single confirm button for the exit and certification pair. Nothing switches back,
     * so the pair stays for the life of the activity.
     */
    private void showTwoBtn() {
        mExitGame.setVisibility(View.VISIBLE);
        mCert.setVisibility(View.VISIBLE);
        mConfirm.setVisibility(View.GONE);
    }

    public void onClick(View v) {
        // On the exit button, the two anonym-login types finish without setting a result, so the
        // caller receives Activity's default RESULT_CANCELED. Every other type, including null,
        // returns RESULT_OK with an empty Intent.
        if (v.getId() == ResUtil.getId(this, "droi_account_sdk_exitgame_btn")) {
            if (!TextUtils.isEmpty(mType) && TextUtils.equals(mType, "frist_anonym_login")) {
                finish();
            } else if (!TextUtils.isEmpty(mType) && TextUtils.equals(mType, "free_anonym_login")) {
                finish();
            } else if (!TextUtils.isEmpty(mType) && TextUtils.equals(mType, "cert_anonym_close")) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            } else if (!TextUtils.isEmpty(mType) && TextUtils.equals(mType, "cert_close")) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            } else {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        } else if (v.getId() == ResUtil.getId(this, "droi_account_sdk_indulgecurrency_btn")) {
            // The confirm button always closes without a result, whatever the type.
            finish();
        } else {
            if (!TextUtils.isEmpty(mType) && TextUtils.equals(mType, "frist_anonym_login")) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            } else if (!TextUtils.isEmpty(mType) && TextUtils.equals(mType, "free_anonym_login")) {
                mDroiAuthenticator.goToCertHint();
            } else if (!TextUtils.isEmpty(mType) && TextUtils.equals(mType, "cert_anonym_close")) {
                finish();
            } else if (!TextUtils.isEmpty(mType) && TextUtils.equals(mType, "cert_close")) {
                finish();
            } else {
                finish();
            }
            
        }
    }
}
