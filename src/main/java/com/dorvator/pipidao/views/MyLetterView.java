/*
 * Draws a vertical column of 27 index labels, A to Z then "#", and turns touches on it into the
 * label under the finger. Each label gets an equal slice of the height. The same slice arithmetic
 * is used to draw and to hit-test. Only a change of label reaches the listener, and the highlight
 * lasts until the gesture ends.
 */
package com.dorvator.pipidao.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index beside the contact list ("#" last, for names that start with no letter).
 * Touching or sliding over a letter passes it to OnSlidingListener.sliding.
 */
public class MyLetterView extends View {

    /**
     * The order sets both the top-to-bottom drawing order and the touch mapping, so index 26 is
     * always "#".
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnSlidingListener onSlidingListener;

    /** Index of the letter under the finger, -1 when not touched. */
    private int choose = -1;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnSlidingListener {

        public void sliding(String str);

    }

    public MyLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSlidingListener(OnSlidingListener onSlidingListener) {
        this.onSlidingListener = onSlidingListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a height of 540 px, each cell is 20 px, and on a view at least 20 px wide the text
        // size is 16.
        float cell = getHeight() / (float) LETTERS.length;
        paint.setTextSize(Math.min(cell, getWidth()) * 0.8f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xff) : Color.DKGRAY);
            // The x is the view's centre because the constructor sets the paint to centre-aligned
            // text. The baseline sits 80% of the way down each cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For a height of 540 and y = 50, 50/540*27 = 2.5, which truncates to 2, or "C". A y
        // slightly above the top also truncates to 0, while a y below the view gives 27 or more
        // and fails the range check.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The listener fires only on a change, so resting on one letter reports it once.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (onSlidingListener != null) {
                        onSlidingListener.sliding(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
            // Up, cancel and any other action clear the highlight.
            default:
                choose = -1;
                invalidate();
                break;
        }
        // Returning true claims the gesture, so the later move events keep arriving here.
        return true;
    }
}
