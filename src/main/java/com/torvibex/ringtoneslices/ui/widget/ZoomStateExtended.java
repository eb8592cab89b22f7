/*
 * Adds to the zoom snapshot the waveform data it was drawn from: frame counts, level arrays, frame
 * scales, sample rate and samples per frame. The arrays are kept by reference, so later changes by
 * the caller show through.
 */
package com.torvibex.ringtoneslices.ui.widget;

public final class ZoomStateExtended extends ZoomState {
    int[] frameCounts;
    double[][] levelData;
    double[] frameScales;
    int sampleRate;
    int samplesPerFrame;

    public ZoomStateExtended(int zoom, int offsetStart, float selectionStart,
                             float selectionEnd, int[] frameCounts, double[][] levelData,
                             double[] frameScales, int sampleRate, int samplesPerFrame, int offsetEnd) {
        super(zoom, offsetStart, selectionStart, selectionEnd, offsetEnd);
        this.frameCounts = frameCounts;
        this.levelData = levelData;
        this.frameScales = frameScales;
        this.sampleRate = sampleRate;
        this.samplesPerFrame = samplesPerFrame;
    }

    /**
     * Drops the waveform data and audio parameters and keeps only the five view values.
     */
    public final ZoomState toZoomState() {
        return new ZoomState(zoom, offsetStart, selectionStart, selectionEnd, offsetEnd);
    }
}
