/*
 * Draws a 3 by 3 grid of rings and lets a finger trace an unlock pattern over it, reporting the
 * cells to a listener. Touch events pass each point to addCellAt, which maps it to a cell with
 * hitCell and appends the cell once; onDraw then rings, dots and joins the chosen cells in order.
 * The list of cells, the display mode and the input flag are the shared state that clearPattern
 * resets and instance state saves.
 */
package com.prinebex.wealth.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 unlock pattern view. The cells lie on a square grid inside the padding; a finger that comes
 * within 0.35 of a cell's size of a cell's centre adds that cell to the pattern.
 */
public class LockPatternView extends View {

    /**
     * One of the 9 cells. Cells are shared instances from of(), so lists of cells compare by
     * identity.
     */
    public static class Cell {

        private static final Cell[][] cells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    cells[i][j] = new Cell(i, j);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column must each be 0 to 2; any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return cells[row][column];
        }
    }

    /**
     * Lists passed to onPatternCellAdded and onPatternDetected are fresh copies, so a listener may
     * keep them.
     */
    public interface OnPatternListener {

        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Only Wrong changes the colour; the mode is saved by ordinal, so reordering constants changes
     * restored state.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    private OnPatternListener onPatternListener;
    private final ArrayList<Cell> pattern = new ArrayList<Cell>();
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * True from the first hit cell until the finger lifts or the touch is cancelled; onDraw only
     * then extends the line to the finger.
     */
    private boolean patternInProgress = false;
    private float touchX;
    private float touchY;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * While off, onTouchEvent returns false for every event, so touches are not consumed; the
     * pattern on screen stays.
     */
    public void disableInput() {
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    /**
     * Removes the drawn pattern and makes the view ready for a new drawing: normal colours, input
     * on.
     */
    public void clearPattern() {
        pattern.clear();
        patternInProgress = false;
        displayMode = DisplayMode.Correct;
        // Unlike a clear by touch, this makes no onPatternCleared call.
        enableInput();
        invalidate();
    }

    /**
     * Each cell is the digit row * 3 + column, e.g. "0124" for the top row and the centre.
     */
    public static List<Cell> stringToPattern(String string) {
        List<Cell> result = new ArrayList<Cell>();
        for (int i = 0; i < string.length(); i++) {
            // One char per cell: "48" gives cells (1,1) and (2,2); a char outside 0 to 8 makes
            // of() throw, and an empty string gives an empty list.
            int index = string.charAt(i) - '0';
            result.add(Cell.of(index / 3, index % 3));
        }
        return result;
    }

    public static String patternToString(List<Cell> pattern) {
        StringBuilder builder = new StringBuilder();
        for (Cell cell : pattern) {
            // Cell (2,1) appends digit 7, the inverse of stringToPattern; an empty list gives an
            // empty string.
            builder.append(cell.row * 3 + cell.column);
        }
        return builder.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        // Sizes are read on each call, so they follow the view's current size; with width 320 and
        // padding 10 on each side a cell is 100 wide.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // With those numbers centerX(1) is 10 + 100 + 50 = 160.
        return getPaddingLeft() + cellWidth() * column + cellWidth() / 2;
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * row + cellHeight() / 2;
    }

    private Cell hitCell(float x, float y) {
        // With 100 px cells the radius is 35: a point 34 px from a centre hits, one 36 px away
        // misses, and gaps between cells hit nothing; at 0.35 the circles cannot overlap.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float dx = x - centerX(j);
                float dy = y - centerY(i);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(i, j);
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y) {
        Cell cell = hitCell(x, y);
        // Only cells whose hit circle a touch point lands in are added, and the list never holds a
        // cell twice.
        if (cell == null || pattern.contains(cell)) {
            return;
        }
        // onPatternStart fires on the first hit cell, not on touch down, so a touch that reaches
        // no cell starts no pattern.
        if (pattern.isEmpty()) {
            patternInProgress = true;
            if (onPatternListener != null) {
                onPatternListener.onPatternStart();
            }
        }
        pattern.add(cell);
        if (onPatternListener != null) {
            onPatternListener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    /**
     * A touch down clears the last pattern and starts a new one; the pattern is reported when the
     * finger lifts, if it holds any cell.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pattern left from the last drawing, such as one shown in the Wrong colour,
                // goes away here with an onPatternCleared call.
                if (!pattern.isEmpty()) {
                    pattern.clear();
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                displayMode = DisplayMode.Correct;
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched into this move event are checked first, in order, so a fast swipe
                // still adds the cells it crossed between events and in the order crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                patternInProgress = false;
                if (!pattern.isEmpty() && onPatternListener != null) {
                    onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                patternInProgress = false;
                pattern.clear();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                break;
            default:
                return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rings are 0.3 of the smaller cell side, just inside the 0.35 hit radius; the dots are a
        // third of that, ring strokes a tenth and the line a fifth.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
        int color = displayMode == DisplayMode.Wrong ? 0xfff92400 : 0xffed6d00;

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(radius / 10);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                circlePaint.setColor(pattern.contains(Cell.of(i, j)) ? color : 0xffcccccc);
                canvas.drawCircle(centerX(j), centerY(i), radius, circlePaint);
            }
        }

        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(color);
        path.rewind();
        for (int k = 0; k < pattern.size(); k++) {
            Cell cell = pattern.get(k);
            canvas.drawCircle(centerX(cell.column), centerY(cell.row), radius / 3, circlePaint);
            // The first cell starts the path and each later one adds a segment, so the line joins
            // the cells in drawn order.
            if (k == 0) {
                path.moveTo(centerX(cell.column), centerY(cell.row));
            } else {
                path.lineTo(centerX(cell.column), centerY(cell.row));
            }
        }
        if (patternInProgress && !pattern.isEmpty()) {
            path.lineTo(touchX, touchY);
        }
        pathPaint.setColor(color);
        pathPaint.setStrokeWidth(radius / 5);
        canvas.drawPath(path, pathPaint);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The pattern is saved as its digit string and the mode as its ordinal; patternInProgress
        // and the touch point are not saved.
        return new SavedState(super.onSaveInstanceState(), patternToString(pattern),
                displayMode.ordinal(), inputEnabled);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        pattern.clear();
        pattern.addAll(stringToPattern(ss.pattern));
        displayMode = DisplayMode.values()[ss.displayMode];
        inputEnabled = ss.inputEnabled;
    }

    /**
     * The drawn pattern, display mode and input state, kept across a recreation of the screen.
     */
    public static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        final String pattern;
        final int displayMode;
        final boolean inputEnabled;

        SavedState(Parcelable superState, String pattern, int displayMode, boolean inputEnabled) {
            super(superState);
            this.pattern = pattern;
            this.displayMode = displayMode;
            this.inputEnabled = inputEnabled;
        }

        SavedState(Parcel in) {
            super(in);
            // Reads must follow writeToParcel's order: string, mode int, then the input flag as an
            // int with 1 for true.
            pattern = in.readString();
            displayMode = in.readInt();
            inputEnabled = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(pattern);
            dest.writeInt(displayMode);
            dest.writeInt(inputEnabled ? 1 : 0);
        }
    }
}
