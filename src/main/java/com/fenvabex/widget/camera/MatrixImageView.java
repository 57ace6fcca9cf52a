/*
 * Lets the user drag, pinch-scale and twist-rotate an image by editing an image matrix from touch
 * events, and centers the image once after first measurement. Each gesture copies currentMatrix
 * into savedMatrix, and each move rebuilds currentMatrix from that snapshot plus the change since
 * the gesture began, so transforms do not compound between move events. The image setters record
 * the drawable's intrinsic size for the centering step. The MATRIX scale type set in the
 * constructor is needed for setImageMatrix to take effect.
 */
package com.fenvabex.widget.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MatrixImageView extends ImageView {
	private Matrix currentMatrix, savedMatrix;// 当前矩阵和保存的最早矩阵
	private PointF midF;// 两指的中点
	private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ZOOM = 2;// 状态常量
	private int mode = MODE_NONE;// 默认状态为无操作模式
	private float startX, startY; // 拖动起点的X、Y坐标
	/**
	 * Finger distance at the start of a zoom; scale is the current distance divided by it.
	 */
	private float oldDis;
	/**
	 * Finger-line angle in degrees at the start of a zoom.
	 */
	private float saveRotate;
	/**
	 * Set by onMeasure and polled by the centering task.
	 */
	private boolean mMeasureFinish;
	private Context mContext;
	/**
	 * Zero until an image is set; centering is skipped while either is zero.
	 */
	private int mDrawableW,mDrawableH;

	public MatrixImageView(Context context) {
		this(context, null);
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MatrixImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		setScaleType(ScaleType.MATRIX);
		Log.e("zys","MatrixImageView: "+getMeasuredWidth()+" "+getMeasuredHeight());
		setPadding(getMeasuredWidth()/2, getMeasuredHeight()/2, 0, 0);
		init();
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mMeasureFinish = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Each image setter refreshes the stored intrinsic size.
		setImageWidthHeight();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		setImageWidthHeight();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		setImageWidthHeight();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		setImageWidthHeight();
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Masking strips the pointer index so multi-touch actions match the cases below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			savedMatrix.set(currentMatrix);
			mode = MODE_DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDis = calDis(event);
			// A second finger within 10px is ignored, avoiding division by a near-zero distance;
			// the mode stays DRAG.
			if (oldDis > 10f) {
				savedMatrix.set(currentMatrix);
				midF = calMidPoint(event);
				mode = MODE_ZOOM;
				saveRotate = calRotation(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:// 多一只手指松开
			savedMatrix.set(currentMatrix);
			// When finger 0 lifts, the drag continues from finger 1, and the reverse; the fresh
			// snapshot above stops the image jumping.
			if (event.getActionIndex() == 0) {
				startX = event.getX(1);
				startY = event.getY(1);
			} else if (event.getActionIndex() == 1) {
				startX = event.getX(0);
				startY = event.getY(0);
			}
			mode = MODE_DRAG;
			break;
		case MotionEvent.ACTION_MOVE:// 图片移动和放大
			if (mode == MODE_DRAG) {
				currentMatrix.set(savedMatrix);
				float dx = event.getX() - startX;
				float dy = event.getY() - startY;
				currentMatrix.postTranslate(dx, dy);
			} else if (mode == MODE_ZOOM && event.getPointerCount() == 2) {
				float newDis = calDis(event);
				float rotation = calRotation(event);
				currentMatrix.set(savedMatrix);
				if (newDis > 10f) {
					float scale = newDis / oldDis;
					currentMatrix.postScale(scale, scale, midF.x, midF.y);
				}
				if (Math.abs(rotation - saveRotate) > 5f) {
					currentMatrix.postRotate(rotation - saveRotate,
							getMeasuredWidth() / 2, getMeasuredHeight() / 2);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mode = MODE_NONE;
			performClick();
			break;
		}
		// Applied after every event, and returning true keeps the rest of the gesture coming here.
		setImageMatrix(currentMatrix);
		return true;
	}


	private void init() {
		
		currentMatrix = new Matrix();
		savedMatrix = new Matrix();

		// 测量完成后将图片居中
		postDelayed(new Runnable() {

			@Override
			public void run() {
				// Polls every 300ms until measured, then shifts by half the free space; a
				// 1080px-wide view with a 600px drawable moves it 240px right.
				if (!mMeasureFinish) {
					postDelayed(this, 300);
					return;
				}
				if(mDrawableW!=0 && mDrawableH!=0){
					currentMatrix.postTranslate((getMeasuredWidth() - 
							mDrawableW)/2,(getMeasuredHeight() - mDrawableH)/2);
					setImageMatrix(currentMatrix);
				}
			}
		}, 300);
	}
	
	private void setImageWidthHeight(){
		Drawable drawable = getDrawable();
		if(drawable==null){
			return;
		}
		mDrawableW = drawable.getIntrinsicWidth();
		mDrawableH = drawable.getIntrinsicHeight();
	}

	private float calDis(MotionEvent event) {
		// Needs at least two pointers; returns their straight-line distance in pixels.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private PointF calMidPoint(MotionEvent motionEvent) {
		float x = motionEvent.getX(0) + motionEvent.getX(1);
		float y = motionEvent.getY(0) + motionEvent.getY(1);
		return new PointF(x / 2, y / 2);
	}

	private float calRotation(MotionEvent event) {
		// atan2 gives the angle of the line between the two pointers, from -180 to 180 degrees.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}
}
