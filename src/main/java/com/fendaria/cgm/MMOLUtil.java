package com.fendaria.cgm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Converts between mg/dL and mmol/L with the factor 18.02; the current unit starts from the build
 * flavor and can be changed at runtime.
 */
public class MMOLUtil {

  public static boolean isAppMMOL() {
    return "Mmol".equals(getUnitType());
  }

  private static String m_current = BuildConfig.UNITS;
  
  public static String getUnitType() {
    return m_current;
  }

  public static void setUnitType(String newUnit) {
    m_current = newUnit;
  }

  /**
   * The unit label shown beside glucose values.
   */
  public static String getEGVUnits() {
    return isAppMMOL() ? "mmol/L" : "mg/dL";
  }

  /**
   * The current locale's decimal separator, "." or ",", as mmol/L values are shown.
   */
  public static String getMmolDecimalSeparator() {
    return String.valueOf(DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator());
  }

  private static String m_swNumber;

  /**
   * The app's software number, set once at start by CgmApplication.
   */
  public static String getSWNumber() {
    return m_swNumber;
  }

  public static void setSWNumber(String swNumber) {
    m_swNumber = swNumber;
  }

  private static DecimalFormat mmolFormat;
  private static final BigDecimal mmolToMg = new BigDecimal("18.02");
  
  /**
   * mg/dL returns the integer unchanged. For mmol/L, 180 becomes 180.00 / 18.02 = 9.989, rounded
   * once to 10.0 at one decimal; "#0.0" keeps the trailing zero and uses the locale's decimal
   * separator. Any other unit throws.
   */
  public static String getDisplayValue(int egvValue) { 
    String displayValue; 
    if ("MgDl".equals(m_current)) { 
      displayValue = Integer.toString(egvValue); 
    } 
    else if ("Mmol".equals(m_current)) { 
      Locale currLocale = Locale.getDefault(); 
      mmolFormat = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(currLocale));
      mmolFormat.setRoundingMode(RoundingMode.HALF_UP);

      RoundingMode rounding = RoundingMode.HALF_UP;
      BigDecimal deciMgDl = new BigDecimal(egvValue).setScale(2, RoundingMode.UNNECESSARY);
      BigDecimal divided = deciMgDl.divide(mmolToMg, 1, rounding);

      // Round to 1 decimal after the division
      BigDecimal deciMmol = divided.setScale(1, rounding);

      // Use a formatter to display the desired number of decimals
      displayValue = mmolFormat.format(deciMmol);
    } 
    else { 
      throw new RuntimeException(new IllegalStateException("Error: The app was not in either mg/dL mode or mmol/L mode.")); 
    } 
    return displayValue; 
  }
  
  /**
   * Inverse conversion rounded to the nearest integer: "10.0" gives 180.2, so 180.
   */
  public static int getMgdlValue(String egvValue) { 
    double mgdlConversion = mmolToMg.doubleValue();
    double mgdlDouble = Double.valueOf(egvValue) * mgdlConversion;
    int mgdlValue = (int) Math.round(mgdlDouble); 
    return mgdlValue; 
  }
}
