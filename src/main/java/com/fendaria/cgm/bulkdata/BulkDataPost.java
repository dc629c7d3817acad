package com.fendaria.cgm.bulkdata;

import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.UserEvent;

import java.util.List;
import java.util.UUID;

/**
 * One post to the bulk-data server, kept as JSON in the data post queue until it is sent. The
 * range is in system seconds, both ends included.
 */
final class BulkDataPost
{
    long SequenceNumber;
    String Event;
    String PostTime;
    String SoftwareVersion;
    String SoftwareNumber;
    UUID InstallationId;
    UUID PatientId;
    String TransmitterId;
    long RangeStart;
    long RangeEnd;
    int NumberOfRecords;
    AlertSettings UserAlertSettings;
    List<Glucose> Egvs;
    List<Meter> Meters;
    List<SensorSession> SensorSessions;
    List<UserEvent> UserEvents;
    List<TechSupportLogRecord> TechSupportLogs;
    List<CrashLog> CrashLogs;
    List<DebugLogRecord> DebugLogs;
    List<BluetoothEventRecord> BluetoothLogs;
}
