/*
 * Renders the watch face onto a Canvas by inflating an Android layout, filling it from the latest
 * DexWatchData, drawing the laid-out view, then drawing a trend graph bitmap over it. Callers push
 * state with setWatchData, setShape, setLowBitAmbient and setAmbientMode, then call draw for each
 * frame; draw picks an old-SDK face, a no-data face, or a round or square glucose face. The
 * glucose face shows the current value, or "---" when it is stale, in the future or out of range,
 * with colour, font size, unit image and trend arrow derived from the same checks.
 * WatchFaceTrendGraph shares the shape and ambient state and paints into one reused bitmap.
 */
package com.fendaria.cgm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendaria.cgm.presentation.model.enums.DexTrendArrow;
import com.fendaria.cgm.presentation_supplement.model.DexWatchData;
import com.fendaria.cgm.presentation_supplement.model.DexWatchEGV;
import com.fendaria.cgm.time.SystemTime;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DrawingManager {

  /**
   * Ten minutes plus 30 seconds is 630 s: a reading 630 s old is still current, one 631 s old is
   * stale.
   */
  private final long EGV_STALE_THRESHOLD_SECONDS = TimeUnit.MINUTES.toSeconds(10) + 30;

  /**
   * Stays null until setWatchData is called; draw shows the no-data face while it is null.
   */
  private DexWatchData m_watchData = null;
  private Context m_applicationContext;
  private boolean m_watchInAmbientMode;
  private boolean m_isRound;
  private boolean m_disableAntiAliasing;
  /**
   * Created on the first glucose-face draw and reused at that size for every later frame.
   */
  private Bitmap m_graphBitmap;
  private WatchFaceTrendGraph m_trendGraph;

  public DrawingManager(Context context) {
    m_applicationContext = context;
    m_trendGraph = new WatchFaceTrendGraph(context);
  }

  public void setWatchData(DexWatchData watchData) {
    m_watchData = watchData;
  }

  public void setShape(boolean round) {
    m_isRound = round;
    m_trendGraph.setShape(round);
  }

  public void setLowBitAmbient(boolean lowBit) {
    m_disableAntiAliasing = lowBit;
  }

  public void setAmbientMode(boolean ambientModeOn) {
    // Acts only on a real change, so repeated calls with the same mode do not reset the graph or
    // its paints.
    if (m_watchInAmbientMode != ambientModeOn) {
      m_watchInAmbientMode = ambientModeOn;

      m_trendGraph.onAmbientModeChanged(ambientModeOn);

      // With low-bit ambient, anti-aliasing is off while ambient and back on when leaving it;
      // otherwise it stays on in both modes.
      if (m_disableAntiAliasing) {
        setAAForAllPaints(!ambientModeOn);
      } else {
        setAAForAllPaints(true);
      }
    }
  }

  private void setAAForAllPaints(boolean antiAliasOn) {
    m_trendGraph.setAAForAllPaints(antiAliasOn);
  }

  private String getTimeText() {
    long timeSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds();
    Date currentDate = new Date(TimeUnit.SECONDS.toMillis(timeSeconds));
    DateFormat format = android.text.format.DateFormat.getTimeFormat(m_applicationContext);
    // Example: "10:45 PM" from a 12-hour format comes out as "10:45" after the strip below.
    String pickerAttempt = format.format(currentDate);

    // We now strip any non-number, non-":" characters, since even English uses
    // "PM", and this is of course not shown on a watch face.
    return pickerAttempt.replaceAll("[^0-9:]", "");
  }

  /**
   * Maps each listed trend direction to its drawable; any value not listed gets -1.
   */
  private int getTrendArrowImageID() {
    int trendArrowImageID;
    DexTrendArrow arrow = m_watchData.getTrendArrow();
    switch (arrow) {

      case SingleUp:
        trendArrowImageID = R.drawable.single_up;
        break;
      case FortyFiveUp:
        trendArrowImageID = R.drawable.forty_five_up;
        break;
      case Flat:
        trendArrowImageID = R.drawable.flat;
        break;
      case SingleDown:
        trendArrowImageID = R.drawable.single_down;
        break;
      case FortyFiveDown:
        trendArrowImageID = R.drawable.forty_five_down;
        break;
      case DoubleUp:
        trendArrowImageID = R.drawable.double_up;
        break;
      case DoubleDown:
        trendArrowImageID = R.drawable.double_down;
        break;
      default:
        trendArrowImageID = -1;
        break;
    }
    return trendArrowImageID;
  }

  @SuppressLint("InflateParams")
  public void draw(Canvas canvas) {

    LayoutInflater inflater = (LayoutInflater) m_applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The SDK check comes first, so below API level 22 the old-SDK face is shown whatever data is
    // present.
    if (Build.VERSION.SDK_INT < 22) {
      View view = inflater.inflate(R.layout.old_sdk_face, null);
      drawFromViewToCanvas(view, canvas);
    } else if (m_watchData == null || m_watchData.shouldShowInvalidMessage()) {
      View view = inflater.inflate(R.layout.no_data_face, null);
      drawFromViewToCanvas(view, canvas);
    } else {

      int layoutResourceID;
      if (m_isRound) {
        layoutResourceID = R.layout.watch_face_round;
      } else {
        layoutResourceID = R.layout.watch_face_square;
      }
      View view = inflater.inflate(layoutResourceID, null);

      updateEGVText(view);

      ImageView imageView = (ImageView) view.findViewById(R.id.trend_rate_view);
      ImageView unitsView = (ImageView) view.findViewById(R.id.egv_units);

      // Upper-case unit images are used only for English, Italian and Dutch; every other language
      // gets the lower-case variant.
      String language = Locale.getDefault().getLanguage();
      if (MMOLUtil.isAppMMOL()) {
        if (language.equals("en") || language.equals("it") || language.equals("nl")) {
          unitsView.setImageResource(R.drawable.mmol_upper);
        } else {
          unitsView.setImageResource(R.drawable.mmol_lower);
        }
      } else {
        if (language.equals("en") || language.equals("it") || language.equals("nl")) {
          unitsView.setImageResource(R.drawable.mgdl);
        } else {
          unitsView.setImageResource(R.drawable.mgdl_lower);
        }
      }

      // A stale reading hides the arrow entirely, so an old trend is not shown beside "---".
      if (!isCurrentEGVStale()) {
        imageView.setImageResource(getTrendArrowImageID());
        imageView.setVisibility(View.VISIBLE);
      } else {
        imageView.setVisibility(View.GONE);
      }

      updateTimeText(view);

      // The view must be measured and laid out here before the graph view's size and position are
      // read below; before layout its width and height would be zero.
      drawFromViewToCanvas(view, canvas);

      ImageView graphView = (ImageView) view.findViewById(R.id.graph_view);
      if (m_graphBitmap == null) {
        m_graphBitmap = Bitmap.createBitmap(graphView.getWidth(), graphView.getHeight(), Bitmap.Config.ARGB_8888);
      }

      // The graph is painted after the face, so it lies on top of it inside the graph view's
      // rectangle.
      m_trendGraph.drawBitmap(m_graphBitmap, m_watchData);

      Rect destinationRect = new Rect();
      destinationRect.left = (int) graphView.getX();
      destinationRect.top = (int) graphView.getY();
      destinationRect.right = (int) (graphView.getX() + graphView.getWidth());
      destinationRect.bottom = (int) (graphView.getY() + graphView.getHeight());

      Paint graphPaint = new Paint();
      canvas.drawBitmap(m_graphBitmap, null, destinationRect, graphPaint);
    }
  }

  private void drawFromViewToCanvas(View view, Canvas canvas) {
    // EXACTLY specs force the view to the full canvas size, for example 320 by 320 on a 320 px
    // screen.
    int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY);
    int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY);
    view.measure(measureSpecWidth, measureSpecHeight);
    view.layout(0, 0, canvas.getWidth(), canvas.getHeight());
    // save and restore leave the canvas state as it was for any later drawing.
    canvas.save();
    canvas.translate(0, 0);
    view.draw(canvas);
    canvas.restore();
  }

  /**
   * getDimension returns pixels; dividing by density gives the scaled size setTextSize expects.
   * Example: 48 px at density 2.0 gives 24.
   */
  private float getDensityAdjustedFontSize(int dimenID) {
    Resources resources = m_applicationContext.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    float densityAdjustmentFactor = 1.0f / metrics.density;
    float baselineFontSize = resources.getDimension(dimenID);
    return baselineFontSize * densityAdjustmentFactor;
  }

  private void updateTimeText(View view) {
    TextView textView = (TextView) view.findViewById(R.id.time_text_view);
    textView.setText(getTimeText());
    textView.setTextSize(getDensityAdjustedFontSize(
        m_isRound ? R.dimen.timeFontSizeRound : R.dimen.timeFontSizeSquare));
  }

  private void updateEGVText(View view) {
    String glucoseText = getCurrentGlucoseValueText();
    TextView textView = (TextView) view.findViewById(R.id.egv_text_view);
    if (MMOLUtil.isAppMMOL()) {
      // Only numeric text reaches parseInt; "---" and the low and high strings are shown as they
      // are.
      if (!glucoseText.equals("---") && !glucoseText.equals(m_applicationContext.getString(R.string.low)) && !glucoseText.equals(m_applicationContext.getString(R.string.high))) {
        String egvValue = MMOLUtil.getDisplayValue(Integer.parseInt(getCurrentGlucoseValueText()));
        Spannable span = new SpannableString(egvValue);   
        // Shrinks the last character, the decimal digit, to 60 percent: 180 mg/dL becomes "10.0",
        // and with a base size of 40 the final "0" is drawn at 24 dp.
        span.setSpan(new AbsoluteSizeSpan((int)Math.round(.6 * getDensityAdjustedFontSize(getEGVFontSize())), true), egvValue.length() - 1, egvValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
      } else {
        textView.setText(getCurrentGlucoseValueText());
      }
    } else {
      textView.setText(getCurrentGlucoseValueText());
    }
    Resources resources = m_applicationContext.getResources();    
    textView.setTextSize(getDensityAdjustedFontSize(getEGVFontSize()));
    textView.setTextColor(resources.getColor(getEGVPaintColor()));
  }

  /**
   * Starts from the round size; 39 and 401, the values shown as the low and high strings, use one
   * shared size on both shapes, and other values on a square face use the square size.
   */
  private int getEGVFontSize() {
    int fontSizeID = R.dimen.glucoseFontSizeRound;

    DexWatchEGV egv = m_watchData.getDisplayGlucose();
    if (egv == null) {
      if (!m_isRound) {
        fontSizeID = R.dimen.glucoseFontSizeSquare;
      }
    } else {
      int currentEGV = egv.getGlucoseValue();
      if (currentEGV == 39) {
        fontSizeID = R.dimen.lowAndHighFontSize;
      } else if (currentEGV == 401) {
        fontSizeID = R.dimen.lowAndHighFontSize;
      } else if (!m_isRound) {
        fontSizeID = R.dimen.glucoseFontSizeSquare;
      }
    }

    return fontSizeID;

  }

  private int getEGVPaintColor() {

    int colorID = R.color.dex_white;

    DexWatchEGV displayGlucose = m_watchData.getDisplayGlucose();

    // Colour applies only to a fresh, non-future reading between 39 and 401 outside ambient mode;
    // every other case stays white.
    if (!isCurrentEGVStale() && !m_watchData.isCurrentEGVInFuture()) {
      if (displayGlucose != null) {
        if ((displayGlucose.getGlucoseValue() >= 39) &&
            (displayGlucose.getGlucoseValue() <= 401) &&
            !m_watchInAmbientMode) {
          // Low is checked first, so a value meeting both thresholds is red. Example: low level 70
          // and value 65 gives red.
          if (isCurrentEGVLow()) {
            colorID = R.color.dex_red;
          } else if (isCurrentEGVHigh()) {
            colorID = R.color.dex_yellow;
          }
        }
      }
    }

    return colorID;
  }

  private boolean isCurrentEGVStale() {
    // Defaults to stale, so a missing display glucose counts as stale and callers need no separate
    // null check.
    boolean isStale = true;

    DexWatchEGV displayGlucose = m_watchData.getDisplayGlucose();
    if (displayGlucose != null) {
      long currentTime = SystemTime.getCurrentSystemTime().getTimeInSeconds();
      long deltaTime = currentTime - displayGlucose.getUnixTimestamp();

      if (deltaTime <= EGV_STALE_THRESHOLD_SECONDS) {
        isStale = false;
      }
    }

    return isStale;
  }

  private String getCurrentGlucoseValueText() {
    String text;
    // Stale is tested first, which also rules out a null display glucose before getGlucoseValue is
    // called below.
    if (isCurrentEGVStale()) {
      text = "---";
    } else if (m_watchData.isCurrentEGVInFuture()) {
      text = "---";
    } else {
      int currentEGV = m_watchData.getDisplayGlucose().getGlucoseValue();
      // Values below 39 or above 401 show "---"; exactly 39 and 401 show the low and high strings.
      if (currentEGV < 39 || currentEGV > 401) {
        text = "---";
      } else {
        if (currentEGV == 39) {
          text = m_applicationContext.getString(R.string.low);
        } else if (currentEGV == 401) {
          text = m_applicationContext.getString(R.string.high);
        } else {
          text = Integer.toString(m_watchData.getDisplayGlucose().getGlucoseValue());
        }
      }
    }

    return text;
  }

  private boolean isCurrentEGVHigh() {
    boolean isHigh = false;

    DexWatchEGV watchEGV = m_watchData.getDisplayGlucose();
    if (watchEGV != null) {
      // The high colour needs the high alert enabled; the low check below has no such flag.
      if (m_watchData.isHighAlertEnabled()) {
        int glucoseValue = watchEGV.getGlucoseValue();
        if (glucoseValue >= m_watchData.getHighAlertLevel()) {
          isHigh = true;
        }
      }
    }

    return isHigh;
  }

  private boolean isCurrentEGVLow() {
    boolean isLow = false;

    DexWatchEGV watchEGV = m_watchData.getDisplayGlucose();
    if (watchEGV != null) {
      int glucoseValue = watchEGV.getGlucoseValue();
      // Inclusive: a value equal to the low alert level counts as low.
      if (glucoseValue <= m_watchData.getLowAlertLevel()) {
        isLow = true;
      }
    }

    return isLow;
  }

}
