/*
 * Turns a SoundFile's per-frame gains into ten zoom levels of normalized heights, then draws the
 * current level as one vertical line per column. It also draws the selection, its two markers, a
 * bottom scroll bar, a time grid, time labels and a playback line. Offset, selection bounds and
 * playback position are all columns of the current level, so zoomIn and zoomOut double or halve
 * them, and the millisecond conversions go through that level's frame scale. A touch goes first to
 * a scale detector for pinch zoom, then to a gesture detector for taps, flings and long presses;
 * otherwise it drags a marker, drags the scroll bar or scrolls. setSoundFile must succeed before
 * onDraw paints anything, and taps and marker touches call the EditorCallbacks given to
 * setOnWaveformClickListener. Zoom, offset and selection survive a state save through a static
 * holder plus a serializable bundle entry.
 */
package com.torvibex.ringtoneslices.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.torvibex.core.analytics.Analytics;
import com.torvibex.core.util.Dimens;
import com.torvibex.ringtoneslices.R;
import com.torvibex.ringtoneslices.util.ThemeColors;
import com.torvibex.ringtoneslices.util.audio.SoundFile;
import com.torvibex.ringtoneslices.util.task.listener.EditorCallbacks;

/**
 * Displays an audio waveform at several zoom levels, with a draggable
 * selection, a scroll bar, a time grid and a playback indicator.
 */
public class WaveView extends View {
    /**
     * Side of the square each marker drawable fills. The start marker hangs right of the start
     * line at the top of the band; the end marker hangs left of the end line at the bottom.
     */
    private static final int MARKER_SIZE = Dimens.dpToPx(40);
    /**
     * Extra margin around the marker bounds that still counts as touching a marker.
     */
    private static final int touchPadding = Dimens.dpToPx(12);
    private static final int labelInset = Dimens.dpToPx(15);
    private static final int cornerRadius = Dimens.dpToPx(5);
    /**
     * Horizontal margin on each side of the scroll bar's viewport rectangle within which a press
     * in the bottom strip starts dragging it.
     */
    private static final int handleTouchSlop = Dimens.dpToPx(20);
    /**
     * The waveform band starts this far below the top of the view, which leaves room for the time
     * labels.
     */
    private static final int topPadding = Dimens.dpToPx(15);
    /**
     * Height of the bottom strip that holds the scroll bar; the waveform band ends above it.
     */
    private static final int bottomPadding = Dimens.dpToPx(30);
    private static final int cursorStrokeWidth = Dimens.dpToPx(4);
    /**
     * Main-thread handler that paces fling steps; it is static, so every instance shares it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SoundFile mSoundFile;
    /**
     * Column count of each of the ten zoom levels; the entry for zoomLevel is what getMaxPosition
     * returns.
     */
    private int[] mFrameCounts;
    /**
     * Per-level column heights, each from about 0.01 to 1.01, which onDraw multiplies by half the
     * view height.
     */
    private double[][] mLevelData;
    /**
     * Columns per frame at each level: 1 at level 3, doubling toward level 0 and halving toward
     * level 9. The time conversions divide by it.
     */
    private double[] mFrameScales;
    private int mSampleRate;
    private int mSamplesPerFrame;
    /**
     * First column of the current level shown at view x 0, so view x = column - mOffset.
     */
    private int mOffset;
    /**
     * Selection bounds are columns of the current level, not view pixels, and double or halve on
     * each zoom step.
     */
    private float selectionStart;
    private float selectionEnd;

    /**
     * Playback position in columns of the current level, or -1 for none.
     */
    private int mPlaybackPosition = -1;

    /**
     * Becomes true once setSoundFile, or a restore that carries level data, has filled the level
     * arrays; until then onDraw draws nothing.
     */
    public boolean mInitialized;

    /**
     * ACTION_DOWN sets at most one of the three drag flags, and ACTION_UP or ACTION_CANCEL clears
     * all of them. While one is set, events bypass the gesture detector.
     */
    private boolean draggingStartMarker;
    private boolean draggingEndMarker;
    private boolean draggingSelection;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Set on ACTION_DOWN when a fling was still moving the view, so the tap that stops it is
     * reported neither as a seek nor as play.
     */
    private boolean flinging;
    /**
     * Fling speed in pixels per second with the sign flipped, so a positive value scrolls toward
     * later columns. It loses 80 on each animation step.
     */
    private int flingVelocity;
    /**
     * View x of the previous touch event; moves are turned into deltas against it.
     */
    private float lastTouchX;

    /**
     * Offset at the last ACTION_DOWN or where a fling stopped; comparing it with mOffset shows
     * whether a fling moved the view.
     */
    private int lastOffset;
    /**
     * Stays true until the first onDraw completes; the gradients are built only from the second
     * frame on.
     */
    private boolean firstDraw = true;
    private EditorCallbacks waveformClickListener;
    private LinearGradient waveGradient;
    private LinearGradient startCursorGradient;
    private LinearGradient endCursorGradient;
    private StringBuilder labelBuilder = new StringBuilder();

    private Paint tickPaint = new Paint();
    private Paint guidePaint;
    private Paint waveFillPaint;
    private Paint waveStrokePaint;
    private Paint waveCenterPaint;
    private Paint playbackPaint;
    private Paint labelPaint;
    private Paint selectionPaint;
    private Paint progressPaint;
    private Paint startCursorPaint;
    private Paint endCursorPaint;

    /**
     * View-space marker rectangles written by onDraw and read by the hit tests, so a hit test sees
     * the marker positions of the last frame.
     */
    private Rect startMarkerBounds;
    private Rect endMarkerBounds;
    /**
     * Bottom-bar rectangles: progressRect marks the visible part of the level and selectionRect
     * the selection, both scaled to the view width.
     */
    private RectF progressRect;
    private RectF selectionRect;

    private Drawable markerLeft;
    private Drawable markerRight;
    private Drawable markerLeftSelected;
    private Drawable markerRightSelected;

    /**
     * Shortest allowed selection: the number of columns 400 ms spans at the current level. Every
     * zoom step recomputes it.
     */
    private int minSelectionWidth;
    /**
     * Restored from saved state; when true, setSoundFile keeps the restored zoom level and
     * selection instead of choosing new ones.
     */
    private boolean wasInitedBefore;

    /**
     * Index into the level arrays, from 0 (finest) to 9 (coarsest).
     */
    private int zoomLevel;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInitialized = false;
        tickPaint.setAntiAlias(false);
        tickPaint.setStrokeWidth(Dimens.dpToPx(2));

        guidePaint = new Paint();
        guidePaint.setAntiAlias(false);
        guidePaint.setStrokeWidth(Dimens.dpToPx(3));

        waveFillPaint = new Paint();
        waveFillPaint.setAntiAlias(false);

        waveStrokePaint = new Paint();
        waveStrokePaint.setAntiAlias(false);

        waveCenterPaint = new Paint();
        waveCenterPaint.setAntiAlias(false);

        playbackPaint = new Paint();
        playbackPaint.setAntiAlias(false);
        playbackPaint.setStrokeWidth(Dimens.dpToPx(3));

        labelPaint = new Paint();
        labelPaint.setTextSize(Dimens.dpToPx(12));
        labelPaint.setAntiAlias(true);

        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        startCursorPaint = new Paint();
        startCursorPaint.setStrokeWidth(cursorStrokeWidth);

        endCursorPaint = new Paint();
        endCursorPaint.setStrokeWidth(cursorStrokeWidth);

        // Runs after all paints exist, because applyTheme sets the color of every one of them.
        applyTheme();

        Resources res = context.getResources();
        markerLeft = res.getDrawable(R.drawable.ic_marker_left);
        markerRight = res.getDrawable(R.drawable.ic_marker_right);
        markerLeftSelected = res.getDrawable(R.drawable.ic_marker_left_selected);
        markerRightSelected = res.getDrawable(R.drawable.ic_marker_right_selected);

        startMarkerBounds = new Rect();
        endMarkerBounds = new Rect();
        progressRect = new RectF();
        selectionRect = new RectF();

        // A tap seeks or plays, a fling starts the scroll animation, and a long press moves one
        // selection line to the press.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onSingleTapUp(MotionEvent e) {
                // A tap inside the selection reports its distance from the selection start in ms
                // to onPlaySelection. Anywhere else, it reports the absolute time to onSeek. The
                // mOffset is added to turn view x into a column.
                if (!flinging) {
                    float x = e.getX();
                    int currentX = (int) x;
                    currentX += mOffset;
                    int startColumn = (int) getSelectionStart();
                    int endColumn = (int) getSelectionEnd();
                    // Both bounds are exclusive, so a tap exactly on a selection line counts as
                    // outside and seeks. Example: start 100, end 300, offset 50 and a tap at x 150
                    // give column 200, which is inside, so onPlaySelection gets the milliseconds
                    // of 100 columns.
                    if (startColumn < currentX && endColumn > currentX) {
                        int offset = currentX - startColumn;
                        int millisecond = pixelsToMilliseconds(offset);
                        waveformClickListener.onPlaySelection(millisecond);
                    } else {
                        int msecs = pixelsToMilliseconds(currentX);
                        waveformClickListener.onSeek(msecs);
                    }
                }
                return true;
            }

            @Override
            public final boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Flipping the sign makes a leftward swipe (negative vx) a positive velocity,
                // which scrolls toward later columns.
                flingVelocity = (int) (-vx);
                startFlingAnimation();
                return true;
            }

            @Override
            public final void onLongPress(MotionEvent e) {
                // A long press between the middle and the scroll bar puts the end line at the
                // pressed column; one between the top padding and the middle puts the start line
                // there. If the selection would then be shorter than minSelectionWidth, the end is
                // pushed out. Example: start 100, minimum 17 and a press at column 110 in the
                // lower half give end 117.
                if (e.getY() > getMeasuredHeight() / 2 && e.getY() < getMeasuredHeight() - bottomPadding) {
                    selectionEnd = e.getX() + mOffset;
                    if (selectionEnd < selectionStart + minSelectionWidth) {
                        selectionEnd = selectionStart + minSelectionWidth;
                    }
                } else if (e.getY() < getMeasuredHeight() / 2 && e.getY() > topPadding) {
                    selectionStart = e.getX() + mOffset;
                    // Here the end moves, not the start. Example: a start of 300 with end 310 and
                    // minimum 17 gives end 317.
                    if (selectionStart > selectionEnd - minSelectionWidth) {
                        selectionEnd = selectionStart + minSelectionWidth;
                    }
                }
                invalidate();
            }
        });

        // Pinch zoom works in whole levels; onTouchEvent feeds this detector before anything else.
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private float currentScale;

            @Override
            public final boolean onScaleBegin(ScaleGestureDetector detector) {
                // Pinch zoom is refused while a marker is being dragged.
                if (!draggingStartMarker && !draggingEndMarker) {
                    currentScale = detector.getScaleFactor();
                    return true;
                }
                return false;
            }

            @Override
            public final void onScaleEnd(ScaleGestureDetector detector) {

            }

            @Override
            public final boolean onScale(ScaleGestureDetector detector) {
                // The factor accumulates across events. Each time it passes 0.9 or 1.1, one zoom
                // step is taken and counting restarts at 1, so one long pinch can step through
                // several levels.
                currentScale *= detector.getScaleFactor();
                if (currentScale < 0.9) {
                    zoomOut();
                    currentScale = 1.0f;
                } else if (currentScale > 1.1) {
                    zoomIn();
                    currentScale = 1.0f;
                }
                return true;
            }
        });
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        // The full state, level arrays included, goes to the static ZoomStateHolder.lastState, so a
        // restore in the same process needs no reload. The bundle only gets the serializable
        // ZoomState from toZoomState().
        ZoomStateHolder.lastState = new ZoomStateExtended(zoomLevel, mOffset, selectionStart, selectionEnd, mFrameCounts, mLevelData, mFrameScales, mSampleRate, mSamplesPerFrame, mOffset);
        bundle.putSerializable("waveBundle", ZoomStateHolder.lastState.toZoomState());
        // Through wasInitedBefore, this tells a later setSoundFile to keep the restored zoom level
        // and selection.
        bundle.putBoolean("wasInitedBefore", mInitialized);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // A state still held in ZoomStateHolder.lastState brings back the level arrays too, so
            // the view can draw at once, unless it was saved before a sound was loaded. From the
            // bundle alone only zoom, offset and selection return, and drawing waits for
            // setSoundFile.
            if (ZoomStateHolder.lastState != null) {
                setWaveformViewBundle(ZoomStateHolder.lastState);
                mInitialized = mLevelData != null;
            } else {
                setWaveformViewBundle((ZoomState) bundle.getSerializable("waveBundle"));
                mInitialized = false;
            }
            // Read before setSoundFile runs, so that call knows not to reset the zoom level and
            // selection.
            wasInitedBefore = bundle.getBoolean("wasInitedBefore");
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Copies zoom, offset and selection from a saved state, plus the level arrays and audio
     * parameters when it is the extended form. Nothing is checked or redrawn here.
     */
    public void setWaveformViewBundle(ZoomState waveformViewBundle) {
        this.zoomLevel = waveformViewBundle.getZoom();
        this.mOffset = waveformViewBundle.getOffsetStart();
        this.selectionStart = waveformViewBundle.getSelectionStart();
        this.selectionEnd = waveformViewBundle.getSelectionEnd();
        this.mOffset = waveformViewBundle.getOffsetEnd();
        if (waveformViewBundle instanceof ZoomStateExtended) {
            ZoomStateExtended extendedZoomState = (ZoomStateExtended) waveformViewBundle;
            this.mFrameCounts = extendedZoomState.frameCounts;
            this.mLevelData = extendedZoomState.levelData;
            this.mFrameScales = extendedZoomState.frameScales;
            this.mSampleRate = extendedZoomState.sampleRate;
            this.mSamplesPerFrame = extendedZoomState.samplesPerFrame;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mInitialized)
            return;

        // Pulls the offset back so the view never shows past the last column. Example: 4000
        // columns, width 1000 and offset 3500 give offset 3000; a level with fewer columns than
        // the width gets offset 0.
        if (getMaxPosition() - mOffset < getMeasuredWidth()) {
            mOffset = getMaxPosition() - getMeasuredWidth();
            if (mOffset < 0) {
                mOffset = 0;
            }
        }
        // A level narrower than the view steps one level finer. zoomIn invalidates, so further
        // steps happen on later frames until the level fills the view or level 0 is reached.
        if (getMaxPosition() < getMeasuredWidth()) {
            zoomIn();
        }

        if (selectionEnd > getMaxPosition()) {
            selectionEnd = getMaxPosition();
        }

        // Number of columns drawn: the rest of the level after mOffset, capped at the view width.
        int height = getMeasuredHeight();
        int width = getMaxPosition() - mOffset;
        if (width > getMeasuredWidth()) {
            width = getMeasuredWidth();
        } else if (width < 0) {
            width = getMaxPosition();
        }
        int middle = getMeasuredHeight() / 2;

        // This first pass only counts selected and unselected columns, so each line array gets its
        // exact size: four floats (x0, y0, x1, y1) per column for drawLines.
        int selectedDrawDataSize = 0;
        int unselectedDrawDataSize = 0;
        for (int i = 0; i < width; i++) {
            if (mOffset + i >= selectionStart && mOffset + i < selectionEnd)
                selectedDrawDataSize++;
            else unselectedDrawDataSize++;
        }
        float selectedWaveLines[] = new float[selectedDrawDataSize * 4];
        float selectedCenterLines[] = new float[selectedDrawDataSize * 4];
        float unselectedLines[] = new float[unselectedDrawDataSize * 4];

        // Half the height minus the guide stroke width turns the 0.01 to 1.01 heights into pixels.
        int halfHeight = (int) (middle - guidePaint.getStrokeWidth());

        int selectedIndex = -1;
        int startUnselectedDrawIndex = -1;
        int startCenterIndex = -1;
        for (int column = 0; column < width; column++) {
            // Each column is a vertical line around the middle, moved down by topPadding and up by
            // bottomPadding. Example: middle 150, halfHeight 141 and height 0.5 give amplitude 70,
            // so the line runs from 80 + topPadding to 221 - bottomPadding.
            int amplitude = (int) (halfHeight * mLevelData[zoomLevel][mOffset + column]);
            if (column + mOffset >= selectionStart && column + mOffset < selectionEnd) {
                selectedWaveLines[++selectedIndex] = column;
                selectedWaveLines[++selectedIndex] = middle - amplitude + topPadding;
                selectedWaveLines[++selectedIndex] = column;
                selectedWaveLines[++selectedIndex] = middle + 1 + amplitude - bottomPadding;

                // Selected columns also get a full-band line in waveCenterPaint; these lines are
                // drawn first, as the selection background.
                selectedCenterLines[++startCenterIndex] = column;
                selectedCenterLines[++startCenterIndex] = topPadding;
                selectedCenterLines[++startCenterIndex] = column;
                selectedCenterLines[++startCenterIndex] = height - bottomPadding;
            } else {
                unselectedLines[++startUnselectedDrawIndex] = column;
                unselectedLines[++startUnselectedDrawIndex] = middle - amplitude + topPadding;
                unselectedLines[++startUnselectedDrawIndex] = column;
                unselectedLines[++startUnselectedDrawIndex] = middle + 1 + amplitude - bottomPadding;
            }
        }

        // This gradient exists only with the blue theme and only from the second frame on;
        // applyTheme clears it, so a theme change rebuilds it.
        if (ThemeColors.isBlueTheme() && waveGradient == null && !firstDraw) {
            waveGradient = new LinearGradient(0, 0, 0, height, ThemeColors.getUnselectedUpWaveformColor(), ThemeColors.getUnselectedDownWaveformColor(), Shader.TileMode.MIRROR);
            waveStrokePaint.setShader(waveGradient);
            waveFillPaint.setShader(waveGradient);
        }

        canvas.drawLines(selectedCenterLines, waveCenterPaint);
        canvas.drawLines(selectedWaveLines, waveFillPaint);
        canvas.drawLines(unselectedLines, waveStrokePaint);

        // The cursor gradients are built once, from the second frame on, and then reused.
        if (startCursorGradient == null && !firstDraw) {
            startCursorGradient = new LinearGradient(0, getMeasuredHeight() / 2, 0, getMeasuredHeight(), ThemeColors.getSelectionBorderStartColor(), ThemeColors.getSelectionBorderEndColor(), Shader.TileMode.CLAMP);
            startCursorPaint.setShader(startCursorGradient);
        }

        // Selection lines are drawn at view x = column - mOffset and may fall outside the view,
        // where the canvas clips them.
        canvas.drawLine(selectionStart - mOffset, topPadding, selectionStart - mOffset, getMeasuredHeight() - bottomPadding, startCursorPaint);

        if (endCursorGradient == null && !firstDraw) {
            endCursorGradient = new LinearGradient(0, 0, 0, getMeasuredHeight() / 2, ThemeColors.getSelectionBorderEndColor(), ThemeColors.getSelectionBorderStartColor(), Shader.TileMode.CLAMP);
            endCursorPaint.setShader(endCursorGradient);
        }

        canvas.drawLine(selectionEnd - mOffset, topPadding, selectionEnd - mOffset, getMeasuredHeight() - bottomPadding, endCursorPaint);

        // The start marker sits right of the start line at the top of the band; these bounds also
        // drive isInStartMarker.
        startMarkerBounds.left = (int) (selectionStart - mOffset);
        startMarkerBounds.top = topPadding;
        startMarkerBounds.right = startMarkerBounds.left + MARKER_SIZE;
        startMarkerBounds.bottom = startMarkerBounds.top + MARKER_SIZE;

        if (draggingStartMarker) {
            markerLeftSelected.setBounds(startMarkerBounds);
            markerLeftSelected.draw(canvas);
        } else {
            markerLeft.setBounds(startMarkerBounds);
            markerLeft.draw(canvas);
        }

        // The end marker sits left of the end line at the bottom of the band, ending where the
        // scroll bar strip begins.
        endMarkerBounds.left = (int) (selectionEnd - mOffset - MARKER_SIZE);
        endMarkerBounds.top = getMeasuredHeight() - bottomPadding - MARKER_SIZE;
        endMarkerBounds.right = (int) (selectionEnd - mOffset);
        endMarkerBounds.bottom = getMeasuredHeight() - bottomPadding;

        if (draggingEndMarker) {
            markerRightSelected.setBounds(endMarkerBounds);
            markerRightSelected.draw(canvas);
        } else {
            markerRight.setBounds(endMarkerBounds);
            markerRight.draw(canvas);
        }

        // The scroll bar maps the whole level onto the view width. Example: 4000 columns and width
        // 1000 give ratio 0.25, so offset 2000 puts the viewport from 500 to 750 and a selection
        // of 400 to 800 at 100 to 200.
        float ratio = (float) getMeasuredWidth() / getMaxPosition();
        int x1 = (int) (mOffset * ratio);
        int x2 = (int) (ratio * getMeasuredWidth() + x1);
        int selectionX1 = (int) (ratio * selectionStart);
        int selectionX2 = (int) (ratio * selectionEnd);

        selectionRect.left = selectionX1;
        selectionRect.top = getMeasuredHeight() - bottomPadding;
        selectionRect.right = selectionX2;
        selectionRect.bottom = getMeasuredHeight();

        canvas.drawRoundRect(selectionRect, cornerRadius, cornerRadius, progressPaint);

        progressRect.left = x1;
        progressRect.top = getMeasuredHeight() - bottomPadding;
        progressRect.right = x2;
        progressRect.bottom = getMeasuredHeight();

        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, selectionPaint);

        // The playback mark in the scroll bar uses the same ratio as the viewport rectangle.
        if (mPlaybackPosition != -1) {
            int cx = (int) (ratio * mPlaybackPosition);
            canvas.drawLine(cx, getMeasuredHeight() - bottomPadding, cx, getMeasuredHeight(), playbackPaint);
        }

        // The grid and labels are drawn after the waveform, so they lie on top of it.
        drawGrid(canvas);

        if (mPlaybackPosition != -1) {
            int adjustedPlaybackPosition = mPlaybackPosition - mOffset;
            // In the wave area the playback line is drawn only strictly inside the level, so
            // position 0 draws no line here.
            if (mPlaybackPosition > 0 && mPlaybackPosition < getMaxPosition())
                canvas.drawLine(adjustedPlaybackPosition, topPadding, adjustedPlaybackPosition, getMeasuredHeight() - bottomPadding, playbackPaint);
        }

        drawTimeLabels(canvas);

        // The first frame draws without gradients and asks for one more frame, in which they are
        // created.
        if (firstDraw) {
            firstDraw = false;
            invalidate();
        }
    }

    /**
     * Reads every color from ThemeColors, so calling it again after a theme change recolors the
     * view; the grey theme gets a vertical gradient background. It clears only the wave gradient
     * and its shaders, which onDraw rebuilds for the blue theme.
     */
    public final void applyTheme() {
        if (ThemeColors.isGreyTheme()) {
            setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ThemeColors.getUnselectedUpBackgroundColor(), ThemeColors.getUnselectedDownBackgroundColor()}));
        } else {
            setBackgroundColor(ThemeColors.getUnselectedBackgroundColor());
        }
        tickPaint.setColor(ThemeColors.getGridLineColor());
        guidePaint.setColor(ThemeColors.getCenterGridLineColor());
        waveFillPaint.setColor(ThemeColors.getSelectedWaveformColor());
        waveStrokePaint.setColor(ThemeColors.getUnselectedWaveformColor());
        waveCenterPaint.setColor(ThemeColors.getSelectedBackgroundColor());
        playbackPaint.setColor(ThemeColors.getPlaybackIndicatorColor());
        labelPaint.setColor(ThemeColors.getTimecodeColor());
        selectionPaint.setColor(ThemeColors.getWaveformColor());
        // Alpha 150 of 255 leaves the viewport rectangle partly see-through over the selection
        // rectangle drawn beneath it.
        selectionPaint.setAlpha(150);
        progressPaint.setColor(ThemeColors.getSelectedBgColor());

        waveGradient = null;
        waveFillPaint.setShader(null);
        waveStrokePaint.setShader(null);
    }

    /**
     * Must be set before touches arrive, because taps and marker touches call it without a null
     * check.
     */
    public void setOnWaveformClickListener(EditorCallbacks editor) {
        waveformClickListener = editor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // While a pinch is in progress nothing else runs. Otherwise the gesture detector gets the
        // event only outside the markers and drags, and when it consumes one (a tap or a fling),
        // the switch below is skipped.
        if (mScaleDetector.isInProgress())
            return true;
        else if (!isInStartMarker(event) && !isInEndMarker(event) && !draggingEndMarker && !draggingStartMarker && !draggingSelection && mGestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();

                // A press that lands while a fling is still moving the view marks flinging, so the
                // tap that follows is ignored. Zeroing the velocity ends the fling at its next
                // step.
                if (lastOffset != mOffset && flingVelocity != 0) {
                    flinging = true;
                } else {
                    flinging = false;
                }
                flingVelocity = 0;
                lastOffset = mOffset;

                // Marker hits are tested before the scroll bar, so a marker that overlaps the bar
                // wins.
                if (isInStartMarker(event)) {
                    waveformClickListener.onStartMarkerTouched();
                    draggingStartMarker = true;
                    draggingSelection = false;
                    draggingEndMarker = false;
                } else if (isInEndMarker(event)) {
                    waveformClickListener.onEndMarkerTouched();
                    draggingEndMarker = true;
                    draggingSelection = false;
                    draggingStartMarker = false;
                } else {
                    int pointerY = (int) event.getY();
                    int pointerX = (int) event.getX();

                    // Only a press in the bottom strip within handleTouchSlop of the viewport
                    // rectangle grabs the scroll bar; any other press turns into a plain scroll
                    // once it moves.
                    boolean tappedSelectionSlider =
                            pointerY >= getMeasuredHeight() - bottomPadding
                                    && pointerX >= progressRect.left - handleTouchSlop
                                    && pointerX <= progressRect.right + handleTouchSlop;

                    if (tappedSelectionSlider) {
                        draggingSelection = true;
                        draggingStartMarker = false;
                        draggingEndMarker = false;
                    } else {
                        draggingSelection = false;
                        draggingStartMarker = false;
                        draggingEndMarker = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Marker moves are deltas from lastTouchX, so lastTouchX has to be updated after
                // every move, as below.
                if (draggingStartMarker) {
                    moveSelectionStart(event);
                } else if (draggingEndMarker) {
                    moveSelectionEnd(event);
                } else if (draggingSelection) {
                    int x = (int) event.getX();
                    // Dragging the scroll bar maps view pixels back to columns by dividing by the
                    // ratio. Example: ratio 0.25, viewport left 100 and a finger moved 20 px give
                    // offset 120 / 0.25 = 480, so one pixel on the bar is four columns.
                    float ratio = (float) getMeasuredWidth() / getMaxPosition();
                    mOffset = (int) ((progressRect.left + (x - lastTouchX)) / ratio);
                    if (mOffset < 0) {
                        mOffset = 0;
                    } else if (mOffset + getMeasuredWidth() > getMaxPosition() && getMaxPosition() > getMeasuredWidth()) {
                        mOffset = getMaxPosition() - getMeasuredWidth();
                    }
                } else {
                    // A plain drag scrolls opposite to the finger: moving right by 10 px lowers
                    // the offset by 10.
                    scrollBy(lastTouchX - event.getX());
                }

                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggingStartMarker = false;
                draggingEndMarker = false;
                draggingSelection = false;
                break;
            // Other actions, such as extra pointers, are left unhandled and cause no redraw.
            default:
                return false;
        }

        invalidate();
        return true;
    }

    /**
     * Moves the offset by distanceX columns and returns true only when the whole distance fitted.
     * At either edge it clamps and returns false, which ends a fling. Example: offset 10 and
     * distance -25 give offset 0 and false.
     */
    public final boolean scrollBy(float distanceX) {
        int offsetMax = getMaxPosition();
        if (mOffset + distanceX < 0) {
            mOffset = 0;
            invalidate();
            return false;
        }
        if (mOffset + getWidth() + distanceX > offsetMax) {
            if (offsetMax > getMeasuredWidth()) {
                mOffset = offsetMax - getWidth();
                invalidate();
            }

            return false;
        }

        // The compound assignment truncates the float sum toward zero, so fractional scroll
        // distances are dropped.
        mOffset += distanceX;
        mOffset = (int) mOffset;
        invalidate();
        return true;
    }

    /**
     * Schedules one scroll step 10 ms ahead; that step schedules the next, until the velocity
     * decays to 0 or an edge is hit. Example: velocity 1200 scrolls 20, then 1120 / 60 = 18, then
     * 17, losing 80 per step.
     */
    public final void startFlingAnimation() {
        int dx;
        if (flingVelocity != 0) {
            dx = flingVelocity / 60;
            if (flingVelocity > 80) {
                flingVelocity -= 80;
            } else if (flingVelocity < -80) {
                flingVelocity += 80;
            } else {
                flingVelocity = 0;
            }
        } else {
            // With no velocity, the step eases toward lastOffset: a gap of 55 gives 5 and a gap of
            // 7 gives 1. The run below does not repeat this step, because it reschedules only
            // while the velocity is nonzero.
            dx = lastOffset - mOffset;
            if (dx > 10) {
                dx = dx / 10;
            } else if (dx > 0) {
                dx = 1;
            } else if (dx < -10) {
                dx = dx / 10;
            } else if (dx < 0) {
                dx = -1;
            }
        }

        final int step = dx;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // A blocked scroll ends the fling and records where it stopped.
                if (!scrollBy(step)) {
                    flingVelocity = 0;
                    lastOffset = mOffset;
                    return;
                }
                if (flingVelocity != 0 && lastOffset != mOffset) {
                    startFlingAnimation();
                }
            }
        }, 10);
    }

    /**
     * Builds all ten level arrays from the file's frame gains, then picks a starting zoom level
     * and selection unless state was restored, and marks the view ready. Any failure inside the
     * try, including a level 0 narrower than the measured width, is logged and rethrown as a
     * RuntimeException.
     */
    public void setSoundFile(SoundFile soundFile) {
        // Skip recomputing when the same sound file is set again
        if (mSoundFile != null && mSoundFile.equals(soundFile)) {
            return;
        }

        mSoundFile = soundFile;
        mSampleRate = mSoundFile.getSampleRate();
        mSamplesPerFrame = mSoundFile.getSamplesPerFrame();
        try {
            int numFrames = mSoundFile.getNumFrames();
            int[] frameGains = mSoundFile.getFrameGains();
            double[] smoothedGains = new double[numFrames];
            double[] heights = new double[numFrames];

            if (numFrames > 2) {
                // A three-frame moving average, using two frames at each end. Example: gains 10,
                // 20, 60 give 15, 30, 40.
                smoothedGains[0] = (frameGains[0] + frameGains[1]) / 2.0;
                for (int i = 1; i < numFrames - 1; i++) {
                    smoothedGains[i] = (frameGains[i - 1] + frameGains[i] + frameGains[i + 1]) / 3.0;
                }
                smoothedGains[numFrames - 1] = (frameGains[numFrames - 2] + frameGains[numFrames - 1]) / 2.0;
            } else {
                // With one or two frames, the gains are copied without smoothing.
                for (int i = 0; i < numFrames; i++) {
                    smoothedGains[i] = frameGains[i];
                }
            }

            // Make sure the range is no more than 0 - 255
            double maxGain = smoothedGains[0];
            // With zero frames, reading the first entry just above already throws, and the catch
            // turns that into the load failure.
            for (int i = 0; i < numFrames; i++) {
                if (maxGain < smoothedGains[i]) {
                    maxGain = smoothedGains[i];
                }
            }
            double scaleFactor = 1.0;
            if (maxGain > 255.0) {
                // Example: a peak of 510 gives a factor of 0.5, so every gain is halved into 0 to
                // 255.
                scaleFactor = 255 / maxGain;
            }

            // Build histogram of 256 bins and figure out the new scaled max
            maxGain = 0;
            int gainHist[] = new int[256];
            for (int i = 0; i < numFrames; i++) {
                // Each scaled gain is clamped into a bin, and maxGain tracks the highest bin used.
                int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
                if (smoothedGain < 0)
                    smoothedGain = 0;
                if (smoothedGain > 255)
                    smoothedGain = 255;

                if (smoothedGain > maxGain)
                    maxGain = smoothedGain;

                gainHist[smoothedGain]++;
            }

            // Raise the min past the quietest 1/300 of the frames
            double minGain = 0;
            int sum = 0;
            // Example: 3000 frames give a threshold of 10. Bins are summed upward from 0 until
            // they hold 10 frames, and minGain ends one past the last bin summed. Below 300 frames
            // the threshold is 0 and minGain stays 0.
            while (minGain < 255 && sum < numFrames / 300) {
                sum += gainHist[(int) minGain];
                minGain++;
            }

            // Lower the max past the loudest tenth of the frames
            sum = 0;
            // Example: 3000 frames give 300. Bins are summed downward from the highest bin used
            // until 300 frames have been passed, and maxGain never drops below 2.
            while (maxGain > 2 && sum < numFrames / 10) {
                sum += gainHist[(int) maxGain];
                maxGain--;
            }

            // Compute the heights
            double range = maxGain - minGain;
            // Gains are mapped so that minGain becomes 0 and maxGain becomes 1, clamped, then
            // squared, so quiet parts shrink more than loud ones; the added 0.01 keeps silent
            // columns visible as a thin line. Example: minGain 20, maxGain 120 and a gain of 70
            // give 0.5, squared 0.25, height 0.26.
            for (int i = 0; i < numFrames; i++) {
                double value = (smoothedGains[i] * scaleFactor - minGain) / range;
                if (value < 0.0)
                    value = 0.0;
                if (value > 1.0)
                    value = 1.0;
                heights[i] = value * value + 0.01;
            }

            // Ten levels: level 3 has one column per frame, levels 0 to 2 are finer and 4 to 9
            // coarser. Example with 1000 frames: 8000, 4000, 2000, 1000, 500, 250, 125, 62, 31 and
            // 15 columns.
            mFrameCounts = new int[10];
            mFrameScales = new double[10];
            mLevelData = new double[10][];

            // Level 3 holds one value per frame
            mFrameCounts[3] = numFrames;
            mLevelData[3] = new double[mFrameCounts[3]];
            mFrameScales[3] = 1;
            for (int i = 0; i < mFrameCounts[3]; i++)
                mLevelData[3][i] = heights[i];

            // Levels 2..0 double the resolution by interpolating
            for (int i = 2; i >= 0; i--) {
                // Each finer level has twice the columns. Odd entries copy the coarser level, even
                // entries average it with its left neighbour, and entry 0 takes half the first
                // value. Example: coarser values 0.4, 0.8 give 0.2, 0.4, 0.6, 0.8.
                mFrameCounts[i] = 2 * mFrameCounts[i + 1];
                mFrameScales[i] = 2 * mFrameScales[i + 1];
                mLevelData[i] = new double[mFrameCounts[i]];

                if (mLevelData[i].length > 0) {
                    mLevelData[i][0] = mLevelData[i + 1][0] * 0.5;
                    mLevelData[i][1] = mLevelData[i + 1][0];
                }

                for (int j = 1; j < mFrameCounts[i] / 2; j++) {
                    mLevelData[i][2 * j] = (mLevelData[i + 1][j - 1] +
                            mLevelData[i + 1][j]) * 0.5;
                    mLevelData[i][2 * j + 1] = mLevelData[i + 1][j];
                }
            }

            // Levels 4..9 halve the resolution by averaging pairs
            for (int i = 4; i < 10; i++) {
                // Each coarser level averages pairs; with an odd count the last column is dropped,
                // so 125 columns give 62.
                mFrameCounts[i] = mFrameCounts[i - 1] / 2;
                mLevelData[i] = new double[mFrameCounts[i]];
                mFrameScales[i] = mFrameScales[i - 1] / 2;

                for (int j = 0; j < mFrameCounts[i]; j++)
                    mLevelData[i][j] = 0.5 * (mLevelData[i - 1][2 * j] + mLevelData[i - 1][2 * j + 1]);
            }

            // Longer files start at a coarser level. A restored view keeps its level, which its
            // selection and offset are measured in.
            if (!wasInitedBefore) {
                // Example: 4000 frames start at level 4, which is 2000 columns wide with one
                // column per two frames.
                if (numFrames > 5000) {
                    zoomLevel = 5;
                } else if (numFrames > 3000) {
                    zoomLevel = 4;
                } else if (numFrames > 1000) {
                    zoomLevel = 3;
                } else {
                    zoomLevel = 2;
                }
            }

            // A measured width of 0, before layout, passes this check. The exception is caught
            // below and turned into the load failure.
            if (mFrameCounts[0] < getMeasuredWidth())
                throw new RuntimeException("File is too small");
            else
                mInitialized = true;

            // Depends on the zoom level chosen above, so it must come after it. Example: 44100 Hz,
            // 1024 samples per frame and level 3 give 400 × 44100 / 1024000 ≈ 17.2, rounded to 17
            // columns, and a starting selection of 340 columns.
            minSelectionWidth = millisecondsToPixels(400);
            if (!wasInitedBefore) {
                selectionStart = 0;
                selectionEnd = minSelectionWidth * 20;
            }
        } catch (Exception e) {
            mInitialized = false;
            Analytics.getInstance().logError("calculating_waveform", e);
        }

        // Reached after a caught failure, so callers get an unchecked exception instead of a blank
        // view.
        if (!mInitialized)
            throw new RuntimeException("Can't load file");
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Moves one level at a time, so offset and selection are rescaled at each step. zoomOut may
     * refuse, leaving a different level.
     */
    public void setZoomLevel(int zoomLevel) {
        // Example: going from level 5 to level 2 calls zoomIn three times, doubling the offset and
        // selection each time.
        if (zoomLevel < this.zoomLevel) {
            int steps = this.zoomLevel - zoomLevel;
            for (int i = 0; i < steps; i++) {
                zoomIn();
            }
        } else if (zoomLevel > this.zoomLevel) {
            int steps = zoomLevel - this.zoomLevel;
            for (int i = 0; i < steps; i++) {
                zoomOut();
            }
        }
    }

    private boolean canZoomIn() {
        return zoomLevel > 0;
    }

    /**
     * Steps one level finer and doubles every position, so the same audio stays selected and the
     * column at the view centre stays centred. Example: width 1000 and offset 300 put centre
     * column 800 at 1600, giving offset 1100.
     */
    public final void zoomIn() {
        if (!canZoomIn())
            return;

        zoomLevel--;

        // Recomputed at the new level, where 400 ms spans twice as many columns.
        minSelectionWidth = millisecondsToPixels(400);
        selectionStart *= 2;
        selectionEnd *= 2;
        mOffset = (mOffset + getMeasuredWidth() / 2) * 2;
        mOffset -= getMeasuredWidth() / 2;
        // Keeps the view within the level; the right-edge clamp applies only when the level is
        // wider than the view.
        if (mOffset < 0) {
            mOffset = 0;
        } else if (mOffset + getMeasuredWidth() > getMaxPosition() && getMaxPosition() > getMeasuredWidth()) {
            mOffset = getMaxPosition() - getMeasuredWidth();
        }

        invalidate();
    }

    private boolean canZoomOut() {
        // Refuses at level 9, and when the current or the next level would be narrower than the
        // view. Example: 1800 columns in a 1000 px view would halve to 900, so zooming out is
        // refused.
        boolean narrowerThanView = getMaxPosition() < getMeasuredWidth();
        boolean nextNarrowerThanView = getMaxPosition() / 2 < getMeasuredWidth();
        return !(zoomLevel >= 9 || narrowerThanView || nextNarrowerThanView);
    }

    public final void zoomOut() {
        if (canZoomOut()) {
            zoomLevel++;

            minSelectionWidth = millisecondsToPixels(400);
            selectionStart /= 2;
            selectionEnd /= 2;
            // The inverse of zoomIn's recentring: width 1000 and offset 1100 give 1600 / 2 - 500 =
            // 300. The integer division can lose one column of offset.
            mOffset = (mOffset + getMeasuredWidth() / 2) / 2;
            mOffset -= getMeasuredWidth() / 2;
            if (mOffset < 0) {
                mOffset = 0;
            } else if (mOffset + getMeasuredWidth() > getMaxPosition() && getMaxPosition() > getMeasuredWidth()) {
                mOffset = getMaxPosition() - getMeasuredWidth();
            }

            invalidate();
        }
    }

    /**
     * Column count of the current level, or 0 before any level data exists.
     */
    public int getMaxPosition() {
        return mFrameCounts != null ? mFrameCounts[zoomLevel] : 0;
    }

    /**
     * Converts the column position to milliseconds at the current level; -1 passes through as
     * none.
     */
    public int getCurrentPlaybackPosition() {
        int playbackPosition;
        if (mPlaybackPosition != -1) {
            playbackPosition = pixelsToMilliseconds(mPlaybackPosition);
        } else {
            playbackPosition = mPlaybackPosition;
        }
        return playbackPosition;
    }

    /**
     * Seconds covered by numFrames columns, each column holding samplesPerFrame / frameScale
     * samples. Example: 1024 samples per frame, 44100 Hz and scale 1 give about 0.0232 s per
     * column.
     */
    public final double framesToSeconds(int numFrames) {
        return (double) numFrames * mSamplesPerFrame / (mSampleRate * mFrameScales[zoomLevel]);
    }

    /**
     * The inverse of pixelsToMilliseconds; both add 0.5 before truncating, so non-negative results
     * are rounded to the nearest integer.
     */
    public final int millisecondsToPixels(int msecs) {
        return (int) ((msecs * 1.0 * mSampleRate * mFrameScales[zoomLevel] /
                (1000.0 * mSamplesPerFrame)) + 0.5);
    }

    /**
     * Example: 100 columns at 1024 samples per frame, 44100 Hz and scale 1 give 102400000 / 44100
     * ≈ 2321.99, so 2322 ms.
     */
    public final int pixelsToMilliseconds(int pixels) {
        return (int) (pixels * (1000.0 * mSamplesPerFrame) /
                (mSampleRate * mFrameScales[zoomLevel]) + 0.5);
    }

    public float getSelectionStart() {
        return selectionStart;
    }

    /**
     * Takes a column of the current level; no check against the selection end or the level width
     * is made.
     */
    public void setSelectionStart(int selectionStart) {
        this.selectionStart = selectionStart;
        invalidate();
    }

    public float getSelectionEnd() {
        return selectionEnd;
    }

    public void setSelectionEnd(int selectionEnd) {
        this.selectionEnd = selectionEnd;
        invalidate();
    }

    public int getOffset() {
        return mOffset;
    }

    /**
     * Not clamped here; onDraw pulls an offset past the end back before drawing.
     */
    public void setOffset(int offset) {
        this.mOffset = offset;
        invalidate();
    }

    /**
     * Skips the redraw while a fling has velocity, because each fling step invalidates through
     * scrollBy anyway.
     */
    public void setPlaybackPosition(int playbackPosition) {
        this.mPlaybackPosition = playbackPosition;
        if (flingVelocity == 0) {
            invalidate();
        }
    }

    /**
     * Tests a copy of the bounds set in onDraw, widened by touchPadding, so repeated tests between
     * frames don't widen them further.
     */
    private boolean isInStartMarker(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        Rect bounds = new Rect(startMarkerBounds);
        bounds.left -= touchPadding;
        bounds.top -= touchPadding;
        bounds.right += touchPadding;
        bounds.bottom += touchPadding;
        if (bounds.contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Widens the end marker bounds on the left, top and right by touchPadding; the bottom edge
     * stays at the top of the scroll bar strip.
     */
    private boolean isInEndMarker(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        Rect bounds = new Rect(endMarkerBounds);
        bounds.left -= touchPadding;
        bounds.top -= touchPadding;
        bounds.right += touchPadding;
        if (bounds.contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shifts the start line by the finger delta. Pushing it within minSelectionWidth of the end
     * drags the end along through moveSelectionEnd; if the end would then pass the last column,
     * the start stops minSelectionWidth before the end and the view scrolls instead. Example:
     * start 100, end 117, minimum 17 and delta 5 give end 122 and start 105. Moving left stops at
     * column 0.
     */
    private void moveSelectionStart(MotionEvent event) {
        float dx = event.getX() - lastTouchX;
        if (selectionStart + dx >= selectionEnd - minSelectionWidth && dx > 0 && !draggingEndMarker) {
            moveSelectionEnd(event);
            if (selectionEnd + dx > getMaxPosition()) {
                selectionStart = selectionEnd - minSelectionWidth;
                scrollBy(dx);
                return;
            }
        }
        if (selectionStart + dx < 0) {
            selectionStart = 0;
            invalidate();
            return;
        }

        selectionStart += dx;
        invalidate();
    }

    /**
     * Mirror of moveSelectionStart: pulling the end within minSelectionWidth of the start drags
     * the start left too, and if the start would go below 0, the end stays minSelectionWidth after
     * it while the view scrolls. Moving right stops at the last column.
     */
    private void moveSelectionEnd(MotionEvent event) {
        float dx = event.getX() - lastTouchX;
        if (selectionEnd + dx <= selectionStart + minSelectionWidth && dx < 0 && !draggingStartMarker) {
            moveSelectionStart(event);
            if (selectionStart + dx < 0) {
                selectionEnd = selectionStart + minSelectionWidth;
                scrollBy(dx);
                return;
            }
        }
        if (selectionEnd + dx > getMaxPosition()) {
            selectionEnd = getMaxPosition();
            invalidate();
            return;
        }

        selectionEnd += dx;
        invalidate();
    }

    private void drawTimeLabels(Canvas canvas) {
        int width = getMaxPosition() - mOffset;
        if (width > getMeasuredWidth()) {
            width = getMeasuredWidth();
        } else if (width < 0) {
            width = getMaxPosition();
        }

        double onePixelInSecs = framesToSeconds(1);
        // Takes the first interval in the ladder at which labels land at least 100 px apart.
        // Example: about 0.0232 s per column gives 0.5 s → 21 px, 1 → 43, 2 → 86 and 3 → 129, so
        // labels every 3 s.
        double interval = 0.5;
        if (interval / onePixelInSecs < 100) {
            interval = 1.0;
        }
        if (interval / onePixelInSecs < 100) {
            interval = 2.0;
        }
        if (interval / onePixelInSecs < 100) {
            interval = 3.0;
        }
        if (interval / onePixelInSecs < 100) {
            interval = 5.0;
        }
        if (interval / onePixelInSecs < 100) {
            interval = 10.0;
        }
        if (interval / onePixelInSecs < 100) {
            interval = 15.0;
        }
        if (interval / onePixelInSecs < 100) {
            interval = 20.0;
        }
        if (interval / onePixelInSecs < 100) {
            interval = 25.0;
        }
        if (interval / onePixelInSecs < 100) {
            interval = 30.0;
        }
        if (interval / onePixelInSecs < 100) {
            interval = 60.0;
        }
        if (interval / onePixelInSecs < 100) {
            interval = 120.0;
        }

        double offsetInSecs = mOffset * onePixelInSecs;

        float textSize = labelPaint.getTextSize();
        // Walks the visible columns while adding up seconds. A label is centred on the column
        // where the count of whole intervals changes, which is the first column past each interval
        // boundary.
        for (int i = 0, secs = (int) (offsetInSecs / interval); i < width; ) {
            i += 1;
            offsetInSecs += onePixelInSecs;
            int currentTotalSecs = (int) offsetInSecs;
            int secsToFindBorder = (int) (offsetInSecs / interval);
            if (secsToFindBorder != secs) {
                secs = secsToFindBorder;
                // Formats the time as m:ss: 75 s gives 1:15 and 63 s gives 1:03.
                int currentScndsOnly = currentTotalSecs % 60;
                boolean scndsSmall = (currentScndsOnly) < 10;
                labelBuilder.setLength(0);
                String timeString = labelBuilder.append(currentTotalSecs / 60).append(":").append(scndsSmall ? "0" : "").append(currentScndsOnly).toString();
                float x = ((float) i) - ((float) (labelPaint.measureText(timeString) * 0.5));
                // A baseline at textSize puts the labels at the top edge of the view.
                canvas.drawText(timeString, x, textSize, labelPaint);
            }
        }
    }

    /**
     * Draws vertical ticks at whole-second boundaries, ten horizontal lines across the band, and
     * three guide lines at the band's centre, top and bottom.
     */
    private void drawGrid(Canvas canvas) {
        int centerY = getMeasuredHeight();

        int width = getMaxPosition() - mOffset;
        if (width > getMeasuredWidth()) {
            width = getMeasuredWidth();
        } else if (width < 0) {
            width = getMaxPosition();
        }
        // centerY is reused: it first holds the full height, then the middle of the band between
        // the paddings.
        int realLineHeightPx = centerY - bottomPadding - topPadding;
        int realMiddleHeight = realLineHeightPx / 2;

        centerY = realMiddleHeight + topPadding;

        double onePixelInSecs = framesToSeconds(1);
        // When a column spans more than 0.02 s, only multiples of 5 s get ticks, which keeps ticks
        // apart. Example: 0.0232 s per column gives a tick every 5 s, about 215 px apart; at
        // 0.0116 s a tick every second, about 86 px apart.
        boolean consider5th = onePixelInSecs > 0.02;
        double offsetInSecs = mOffset * onePixelInSecs;
        int secs = (int) offsetInSecs;
        int tickCount = 0;
        // This first pass only counts ticks so the point array gets its exact size; the second
        // pass repeats the same walk to fill it.
        for (int i = 0; i < width; ) {
            i++;
            offsetInSecs += onePixelInSecs;
            int nowSecs = (int) offsetInSecs;
            if (nowSecs != secs) {
                secs = nowSecs;
                if (!consider5th || (secs % 5 == 0)) {
                    tickCount++;
                }
            }
        }

        // Starts from the same state as the first pass, so both walks find the same ticks.
        onePixelInSecs = framesToSeconds(1);
        consider5th = onePixelInSecs > 0.02;
        offsetInSecs = mOffset * onePixelInSecs;
        float[] ticksPointsArray = new float[4 * tickCount];
        secs = (int) offsetInSecs;
        tickCount = -1;
        int nowSecs;
        for (int i = 0; i < width; ) {
            i++;
            offsetInSecs += onePixelInSecs;
            nowSecs = (int) offsetInSecs;
            if (nowSecs != secs) {
                secs = nowSecs;
                if (!consider5th || (secs % 5 == 0)) {
                    ticksPointsArray[++tickCount] = i;
                    ticksPointsArray[++tickCount] = topPadding;
                    ticksPointsArray[++tickCount] = i;
                    ticksPointsArray[++tickCount] = getMeasuredHeight() - bottomPadding;
                }
            }
        }

        // Ten horizontal grid lines, skipping any that would touch the center line
        float[] gridLines = new float[40];
        // Steps down from topPadding by a tenth of the band until ten lines are stored. A line
        // within 1 px of centerY is skipped, and the centre guide line is drawn there instead.
        for (int i = 0, gridLineY = topPadding, gridLineStep = realLineHeightPx / 10; i < 40; ) {
            gridLineY += gridLineStep;
            if (Math.abs(gridLineY - centerY) > 1) {
                gridLines[i++] = 0;
                gridLines[i++] = gridLineY;
                gridLines[i++] = getMeasuredWidth();
                gridLines[i++] = gridLineY;
            }
        }

        canvas.drawLines(ticksPointsArray, tickPaint);
        canvas.drawLines(gridLines, tickPaint);

        // The guide lines come last, so they are drawn over the ticks and grid lines.
        canvas.drawLine(0, centerY, getMeasuredWidth(), centerY, guidePaint);
        canvas.drawLine(0, topPadding, getMeasuredWidth(), topPadding, guidePaint);
        canvas.drawLine(0, getMeasuredHeight() - bottomPadding, getMeasuredWidth(), getMeasuredHeight() - bottomPadding, guidePaint);
    }
}
