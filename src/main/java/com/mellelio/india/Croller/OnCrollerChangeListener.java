package com.mellelio.india.Croller;

/**
 * Receives touch tracking and progress events from a Croller; each callback passes the Croller
 * that raised it.
 */
public interface OnCrollerChangeListener {
    /**
     * Callback listener in changing progress
     *
     * @param progress
     */
    public void onProgressChanged(Croller croller, int progress);

    /**
     * Callback listener instart
     */
    public void onStartTrackingTouch(Croller croller);

    /**
     * Callback listener in stop
     */
    public void onStopTrackingTouch(Croller croller);
}
