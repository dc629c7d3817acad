/*
 * Records tech-support events by turning each public call into a TechSupportLogRecord and writing
 * it to the repository set by initialize. Each public method picks a TechSupportActivityType and a
 * TechSupportLogSubtype, often choosing the subtype from a boolean flag. It then builds a JSON
 * payload with a JSONHelperBase subclass, with direct Gson serialization, or as an empty string.
 * Every record that is written goes through the private log(String) overload, which first parses
 * the payload with Gson and throws instead of writing when the syntax is invalid. The only state
 * is one static repository reference, so initialize must run before any logging call, or the write
 * fails with a NullPointerException.
 */
package com.fendaria.cgm.tech_support_logger;

import com.fendaria.cgm.settings.CgmRepository;
import com.fendaria.cgm.logging.LoggerDisplayName;
import com.fendaria.cgm.presentation.model.DexCgmStateInformation;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.PhoneInformation;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.model.enums.InteractionType;
import com.fendaria.cgm.model.enums.SpeakerType;
import com.fendaria.cgm.model.enums.TechSupportActivityType;
import com.fendaria.cgm.tech_support_logger.JSONObjects.AlertAcknowledgedJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.AlertClearedJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.AlertFailedJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.AlertReceivedJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.BatteryStatusJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.BluetoothDeviceJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.BulkDataPostJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.ButtonTextJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.DialogAppearingJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.DialogDisappearingJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.EGVCircleUpdateJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.JSONHelperBase;
import com.fendaria.cgm.tech_support_logger.JSONObjects.LowMemoryJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.NotificationNotSentJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.QuickGlanceUpdateJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.ScreenAppearingJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.ScreenDisappearingJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.SharePostJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.StateCheckJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.TextualCircleUpdateJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.TimeChangeJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.TransmitterInfoJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.UserDataEntryJSON;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class TechSupportLogger
{
    /**
     * Both prefixes exist because alert dialogs and popups are logged under the same
     * DisplayingAlert activity. They are added before trimming, so each uses 7 of the 30
     * characters kept.
     */
    private static final String ALERT_PREFIX = "Alert: ";
    private static final String POPUP_PREFIX = "Popup: ";
    private static final String PHONE_MUTED = "PhoneMuted";
    private static final String CALIBRATION_BADGE = "CalibrationBadge";
    /**
     * Shared by every write. It stays null until initialize is called and is replaced if
     * initialize is called again.
     */
    private static CgmRepository m_dal;

    /**
     * The calibration badge entry comes first when shown, followed by the share state's enum
     * constant name. Example: with the badge showing and share state X the list is
     * ["CalibrationBadge", "X"]; with the badge hidden it is ["X"].
     */
    private static List<String> getListOfIndicatorsForCircleUpdate(boolean isCalBadgeShowing, ShareStateType currentShareState)
    {
        List<String> indicators = new ArrayList<>();

        if (isCalBadgeShowing)
        {
            indicators.add(CALIBRATION_BADGE);
        }

        indicators.add(currentShareState.name());

        return indicators;
    }

    /**
     * Only ScreenOn, ScreenOff and UserPresent have their own subtypes; any other value falls
     * through to EmptySubtype. A null type throws NullPointerException at the switch.
     */
    private static TechSupportLogSubtype getTechSupportSubtypeFromInteractionType(InteractionType type)
    {
        TechSupportLogSubtype logSubtype = TechSupportLogSubtype.EmptySubtype;

        switch(type)
        {
            case ScreenOn:
                logSubtype = TechSupportLogSubtype.InteractionType_ScreenOn;
                break;
            case ScreenOff:
                logSubtype = TechSupportLogSubtype.InteractionType_ScreenOff;
                break;
            case UserPresent:
                logSubtype = TechSupportLogSubtype.InteractionType_UserPresent;
                break;
            default:
                break;
        }

        return logSubtype;
    }

    /**
     * Must be called before any log method, because log writes through m_dal without a null check.
     */
    public static void initialize(CgmRepository dal){
        m_dal = dal;
    }

    /**
     * Converts the helper to its JSON string and sends it through the same validation and write
     * path as raw strings.
     */
    private static void log(TechSupportActivityType activityType, TechSupportLogSubtype subtype, JSONHelperBase jsonHelper){
        log(activityType, subtype, jsonHelper.toJSON());
    }

    /**
     * The payload is parsed with a throwaway Gson only to check its syntax, and the parsed result
     * is discarded. On JsonSyntaxException it throws a RuntimeException naming the activity type,
     * subtype and payload, and nothing is written, so a malformed payload fails in the calling
     * code rather than being stored.
     */
    private static void log(TechSupportActivityType activityType, TechSupportLogSubtype subtype, String jsonString){
       try
       {
           // Test whether or not the JSON is valid.
           new Gson().fromJson(jsonString, Object.class);
       }
       catch(JsonSyntaxException e)
       {
           // If it isn't, throw an exception so that the developer can fix the offending log line.
           throw new RuntimeException("Developer Error: "+TechSupportLogger.class.getSimpleName()
                   +" received an invalid JSON string. The type is: "
                   + activityType.getActivityType()
                   + ", and the subtype is: "
                   + subtype
                   + ". The invalid JSON is: "
                   + jsonString);
       }

          // The subtype is stored by its display string, so InteractionType_ScreenOn is written as
          // "ScreenOn".
          TechSupportLogRecord record = new TechSupportLogRecord(activityType, subtype.toString(), jsonString);
          m_dal.writeTechSupportLog(record);
    }

    /**
     * Acknowledged and cleared alerts carry no subtype; the alert kind appears only in the
     * payload.
     */
    public static void logAlertAcknowledged(AlertKind alertKind)
    {
        TechSupportLogSubtype subtype = TechSupportLogSubtype.EmptySubtype;
        log(TechSupportActivityType.AlertAcknowledged, subtype, new AlertAcknowledgedJSON(alertKind) );
    }

    public static void logAlertCancelled(AlertKind alertKind)
    {
        TechSupportLogSubtype subtype = TechSupportLogSubtype.EmptySubtype;
        log(TechSupportActivityType.AlertCleared, subtype, new AlertClearedJSON(alertKind));
    }

    /**
     * Worked example: a 40-character alert text becomes 47 characters with the prefix and is cut
     * to 30, which is "Alert: " plus the first 23 characters of the text.
     */
    public static void logAlertDialogAppearing(String alertText)
    {
        alertText = ALERT_PREFIX + alertText;
        alertText = trimDialogsTextIfNeeded(alertText);

        TechSupportLogSubtype subtype = TechSupportLogSubtype.DisplayingAlert_AlertShowing;
        log(
                TechSupportActivityType.DisplayingAlert,
                subtype,
                new DialogAppearingJSON(alertText)
            );
    }

    /**
     * Keeps the first 30 characters. Text of 30 characters or fewer is returned unchanged, and
     * null throws IllegalArgumentException.
     */
    private static String trimDialogsTextIfNeeded(String dialogText)
    {
        if(dialogText == null)
        {
            throw new IllegalArgumentException(TechSupportLogger.class.getSimpleName()+".getViewsText() "
                    +"was called with a view that had no text in it!");
        }

        int stringLengthLimit = 30;
        if(dialogText.length() > stringLengthLimit)
        {
            dialogText = dialogText.substring(0, stringLengthLimit);
        }

        return dialogText;
    }

    /**
     * Uses the same prefix and trim as logAlertDialogAppearing, so the same input text yields
     * matching appearing and disappearing entries. The duration goes into the payload as given.
     */
    public static void logAlertDialogDisappearing(String alertText, long milliseconds)
    {
        alertText = ALERT_PREFIX + alertText;
        alertText = trimDialogsTextIfNeeded(alertText);

        DialogDisappearingJSON jsonHelper = new DialogDisappearingJSON(alertText, milliseconds);
        TechSupportLogSubtype subtype = TechSupportLogSubtype.DisplayingAlert_AlertDisappearing;
        log(
                TechSupportActivityType.DisplayingAlert,
                subtype,
                jsonHelper
            );
    }

    /**
     * The foreground flag picks the subtype, and the alert settings go into the payload. Unlike
     * logAlertReceived, this method takes a DexAlertKind and has no phone-muted flag.
     */
    public static void logAlertFailed(
            DexAlertKind alert, AlertSound alertSound, int volume,
            int repetitions, int timeInterval, SpeakerType speaker, boolean isAppInForeground)
    {
        TechSupportLogSubtype subtype = isAppInForeground ?
                TechSupportLogSubtype.AlertReceived_ForegroundAlert:
                TechSupportLogSubtype.AlertReceived_BackgroundAlert;

        AlertFailedJSON jsonHelper = new AlertFailedJSON(
                alert, alertSound, volume, repetitions,
                timeInterval, speaker
        );

        log(TechSupportActivityType.AlertFailed, subtype, jsonHelper);
    }

    /**
     * The subtype is fixed to background whatever isAppInForeground is; that flag reaches the log
     * only inside the payload.
     */
    public static void logNotificationNotSent(
            String message, String snoozeButtonText, int notificationId,
            boolean isMutedDueToSnooze, boolean isAppInForeground)
    {
        TechSupportLogSubtype subtype = TechSupportLogSubtype.AlertReceived_BackgroundAlert;

        NotificationNotSentJSON jsonHelper = new NotificationNotSentJSON(
                message, snoozeButtonText, notificationId,
                isMutedDueToSnooze, isAppInForeground
        );

        log(TechSupportActivityType.AlertFailed, subtype, jsonHelper);
    }

    /**
     * The foreground flag picks the subtype. Sound, volume, repetitions, interval, speaker and
     * mute state go into the payload.
     */
    public static void logAlertReceived(
            AlertKind alertKind, AlertSound alertSound, int volume,
            int repetitions, int timeInterval, SpeakerType speaker, boolean isAppInForeground,
            boolean isPhoneMuted
    )
    {
        TechSupportLogSubtype subtype = isAppInForeground ?
                TechSupportLogSubtype.AlertReceived_ForegroundAlert:
                TechSupportLogSubtype.AlertReceived_BackgroundAlert;

        AlertReceivedJSON jsonHelper = new AlertReceivedJSON(
                alertKind, alertSound, volume, repetitions,
                timeInterval, speaker, isPhoneMuted
        );

        log(TechSupportActivityType.AlertReceived, subtype, jsonHelper);
    }

    /**
     * PhoneInformation is serialized directly by Gson instead of through a helper, so its field
     * names become the payload keys. The result still passes through the syntax check in log.
     */
    public static void logAppLaunched(PhoneInformation phoneInfo)
    {
        String phoneInfoJSON = new Gson().toJson(phoneInfo);
        TechSupportLogSubtype subtype = TechSupportLogSubtype.AppLifeCycle_AppLaunched;

        log(TechSupportActivityType.OS, subtype, phoneInfoJSON);
    }

    /**
     * The charging flag is used twice: it selects the subtype and also goes into the payload along
     * with the battery level.
     */
    public static void logBatteryLevel(boolean isCharging, int batteryKeyLevel)
    {
        TechSupportLogSubtype subtype = isCharging ?
                TechSupportLogSubtype.BatteryState_Charging :
                TechSupportLogSubtype.BatteryState_Discharging;

        BatteryStatusJSON jsonHelper = new BatteryStatusJSON(isCharging, batteryKeyLevel);

        log(TechSupportActivityType.OS, subtype, jsonHelper);
    }

    /**
     * Events driven only by a boolean, such as this one, disk space, EULA and SQL errors, log an
     * empty payload, so the subtype carries the whole event.
     */
    public static void logBluetoothToggle(boolean bluetoothOnOrOff)
    {
        TechSupportLogSubtype subtype = bluetoothOnOrOff ?
                TechSupportLogSubtype.BluetoothEvent_On:
                TechSupportLogSubtype.BluetoothEvent_Off;

        log(TechSupportActivityType.BluetoothEvent, subtype, "");
    }

    /**
     * The button is identified by its getDisplayNameForLogger value, which goes into the payload
     * under the empty subtype.
     */
    public static void logButtonTap(LoggerDisplayName whichButton)
    {
        String buttonText = whichButton.getDisplayNameForLogger();
        ButtonTextJSON jsonHelper = new ButtonTextJSON(buttonText);
        log(TechSupportActivityType.ButtonTapped, TechSupportLogSubtype.EmptySubtype, jsonHelper);
    }

    /**
     * Applies the same 30-character cap as alert dialogs. The "Popup: " prefix and the PopUp
     * subtypes let popups be told apart from alerts within the same activity.
     */
    public static void logDialogAppearing(String dialogText)
    {
        dialogText = POPUP_PREFIX + dialogText;
        dialogText = trimDialogsTextIfNeeded(dialogText);

        TechSupportLogSubtype subtype = TechSupportLogSubtype.DisplayingAlert_PopUpShowing;
        DialogAppearingJSON jsonHelper = new DialogAppearingJSON(dialogText);
        log(
                TechSupportActivityType.DisplayingAlert,
                subtype,
                jsonHelper
            );
    }

    /**
     * Pairs with logDialogAppearing; the duration in milliseconds is stored as given.
     */
    public static void logDialogDisappearing(String dialogText,long milliseconds)
    {
        dialogText = POPUP_PREFIX + dialogText;
        dialogText = trimDialogsTextIfNeeded(dialogText);

        DialogDisappearingJSON jsonHelper = new DialogDisappearingJSON(dialogText, milliseconds);
        TechSupportLogSubtype subtype = TechSupportLogSubtype.DisplayingAlert_PopUpDisappearing;
        log(
                TechSupportActivityType.DisplayingAlert,
                subtype,
                jsonHelper
            );
    }

    public static void logDiskSpaceLow(boolean isCritical)
    {
        TechSupportLogSubtype subtype = isCritical ?
                TechSupportLogSubtype.DiskSpaceLow_Critical :
                TechSupportLogSubtype.DiskSpaceLow_Low;
        log(TechSupportActivityType.DiskSpaceLow, subtype, "");
    }

    /**
     * Writes under the same activity and subtype as logTextualCircleUpdate, with the same
     * indicator list; only the rest of the payload differs.
     */
    public static void logEGVCircleUpdate(
            DexCgmStateInformation stateInfo, boolean isCalBadgeShowing,
            ShareStateType currentShareState)
    {
        List<String> indicators = TechSupportLogger
                .getListOfIndicatorsForCircleUpdate(isCalBadgeShowing, currentShareState);

        EGVCircleUpdateJSON entry = new EGVCircleUpdateJSON(stateInfo, indicators);
        TechSupportLogSubtype subtype = TechSupportLogSubtype.UpdatingScreen_TrendView;
        log(TechSupportActivityType.UpdatingScreen, subtype, entry);
    }

    public static void logEULAAcceptOrDecline(boolean acceptOrDecline)
    {
        TechSupportLogSubtype subtype = acceptOrDecline ?
                TechSupportLogSubtype.Eula_AgreedToEula :
                TechSupportLogSubtype.Eula_DisagreedToEula;
        log(TechSupportActivityType.Eula, subtype, "");
    }

    /**
     * The caller supplies the activity type and only the subtype is derived, so an unmapped
     * interaction type is still written, with the empty subtype.
     */
    public static void logInteraction(TechSupportActivityType typeOfLogEntry, InteractionType interactionType)
    {
        TechSupportLogSubtype subtype = getTechSupportSubtypeFromInteractionType(interactionType);

        log(typeOfLogEntry, subtype, "");
    }

    /**
     * Free memory is given in kilobytes and logged as passed; no threshold is checked here.
     */
    public static void logMemoryLevel(int kilobytesOfMemoryFree)
    {
        LowMemoryJSON jsonHelper = new LowMemoryJSON(kilobytesOfMemoryFree);
        TechSupportLogSubtype subtype = TechSupportLogSubtype.EmptySubtype;
        log(TechSupportActivityType.LowMemory, subtype, jsonHelper);
    }

    public static void logQuickGlanceNotificationUpdate(
            DexCgmStateInformation stateInfo)
    {
        QuickGlanceUpdateJSON jsonHelper = new QuickGlanceUpdateJSON(stateInfo);
        TechSupportLogSubtype subtype = TechSupportLogSubtype.Extension_QuickGlanceNotification;
        log(TechSupportActivityType.Extension, subtype, jsonHelper);
    }

    public static void logSQLError(boolean isFatalError)
    {
        TechSupportLogSubtype subtype = isFatalError ?
                TechSupportLogSubtype.SQLiteError_Fatal :
                TechSupportLogSubtype.SQLiteError_NonFatal;
        log(TechSupportActivityType.SQLiteError, subtype, "");
    }

    /**
     * Screen name and type are logged as given, without the prefixing and trimming applied to
     * dialog text.
     */
    public static void logScreenAppearing(String screenName, String typeOfScreen)
    {
        ScreenAppearingJSON entry = new ScreenAppearingJSON(screenName, typeOfScreen);
        TechSupportLogSubtype subtype = TechSupportLogSubtype.DisplayingScreen_Appearing;
        log(TechSupportActivityType.DisplayingScreen,subtype, entry);
    }

    /**
     * The duration is converted to seconds through TimeSpan.getSeconds. A null TimeSpan throws
     * NullPointerException before anything is written.
     */
    public static void logScreenDisappearing(
            String screenName, String typeOfScreen, TimeSpan howLongWasTheScreenOpen)
    {
        ScreenDisappearingJSON entry = new ScreenDisappearingJSON(
                screenName,
                typeOfScreen,
                howLongWasTheScreenOpen.getSeconds()
                );

        TechSupportLogSubtype subtype = TechSupportLogSubtype.DisplayingScreen_Disppearing;

        log(TechSupportActivityType.DisplayingScreen,subtype, entry);
    }

    /**
     * The state-check text is passed as-is into a StateCheckJSON payload, with no subtype.
     */
    public static void logStateCheckInformation(String stateCheckInfo)
    {
        StateCheckJSON checkInfoJSON = new StateCheckJSON(stateCheckInfo);
        log(TechSupportActivityType.StateCheck, TechSupportLogSubtype.EmptySubtype, checkInfoJSON);
    }

    /**
     * Logs a circle state and resource id instead of the full state information, sharing the
     * indicator list and the trend-view subtype with logEGVCircleUpdate.
     */
    public static void logTextualCircleUpdate(
            CircleStateLogType circleState, String resourceId,
            boolean isCalBadgeShowing, ShareStateType currentShareState
            )
    {
        List<String> indicators = TechSupportLogger
                .getListOfIndicatorsForCircleUpdate(isCalBadgeShowing, currentShareState);
        TextualCircleUpdateJSON entry = new TextualCircleUpdateJSON(circleState, resourceId, indicators);

        log(TechSupportActivityType.UpdatingScreen, TechSupportLogSubtype.UpdatingScreen_TrendView, entry);
    }

    /**
     * Failure and success share the Event activity and the TimeChange subtype. They differ only in
     * which TimeChangeJSON constructor builds the payload: failure records the change direction,
     * success the time difference.
     */
    public static void logTimeSyncFailure(String oldTimeStamp, String newTimeStamp, String timeChangeDirection)
    {
        TimeChangeJSON entry = new TimeChangeJSON(oldTimeStamp, newTimeStamp, timeChangeDirection);
        log(TechSupportActivityType.Event, TechSupportLogSubtype.TimeChange, entry);
    }

    public static void logTimeSyncSuccess(long timeDifference, String oldTimeStamp, String newTimeStamp)
    {
        TimeChangeJSON entry = new TimeChangeJSON(timeDifference, oldTimeStamp, newTimeStamp);
        log(TechSupportActivityType.Event, TechSupportLogSubtype.TimeChange, entry);
    }

    public static void logUserDataEntry(String key, String value)
    {
        UserDataEntryJSON jsonHelper = new UserDataEntryJSON(key, value);
        TechSupportLogSubtype subtype = TechSupportLogSubtype.EmptySubtype;
        log(TechSupportActivityType.DataEntry, subtype, jsonHelper);
    }

    /**
     * Both upload outcomes use the SharePost subtype; a failure adds its message to the record
     * count.
     */
    public static void logEgvUploadFailure(String message, int numberOfRecords)
    {
        SharePostJSON jsonHelper = new SharePostJSON(message,numberOfRecords);
        TechSupportLogSubtype subtype = TechSupportLogSubtype.SharePost;
        log(TechSupportActivityType.Event, subtype, jsonHelper);
    }

    public static void logEgvUploadSuccess(int numberOfRecords)
    {
        SharePostJSON jsonHelper = new SharePostJSON(numberOfRecords);
        TechSupportLogSubtype subtype = TechSupportLogSubtype.SharePost;
        log(TechSupportActivityType.Event, subtype, jsonHelper);
    }

    /**
     * Bulk uploads follow the same pattern under the BulkDataPost subtype: a failure carries a
     * message, a success only the record count.
     */
    public static void logBulkDataUploadFailure(String message, int numberOfRecords)
    {
        BulkDataPostJSON jsonHelper = new BulkDataPostJSON(message, numberOfRecords);
        TechSupportLogSubtype subtype = TechSupportLogSubtype.BulkDataPost;
        log(TechSupportActivityType.Event, subtype, jsonHelper);
    }

    public static void logBulkDataUploadSuccess(int numberOfRecords)
    {
        BulkDataPostJSON jsonHelper = new BulkDataPostJSON(numberOfRecords);
        TechSupportLogSubtype subtype = TechSupportLogSubtype.BulkDataPost;
        log(TechSupportActivityType.Event, subtype, jsonHelper);
    }

    /**
     * Writes only when the record reports its details as available; otherwise the call returns
     * without logging anything.
     */
    public static void logTxRuntimeInfo(BluetoothDeviceRecord transmitterInfo, String transmitterID)
    {
        if(transmitterInfo.isDetailsAvailable())
        {
            BluetoothDeviceJSON jsonHelper = new BluetoothDeviceJSON(transmitterInfo, transmitterID);
            log(TechSupportActivityType.Transmitter, TechSupportLogSubtype.TransmitterEvent_TxRuntimeInfo, jsonHelper);
        }
    }

    /**
     * Applies the same availability check as logTxRuntimeInfo, but for static transmitter details
     * under their own subtype.
     */
    public static void logTxStaticInfo(TransmitterInfo transmitterInfo)
    {
        if(transmitterInfo.isDetailsAvailable())
        {
            TransmitterInfoJSON jsonHelper = new TransmitterInfoJSON(transmitterInfo);
            log(TechSupportActivityType.Transmitter, TechSupportLogSubtype.TransmitterEvent_TxStaticInfo, jsonHelper);
        }
    }
}
