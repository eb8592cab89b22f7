package com.torvibex.ringtoneslices.util.task.listener;

/**
 * Implemented by SaveFileTask to turn positions reported during an export into a percentage.
 */
public interface ProgressListener {

    /**
     * Reports the current position within the processed range.
     *
     * @param start    is the start of the processed range
     * @param end      is the end of the processed range
     * @param position is the current position
     */
    void onProgress(double start, double end, int position);
}
