/*
 * Lists the categories of tech-support log activity, each with a readable label, and parses a
 * label back to its constant. fromString compares labels exactly in declaration order and returns
 * null when none match, so callers must check the result. Labels differ from constant names in
 * places, so parsing must use the label.
 */
package com.fendaria.cgm.model.enums;

//======================================================================================================================
// TechSupportActivityType
//======================================================================================================================
public enum TechSupportActivityType {

    DisplayingScreen("Displaying Screen"),
    /**
     * The label differs from the name: "Displaying Alert View".
     */
    DisplayingAlert("Displaying Alert View"),
    UpdatingScreen("Updating Screen"),
    ButtonTapped("Button Tapped"),
    OS("OS"),

    AlertReceived("Alert Received"),
    AlertFailed("Alert Failed"),
    AlertAcknowledged("Alert Acknowledged"),
    AlertCleared("Alert Cleared"),

    DataEntry("Data Entry"),
    BluetoothEvent("Bluetooth"),
    Transmitter("Transmitter"),
    Eula("EULA"),

    DiskSpaceLow("Disk Space Low"),
    SQLiteError("SQLite Error"),

    Extension("Extension Log"),
    Battery("Battery State"),
    LowMemory("Low Memory"),
    StateCheck("State Check"),

    Interaction("Interaction"),
    Application("Application"),
    Event("Event"),
    Test("Test");

    // Instance variables
    private String m_activityType;

    //------------------------------------------------------------------------------------------------------------------
    TechSupportActivityType(String activityType) {
        m_activityType = activityType;
    }

    //------------------------------------------------------------------------------------------------------------------
    public static TechSupportActivityType fromString(String activityType) {
        // Compares against labels, not names: "Displaying Alert View" yields DisplayingAlert,
        // while "DisplayingAlert" or null yields null.
        for(TechSupportActivityType currentActivityType : TechSupportActivityType.values()) {
            if(currentActivityType.getActivityType().equals(activityType)){
                return currentActivityType;
            }
          }

        return null;
    }

    //------------------------------------------------------------------------------------------------------------------
    public final String getActivityType() {
        return m_activityType;
    }

}
