package com.fendaria.cgm.bulkdata;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.ServerConfiguration;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.settings.AppDataStore;
import com.fendaria.cgm.settings.CloudUploadStore;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.cgm.time.AppClock;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

/**
 * Uploads to the bulk-data server on one background thread, only after the user opted in. Each
 * event queues a post of the records stored since the last post in the store's data post queue,
 * then sends every queued post in order; a post leaves the queue only once the server took it.
 * Failures are logged and the posts wait for the next event.
 */
public class BulkDataComponent implements BulkDataService
{
    private static final String TAG = BulkDataComponent.class.getSimpleName();
    private static final String JSON_MIME_TYPE = "application/json; charset=UTF-8";
    /**
     * How long after their last upload a post carries the alert settings again.
     */
    private static final long ALERT_SETTINGS_ALWAYS = Long.MIN_VALUE;
    private static final long ALERT_SETTINGS_DAILY = TimeUnit.DAYS.toSeconds(1);
    private static final long ALERT_SETTINGS_NEVER = Long.MAX_VALUE;
    /**
     * Logs are deleted once uploaded and older than this; CrashLogHandler reads a week of crash
     * logs.
     */
    private static final long LOG_KEEP_SECONDS = TimeUnit.DAYS.toSeconds(7);

    private final CloudUploadStore m_store;
    private final String m_applicationId;
    private final String m_swVersion;
    private final String m_swNumber;
    private final BulkDataWebserviceAPI m_api;
    private final Gson m_gson = new Gson();
    private final ExecutorService m_executor = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "BulkDataUpload");
            thread.setDaemon(true);
            return thread;
        }
    });
    private long m_lastSequenceNumber;

    public BulkDataComponent(CloudUploadStore store, ServerConfiguration serverConfiguration, String swVersion, String swNumber)
    {
        m_store = store;
        m_applicationId = serverConfiguration.getApplicationId().toString();
        m_swVersion = swVersion;
        m_swNumber = swNumber;
        m_api = new RestAdapter.Builder().setEndpoint(serverConfiguration.getUrl().toString()).build()
                .create(BulkDataWebserviceAPI.class);
    }

    /**
     * Posts the new records; nothing is queued when there are none. The other events always post.
     */
    @Override
    public void onTransmitterCommunicationEvent()
    {
        upload("TransmitterCommunication", false, ALERT_SETTINGS_NEVER);
    }

    /**
     * On each return of the app to the foreground: posts the new records, with the alert settings
     * once a day.
     */
    @Override
    public void initializeCgmSystemReset()
    {
        upload("CgmSystemReset", true, ALERT_SETTINGS_DAILY);
    }

    @Override
    public void onFatalException()
    {
        upload("FatalException", true, ALERT_SETTINGS_NEVER);
    }

    @Override
    public void onContactTechSupport()
    {
        upload("ContactTechSupport", true, ALERT_SETTINGS_ALWAYS);
    }

    private void upload(final String event, final boolean postIfEmpty, final long alertSettingsInterval)
    {
        m_executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (m_store.hasUserOptedIn())
                    {
                        queuePost(event, postIfEmpty, alertSettingsInterval);
                        sendQueuedPosts();
                    }
                }
                catch (RuntimeException e)
                {
                    AppLog.e(TAG, "Bulk data upload failed: " + event, e);
                }
            }
        });
    }

    private void queuePost(String event, boolean postIfEmpty, long alertSettingsInterval)
    {
        // The store's ranges are in seconds. Records stamped in this second go with the next post.
        long now = AppClock.currentTimeSeconds();
        long start = m_store.getLastPostTime();
        long end = now - 1;

        BulkDataPost post = new BulkDataPost();
        post.Event = event;
        post.PostTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(now);
        post.SoftwareVersion = m_swVersion;
        post.SoftwareNumber = m_swNumber;
        post.InstallationId = m_store.getInstallationID();
        post.PatientId = m_store.getPatientID();
        TransmitterId transmitterId = m_store.getTransmitterID();
        post.TransmitterId = transmitterId == null ? null : transmitterId.toString();
        post.RangeStart = start;
        post.RangeEnd = end;
        post.Egvs = m_store.readRealEGVs(start, end);
        post.Meters = m_store.readMeters(start, end);
        post.SensorSessions = m_store.readSensorSessions(start, end);
        post.UserEvents = m_store.readUserEvents(start, end);
        post.TechSupportLogs = m_store.readTechSupportLogs(start, end);
        post.CrashLogs = m_store.readCrashLogs(start, end);
        post.DebugLogs = m_store.readDebugLogs(start, end);
        post.BluetoothLogs = m_store.readBluetoothLogs(start, end);
        post.NumberOfRecords = post.Egvs.size() + post.Meters.size() + post.SensorSessions.size() + post.UserEvents.size()
                + post.TechSupportLogs.size() + post.CrashLogs.size() + post.DebugLogs.size() + post.BluetoothLogs.size();

        if (now - m_store.getLastAlertSettingsUploadTime() >= alertSettingsInterval)
        {
            post.UserAlertSettings = m_store.readAlertSettings();
        }

        if (post.NumberOfRecords > 0 || postIfEmpty)
        {
            // Unique and rising even when the clock stands still.
            post.SequenceNumber = Math.max(AppClock.currentTimeMilliseconds(), m_lastSequenceNumber + 1);
            m_lastSequenceNumber = post.SequenceNumber;
            m_store.addDataPost(post.SequenceNumber, m_gson.toJson(post));
            if (post.UserAlertSettings != null)
            {
                m_store.setLastAlertSettingsUploadTime(now);
            }
        }
        m_store.setLastPostTime(now);
    }

    private void sendQueuedPosts()
    {
        List<String> posts = m_store.readDataPosts();
        if (posts == null)
        {
            return;
        }

        String username = m_store.getUsername();
        String authorization = username == null || username.isEmpty() ? null : AppDataStore.basic(username, m_store.getPassword());

        for (String json : posts)
        {
            JsonObject post = JsonParser.parseString(json).getAsJsonObject();
            long sequenceNumber = post.get("SequenceNumber").getAsLong();
            int records = post.get("NumberOfRecords").getAsInt();
            try
            {
                m_api.postData(m_applicationId, authorization,
                        new TypedByteArray(JSON_MIME_TYPE, json.getBytes(StandardCharsets.UTF_8)));
            }
            catch (RetrofitError e)
            {
                // The server refuses the stored credentials: the user must sign in again.
                if (e.getResponse() != null && e.getResponse().getStatus() == 401)
                {
                    m_store.setHasUsersPasswordChanged(true);
                }
                m_store.setWasLastPostSuccessful(false);
                String reason = e.getResponse() == null ? e.getKind().name() : "HTTP " + e.getResponse().getStatus();
                AppLog.w(TAG, "Bulk data post " + sequenceNumber + " not sent (" + reason + "); will try again later.");
                TechSupportLogger.logBulkDataUploadFailure(reason, records);
                return;
            }

            m_store.deleteDataPost(sequenceNumber);
            m_store.setWasLastPostSuccessful(true);
            TechSupportLogger.logBulkDataUploadSuccess(records);
        }

        // Everything up to now is on the server, so logs older than a week can go.
        long deleteBefore = AppClock.currentTimeSeconds() - LOG_KEEP_SECONDS;
        m_store.deleteTechSupportLogsBeforeTime(deleteBefore);
        m_store.deleteCrashLogsBeforeTime(deleteBefore);
        m_store.deleteDebugLogsBeforeTime(deleteBefore);
        m_store.deleteBluetoothLogsBeforeTime(deleteBefore);
    }
}
