/*
 * Shows a non-cancelable dialog with a title, a message and one button, and reports the user's
 * choice back through a Handler. The layout and views are looked up by resource name at runtime.
 * The constructors only store the texts, the handler and the message code. onCreate then loads the
 * layout, binds the views and wires the listeners, in that order. A click on the button or on the
 * close icon sends a message whose what is the caller's code and whose arg1 tells which control
 * was used, then closes the dialog; with a null handler the dialog just closes.
 */
package com.eltavo.pay.sdk.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavo.pay.sdk.utils.ZYResourceUtil;

public class AccountCommonDialog extends Dialog {

    private Context mContext;
    private Handler mHandler;
    private int mWhat;
    /**
     * Set only by the constructor that takes a type; it stays -1 when either of the other
     * constructors is used.
     */
    private int mType = -1;
    private String mContentString;
    private String mTitleString;
    private String mButtonString;
    private TextView mDialog_title;
    private TextView mDialog_content;
    private Button mButton;
    private ImageView mDialogColse;

    /**
     * Sent in Message.arg1 so the handler can tell the button (1) from the close icon (2), while
     * Message.what carries the caller's code.
     */
    public static final int DIALOG_SURE = 1;
    public static final int DIALOG_CLOSE = 2;

    public AccountCommonDialog(Context context, int theme,Handler handler,int what, String content,
                               String title, String buttonName) {
        super(context, theme);
        this.mContext = context;
        this.mHandler = handler;
        this.mWhat = what;
        this.mContentString = content;
        this.mTitleString = title;
        this.mButtonString = buttonName;
    }

    /**
     * Uses the platform default dialog theme, and mType stays -1.
     */
    public AccountCommonDialog(Context context,Handler handler,int what, String content,
                        String title, String buttonName) {
        super(context);
        this.mContext = context;
        this.mHandler = handler;
        this.mWhat = what;
        this.mContentString = content;
        this.mTitleString = title;
        this.mButtonString = buttonName;
    }

    public AccountCommonDialog(Context context, int theme,Handler handler,int what, String content,
                        String title,int type, String buttonName) {
        super(context, theme);
        this.mContext = context;
        this.mHandler = handler;
        this.mWhat = what;
        this.mContentString = content;
        this.mTitleString = title;
        this.mButtonString = buttonName;
        this.mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the IDs below are resolved by name, so resources with exactly these names
        // must exist or the lookups fail.
        setContentView(ZYResourceUtil.getLayout(mContext,"zy_pay_account_dialog"));
        // findView must follow setContentView because findViewById searches the content view, and
        // initListener needs the views that findView found.
        findView();
        initListener();
        // Back presses and outside touches do not close the dialog, so only the two controls can
        // close it.
        setCancelable(false);
    }

    public void findView(){
        mDialog_title = findViewById(ZYResourceUtil.getId(mContext, "zy_pay_dialog_title_text"));
        mDialog_content = findViewById(ZYResourceUtil.getId(mContext, "zy_pay_dialog_content_text"));
        mButton = findViewById(ZYResourceUtil.getId(mContext, "zy_pay_dialog_content_button"));
        mDialogColse = findViewById(ZYResourceUtil.getId(mContext, "zy_pay_dialog_close"));

        mDialog_title.setText(mTitleString);
        mDialog_content.setText(mContentString);
        mButton.setText(mButtonString);

    }

    private void initListener(){
        mDialogColse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mHandler){
                    // obtainMessage takes a pooled Message already targeted at this handler.
                    Message message = mHandler.obtainMessage();
                    message.what = mWhat;
                    message.arg1 = DIALOG_CLOSE;
                    mHandler.sendMessage(message);
                    dismiss();
                }
                dismiss();
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a handler, a click only closes the dialog.
                if(null != mHandler){
                    Message message = mHandler.obtainMessage();
                    message.what = mWhat;
                    message.arg1 = DIALOG_SURE;
                    mHandler.sendMessage(message);
                }
                dismiss();
            }
        });
    }

}
