/*
 * Draws a rows-by-cols grid of numbered cells and, for each span in the SeqGrid, a block laid over
 * its cells. fillRanges cuts each span into pieces that stay within one row. Each piece is painted
 * as a two-tone block; the first piece carries the label, and notes from the sequencer track
 * chosen by the span's lane are drawn in the piece's lower area. cellBounds turns a cell index and
 * count into a pixel rectangle and is also used by the overlay view. setDrawData and setModel must
 * both be called before the first draw.
 */
package com.sellavo.seqvence.editors.fragment_seq_simple1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.view.LineUtils;

import app.util.codec.TimeSignature;
import app.data.EventBase;
import app.data.NoteEvent;
import app.sequence.PatternTrack;
import app.sequence.Sequencer;

import java.util.List;

public class ViewSimpleSeq extends View {

    private Sequencer model;
    private Paint cellPaint;
    private Paint altCellPaint;
    private Paint highlightPaint;

    private Paint labelPaint;
    private Paint indexPaint;
    private int gridColor;
    private int altColor;
    private String[] rowLabels;
    private float unitSize;

    private Rect bounds = new Rect();
    /**
     * Scratch arrays reused for every rectangle, each holding left, top, right and bottom.
     */
    private float[] cellRect = new float[4];
    private float[] upperRect = new float[4];
    private float[] lowerRect = new float[4];
    private  SeqGrid grid;
    private Paint gridPaint;
    /**
     * Grid line endpoints, computed from the view size at first use and reused on later draws.
     */
    private float[] lineVertices = null;
    private int baseColor;
    private RangeBuffer rangeBuffer = new RangeBuffer();
    private int selectedColor;

    public ViewSimpleSeq(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ViewSimpleSeq(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);

    }

    public ViewSimpleSeq(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        float textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_14);
        float indexSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_12);
        float smallText = context.getResources().getDimensionPixelSize(R.dimen.text_size_14);
        gridColor = context.getResources().getColor(R.color.colorPrimary2);
        altColor = context.getResources().getColor(R.color.colorSecondary2);
        baseColor = context.getResources().getColor(R.color.colorSecondary3);
        selectedColor = context.getResources().getColor(R.color.colorWhite);
        unitSize = context.getResources().getDimensionPixelSize(R.dimen.onedp);

        cellPaint = new Paint();
        cellPaint.setAntiAlias(true);
        cellPaint.setStyle(Paint.Style.FILL);
        cellPaint.setColor(baseColor);

        altCellPaint = new Paint(cellPaint);
        altCellPaint.setColor(altColor);

        highlightPaint = new Paint(altCellPaint);
        // Semi-transparent fill used for the note rectangles.
        highlightPaint.setColor(0x60000000);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);

        indexPaint = new Paint();
        indexPaint.setAntiAlias(true);
        indexPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        indexPaint.setTextAlign(Paint.Align.LEFT);
        indexPaint.setTextSize(indexSize);
        indexPaint.setColor(0x60000000);

        labelPaint = new Paint(indexPaint);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTextSize(textSize);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        if (isInEditMode()) {
            populateSample(grid);
        }
    }

    public void setDrawData(SeqGrid grid) {
        this.grid = grid;
    }

    private void drawSelection(Canvas canvas) {

        boolean noCancel = false;

        // A span that starts at the selected cell draws its own outline in drawBlock, so the plain
        // cell outline is drawn only when no span does.
        for (int i = 0; i < grid.items.size(); i++) {
            if (grid.items.get(i).start == grid.selected) {
                noCancel = true;
                break;
            }
        }

        // selected must also be a cell in the grid; a negative value shows no outline.
        if (!noCancel && 0 <= grid.selected && grid.selected < grid.size())  {
            cellBounds(grid.selected, 1, cellRect);
            LineUtils.inflateRect(getCellPadding(), cellRect);
            gridPaint.setColor(selectedColor);
            gridPaint.setStrokeWidth(unitSize * 2);
            canvas.drawRect(cellRect[0], cellRect[1], cellRect[2], cellRect[3], gridPaint);
        }
    }

    private void drawGrid(Canvas canvas) {
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(unitSize * 1);
        canvas.drawLines(getLineVertices(), gridPaint);
    }

    private float[] getLineVertices() {
        if (lineVertices == null) {
            // One line for each row boundary and each column boundary, four floats each: a 4 by 4
            // grid needs (5 + 5) * 4 = 40 floats.
            lineVertices = new float[((1 + grid.cols) + (1 + grid.rows)) * 4];

            fillContentBounds(this.bounds);
            int contentW = bounds.right - bounds.left;
            int contentH = bounds.bottom - bounds.top;
            // This is integer division, so 403 px over 4 columns gives 100 px cells.
            float cellW = contentW / grid.cols;
            float cellH = contentH / grid.rows;

            int count = 0;

            for (int i = 0; i <= grid.rows; i++) {
                lineVertices[count++] = bounds.left;
                lineVertices[count++] = bounds.top + i * cellH;
                lineVertices[count++] = bounds.right;
                lineVertices[count++] = bounds.top + i * cellH;
            }

            for (int i = 0; i <= grid.cols; i++) {
                lineVertices[count++] = bounds.left + i * cellW;
                lineVertices[count++] = bounds.top;
                lineVertices[count++] = bounds.left + i * cellW;
                lineVertices[count++] = bounds.bottom;
            }
        }

        return lineVertices;
    }

    public float getCellPadding() {
        return 0.5f*unitSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The order sets the stacking: grid lines first, then blocks, then cell numbers, with the
        // selection outline last and on top.
        drawGrid(canvas);

        for (int i = 0; i < grid.items.size(); i++) {
            drawBlock(canvas, grid.items.get(i));
        }

        drawRowNumbers(canvas);
        drawSelection(canvas);

    }

    public void setModel(Sequencer sequencer) {
        this.model = sequencer;
    }


    public static void populateSample(SeqGrid grid) {
        // Sample content: on a 4-column grid the last span (start 4, length 4) fills the whole
        // second row, and cell 7 is selected.
        grid.selected = 7;
        String[] labels   = {"D1", "D1", "D3", "D2"};
        int[] starts   = {0, 1, 2, 4};
        int[] lengths   = {1, 1, 2, 4};

        for (int i = 0; i < labels.length; i++) {
            LabeledSpan span = new LabeledSpan(starts[i], lengths[i], 0,labels[i]);
            grid.items.add(span);
        }

    }

    private void drawRowNumbers(Canvas canvas) {
        if (rowLabels == null)
            buildRowLabels();

        // Each cell shows its 1-based index near its bottom-left corner, 6 dp in from the left and
        // 6 dp up from the bottom.
        for (int index = 0; index < grid.size(); index++) {

            cellBounds(index, 1, cellRect);
            canvas.drawText(
                    rowLabels[index],
                    cellRect[0] + unitSize * 6,
                    cellRect[3] - unitSize*6,
                    indexPaint);
        }
    }

    private void buildRowLabels() {
        // Built once for grid.size() cells and reused on later draws.
        rowLabels = new String[grid.size()];

        for (int y = 0; y < grid.rows; y++) {
            for (int x = 0; x < grid.cols; x++) {
                int i = grid.indexOf(y,x);
                rowLabels[i] = String.valueOf(i + 1);
            }
        }
    }

    private void drawBlock(Canvas canvas, LabeledSpan tag) {

        // rangeBuffer is overwritten for each span, so every piece is drawn before the next span
        // is split.
        grid.fillRanges(tag.start, tag.length, rangeBuffer);

        for (int i = 0; i < rangeBuffer.count; i++) {

            int range_index = rangeBuffer.pairs[i*2];
            int range_count = rangeBuffer.pairs[i*2 + 1] - range_index;

            // A piece stays within one row, so a single rectangle count cells wide covers it.
            cellBounds(range_index, range_count, cellRect);

            LineUtils.inflateRect(unitSize, cellRect);

             float c_height = cellRect[3] - cellRect[1];

            //draw top/bottom areas

            upperRect[0] = cellRect[0];
            upperRect[1] = cellRect[1];
            upperRect[2] = cellRect[2];
            // The upper third gets baseColor and the lower two thirds altColor; a 90 px tall piece
            // splits at about 30 px.
            upperRect[3] = cellRect[1] + c_height*0.33f;

            lowerRect[0] = cellRect[0];
            lowerRect[1] = cellRect[1] + c_height*0.33f;
            lowerRect[2] = cellRect[2];
            lowerRect[3] = cellRect[3];

            int upperAreaColor = baseColor;
            int lowerAreaColor = altColor;

            if (grid.enabled) {

                // With highlighting on, a piece is recoloured when the span starts after
                // highlightEnd, or when the whole span ends at or before highlightStart.
                if (tag.start >= grid.highlightEnd + 1 || tag.start + tag.length <= grid.highlightStart) {
                    upperAreaColor = 0xFFFFB3A3;
                    lowerAreaColor = 0xFFFF8B7F;
                }

            }

            // Both colours are set on every piece because a recoloured span would otherwise leave
            // the paints tinted for later blocks.
            cellPaint.setColor(upperAreaColor);
            altCellPaint.setColor(lowerAreaColor);

            canvas.drawRect(upperRect[0], upperRect[1], upperRect[2], upperRect[3], cellPaint);
            canvas.drawRect(lowerRect[0], lowerRect[1], lowerRect[2], lowerRect[3], altCellPaint);

            //draw cell border
            LineUtils.inflateRect(unitSize * 0.5f,cellRect);


            gridPaint.setColor(0x60000000);
            gridPaint.setStrokeWidth(1f*unitSize);
            canvas.drawRect(cellRect[0], cellRect[1], cellRect[2], cellRect[3], gridPaint);

            // upperRect is reused as the note area: the lower two thirds, inset by one dp at the
            // top and bottom.
            upperRect[0] = cellRect[0];
            upperRect[1] = cellRect[1] + c_height*0.33f + 1*unitSize;
            upperRect[2] = cellRect[2];
            upperRect[3] = cellRect[3] - 1*unitSize;

            // Each piece of the selected span gets its own inner outline, not only the first
            // piece.
            if (tag.start == grid.selected) {
                LineUtils.inflateRect( -1.5f * unitSize, cellRect);
                gridPaint.setColor(selectedColor);
                gridPaint.setStrokeWidth(unitSize * 2);
                canvas.drawRect(cellRect[0], cellRect[1], cellRect[2], cellRect[3], gridPaint);
            }


            // The label goes only on the first piece, in its first cell, 6 dp from the left and 14
            // dp below the top.
            if (i == 0) {
                cellBounds(range_index, 1, cellRect);

                canvas.drawText(
                        tag.label,
                        cellRect[0] + unitSize * 6,
                        cellRect[1] + unitSize*14,
                        labelPaint);
            }

            // The piece's offset in cells from the span's start picks its window of the pattern.
            drawNotes(canvas,tag,range_index - tag.start,range_count,upperRect);
        }
    }

    private void drawNotes(Canvas canvas, LabeledSpan tag, int rowIndex, int rowCount,float[] targetRect) {

        // The instrument is fixed at 201, and the span's lane picks the track; a null track draws
        // nothing.
        PatternTrack track = model.getInstrument(201).getTrack(tag.lane);
        TimeSignature timing = model.getTiming();

        // Steps per bar: 4/4 with subdivision 4 gives 16. Dividing the width of one cell (one bar)
        // by this gives hhppq, the width of one step.
        float hppq = timing.numerator*timing.subdivision;
        float colWidth = (targetRect[2]-targetRect[0])/rowCount;
        float hhppq = colWidth/hppq;

        // Twelve pitch rows share the area's height.
        float pitchHeight = (targetRect[3]-targetRect[1])/12.0f;

        float pad = unitSize/2;

        if (track != null) {

            List<EventBase> events = track.timeline.getEntries();

            for (int i = 0; i < events.size(); i++) {

                EventBase event = events.get(i);

                // Only events whose eventType is 1 are cast to NoteEvent and drawn.
                if (event.eventType == 1) {

                    NoteEvent note = (NoteEvent)event;


                    int step = timing.ticksPerBar;

                    // Each cell is one bar of ticksPerBar ticks, so a piece at offset 2 covering 2
                    // cells shows the notes with ppq in [2 * step, 4 * step).
                    if (rowIndex*step <= note.ppq && note.ppq < (rowIndex+rowCount)*step) {

                        // A note.track of 36 lands on the top edge and 42 lands halfway down, with
                        // each twelfth of the height being one pitch row.
                        float y = targetRect[1] + (note.track-36)/12.0f*(targetRect[3]-targetRect[1]);
                        // The note's place in the piece's tick window is scaled to the piece's
                        // width: with 2 cells, 960 ticks per bar, offset 2 and ppq 2400,
                        // (2400-1920)/1920 gives 0.25 of the width.
                        float x = targetRect[0] + (note.ppq-rowIndex*step)/(step*(float)rowCount)*(targetRect[2]-targetRect[0]);

                        // Each note is one step wide and one pitch row tall, inset by half a dp on
                        // every side.
                        canvas.drawRect(x+pad,y+pad,x+hhppq-pad,y+pitchHeight-pad,highlightPaint);
                    }

                }
            }

        }
    }

    public void cellBounds(int index, int count, float[] point) {
        int row = grid.rowOf(index);
        int col = grid.colOf(index);
        fillContentBounds(bounds);
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;
        float cellW = w / grid.cols;
        float cellH = h / grid.rows;

        point[0] = bounds.left + col * cellW;
        point[1] = bounds.top + row * cellH;
        // count widens the rectangle only to the right, so callers pass counts that stay within
        // one row.
        point[2] = point[0] + cellW*count;
        point[3] = point[1] + cellH;

    }

    public void fillContentBounds(Rect bounds) {
        // The content box inside the view's padding, in view coordinates.
        bounds.left = getPaddingLeft();
        bounds.top = getPaddingTop();
        bounds.right = getWidth() - getPaddingRight();
        bounds.bottom = getHeight() - getPaddingBottom();
    }



}
