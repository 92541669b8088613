/*
 * Draws an image through its own matrix, so that a pinch can scale it and a single finger can pan
 * it. Every touch event goes first to the scale detector, which rebuilds the matrix around the
 * pinch focus. onTouchEvent then pans by the distance since the previous event. onDraw applies the
 * matrix before the normal image drawing. The current scale is kept beside the matrix and, once
 * setViewPager has been called, decides whether the pager accepts swipes.
 */
package com.syvodor.tmpcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * A full-screen photo that a pinch zooms between 1x and 4x and one finger moves while it is
 * zoomed. While zoomed, the pager does not swipe.
 */
public class ZoomableImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;
    private ViewPager2 viewPager;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The product is clamped to 1..4: at scale 3, a factor of 2 gives 4 rather than 6.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                if (newScale == 1f) {
                    // Back at 1x the matrix is reset rather than scaled, which also drops any pan
                    // offset.
                    zoomMatrix.reset();
                } else {
                    // postScale multiplies the existing matrix, so it takes the ratio to the old
                    // scale: going from 2 to 3 posts 1.5 about the focus.
                    zoomMatrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                }
                scale = newScale;
                if (viewPager != null) viewPager.setUserInputEnabled(scale == 1f);
                invalidate();
                return true;
            }
        });
    }

    public void setViewPager(ViewPager2 viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The finger that stays down when another is lifted is the one that moves the picture.
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // Panning needs exactly one pointer and a zoom above 1x; moves during a pinch carry two
        // pointers and are left to the detector.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && scale > 1f) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            invalidate();
        }
        // The point is recorded on every event, including DOWN, so the first move pans by its
        // distance from the touch-down.
        lastX = event.getX(index);
        lastY = event.getY(index);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }
}
