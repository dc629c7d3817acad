/*
 * Maps each model AlertKind to the dialog that shows it, and gives each dialog kind its layout
 * resource. fromAlertKind and toAlertKind convert between AlertKind and these constants. The five
 * glucose constants share one base layout, and every other constant has its own popup layout.
 * isGlucoseAlert lets callers choose a builder that needs a glucose reading and trend.
 * hasAcknowledgeButton marks the two constants whose dialog has no acknowledge button. The two
 * conversions are not exact inverses, because two disk space kinds collapse onto one constant.
 */
package com.fendaria.cgm.activities.alertdialogs;

import android.support.annotation.Nullable;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.model.enums.AlertKind;

public enum AlertDialogType
{
   /**
    * These five share glucose_alert_base, and isGlucoseAlert lists exactly these five, so a new
    * glucose constant has to be added in both places.
    */
   UrgentLow(R.layout.glucose_alert_base),
   Low(R.layout.glucose_alert_base),
   High(R.layout.glucose_alert_base),
   RiseRate(R.layout.glucose_alert_base),
   FallRate(R.layout.glucose_alert_base),

   /**
    * From here on each constant has its own popup layout, and DialogCreator builds it with the
    * fixed alert builder rather than the glucose one.
    */
   SensorFailed(R.layout.sensor_failed_popup),
   LowTransmitterBattery(R.layout.transmitter_battery_low_popup),
   SensorExpirationSixHours(R.layout.sensor_expiration_6_hours_popup),
   SensorExpirationTwoHours(R.layout.sensor_expiration_2_hours_popup),
   SensorExpirationThirtyMinutes(R.layout.sensor_expiration_30_minutes_popup),
   SensorExpiration(R.layout.sensor_expired_popup),
   TransmitterError(R.layout.transmitter_error_popup),
   TransmitterEOLThreeWeeks(R.layout.transmitter_expiration_3_weeks_popup),
   TransmitterEOLTwoWeeks(R.layout.transmitter_expiration_2_weeks_popup),
   TransmitterEOLLastSession(R.layout.transmitter_expiration_1_week_popup),
   TransmitterPairingFailed(R.layout.transmitter_pairing_failed_popup),
   FirstOfTwoCalibrations(R.layout.dialog_first_of_two_calibrations),
   CalibrationRequired(R.layout.dialog_calibration_required),
   SensorErrorLowWedge(R.layout.dialog_sensor_low_wedge),
   SensorErrorHighWedge(R.layout.dialog_sensor_high_wedge),

   DiskSpaceAlmostFull(R.layout.disk_space_almost_full_popup),
   DiskSpaceFull(R.layout.disk_space_full_popup),
   SQLError(R.layout.dialog_sql_error),
   AlertSettingsError(R.layout.dialog_alert_settings_error),
   TransmitterCompatibility( R.layout.transmitter_compatibility_popup );

   /**
    * Layout resource ID, set once from the constant's argument and returned by getLayoutID.
    */
   private int m_layoutID;

   AlertDialogType( int layoutID )
   {
      m_layoutID = layoutID;
   }

   /**
    * Returns null for any AlertKind that has no case below, so callers must check the result. A
    * null argument throws NullPointerException from the enum switch.
    */
   @Nullable
   public static AlertDialogType fromAlertKind(AlertKind alertKind)
   {
      // Starting at null means an unmatched kind falls through the switch and is returned
      // unchanged as null.
      AlertDialogType alertDialogType = null;

      switch (alertKind)
      {
         case UrgentLowGlucose:
            alertDialogType = UrgentLow;
            break;
         case UserSelectLowGlucose:
            alertDialogType = Low;
            break;
         case UserSelectHighGlucose:
            alertDialogType = High;
            break;
         case SensorFailed:
            alertDialogType = SensorFailed;
            break;
         case SensorShutoff:
            alertDialogType = SensorExpiration;
            break;
         // The first, second and final pre-expiration kinds map in order to the six-hour, two-hour
         // and thirty-minute dialogs.
         case PreSensorExpirationFirst:
            alertDialogType = SensorExpirationSixHours;
            break;
         case PreSensorExpirationSecond:
            alertDialogType = SensorExpirationTwoHours;
            break;
         case PreSensorExpirationFinal:
            alertDialogType = SensorExpirationThirtyMinutes;
            break;
         case RateUpAlarm:
            alertDialogType = RiseRate;
            break;
         case RateDownAlarm:
            alertDialogType = FallRate;
            break;
         case TransmitterLowBattery:
            alertDialogType = LowTransmitterBattery;
            break;
         case TransmitterFailed:
            alertDialogType = TransmitterError;
            break;
         // The first, second and final transmitter end-of-life kinds map in order to the
         // three-week, two-week and last-session dialogs.
         case TransmitterEndOfLifeFirst:
            alertDialogType = TransmitterEOLThreeWeeks;
            break;
         case TransmitterEndOfLifeSecond:
            alertDialogType = TransmitterEOLTwoWeeks;
            break;
         case TransmitterEndOfLifeFinal:
            alertDialogType = TransmitterEOLLastSession;
            break;
         case PairingFailed:
            alertDialogType = TransmitterPairingFailed;
            break;
         // Both of these disk space limits show the same almost-full dialog. toAlertKind maps that
         // dialog back to the second limit only, so DiskSpaceBelowFirstLimit round-trips to
         // DiskSpaceBelowSecondLimit.
         case DiskSpaceBelowFirstLimit:
         case DiskSpaceBelowSecondLimit:
            alertDialogType = DiskSpaceAlmostFull;
            break;
         case DiskSpaceBelowSevereLimit:
            alertDialogType = DiskSpaceFull;
            break;
         case TransmitterCompatibility:
            alertDialogType = TransmitterCompatibility;
            break;
         case SQLError:
            alertDialogType = SQLError;
            break;
         case AlertSettingsError:
            alertDialogType = AlertSettingsError;
            break;
         case DualBloodDrop:
            alertDialogType = FirstOfTwoCalibrations;
            break;
         case CalibrationRequired:
            alertDialogType = CalibrationRequired;
            break;
         case SensorLowWedgeError:
            alertDialogType = SensorErrorLowWedge;
            break;
         case SensorHighWedgeError:
            alertDialogType = SensorErrorHighWedge;
            break;
      }

      return alertDialogType;
   }

   /**
    * Reverses fromAlertKind. A constant with no case here, such as TransmitterPairingFailed,
    * yields null, and a null argument throws NullPointerException.
    */
   public static AlertKind toAlertKind(AlertDialogType alertDialogType)
   {
      AlertKind alertKind = null;

      switch (alertDialogType)
      {
         case UrgentLow:
            alertKind = AlertKind.UrgentLowGlucose;
            break;
         case Low:
            alertKind = AlertKind.UserSelectLowGlucose;
            break;
         case High:
            alertKind = AlertKind.UserSelectHighGlucose;
            break;
         case RiseRate:
            alertKind = AlertKind.RateUpAlarm;
            break;
         case FallRate:
            alertKind = AlertKind.RateDownAlarm;
            break;
         case SensorFailed:
            alertKind = AlertKind.SensorFailed;
            break;
         case LowTransmitterBattery:
            alertKind = AlertKind.TransmitterLowBattery;
            break;
         case SensorExpirationSixHours:
            alertKind = AlertKind.PreSensorExpirationFirst;
            break;
         case SensorExpirationTwoHours:
            alertKind = AlertKind.PreSensorExpirationSecond;
            break;
         case SensorExpirationThirtyMinutes:
            alertKind = AlertKind.PreSensorExpirationFinal;
            break;
         case SensorExpiration:
            alertKind = AlertKind.SensorShutoff;
            break;
         case TransmitterError:
            alertKind = AlertKind.TransmitterFailed;
            break;
         case TransmitterEOLThreeWeeks:
            alertKind = AlertKind.TransmitterEndOfLifeFirst;
            break;
         case TransmitterEOLTwoWeeks:
            alertKind = AlertKind.TransmitterEndOfLifeSecond;
            break;
         case TransmitterEOLLastSession:
            alertKind = AlertKind.TransmitterEndOfLifeFinal;
            break;
         case DiskSpaceAlmostFull:
            alertKind = AlertKind.DiskSpaceBelowSecondLimit;
            break;
         case DiskSpaceFull:
            alertKind = AlertKind.DiskSpaceBelowSevereLimit;
            break;
         case TransmitterCompatibility:
            alertKind = AlertKind.TransmitterCompatibility;
            break;
         case SQLError:
            alertKind = AlertKind.SQLError;
            break;
         case AlertSettingsError:
            alertKind = AlertKind.AlertSettingsError;
            break;
         case FirstOfTwoCalibrations:
            alertKind = AlertKind.DualBloodDrop;
            break;
         case CalibrationRequired:
            alertKind = AlertKind.CalibrationRequired;
            break;
         case SensorErrorLowWedge:
            alertKind = AlertKind.SensorLowWedgeError;
            break;
         case SensorErrorHighWedge:
            alertKind = AlertKind.SensorHighWedgeError;
            break;
      }

      return alertKind;
   }

   public final int getLayoutID()
   {
      return m_layoutID;
   }

   /**
    * False only for DiskSpaceFull and SQLError; every other constant reports true.
    */
   public final boolean hasAcknowledgeButton()
   {
      return this != AlertDialogType.DiskSpaceFull && this != AlertDialogType.SQLError;
   }

   /**
    * True for exactly the five constants built on glucose_alert_base. DialogCreator uses it to
    * send these to the glucose builder, which takes the reading and trend arrow from the alert's
    * state record.
    */
   public final boolean isGlucoseAlert()
   {
      return this == UrgentLow || this == Low || this == High || this == RiseRate || this == FallRate;
   }
}
