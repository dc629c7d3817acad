package com.fendaria.cgm.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fendaria.cgm.MMOLUtil;
import com.fendaria.cgm.presentation.CgmPresentation;
import com.fendaria.cgm.presentation.model.DexCgmStateInformation;
import com.fendaria.cgm.presentation.model.DexGlucose;
import com.fendaria.cgm.presentation.model.enums.DexDisplayState;
import com.fendaria.cgm.presentation_supplement.CgmPresentationExtension;
import com.fendaria.cgm.presentation_supplement.model.DexAlertSettings;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The glucose readings of the time scale up to now as dots between 40 mg/dL and the user's graph
 * height (Settings), with the user's high and low alert levels as lines (the range between them
 * shaded when asked), and the current reading with its trend arrow, or the display state without
 * one, written at the top. The same text is the view's content description. On screen it redraws
 * on every CGM data update; off screen (the notification) it draws into a given Bitmap.
 */
public class TrendGraphView extends View
{
    private static final int MIN_GLUCOSE = 40;

    private TrendGraphTimeScale m_timeScale = TrendGraphTimeScale.ThreeHours;
    private boolean m_shadingEnabled = false;
    private int m_graphWidth;
    private int m_graphHeight;
    private Bitmap m_bitmap;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final CgmPresentation.CgmDataUpdateCallback m_dataCallback = new CgmPresentation.CgmDataUpdateCallback()
    {
        @Override
        public void evCgmData(CgmPresentation.EvCgmDataUpdate event)
        {
            postInvalidate();
        }
    };

    public TrendGraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setTimeScale(TrendGraphTimeScale timeScale)
    {
        m_timeScale = timeScale;
        invalidate();
    }

    public void setShadingEnabled(boolean shadingEnabled)
    {
        m_shadingEnabled = shadingEnabled;
        invalidate();
    }

    /**
     * The size drawn when the view is not laid out on a screen.
     */
    public void setUpGraphDimensions(int width, int height)
    {
        m_graphWidth = width;
        m_graphHeight = height;
    }

    public void drawToBitmap(Canvas canvas, Bitmap bitmap)
    {
        m_bitmap = bitmap;
        canvas.setBitmap(bitmap);
        drawGraph(canvas, bitmap.getWidth(), bitmap.getHeight());
    }

    public Bitmap getBitmap()
    {
        return m_bitmap;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        ActivitiesConnections.instance().getCgmPresentationExtension().registerCgmDataUpdateCallback(m_dataCallback);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        ActivitiesConnections.instance().getCgmPresentationExtension().unregisterCgmDataUpdateCallback(m_dataCallback);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawGraph(canvas, getWidth() > 0 ? getWidth() : m_graphWidth, getHeight() > 0 ? getHeight() : m_graphHeight);
    }

    private void drawGraph(Canvas canvas, int width, int height)
    {
        CgmPresentationExtension extension = ActivitiesConnections.instance().getCgmPresentationExtension();
        long now = SystemTime.getCurrentSystemTime().getTimeInSeconds();
        long span = TimeUnit.HOURS.toSeconds(m_timeScale.getHours());
        List<DexGlucose> readings = extension.getCgmDataInInterval(new SystemTime(now - span), new SystemTime(now + 1));
        DexAlertSettings alertSettings = extension.getAlertSettings();
        int high = alertSettings.getUserHigh().getThreshold();
        int low = alertSettings.getUserLow().getThreshold();
        int max = extension.getKeyValues().getGraphHeight();
        float textSize = height / 10f;
        float top = textSize * 1.5f;

        canvas.drawColor(Color.WHITE);
        if (m_shadingEnabled)
        {
            m_paint.setColor(0xFFE8F5E9);
            canvas.drawRect(0, yOf(high, max, top, height), width, yOf(low, max, top, height), m_paint);
        }
        m_paint.setStrokeWidth(2);
        m_paint.setColor(getResources().getColor(R.color.dex_yellow));
        canvas.drawLine(0, yOf(high, max, top, height), width, yOf(high, max, top, height), m_paint);
        m_paint.setColor(getResources().getColor(R.color.dex_red));
        canvas.drawLine(0, yOf(low, max, top, height), width, yOf(low, max, top, height), m_paint);

        for (DexGlucose reading : readings)
        {
            int value = reading.getGlucoseValue();
            if (reading.isDisplayOnly() || value < MIN_GLUCOSE / 2)
            {
                continue;
            }
            float x = width * (reading.getSystemTimeStamp().getTimeInSeconds() - (now - span)) / (float) span;
            m_paint.setColor(getResources().getColor(value > high ? R.color.dex_yellow : value < low ? R.color.dex_red : R.color.dex_gloomy_gray));
            canvas.drawCircle(x, yOf(value, max, top, height), height / 50f + 2, m_paint);
        }

        String text = getCurrentText(extension.getCurrentCgmStateInformation());
        setContentDescription(text);
        m_paint.setColor(Color.BLACK);
        m_paint.setTextSize(textSize);
        // A long trend name on a narrow view gets smaller letters, so that the text fits.
        m_paint.setTextSize(Math.min(textSize, textSize * (width - textSize) / m_paint.measureText(text)));
        canvas.drawText(text, textSize / 2, textSize * 1.2f, m_paint);
    }

    /**
     * E.g. "120 mg/dL Flat", or the display state's name when no reading is shown.
     */
    private static String getCurrentText(DexCgmStateInformation state)
    {
        if (state.getDisplayState() == DexDisplayState.EGVAvailable && state.getEgv() > 0)
        {
            return MMOLUtil.getDisplayValue(state.getEgv()) + " " + MMOLUtil.getEGVUnits() + " " + state.getTrendArrow().name();
        }
        return state.getDisplayState().name();
    }

    private static float yOf(int glucose, int max, float top, int height)
    {
        int clamped = Math.max(MIN_GLUCOSE, Math.min(max, glucose));
        return top + (height - top) * (max - clamped) / (float) (max - MIN_GLUCOSE);
    }
}
