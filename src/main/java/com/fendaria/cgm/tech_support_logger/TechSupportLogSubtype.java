/*
 * Defines the subtypes that tag tech-support log records. Each one is paired with a display string
 * that toString returns and that TechSupportLogger stores instead of the constant's name. The part
 * of a constant name before the underscore groups it by activity, and the stored string drops that
 * part: DiskSpaceLow_Critical is written as "Critical".
 */
package com.fendaria.cgm.tech_support_logger;

public enum TechSupportLogSubtype
{
    /**
     * Used where the activity type alone describes the event, such as acknowledged alerts, button
     * taps, memory level and data entry.
     */
    EmptySubtype(""),
    CircleStateLog_ErrorCircle("Error Circle"),
    CircleStateLog_WarmUpCircle("Warmup Circle"),
    CircleStateLog_PairingCircle("Pairing Circle"),
    DisplayingAlert_PopUpShowing("PopUpAppearing"),
    DisplayingAlert_AlertShowing("AlertDialogAppearing"),
    DisplayingAlert_PopUpDisappearing("PopupDisappearing"),
    DisplayingAlert_AlertDisappearing("AlertDisappearing"),
    UpdatingScreen_TrendView("UpdatingTrendView"),
    Extension_QuickGlanceNotification("QuickGlanceNotification"),
    BatteryState_Charging("Charging"),
    BatteryState_Discharging("Discharging"),
    AlertReceived_ForegroundAlert("ForegroundAlert"),
    AlertReceived_BackgroundAlert("BackgroundAlert"),
    BluetoothEvent_On("BluetoothOn"),
    BluetoothEvent_Off("BluetoothOff"),
    Eula_AgreedToEula("AgreedToEula"),
    Eula_DisagreedToEula("DisagreedToEula"),
    TransmitterEvent_TxRuntimeInfo("TxRuntimeInfo"),
    TransmitterEvent_TxStaticInfo("TxStaticInfo"),
    SQLiteError_Fatal("Fatal"),
    SQLiteError_NonFatal("NonFatal"),
    DiskSpaceLow_Critical("Critical"),
    DiskSpaceLow_Low("Low"),
    DisplayingScreen_Appearing("Appearing"),
    DisplayingScreen_Disppearing("Disappearing"),
    InteractionType_ScreenOn("ScreenOn"),
    InteractionType_ScreenOff("ScreenOff"),
    InteractionType_UserPresent("UserPresent"),
    AppLifeCycle_AppInstalled("AppInstalled"),
    AppLifeCycle_AppLaunched("AppLaunched"),
    AppLifeCycle_AppMinimized("AppMinimized"),
    AppLifeCycle_AppOpened("AppOpened"),
    SharePost("SharePost"),
    BulkDataPost("BulkDataPost"),
    TimeChange("TimeChange");

    private String m_displayString;

    TechSupportLogSubtype(String displayString)
    {
        m_displayString = displayString;
    }

    /**
     * Final, so no constant can override its stored text. Enum.valueOf expects constant names, so
     * it cannot turn stored strings such as "Error Circle" back into a constant.
     */
    @Override
    public final String toString()
    {
        return m_displayString;
    }


}
