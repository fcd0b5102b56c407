/*
 * Draws a white circle sized to the view width whose alpha pulses between 0x30 and 0x6C while
 * running. start resets the pulse and begins a handler loop that invalidates every 30 ms, and each
 * onDraw steps alpha by 2. stop only clears the flag, so the loop lapses at its next message.
 */
package com.nordefen.photoeditor.gridcollages.lockshow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.AppConfig;

public class TwinkleRoundView extends View {
    private boolean running = false;
    private int alpha = 0x30;
    private int maxAlpha = 0x6C;
    private int minAlpha = 0x30;
    private int phase = 0;
    Paint paint = null;

    public TwinkleRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        TypedArray ta = getContext().obtainStyledAttributes(attrs, AppConfig.Styleables.CircleProgressBar);
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = this.getWidth();
        float height = this.getHeight();

        if (running) {
            if (phase == 0) {
                // Alpha moves in steps of 2 between 0x30 and 0x6C (48 to 108), taking 30 steps
                // each way; the exact equality checks work because both limits are reachable from
                // 0x30 in steps of 2.
                if (alpha == maxAlpha) {
                    phase = 1;
                } else {
                    alpha += 2;
                }
            } else {
                if (alpha == minAlpha) {
                    phase = 0;
                } else {
                    alpha -= 2;
                }
            }

            paint.setColor(Color.argb(alpha, 255, 255, 255));
        } else {
            // When not running, the circle is drawn at the minimum alpha.
            paint.setColor(Color.argb(minAlpha, 255, 255, 255));
        }

        paint.setAntiAlias(true);
        // The radius is half the width minus one pixel; height only sets the centre.
        canvas.drawCircle(width / 2, height / 2, width / 2 - 1, paint);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void start() {
        running = true;
        alpha = 0x30;
        phase = 0;
        // Clearing pending messages first stops a repeated start from running two loops at once.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    public void stop() {
        // Only clears the flag; the handler stops reposting at its next message, and the next draw
        // uses the minimum alpha.
        running = false;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                invalidate();
                if (running) {
                    sendEmptyMessageDelayed(0, 30);
                }
            }
        }
    };
}
