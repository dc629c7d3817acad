package com.fendaria.cgm.tech_support_logger.JSONObjects;

/**************************************************************************************************
 * This is a model class for representing a failure to send out a notification.
 *
 * {
 *     "Name":"Test",
 *     "Message":"Notification Failure By Exception",
 *     "AlertCount":3
 *     "AlertsChannelEnabled":true,
 *     "NotificationsEnabled":true
 * }
 *
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class NotificationNotSentJSON extends JSONHelperBase {
    /**
     * Field names are the JSON keys in the logged record, so renaming one changes the output.
     */
    private String Name;
    private String Message;
    private int AlertCount;
    private boolean AlertsChannelEnabled;
    private boolean NotificationsEnabled;

    @SuppressWarnings("unused") // Strictly used by Gson
    private NotificationNotSentJSON(){

    }

    public NotificationNotSentJSON(String name, String message,
                                   int alert, boolean alerts_channel, boolean notifications){
        Name = name;
        Message = message;
        // The parameter alert is the count stored under AlertCount. name and message are stored as
        // given; nothing here checks them.
        AlertCount = alert;
        AlertsChannelEnabled = alerts_channel;
        NotificationsEnabled = notifications;
    }

}
