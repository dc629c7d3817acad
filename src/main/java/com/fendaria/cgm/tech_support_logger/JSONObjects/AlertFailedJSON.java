package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.model.enums.SpeakerType;

/**************************************************************************************************
 * A model class for representing the outcome of attempting to raise an alert, recording all
 * parameters. An example:
 *      {
 *          "Name": "2 Hi",
 *          "Sound":"Ding",
 *          "Volume": 85,
 *          "MaxVolume":15,
 *          "AlertCount":3,
 *          "Port":"Speaker"
 *      }
 **************************************************************************************************/
public class AlertFailedJSON extends JSONHelperBase{

    /**
     * Gson writes each field under its own name, so these names are the logged JSON keys; renaming
     * one changes the output.
     */
    private String Name;
    private String Sound;
    private int Volume;
    private int MaxVolume;
    private int AlertCount;
    private SpeakerType Port;


    @SuppressWarnings("unused") // Used by gson
    private AlertFailedJSON(){

    }

    public AlertFailedJSON(DexAlertKind alert, AlertSound sound, int volume,
                           int max, int count, SpeakerType port)
    {
        // alert and sound are dereferenced here, so neither may be null. volume, max and count are
        // recorded as given, with no range check.
        Name = alert.toString();
        Sound = sound.getAlertSoundString();
        Volume = volume;
        MaxVolume = max;
        AlertCount = count;
        Port = port;
    }
}
