/*
 * Draws a fixed-size ring progress indicator: a full pale ring with a darker arc over it. The arc
 * starts at the top and sweeps clockwise by the stored percentage. Size and geometry are fixed in
 * dp at construction, and onMeasure reports that size whatever the parent offers.
 */
package cn.talvizo.silkroad.translation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.talvizo.silkroad.R;

public class CircleProgressView extends View {
    private RectF mOval; //用于定义的圆弧的形状和大小的界限
    private Paint mPaint;

    private int mProgress; //当前进度(0-100)
    private int mStrokeWidth; //画笔宽度
    private int mViewWidth; // 圆环的直径+边框(paint的宽度)

    public CircleProgressView(Context context) {
        super(context);
        instantiate(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        instantiate(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        instantiate(context, attrs);
    }

    /**
     * Rounds dp to the nearest pixel: 1 dp at density 1.5 gives (int)(1.5 + 0.5) = 2.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void instantiate(Context context, AttributeSet attrs) {
        mProgress = 0;
        int radius = 20;
        mStrokeWidth = dip2px(context, 1);
        // The oval's edges use the integer half of the stroke: at density 2 the stroke is 2 px and
        // the oval spans 1 to 40 px on each axis.
        mOval = new RectF(mStrokeWidth / 2, mStrokeWidth / 2, dip2px(context, radius), dip2px(context, radius)); //左上角和右下角

        mPaint = new Paint();
        mPaint.setAntiAlias(true); //设置是否使用抗锯齿功能
        mPaint.setStyle(Paint.Style.STROKE);  //设置空心
        mPaint.setStrokeWidth(mStrokeWidth); //画笔宽度

        // At density 2 this is 40 + 1 = 41 px square.
        mViewWidth = dip2px(context, radius) + mStrokeWidth / 2; // view 应该为圆环的直径 + 边框
        setBackgroundColor(getResources().getColor(R.color.trans)); // 必须要透明背景！否则默认会为黑色
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mViewWidth, mViewWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //总进度圆弧
        mPaint.setColor(getResources().getColor(R.color.language_yellow_pb));
        canvas.drawArc(mOval, 270, 360, false, mPaint);

        //当前进度圆弧
        if (mProgress > 0) {
            mPaint.setAlpha(0);//设置画笔的透明度
            mPaint.setColor(getResources().getColor(R.color.language_yellow));
            // The sweep uses integer maths: progress 25 gives 90 degrees and 33 gives 118. The
            // value is not clamped here.
            canvas.drawArc(mOval, 270, mProgress * 360 / 100, false, mPaint); //根据进度画圆弧

        }
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

}
