/*
 * Renders a three-hour glucose trend chart onto a caller-supplied bitmap for a round or square
 * watch face. The constructor builds every paint once, and those paints are reused and recoloured
 * in place by onAmbientModeChanged and setAAForAllPaints. setShape should be called before
 * drawing, because it sets the horizontal offset that positions the dividers, the labels and the
 * time axis; until then the offset is 0. drawBitmap clears the bitmap and then runs the layers in
 * a fixed back-to-front order. Every vertical position, whether a threshold line, a shaded zone, a
 * label or a reading, comes from getYCoordinateForEGV, so all layers share one value scale.
 */
package com.fendaria.cgm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.fendaria.cgm.presentation_supplement.model.DexWatchData;
import com.fendaria.cgm.presentation_supplement.model.DexWatchEGV;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class WatchFaceTrendGraph {

    /**
     * Horizontal inset of the right divider from the right edge, and of the left divider on a
     * round face; the round face uses the larger inset.
     */
    private static final int ROUND_OFFSET = DPPXConverter.getPXFromDP(40);
    private static final int SQUARE_OFFSET = DPPXConverter.getPXFromDP(28);

    private static final int PADDING_BETWEEN_THRESHOLD_LINE_AND_LABEL = DPPXConverter.getPXFromDP(2);
    private static final int PADDING_BETWEEN_DIVIDER_AND_LABEL = DPPXConverter.getPXFromDP(3);
    /**
     * Added to a label's baseline to move it from just above its threshold line to just below it.
     */
    private static final int MAGIC_NUMBER_TO_PUT_LABEL_BENEATH_THRESHOLD_LINE = DPPXConverter.getPXFromDP(15);

    /**
     * Time span covered by the chart's width, from the left edge to the right divider.
     */
    private static final int NUM_HOURS = 3;

    /**
     * These paints live as long as the graph and are shared by every draw call, so colour or
     * anti-alias changes made elsewhere show up on the next frame.
     */
    private Paint m_graphBackgroundPaint, m_dividerPaint, m_dividerShadingZonePaint, m_glucosePaint, m_dotOutlinePaint;
    private TextPaint m_thresholdPaint, m_thresholdPaintDecimal;
    private Paint m_lowLine, m_highLine, m_highZonePaint, m_lowZonePaint;
    private TextPaint m_3HRPaint;

    private String m_3HRText;
    private boolean m_isRoundFace = false;
    /**
     * Pixel inset chosen by setShape; it stays 0 if setShape is never called.
     */
    private int m_chartOffset;

    public WatchFaceTrendGraph(Context _context) {
        m_graphBackgroundPaint = new Paint();
        m_graphBackgroundPaint.setColor(WatchColorConstants.getTargetAreaColor());
        // Alpha is set after setColor because setColor also replaces the alpha channel.
        m_graphBackgroundPaint.setAlpha(150);

        m_lowZonePaint = new Paint();
        m_lowZonePaint.setColor(WatchColorConstants.getLowShadeColor());
        m_lowZonePaint.setAlpha(70);

        m_highZonePaint = new Paint();
        m_highZonePaint.setColor(WatchColorConstants.getHighShadeColor());
        m_highZonePaint.setAlpha(70);

        m_lowLine = new Paint();
        m_lowLine.setColor(WatchColorConstants.getLowLineColor());
        m_lowLine.setStrokeWidth(3);

        m_highLine = new Paint();
        m_highLine.setColor(WatchColorConstants.getHighLineColor());
        m_highLine.setStrokeWidth(3);

        m_dividerPaint = new Paint();
        m_dividerPaint.setColor(WatchColorConstants.getDividerColor());
        m_dividerPaint.setStrokeWidth(2);

        m_dividerShadingZonePaint = new Paint();
        m_dividerShadingZonePaint.setColor(WatchColorConstants.getBackgroundColor());
        m_dividerShadingZonePaint.setAlpha(170);
        m_dividerShadingZonePaint.setStyle(Paint.Style.FILL);

        m_glucosePaint = new Paint();
        m_glucosePaint.setStrokeWidth(3);
        m_glucosePaint.setColor(WatchColorConstants.getTextColor());
        m_glucosePaint.setAntiAlias(true);

        m_dotOutlinePaint = new Paint();
        m_dotOutlinePaint.setColor(WatchColorConstants.getDotOutlineColor());
        m_dotOutlinePaint.setAntiAlias(true);

        // Both typefaces are loaded from app assets once, here, and shared by the threshold
        // paints.
        Typeface robotoRegular = Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Regular.ttf");

        m_thresholdPaint = new TextPaint();
        m_thresholdPaint.setColor(WatchColorConstants.getTextColor());
        m_thresholdPaint.setTextAlign(Paint.Align.LEFT);
        m_thresholdPaint.setTextSize(_context.getResources().getDimension(R.dimen.thresholdFontSize));
        m_thresholdPaint.setTypeface(robotoRegular);
        m_thresholdPaint.setAntiAlias(true);

        m_thresholdPaintDecimal = new TextPaint();
        m_thresholdPaintDecimal.setColor(WatchColorConstants.getTextColor());
        m_thresholdPaintDecimal.setTextAlign(Paint.Align.LEFT);
        m_thresholdPaintDecimal.setTextSize(_context.getResources().getDimension(R.dimen.thresholdDecimalFontSize));
        m_thresholdPaintDecimal.setTypeface(robotoRegular);
        m_thresholdPaintDecimal.setAntiAlias(true);

        Typeface robotoLight = Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Light.ttf");

        m_3HRPaint = new TextPaint();
        m_3HRPaint.setColor(WatchColorConstants.getTextColor());
        m_3HRPaint.setAlpha(220);
        m_3HRPaint.setTextAlign(Paint.Align.LEFT);
        m_3HRPaint.setTextSize(_context.getResources().getDimension(R.dimen.threeHourFontSize));
        m_3HRPaint.setTypeface(robotoLight);
        m_3HRPaint.setAntiAlias(true);

        m_3HRText = _context.getString(R.string.three_hours);
    }

    /**
     * Picks the inset for the face shape; the round flag also decides whether a left divider is
     * drawn and where the time axis and the 3HR label start.
     */
    public void setShape(boolean _isRound) {
        m_isRoundFace = _isRound;
        m_chartOffset = _isRound ? ROUND_OFFSET : SQUARE_OFFSET;
    }

    /**
     * Draw data on the given bitmap object
     * @param _bitmap
     * @param _watchData
     */
    public void drawBitmap(Bitmap _bitmap, DexWatchData _watchData) {
        // The bitmap is cleared first because the layers below are partly transparent and would
        // otherwise blend with the previous frame.
        _bitmap.eraseColor(WatchColorConstants.getBackgroundColor());

        Canvas canvas = new Canvas();
        canvas.setBitmap(_bitmap);
        draw(canvas, _watchData);
    }

    /**
     * Order matters: zones go over the background, then lines and the 3HR label; the divider
     * shading then dims everything right of the right divider. Threshold labels and dots come
     * after it, so they are drawn undimmed on top.
     */
    private void draw(Canvas _canvas, DexWatchData _watchData) {
        drawBackgroundRectangles(_canvas);
        drawHighShadingIfNeeded(_canvas, _watchData);
        drawLowShading(_canvas, _watchData);
        drawDividerLines(_canvas);
        drawHighThresholdLineIfNeeded(_canvas, _watchData);
        drawLowThreshold(_canvas, _watchData);
        draw3HR(_canvas);
        drawDividerShading(_canvas);
        drawHighThresholdLabel(_canvas, _watchData);
        drawLowThresholdLabel(_canvas, _watchData);
        drawEGVPoints(_canvas, _watchData);
    }

    /**
     * Fills a full-width horizontal band between two y values with the given paint.
     */
    private void drawBackgroundRectangles(Canvas canvas, int startYCoordinate, int endYCoordinate, Paint paint) {
        int WIDTH_OF_SCREEN = canvas.getWidth();

        Rect rect = new Rect();
        rect.left = 0;
        rect.right = WIDTH_OF_SCREEN;
        rect.top = startYCoordinate;
        rect.bottom = endYCoordinate;

        drawRect(canvas, rect, paint);
    }

    private void drawRect(Canvas _canvas, Rect _rect, Paint _paint) {
        RectF rectf = new RectF(_rect);
        _canvas.drawRect(rectf, _paint);
    }

    /**
     * Shades from the top of the canvas down to the high threshold line, and only when the high
     * alert is enabled.
     */
    private void drawHighShadingIfNeeded(Canvas canvas, DexWatchData watchData) {
        if(watchData.isHighAlertEnabled()) {
            int highThreshold = watchData.getHighAlertLevel();
            drawBackgroundRectangles(canvas, 0, getYCoordinateForEGV(highThreshold, canvas.getHeight(), watchData), m_highZonePaint);
        }
    }

    /**
     * Shades from the low threshold line down to the bottom of the canvas; unlike the high zone,
     * it is drawn unconditionally.
     */
    private void drawLowShading(Canvas canvas, DexWatchData watchData){
        int GRAPH_HEIGHT = canvas.getHeight();
        int lowThreshold = watchData.getLowAlertLevel();
        drawBackgroundRectangles(canvas, getYCoordinateForEGV(lowThreshold, canvas.getHeight(), watchData), GRAPH_HEIGHT, m_lowZonePaint);
    }

    private void drawBackgroundRectangles(Canvas canvas) {
        int GRAPH_HEIGHT = canvas.getHeight();
        drawBackgroundRectangles(canvas, 0, GRAPH_HEIGHT, m_graphBackgroundPaint);
    }

    private void drawDividerLines(Canvas _canvas) {
        int WIDTH_OF_SCREEN = _canvas.getWidth();
        int BOTTOM_OF_GRAPH = _canvas.getHeight();

        int LEFT_DIVIDER_X_POSITION = m_chartOffset;
        int RIGHT_DIVIDER_X_POSITION = WIDTH_OF_SCREEN - m_chartOffset;

        // A square face gets only the right divider, and its chart runs from x = 0.
        if(m_isRoundFace) {
            // Draw the left divider line
            _canvas.drawLine(LEFT_DIVIDER_X_POSITION, 0, LEFT_DIVIDER_X_POSITION, BOTTOM_OF_GRAPH, m_dividerPaint);
        }
        _canvas.drawLine(RIGHT_DIVIDER_X_POSITION, 0, RIGHT_DIVIDER_X_POSITION, BOTTOM_OF_GRAPH, m_dividerPaint);
    }

    private void drawDividerShading(Canvas canvas) {
        int WIDTH_OF_SCREEN = canvas.getWidth();
        int BOTTOM_OF_GRAPH = canvas.getHeight();

        int RIGHT_DIVIDER_X_POSITION = WIDTH_OF_SCREEN - m_chartOffset;
        // The strip starts one pixel left of the divider, so the 2-pixel divider stroke centred on
        // that x falls inside the dimmed area.
        canvas.drawRect(RIGHT_DIVIDER_X_POSITION - 1, 0,
                WIDTH_OF_SCREEN, BOTTOM_OF_GRAPH, m_dividerShadingZonePaint);
    }

    private void drawHighThresholdLineIfNeeded(Canvas canvas, DexWatchData watchData) {
        if(watchData.isHighAlertEnabled()) {
            int highThreshold = watchData.getHighAlertLevel();
            int highLineY = getYCoordinateForEGV(highThreshold, canvas.getHeight(), watchData);

            canvas.drawLine(0, highLineY, canvas.getWidth(), highLineY, m_highLine);
        }
    }

    private void drawLowThreshold(Canvas canvas, DexWatchData watchData) {
        int lowThreshold = watchData.getLowAlertLevel();
        int lowLineY = getYCoordinateForEGV(lowThreshold, canvas.getHeight(), watchData);

        canvas.drawLine(0, lowLineY, canvas.getWidth(), lowLineY, m_lowLine);
    }


    /**
     * When the high alert is disabled, the label shows the graph's top value instead, which maps
     * to the top edge of the canvas.
     */
    private void drawHighThresholdLabel(Canvas canvas, DexWatchData watchData) {
        int RIGHT_DIVIDER_X_POSITION = canvas.getWidth() - m_chartOffset;
        int LABEL_X_POSITION = RIGHT_DIVIDER_X_POSITION + PADDING_BETWEEN_DIVIDER_AND_LABEL;
        int highThreshold;
        if(watchData.isHighAlertEnabled()) {
            highThreshold = watchData.getHighAlertLevel();
        } else {
            highThreshold = watchData.getTrendGraphHeight();
        }

        String highLabel = MMOLUtil.getDisplayValue(highThreshold);
        int highLabelYPos = getYCoordinateForEGV(highThreshold, canvas.getHeight(), watchData);
        highLabelYPos -= PADDING_BETWEEN_THRESHOLD_LINE_AND_LABEL;
        int LABEL_BELOW_LINE_THRESHOLD;

        // Labels near the top would be clipped if drawn above their line. The cutoff is 340 when
        // the graph top is 400 and 260 otherwise: with a top of 400, a high of 360 is drawn
        // beneath its line, while 250 stays 2 px above it.
        if(watchData.getTrendGraphHeight() == 400) {
            LABEL_BELOW_LINE_THRESHOLD = 340;
        } else {
            LABEL_BELOW_LINE_THRESHOLD = 260;
        }
        if(highThreshold >= LABEL_BELOW_LINE_THRESHOLD) {
            highLabelYPos += MAGIC_NUMBER_TO_PUT_LABEL_BENEATH_THRESHOLD_LINE;
        }
        if (MMOLUtil.isAppMMOL()) {
            // The last character is drawn with the smaller decimal font
            String highLabelWhole = highLabel.substring(0, highLabel.length() - 1);
            String highLabelDecimal = highLabel.substring(highLabel.length() - 1);
            float wholeWidth = m_thresholdPaint.measureText(highLabelWhole);
            canvas.drawText(highLabelWhole, LABEL_X_POSITION, highLabelYPos, m_thresholdPaint);
            canvas.drawText(highLabelDecimal, (LABEL_X_POSITION + wholeWidth), highLabelYPos, m_thresholdPaintDecimal);
        } else {
            canvas.drawText(highLabel, LABEL_X_POSITION, highLabelYPos, m_thresholdPaint);
        }
    }

    private void drawLowThresholdLabel(Canvas canvas, DexWatchData watchData) {
        int RIGHT_DIVIDER_X_POSITION = canvas.getWidth() - m_chartOffset;
        int LABEL_X_POSITION = RIGHT_DIVIDER_X_POSITION + PADDING_BETWEEN_DIVIDER_AND_LABEL;
        int lowThreshold = watchData.getLowAlertLevel();

        String lowLabel = MMOLUtil.getDisplayValue(lowThreshold);
        int lowLabelYPos = getYCoordinateForEGV(lowThreshold, canvas.getHeight(), watchData);
        lowLabelYPos -= PADDING_BETWEEN_THRESHOLD_LINE_AND_LABEL;

        // If the high and low levels are less than 60 apart, the low label is moved below its line
        // so it does not collide with the high label. This reads the high level even when the high
        // alert is disabled.
        if(watchData.getHighAlertLevel() - watchData.getLowAlertLevel() < 60) {
            lowLabelYPos += MAGIC_NUMBER_TO_PUT_LABEL_BENEATH_THRESHOLD_LINE;
        }

        if (MMOLUtil.isAppMMOL()) {
            // The last character is drawn with the smaller decimal font
            String lowLabelWhole = lowLabel.substring(0, lowLabel.length() - 1);
            String lowLabelDecimal = lowLabel.substring(lowLabel.length() - 1);
            float wholeWidth = m_thresholdPaint.measureText(lowLabelWhole);
            canvas.drawText(lowLabelWhole, LABEL_X_POSITION, lowLabelYPos, m_thresholdPaint);
            canvas.drawText(lowLabelDecimal, (LABEL_X_POSITION+wholeWidth), lowLabelYPos, m_thresholdPaintDecimal);
        } else {
            canvas.drawText(lowLabel, LABEL_X_POSITION, lowLabelYPos, m_thresholdPaint);
        }
    }

    /**
     * Switches the threshold lines and zones between their normal colours and the ambient colour;
     * the background, divider, text and dot paints are left unchanged.
     */
    public void onAmbientModeChanged(boolean inAmbientMode) {
        if(inAmbientMode) {
            m_lowLine.setColor(WatchColorConstants.getAmbientColor());
            m_highLine.setColor(WatchColorConstants.getAmbientColor());
            m_highZonePaint.setColor(WatchColorConstants.getAmbientColor());
            m_lowZonePaint.setColor(WatchColorConstants.getAmbientColor());
        } else {
            m_lowLine.setColor(WatchColorConstants.getLowLineColor());
            m_highLine.setColor(WatchColorConstants.getHighLineColor());
            m_highZonePaint.setColor(WatchColorConstants.getHighShadeColor());
            m_lowZonePaint.setColor(WatchColorConstants.getLowShadeColor());
        }
        // setColor replaced the zones' alpha as well.
        m_highZonePaint.setAlpha(70);
        m_lowZonePaint.setAlpha(70);
    }

    /**
     * Covers the background, zone, line, divider, glucose, threshold and 3HR paints; the dot
     * outline, decimal threshold and divider shading paints keep their constructor settings.
     */
    public void setAAForAllPaints(boolean _aa) {
        m_graphBackgroundPaint.setAntiAlias(_aa);
        m_highZonePaint.setAntiAlias(_aa);
        m_lowZonePaint.setAntiAlias(_aa);
        m_lowLine.setAntiAlias(_aa);
        m_highLine.setAntiAlias(_aa);
        m_dividerPaint.setAntiAlias(_aa);
        m_glucosePaint.setAntiAlias(_aa);
        m_thresholdPaint.setAntiAlias(_aa);
        m_3HRPaint.setAntiAlias(_aa);
    }

    private void drawEGVPoints(Canvas canvas, DexWatchData watchData) {
        List<DexWatchEGV> glucoseList;

        // When the current reading's time is in the future, no dots are drawn at all.
        if(!watchData.isCurrentEGVInFuture()) {
            glucoseList = watchData.getEgvs();
        } else {
            return;
        }

        if (glucoseList != null) {
            // The time axis starts at the left divider on a round face and at x = 0 on a square
            // face.
            int LEFT_DIVIDER_X_POSITION;
            if(m_isRoundFace) {
                LEFT_DIVIDER_X_POSITION = m_chartOffset;
            } else {
                LEFT_DIVIDER_X_POSITION = 0;
            }
            int RIGHT_DIVIDER_X_POSITION = canvas.getWidth() - m_chartOffset;
            // 3 hours gives 10,800 seconds across the chart width.
            long THREE_HOURS_IN_SECONDS = TimeUnit.HOURS.toSeconds(NUM_HOURS);
            int THREE_HOUR_GRAPH_WIDTH = RIGHT_DIVIDER_X_POSITION - LEFT_DIVIDER_X_POSITION;

            long currentTime = SystemTime.getCurrentSystemTime().getTimeInSeconds();
            // For example, a 240 px chart width gives 45 seconds per pixel, so a reading 900 s old
            // sits 20 px left of the right divider.
            float secondsPerPixel = ((float)THREE_HOURS_IN_SECONDS) / THREE_HOUR_GRAPH_WIDTH;

            for(DexWatchEGV egv : glucoseList) {
                long egvTime = egv.getUnixTimestamp();
                float timeDiff = currentTime - egvTime;

                // Newer readings land further right; a reading stamped after the current time gets
                // x beyond the right divider.
                float x = RIGHT_DIVIDER_X_POSITION - (timeDiff / secondsPerPixel);
                // Only readings that would land left of x = 0 are skipped; on a round face,
                // readings between 0 and the left divider are still drawn.
                if(x >= 0) {
                    float y = getYCoordinateForEGV(egv.getGlucoseValue(), canvas.getHeight(), watchData);

                    // The larger outline circle is drawn first, so the smaller glucose dot sits
                    // inside it and leaves a ring.
                    canvas.drawCircle(x, y, 4, m_dotOutlinePaint);
                    canvas.drawCircle(x, y, 2, m_glucosePaint);
                }
            }
        }
    }

    /**
     * Maps a glucose value to a y pixel. The graph top maps to 0 and a value of 0 maps to 10 px
     * above the bottom edge. Values are clamped only from above, so anything over the top is
     * pinned to y = 0.
     */
    private int getYCoordinateForEGV(int _egv, int heightOfCanvas, DexWatchData watchData) {
        int TOP_OF_GRAPH = watchData.getTrendGraphHeight();
        int EGV = _egv > TOP_OF_GRAPH ? TOP_OF_GRAPH : _egv;

        // Integer arithmetic truncates. With a top of 400 and a 210 px canvas, a value of 100
        // gives (400 - 100) * 200 / 400 = 150.
        return (TOP_OF_GRAPH - EGV) * (heightOfCanvas - 10) / TOP_OF_GRAPH;
    }

    /**
     * Puts the 3HR label near the top-left corner of the chart area, just inside the left divider
     * on a round face and at the left edge on a square face.
     */
    private void draw3HR(Canvas canvas) {
        int LABEL_X_POSITION;
        int LABEL_Y_POSITION;
        if(m_isRoundFace) {
            LABEL_X_POSITION = m_chartOffset + DPPXConverter.getPXFromDP(2);
            LABEL_Y_POSITION = DPPXConverter.getPXFromDP(12.5);
        } else {
            LABEL_X_POSITION = DPPXConverter.getPXFromDP(2);
            LABEL_Y_POSITION = DPPXConverter.getPXFromDP(12.5);
        }

        canvas.drawText(m_3HRText, LABEL_X_POSITION, LABEL_Y_POSITION, m_3HRPaint);
    }
}
