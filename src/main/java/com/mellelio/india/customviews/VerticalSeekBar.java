package com.mellelio.india.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar turned a quarter to the left: 0 at the bottom, max at the top. The bar lays itself
 * out and draws as a horizontal SeekBar of swapped size on a rotated canvas, and maps a touch's
 * height to progress. The listener hears touch changes with fromUser true and setProgress calls
 * with fromUser false.
 */
public class VerticalSeekBar extends AppCompatSeekBar {
    private OnSeekBarChangeListener listener;
    private boolean touching;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Touch changes go through setProgress, which reports fromUser false; touching
                // marks them as the user's.
                l.onProgressChanged(seekBar, progress, fromUser || touching);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                l.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                l.onStopTrackingTouch(seekBar);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swaps width and height so the superclass lays its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar with the specs swapped, then swaps the result back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The rotation turns the track upright, and the translation by -height moves it back into
        // view with the track's start at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb position is computed from the unrotated width; recompute it on the height.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar takes no touches and returns false, so the parent may handle them.
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                // fall through: the touch-down point already sets the progress
            case MotionEvent.ACTION_MOVE:
                // The rotated track runs from paddingLeft above the bottom edge up to
                // paddingRight below the top edge.
                float track = getHeight() - getPaddingLeft() - getPaddingRight();
                // Height 200, paddings 10 each, max 100: track 180, and a touch at y 100 gives
                // round(100 * 90 / 180) = 50. Touches past the ends give values beyond 0..max,
                // which the SeekBar clamps.
                setProgressFromUser(Math.round(getMax() * (getHeight() - getPaddingLeft() - event.getY()) / track));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    private void setProgressFromUser(int progress) {
        // The flag is true only during this one setProgress call.
        touching = true;
        setProgress(progress);
        touching = false;
    }
}
