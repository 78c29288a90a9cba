/*
 * Draws a square progress ring with centred text: a full background circle, then an arc whose
 * length follows mCurrent as a percentage, starting from one of four edges. Attributes read once
 * in the constructor fix stroke widths, colours, text size and start edge, and build the three
 * paints that onDraw reuses. setmCurrent and setCanvasText change that state and request a redraw,
 * and onDraw notifies the listener when progress is 100.
 */
package com.cylenor.weight;

import com.cylenor.xingmengkeji.R;
import res.StyleableIds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    //设置当前进度的画笔
    private Paint mPaintCurrent;
    // 设置外圆的画笔
    private Paint mPaintOut;
    //设置文字的画笔
    private TextPaint mPaintText;

    //文字大小
    private float mTextSize;
    //文字颜色
    private int mTextColor;

    /**
     * 空白圆环的画笔宽度
     */
    private float mPaintWidth;
    /**
     * 进度的画笔宽度
     */
    private float mPaintProgressWidth;

    /**
     * 当前进度
     */
    private int mCurrent = 90;

    /**
     * 进度画笔绘制之后的颜色
     */
    private int mPaintColor = 0xffff0000;

    /**
     * 空白圆环进度画笔颜色
     */
    private int backColor = 0x00000000;
    /**
     * 进度起始点位置
     */
    private float startAngle;

    /**
     * 内部显示的文字信息
     */
    private String canvasText = "";

    /*
     * 进度起始点位置
     * 1-左，2-顶部，3-右，4-下
     */
    private int location;

    /**
     * Called from onDraw, so it fires on every redraw while mCurrent equals 100, not once per
     * completion; null means no notification.
     */
    private OnLoadingCompleteListener mLoadingCompleteListener;

    //初始化 布局
    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.CIRCLE_PROGRESS_VIEW);
        // Location defaults to 3, which maps to startAngle 0.
        location = typedArray.getInt(R.styleable.CircleProgressView_circleLocation, 3);
        // Unset widths default to 4dp and text to 18dp via dip2px; the progress colour falls back
        // to the field's initial red and the ring to opaque grey.
        mPaintWidth = typedArray.getDimension(R.styleable.CircleProgressView_circlePaintWidth, dip2px(context, 4));
        mPaintProgressWidth = typedArray.getDimension(R.styleable.CircleProgressView_circleProgressWidth, dip2px(context, 4));
        mPaintColor = typedArray.getColor(R.styleable.CircleProgressView_circlePaintColor, mPaintColor);
        backColor = typedArray.getColor(R.styleable.CircleProgressView_circleBackColor, 0xff888888);
        mTextSize = typedArray.getDimension(R.styleable.CircleProgressView_circleTextSize, dip2px(context, 18));
        mTextColor = typedArray.getColor(R.styleable.CircleProgressView_circleTextColor, 0xff000000);
        typedArray.recycle();

        //设置外圆的画笔
        mPaintOut = new Paint();
        //去锯齿
        mPaintOut.setAntiAlias(true);
        //设置画笔宽度
        mPaintOut.setStrokeWidth(mPaintWidth);
        //设置画笔风格
        mPaintOut.setStyle(Paint.Style.STROKE);
        //设置画笔颜色
        mPaintOut.setColor(backColor);
        // 设置线头
        mPaintOut.setStrokeCap(Paint.Cap.ROUND);

        //设置当前进度的画笔
        mPaintCurrent = new Paint();
        mPaintCurrent.setAntiAlias(true);
        mPaintCurrent.setStrokeWidth(mPaintWidth);
        mPaintCurrent.setStyle(Paint.Style.STROKE);
        mPaintCurrent.setColor(mPaintColor);
        mPaintCurrent.setStrokeCap(Paint.Cap.ROUND);
        // Overrides the width set above, so the progress arc uses the progress width, not the ring
        // width.
        mPaintCurrent.setStrokeWidth(mPaintProgressWidth);

        mPaintText = new TextPaint();
        mPaintText.setAntiAlias(true);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setColor(mTextColor);
        mPaintText.setTextSize(mTextSize);

        /**
         * 进度起始点位置
         * 1-左，2-顶部，3-右，4-下
         */

        switch (location) {
            case 1:
                startAngle = -180;
                break;
            case 2:
                startAngle = -90;
                break;
            case 3:
                startAngle = 0;
                break;
            case 4:
                startAngle = 90;
                break;
        }

    }

    /**
     * 根据手机分辨率从dp转成px
     */
    public static int dip2px(Context context, float dpValue) {
        // Rounds to nearest by adding 0.5 before truncating: at density 2.75, 18dp is 49.5 + 0.5 =
        // 50px, while 4dp is 11 + 0.5 = 11.5, which truncates to 11px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public int getmCurrent() {
        return mCurrent;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Inset by half the thicker stroke so neither stroke is clipped at the edge; a 200px view
        // with 11px strokes gets an oval from 5.5 to 194.5.
        RectF oval = new RectF(Math.max(mPaintWidth, mPaintProgressWidth) / 2,
                Math.max(mPaintWidth, mPaintProgressWidth) / 2,
                getWidth() - Math.max(mPaintWidth, mPaintProgressWidth) / 2,
                getHeight() - Math.max(mPaintWidth, mPaintProgressWidth) / 2);
        //画外圆
        canvas.drawArc(oval, 0, 360, false, mPaintOut);
        //画当前进度圆弧
        float sweep = -(float) (mCurrent * 360 / 100);
        canvas.drawArc(oval, startAngle, sweep, false, mPaintCurrent);

        //画文字
        StaticLayout layout = new StaticLayout(canvasText, mPaintText, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        // The layout already spans the full width with centred alignment, so shifting down by half
        // the view height less half the text height centres the text.
        canvas.translate(0, getHeight() / 2 - layout.getHeight() / 2);
        layout.draw(canvas);
        canvas.save();
        if (mLoadingCompleteListener != null && mCurrent == 100) {
            mLoadingCompleteListener.complete();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int min = Math.min(measuredWidth, measuredHeight);
        // Takes the sizes from both specs regardless of mode and keeps the smaller, so a 300 by
        // 200 offer measures 200 by 200 and the ring stays round.
        setMeasuredDimension(min, min);
    }


    public void setCanvasText(String canvasText) {
        this.canvasText = canvasText;
        // postInvalidate may be called from any thread, unlike invalidate in setmCurrent, which
        // must run on the UI thread.
        this.postInvalidate();
    }

    public void setmCurrent(int mCurrent) {
        // No clamping: values above 100 sweep past a full turn, and the listener fires only at
        // exactly 100.
        this.mCurrent = mCurrent;
        invalidate();
    }

    public void setOnLoadingCompleteListener(OnLoadingCompleteListener listener) {
        this.mLoadingCompleteListener = listener;
    }

    public interface OnLoadingCompleteListener {
        void complete();
    }
}
