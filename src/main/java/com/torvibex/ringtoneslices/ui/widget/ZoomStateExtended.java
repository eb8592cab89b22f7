package com.torvibex.ringtoneslices.ui.widget;

public final class ZoomStateExtended extends ZoomState {
    int[] sampleIndices;
    double[][] sampleRanges;
    double[] sampleValues;
    int markerStart;
    int markerEnd;

    public ZoomStateExtended(int zoom, int offsetStart, float selectionStart,
                             float selectionEnd, int[] sampleIndices, double[][] sampleRanges,
                             double[] sampleValues, int markerStart, int markerEnd, int offsetEnd) {
        super(zoom, offsetStart, selectionStart, selectionEnd, offsetEnd);
        this.sampleIndices = sampleIndices;
        this.sampleRanges = sampleRanges;
        this.sampleValues = sampleValues;
        this.markerStart = markerStart;
        this.markerEnd = markerEnd;
    }

    public final ZoomState toZoomState() {
        return new ZoomState(zoom, offsetStart, selectionStart, selectionEnd, offsetEnd);
    }
}
