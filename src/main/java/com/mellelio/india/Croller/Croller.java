package com.mellelio.india.Croller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mellelio.india.R;

/**
 * A round dial from 0 to max (60 minutes for the sleep timer). The scale is an arc of 300 degrees
 * starting at the lower left (Canvas angle 120, clockwise) and ending at the lower right; the
 * gap at the bottom is dead: its left half means 0, its right half max. A touch sets the progress
 * from its angle around the centre. setProgress does not call the listener; touches do.
 */
public class Croller extends View {
    private static final float START = 120, SWEEP = 300;

    protected int max = 60;
    private int progress;
    private String label = "";
    private OnCrollerChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public Croller(Context context) {
        this(context, null);
    }

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setOnCrollerChangeListener(OnCrollerChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 120dp square; resolveSize lets an exact or at-most spec from the parent
        // override it.
        int size = Math.round(120 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Leaves an 8dp margin so the 6dp stroke, drawn centred on the circle's edge, stays inside
        // the view.
        float r = Math.min(cx, cy) - 8 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFEEEEEE);
        canvas.drawCircle(cx, cy, r, paint);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, START, SWEEP, false, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        // The float SWEEP keeps the division fractional: progress 30 of max 60 draws 150 degrees,
        // half the scale. max must not be 0.
        canvas.drawArc(oval, START, SWEEP * progress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // Moves the baseline down by a third of the text size so the label sits roughly centred.
        canvas.drawText(label, cx, cy + paint.getTextSize() / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pager around the dial must not take the drag over.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                // fall through: the touch-down point already sets the progress
            case MotionEvent.ACTION_MOVE:
                // atan2 gives -180..180, 0 to the right, positive downward because y grows
                // downward, matching Canvas's clockwise angles.
                double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
                // Makes the scale start 0; +720 keeps the operand of % positive. A touch straight
                // up (-90) gives (-90-120+720)%360 = 150, mid-scale.
                double onScale = (angle - START + 720) % 360;
                // The 60 degree gap splits at 330: above it the touch is just before the start and
                // snaps to 0, 300..330 just past the end snaps to max.
                if (onScale > SWEEP)
                    onScale = onScale > SWEEP + (360 - SWEEP) / 2 ? 0 : SWEEP;
                // With max 60 each step is 5 degrees, so 150 gives 30.
                int newProgress = (int) Math.round(onScale * max / SWEEP);
                if (newProgress != progress) {
                    setProgress(newProgress);
                    // The listener hears a change only when the step changes, not on every move
                    // event.
                    if (listener != null)
                        listener.onProgressChanged(this, newProgress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
