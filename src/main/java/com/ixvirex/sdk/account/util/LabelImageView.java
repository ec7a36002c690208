package com.ixvirex.sdk.account.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that writes its content description over its image, so that the word shows,
 * hides and takes taps exactly with the button.
 */
public class LabelImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() == null) {
            return;
        }
        String word = getContentDescription().toString();
        paint.setTextSize(getHeight() / 2f);
        paint.setTextSize(Math.min(getHeight() / 2f, paint.getTextSize() * getWidth() * 0.8f / paint.measureText(word)));
        canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
