package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.model.enums.SpeakerType;

/**************************************************************************************************
 * A model class for representing the fact that a new alert has arrived:
 *      {
 *          "Name": "2 Hi",
 *          "Sound":"Ding",
 *          "Volume": 85,
 *          "MaxVolume":15,
 *          "AlertCount":3,
 *          "Port":"Speaker",
 *          "TotalSilence":false
 *      }
 **************************************************************************************************/
public class AlertReceivedJSON extends JSONHelperBase{


    /**
     * Same keys as AlertFailedJSON plus TotalSilence; the field names are the JSON keys Gson
     * writes.
     */
    private String Name;
    private String Sound;
    private int Volume;
    private int MaxVolume;
    private int AlertCount;
    private SpeakerType Port;
    private boolean TotalSilence;

    @SuppressWarnings("unused") // Used by gson
    private AlertReceivedJSON(){

    }

    public AlertReceivedJSON(AlertKind alert, AlertSound sound, int volume, int max,
                                              int count, SpeakerType port, boolean totalSilence)
    {
        // Takes AlertKind, where AlertFailedJSON takes DexAlertKind; Name is whatever its toString
        // returns. alert and sound must be non-null since both are dereferenced.
        Name = alert.toString();
        Sound = sound.getAlertSoundString();
        Volume = volume;
        MaxVolume = max;
        AlertCount = count;
        Port = port;
        TotalSilence = totalSilence;
    }
}
