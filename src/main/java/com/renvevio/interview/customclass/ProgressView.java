/*
 * Draws a time-based progress bar with three layers: marks at stored positions, a filled bar that
 * grows with wall-clock time while the state is START, and a cursor that blinks every 500 ms. The
 * scale is pixelsPerUnit, the screen width divided by totalTime, set in initView and recomputed by
 * reset or setTotalTime. onDraw calls invalidate at its end, so the view redraws continuously, and
 * each running frame adds the milliseconds since the previous frame times pixelsPerMs to
 * elapsedWidth. The Context given to the constructors and to reset must be an Activity, since both
 * cast it to read the display metrics.
 */
package com.renvevio.interview.customclass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.LinkedList;

/**
 * 功能:只用于进度显示
 */
public class ProgressView extends View {

    private Paint progressPaint;          //被滑过的区域画笔
    private Paint cursorPaint;            //滑块光标的画笔
    private Paint trackPaint;             //滑轨画笔
    private Paint markPaint;              //进度标记画笔
    private float cursorWidth = 4;              //游标宽度
    private float markWidth = 4;                //标记宽度
    private LinkedList<Integer> progressList = new LinkedList<>();       //进度集合
    /**
     * Pixels per millisecond of totalTime; a 1080-pixel-wide screen over the default 20000 ms
     * gives 0.054.
     */
    private float pixelsPerUnit = 0;            //每单位像素数
    private float totalTime = 20 * 1000;     //总时长
    /**
     * volatile, so a state written from another thread is seen by the next onDraw.
     */
    private volatile ProgressState state = ProgressState.PAUSE;
    private boolean cursorVisible = true;       //游标是否可见
    /**
     * Width already committed as progress; frameWidth is the part the current frame adds on top.
     */
    private float elapsedWidth = 0;
    private float frameWidth = 0;
    private float pixelsPerMs = 0;
    /**
     * Set at the end of every onDraw, paused or not, and 0 after reset; resuming therefore counts
     * only the time since the latest frame, not the whole pause.
     */
    private long lastFrameTime;
    private long lastBlinkTime = 0;

    public ProgressView(Context context) {
        super(context);
        initView(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Rescales so the screen width maps to the new total: 0.054 px/ms over 20000 ms becomes 0.054
     * * 20000 / 10000 = 0.108 for a 10000 ms total. Widths already accumulated are not rescaled.
     */
    public void setTotalTime(float totalTime) {
        // The full width stays the whole length, as reset sets it.
        pixelsPerUnit = pixelsPerUnit * this.totalTime / totalTime;
        pixelsPerMs = pixelsPerUnit;
        this.totalTime = totalTime;
    }

    /**
     * Returns the bar to an empty, paused start for a new total, clearing both widths and both
     * timers; the mark list and cursor visibility are kept.
     */
    public void reset(Context context, float totalTime) {
        state = ProgressState.PAUSE;
        this.totalTime = totalTime;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        pixelsPerUnit = dm.widthPixels / this.totalTime;
        pixelsPerMs = pixelsPerUnit;
        elapsedWidth = 0;
        frameWidth = 0;
        lastFrameTime = 0;
        lastBlinkTime = 0;
    }


    private void initView(Context context) {
        progressPaint = new Paint();
        cursorPaint = new Paint();
        trackPaint = new Paint();
        markPaint = new Paint();
        setBackgroundColor(Color.parseColor("#1A1A1A"));
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.parseColor("#F04848"));
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setColor(Color.parseColor("#FFFFFF"));
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(Color.parseColor("#666666"));
        markPaint.setStyle(Paint.Style.FILL);
        markPaint.setColor(Color.parseColor("#FFB300"));
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        pixelsPerUnit = dm.widthPixels / totalTime;
        pixelsPerMs = pixelsPerUnit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long currentTime = System.currentTimeMillis();
        //画入点标记
        if(!progressList.isEmpty()) {
            for(int point : progressList) {
                // Mark positions use the same unit as totalTime, so at 0.054 px/ms a mark at 5000
                // sits 270 px in.
                float left = point * pixelsPerUnit;
                canvas.drawRect(left, 0, left + markWidth, getMeasuredHeight(), markPaint);
            }
        }
        //进度画笔（运行时）
        if(state == ProgressState.START) {
            // No frame since a reset: the progress starts with this frame.
            long milliseconds = lastFrameTime == 0 ? 0 : currentTime - lastFrameTime;
            // For example, 16 ms since the last frame at 0.054 px/ms adds 0.864 px.
            frameWidth = pixelsPerMs * milliseconds;
        }
        // Caps the bar at the view's measured width, so it stops growing on screen once elapsed
        // time passes the total.
        if(elapsedWidth + frameWidth <= getMeasuredWidth())
            canvas.drawRect(0, 0, elapsedWidth + frameWidth, getMeasuredHeight(), progressPaint);
        else
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), progressPaint);
        //游标
        if(lastBlinkTime == 0 || (currentTime - lastBlinkTime) >= 500) {
            //闪动
            cursorVisible = !cursorVisible;
            lastBlinkTime = System.currentTimeMillis();
        }
        if(cursorVisible) {
            // While running, the cursor also covers the span added in this frame.
            if(state == ProgressState.START)
                canvas.drawRect(elapsedWidth, 0, elapsedWidth + cursorWidth + frameWidth, getMeasuredHeight(), cursorPaint);
            else
                canvas.drawRect(elapsedWidth, 0, elapsedWidth + cursorWidth, getMeasuredHeight(), cursorPaint);
        }
        // elapsedWidth grows only while running; in PAUSE the last frameWidth is drawn on top but
        // never added.
        if(state == ProgressState.START) {
            elapsedWidth += frameWidth;
        }
        lastFrameTime = System.currentTimeMillis();
        invalidate();
    }

    /**
     * On PAUSE, frameWidth becomes one millisecond's width, so a paused bar shows elapsedWidth
     * plus that sliver until START gives frameWidth a fresh value in onDraw.
     */
    public void setCurrentState(ProgressState state) {
        this.state = state;
        if(this.state == ProgressState.PAUSE)
            frameWidth = pixelsPerMs;
    }

    /**
     * Stores a mark position in totalTime units; it shows from the next frame, since onDraw runs
     * continuously.
     */
    public void addProgress(int progress) {
        progressList.add(progress);
    }

    /**
     * 获取进度集合
     */
    public LinkedList<Integer> getProgressList() {
        // Returns the live list, so changes the caller makes alter the marks drawn.
        return progressList;
    }

    public enum ProgressState {
        START(1),
        PAUSE(2);

        private int value ;

        ProgressState(int value){
            this.value = value;
        }

        int getValue(){
            return value;
        }

        /**
         * Returns the constant with the matching value and falls back to PAUSE for any other
         * number, such as 3.
         */
        static ProgressState fromValue(int value){
            for(ProgressState hsCode: values()){
                if(value == hsCode.getValue())
                    return hsCode;
            }
            return ProgressState.PAUSE;
        }
    }
}
