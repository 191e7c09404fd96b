/*
 * Draws a crop rectangle over a fit-centred image, shades everything outside it, and lets drags
 * change it. onDraw and onTouchEvent both convert between mCrop's fractions and view pixels
 * through getImageRect, so only fractions are stored. ACTION_DOWN records what was grabbed in the
 * bit mask mDragged. Each ACTION_MOVE then applies the change since mLastX and mLastY.
 */
package org.calnolin.scan.application.views.cropview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows an image with a crop rectangle on top. Dragging inside the rectangle moves it; dragging
 * near an edge or a corner resizes it. The rectangle is kept as fractions (0..1) of the image.
 */
public class CropImageView extends AppCompatImageView {
    /**
     * These are bit flags for mDragged. A corner grab sets one horizontal and one vertical edge,
     * e.g. LEFT | TOP = 3, while MOVE is only ever set alone.
     */
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;
    private static final int MOVE = 16;
    /**
     * The smallest crop width or height, which is 5% of that side of the image.
     */
    private static final float MIN_SIZE = 0.05f;

    private final RectF mCrop = new RectF(0, 0, 1, 1);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private final float mTouchRadius;
    private int mDragged;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        // The grab distance of 24 dp in pixels, e.g. 48 px at density 2.
        mTouchRadius = 24 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mBorderPaint.setColor(Color.WHITE);
        mShadePaint.setColor(0x99000000);
    }

    /**
     * The chosen rectangle as fractions of the image width and height.
     */
    public RectF getCropRect() {
        return new RectF(mCrop);
    }

    /**
     * Where the image is drawn, in view coordinates.
     */
    private RectF getImageRect() {
        RectF rect = new RectF(getDrawable().getBounds());
        getImageMatrix().mapRect(rect);
        // The image matrix places the drawable inside the padding, so the padding is added back to
        // reach view coordinates. Callers check getDrawable() for null first.
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) return;
        RectF image = getImageRect();
        RectF crop = new RectF(image.left + mCrop.left * image.width(), image.top + mCrop.top * image.height(),
                image.left + mCrop.right * image.width(), image.top + mCrop.bottom * image.height());
        // The top and bottom bands span the full width, while the side bands cover only the crop's
        // height, so no area is shaded twice.
        canvas.drawRect(image.left, image.top, image.right, crop.top, mShadePaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, mShadePaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, mShadePaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, mShadePaint);
        canvas.drawRect(crop, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return false;
        RectF image = getImageRect();
        // The touch point as a fraction of the image, which falls outside 0..1 when the finger is
        // off the image.
        float x = (event.getX() - image.left) / image.width();
        float y = (event.getY() - image.top) / image.height();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The grab radius as a fraction on each axis: 48 px on a 480 px wide image gives
                // 0.1.
                float rx = mTouchRadius / image.width();
                float ry = mTouchRadius / image.height();
                mDragged = 0;
                if (y > mCrop.top - ry && y < mCrop.bottom + ry) {
                    // Left is tested before right, so on a rectangle narrower than two radii a
                    // press near both edges grabs the left one.
                    if (Math.abs(x - mCrop.left) < rx) mDragged |= LEFT;
                    else if (Math.abs(x - mCrop.right) < rx) mDragged |= RIGHT;
                }
                if (x > mCrop.left - rx && x < mCrop.right + rx) {
                    if (Math.abs(y - mCrop.top) < ry) mDragged |= TOP;
                    else if (Math.abs(y - mCrop.bottom) < ry) mDragged |= BOTTOM;
                }
                if (mDragged == 0 && mCrop.contains(x, y)) mDragged = MOVE;
                // Returning false from ACTION_DOWN means this view gets no further events of the
                // gesture.
                if (mDragged == 0) return false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragged == MOVE) {
                    // The step is clamped so the rectangle stays inside 0..1. With right at 0.9
                    // and a step of 0.2, it moves only 0.1.
                    mCrop.offset(Math.max(-mCrop.left, Math.min(1 - mCrop.right, x - mLastX)),
                            Math.max(-mCrop.top, Math.min(1 - mCrop.bottom, y - mLastY)));
                } else {
                    // Each edge is clamped to the image and kept at least MIN_SIZE from the
                    // opposite edge.
                    if ((mDragged & LEFT) != 0) mCrop.left = Math.max(0, Math.min(mCrop.right - MIN_SIZE, x));
                    if ((mDragged & RIGHT) != 0) mCrop.right = Math.min(1, Math.max(mCrop.left + MIN_SIZE, x));
                    if ((mDragged & TOP) != 0) mCrop.top = Math.max(0, Math.min(mCrop.bottom - MIN_SIZE, y));
                    if ((mDragged & BOTTOM) != 0) mCrop.bottom = Math.min(1, Math.max(mCrop.top + MIN_SIZE, y));
                }
                invalidate();
                break;
            default:
                break;
        }
        // These are updated for every handled event, including ACTION_DOWN, so the first move
        // measures from the press point.
        mLastX = x;
        mLastY = y;
        return true;
    }
}
