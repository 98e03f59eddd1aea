/*
 * Clips the view's drawing to a rounded rectangle or oval and strokes a border along the same
 * path. With mutate_background, the draw override clips everything, background included; otherwise
 * draw runs as usual and only onDraw, the image content, is clipped. Either way drawInShape
 * rebuilds the path from the current size on each draw.
 */
package cn.talvizo.silkroad.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.talvizo.silkroad.R;

/** An ImageView drawn with rounded corners (or as an oval) and an optional border. */
public class RoundedImageView extends ImageView {

	private float mCornerRadius;
	private float mBorderWidth;
	/**
	 * Used when the border_color attribute is absent.
	 */
	private int mBorderColor = Color.BLACK;
	private boolean mMutateBackground;
	private boolean mOval;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		mBorderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.RoundedImageView_border_color, mBorderColor);
		mMutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
		mOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void draw(Canvas canvas) {
		if (mMutateBackground) {
			drawInShape(canvas, true);
		} else {
			super.draw(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMutateBackground) {
			super.onDraw(canvas);
		} else {
			drawInShape(canvas, false);
		}
	}

	/** Draws the whole view (with its background) or only the image, clipped to the shape, then the border. */
	private void drawInShape(Canvas canvas, boolean whole) {
		// Inset by half the border because a stroke is centred on its path: a 4 px border on a 100
		// x 100 view gives a rectangle from 2 to 98, and the stroke then spans 0 to 100.
		mRect.set(mBorderWidth / 2, mBorderWidth / 2, getWidth() - mBorderWidth / 2, getHeight() - mBorderWidth / 2);
		mPath.reset();
		if (mOval) {
			mPath.addOval(mRect, Path.Direction.CW);
		} else {
			mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		// The save count lets restoreToCount drop the clip, so the border drawn afterwards is not
		// cut by it.
		int save = canvas.save();
		canvas.clipPath(mPath);
		if (whole) {
			super.draw(canvas);
		} else {
			super.onDraw(canvas);
		}
		canvas.restoreToCount(save);
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			canvas.drawPath(mPath, mBorderPaint);
		}
	}
}
