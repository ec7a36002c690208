package com.eltavo.pay.sdk.utils.threadpool;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 自定义获取验证码按钮倒计时控件
 */
public class CountDownTimerUtils extends CountDownTimer {

    /**
     * Countdown button for requesting a verification code; disabled while ticking, re-enabled on
     * finish.
     */
    private TextView mTextView;

    /**
     * @param textView          The TextView
     * @param millisInFuture    The number of millis in the future from the call to start()
     *                          until the countdown is done and onFinish() is called.
     * @param countDownInterval The interval along the way to receive onTick(long) callbacks.
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Set again on every tick, so the button stays disabled for the whole countdown.
        mTextView.setClickable(false); //设置不可点击
        // Integer division drops the remainder, e.g. 59999 ms shows 59.
        mTextView.setText(millisUntilFinished / 1000 + "秒后可重新发送"); //设置倒计时时间
        //将前两个字符设为红色
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // Colours the first two characters; with 9 seconds left these are "9" and "秒".
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mTextView.setText(spannableString);

    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取");
        // Restores the click that every tick disabled.
        mTextView.setClickable(true);//重新获得点击
    }
}
