/*
 * Sets the inherited max to 20 after the Croller constructor, so both drawing and touch mapping
 * use 21 steps. The listener wrapper forwards only progress changes and drops the start and stop
 * tracking events.
 */
package com.mellelio.india.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelio.india.Croller.Croller;
import com.mellelio.india.Croller.OnCrollerChangeListener;

/**
 * The equalizer screen's effect dial: a Croller of 21 steps (0..20) whose listener gets only the
 * new step.
 */
public class EqView extends Croller {

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    public EqView(Context context) {
        this(context, null);
    }

    public EqView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, a touch at the middle of the arc (150 of 300 degrees) gives round(150 * 20
        // / 300) = 10.
        max = 20;
    }

    /**
     * The view holds one listener, so this replaces any set through setOnCrollerChangeListener,
     * and the reverse.
     */
    public void setOnProgressChangedListener(final onProgressChangedListener listener) {
        setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onProgressChanged(Croller croller, int progress) {
                listener.onProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(Croller croller) {
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {
            }
        });
    }
}
