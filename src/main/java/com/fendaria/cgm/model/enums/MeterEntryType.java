/*
 * Names the states a meter entry can carry, each with the string used to exchange it with a
 * server, and parses such strings back. Each string equals its constant's name except
 * User_Entered's "User Entered", a second spelling that fromString folds into UserEntered. Strings
 * that match nothing parse as Unknown rather than null.
 */
package com.fendaria.cgm.model.enums;

//======================================================================================================================
// MeterEntryType
//======================================================================================================================
public enum MeterEntryType {

    Unknown("Unknown"),
    SentToTransmitterResponseUnknown("SentToTransmitterResponseUnknown"),

    SentToTransmitterCalibrationSuccess("SentToTransmitterCalibrationSuccess"),
    SentToTransmitterCalibrationError0("SentToTransmitterCalibrationError0"),
    SentToTransmitterCalibrationError1("SentToTransmitterCalibrationError1"),
    SentToTransmitterCalibrationLinearityFitFailure("SentToTransmitterCalibrationLinearityFitFailure"),
    SentToTransmitterOutlierCalibrationFailure("SentToTransmitterOutlierCalibrationFailure"),
    SentToTransmitterBGOutsideOf40to400Fail("SentToTransmitterBGOutsideOf40to400Fail"),
    SentToTransmitterSecondStartupBGRequired("SentToTransmitterSecondStartupBGRequired"),
    SentToTransmitterBGOutsideOf40to400Pass("SentToTransmitterBGOutsideOf40to400Pass"),
    SentToTransmitterOutlierCalibrationRequest("SentToTransmitterOutlierCalibrationRequest"),
    SentToTransmitterBGUnmatched("SentToTransmitterBGUnmatched"),
    SentToTransmitterBGOutsideOf20to600("SentToTransmitterBGOutsideOf20to600"),
    SentToTransmitterNotInSession("SentToTransmitterNotInSession"),
    SentToTransmitterBGTimestampInTheFuture("SentToTransmitterBGTimestampInTheFuture"),
    SentToTransmitterBGIsDuplicate("SentToTransmitterBGIsDuplicate"),
    SentToTransmitterBGTimestampTooEarly("SentToTransmitterBGTimestampTooEarly"),
    SentToTransmitterBGTimestampEarlierThanSessionStartCommandReceived("SentToTransmitterBGTimestampEarlierThanSessionStartCommandReceived"),
    SentToTransmitterBGNotInChronologicalOrder("SentToTransmitterBGNotInChronologicalOrder"),
    SentToTransmitterCalibrationAlreadyDoneWithOtherDevice("SentToTransmitterCalibrationAlreadyDoneWithOtherDevice"),
    UserEntered("UserEntered"),
    PrunedDueToTooManyBgs("PrunedDueToTooManyBgs"),

    /**
     * Kept so that its spaced string is still recognised; fromString returns UserEntered for it
     * and never returns this constant.
     */
    @Deprecated
    User_Entered ("User Entered"); // legacy spelling, mapped to UserEntered by fromString

    //------------------------------------------------------------------------------------------------------------------

    private String m_meterEntryType;

    //------------------------------------------------------------------------------------------------------------------
    MeterEntryType(String meterEntryType) {
        m_meterEntryType = meterEntryType;
    }

    //------------------------------------------------------------------------------------------------------------------
    public static MeterEntryType fromString(String serverMeterEntryType) {
        // The User_Entered test does not depend on the loop variable, so it decides on the first
        // pass. For any other input, the loop returns the first constant whose string matches.
        // Examples: "User Entered" and "UserEntered" both give UserEntered, and
        // "PrunedDueToTooManyBgs" gives that constant.
        for(MeterEntryType currentMeterEntryType : MeterEntryType.values()) {
            if(User_Entered.getStringifiedMeterEntryType().equals(serverMeterEntryType )) {
                return UserEntered;
            } else if(currentMeterEntryType.getStringifiedMeterEntryType().equals(serverMeterEntryType)){
                return currentMeterEntryType;
            }
          }

        // Reached for input that matches nothing, including null, since equals(null) is false.
        return Unknown;
    }

    //------------------------------------------------------------------------------------------------------------------
    public final String getStringifiedMeterEntryType() {
        return m_meterEntryType;
    }
}
