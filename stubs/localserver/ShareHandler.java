// Stand-in for the share server: the paths of share.webservice.ShareWebserviceApi under /share.
// /General calls need no session; /Publisher calls need the sessionId that a login returned. One
// publisher account (the server's account and password), its transmitter and monitoring session,
// posted EGVs, contacts, subscriptions (a new invitation counts as accepted at once), named values
// and the recorded runtime info, all in memory.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;

final class ShareHandler implements HttpHandler
{
    private static final int MAX_FAILED_LOGINS = 5;
    private static final long FUTURE_TOLERANCE_MS = 5 * 60 * 1000;
    private static final int ACTIVE = 1;
    private static final int PAUSED_BY_PUBLISHER = 2;
    private static final Map<LocalServer, ShareHandler> s_handlers = Collections.synchronizedMap(new WeakHashMap<>());

    private final LocalServer m_server;
    private final UUID m_publisherId = UUID.randomUUID();
    private String m_password;
    private int m_failedLogins;
    private String m_email = "";
    private String m_countryCode = "US";
    private String m_displayName;
    private byte[] m_image = new byte[0];
    private final Set<String> m_sessions = new HashSet<>();
    private String m_assignedSerial;
    private boolean m_monitoring;
    private final TreeMap<Long, JsonObject> m_egvs = new TreeMap<>();
    private final Map<UUID, JsonObject> m_contacts = new LinkedHashMap<>();
    private final Map<UUID, JsonObject> m_subscriptions = new LinkedHashMap<>();
    private final Map<String, String> m_namedValues = new LinkedHashMap<>();
    private final List<JsonObject> m_runtimeInfos = new ArrayList<>();

    ShareHandler(LocalServer server)
    {
        m_server = server;
        m_password = server.m_password;
        m_displayName = server.m_account;
        s_handlers.put(server, this);
    }

    static ShareHandler of(LocalServer server)
    {
        return s_handlers.get(server);
    }

    /**
     * An error answer: {"Code":code,"Message":message} with the status.
     */
    static final class Failure extends Exception
    {
        final int m_status;
        final String m_code;

        Failure(int status, String code, String message)
        {
            super(message);
            m_status = status;
            m_code = code;
        }
    }

    /**
     * Name-value pairs of a query string or a form body.
     */
    static Map<String, String> parseForm(String form)
    {
        Map<String, String> result = new HashMap<>();
        if (form != null && !form.isEmpty())
        {
            for (String pair : form.split("&"))
            {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    /**
     * Checks the account's current password; too many failures in a row lock the account.
     */
    synchronized void checkCredentials(String account, String password) throws Failure
    {
        if (m_failedLogins >= MAX_FAILED_LOGINS)
        {
            throw new Failure(403, "SSO_AuthenticateMaxAttemptsExceeded", "Too many failed logins; the account is locked.");
        }
        if (!m_server.m_account.equals(account))
        {
            throw new Failure(404, "SSO_AuthenticateAccountNotFound", "No account named " + account + ".");
        }
        if (!m_password.equals(password))
        {
            m_failedLogins++;
            throw new Failure(403, "SSO_AuthenticatePasswordInvalid", "Wrong password.");
        }
        m_failedLogins = 0;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().substring("/share".length());
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String body = LocalServer.readBody(exchange);
        try
        {
            if (path.startsWith("/Publisher/") && !m_sessions.contains(query.get("sessionId")))
            {
                throw new Failure(403, "UnknownException", "No valid session; log in first.");
            }
            LocalServer.send(exchange, 200, answer(path, query, body));
        }
        catch (Failure failure)
        {
            LocalServer.sendError(exchange, failure.m_status, failure.m_code, failure.getMessage());
        }
        catch (RuntimeException e)
        {
            LocalServer.sendError(exchange, 400, "UnknownException", "Bad request: " + e);
        }
    }

    private Object answer(String path, Map<String, String> query, String body) throws Failure
    {
        JsonObject ok = new JsonObject();
        switch (path)
        {
            case "/General/LoginPublisherAccountByName":
            {
                JsonObject credentials = JsonParser.parseString(body).getAsJsonObject();
                checkCredentials(string(credentials, "AccountName"), string(credentials, "Password"));
                String sessionId = UUID.randomUUID().toString();
                m_sessions.add(sessionId);
                return sessionId;
            }
            case "/General/AuthenticatePublisherAccount":
            {
                JsonObject credentials = JsonParser.parseString(body).getAsJsonObject();
                checkCredentials(string(credentials, "AccountName"), string(credentials, "Password"));
                return m_publisherId;
            }
            case "/General/SystemUtcTime":
            {
                JsonObject time = new JsonObject();
                time.addProperty("SecondsSince1970", System.currentTimeMillis() / 1000);
                return time;
            }
            case "/General/UpdateRuntimeInfo":
            {
                JsonObject runtimeInfo = JsonParser.parseString(body).getAsJsonObject();
                runtimeInfo.addProperty("ApplicationId", query.get("applicationId"));
                m_runtimeInfos.add(runtimeInfo);
                return ok;
            }
            case "/Publisher/LogoutPublisherAccount":
                m_sessions.remove(query.get("sessionId"));
                return ok;
            case "/Publisher/ReadPublisherAccountEmail":
                return m_email;
            case "/Publisher/ReadPublisherAccountCountryCode":
                return m_countryCode;
            case "/Publisher/ReadPublisherAccountDisplayName":
                return m_displayName;
            case "/Publisher/ReadPublisherAccountImage":
                return m_image;
            case "/Publisher/UpdatePublisherAccountDisplayName":
                m_displayName = LocalServer.GSON.fromJson(body, String.class);
                return ok;
            case "/Publisher/UpdatePublisherAccountEmail":
            {
                String email = LocalServer.GSON.fromJson(body, String.class);
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                {
                    throw new Failure(400, "InvalidEmailAddress", "Not an e-mail address: " + email);
                }
                m_email = email;
                return ok;
            }
            case "/Publisher/UpdatePublisherAccountImage":
                m_image = LocalServer.GSON.fromJson(body, byte[].class);
                return ok;
            case "/Publisher/ChangePublisherAccountPassword":
            {
                JsonObject change = JsonParser.parseString(body).getAsJsonObject();
                if (!m_password.equals(string(change, "OldPassword")))
                {
                    throw new Failure(403, "SSO_AuthenticatePasswordInvalid", "The old password is wrong.");
                }
                m_password = string(change, "NewPassword");
                return ok;
            }
            case "/Publisher/CheckMonitoredReceiverAssignmentStatus":
                return query.get("serialNumber").equals(m_assignedSerial) ? "AssignedToYou" : "NotAssigned";
            case "/Publisher/ReplacePublisherAccountMonitoredReceiver":
                if (!query.get("serialNumber").equals(m_assignedSerial))
                {
                    m_assignedSerial = query.get("serialNumber");
                    m_monitoring = false;
                }
                return ok;
            case "/Publisher/StartRemoteMonitoringSession":
                if (m_assignedSerial == null)
                {
                    throw new Failure(409, "MonitoredReceiverNotAssigned", "No transmitter is assigned to the account.");
                }
                if (!m_assignedSerial.equals(query.get("serialNumber")))
                {
                    throw new Failure(409, "MonitoredReceiverSerialNumberDoesNotMatch", "The account has transmitter " + m_assignedSerial + ".");
                }
                if (m_monitoring)
                {
                    throw new Failure(409, "MonitoringSessionAlreadyActive", "The monitoring session is already running.");
                }
                m_monitoring = true;
                return ok;
            case "/Publisher/StopRemoteMonitoringSession":
                if (!m_monitoring)
                {
                    throw new Failure(409, "MonitoringSessionNotActive", "No monitoring session is running.");
                }
                m_monitoring = false;
                return ok;
            case "/Publisher/IsRemoteMonitoringSessionActive":
                return m_monitoring;
            case "/Publisher/StopMonitoringReceiver":
                m_assignedSerial = null;
                m_monitoring = false;
                return ok;
            case "/Publisher/PostReceiverEgvRecords":
                return postEgvs(JsonParser.parseString(body).getAsJsonArray());
            case "/Publisher/ReadPublisherLatestGlucoseValues":
            {
                long since = System.currentTimeMillis() - Long.parseLong(query.get("minutes")) * 60000;
                List<JsonObject> latest = new ArrayList<>();
                for (JsonObject egv : m_egvs.tailMap(since, true).descendingMap().values())
                {
                    if (latest.size() < Integer.parseInt(query.get("maxCount"))) { latest.add(egv); }
                }
                return latest;
            }
            case "/Publisher/CreateContact":
            {
                UUID contactId = UUID.randomUUID();
                JsonObject contact = new JsonObject();
                contact.addProperty("Name", query.get("contactName"));
                contact.addProperty("Email", query.get("emailAddress"));
                m_contacts.put(contactId, contact);
                return contactId;
            }
            case "/Publisher/ReadContact":
                return contact(query);
            case "/Publisher/DeleteContact":
            {
                UUID contactId = UUID.fromString(query.get("contactId"));
                if (m_contacts.remove(contactId) == null)
                {
                    throw new Failure(404, "ContactAlreadyDeleted", "The contact was already deleted.");
                }
                m_subscriptions.values().removeIf(subscription -> string(subscription, "ContactId").equals(contactId.toString()));
                return ok;
            }
            case "/Publisher/DoesContactExistByName":
                for (JsonObject contact : m_contacts.values())
                {
                    if (string(contact, "Name").equals(query.get("contactName"))) { return true; }
                }
                return false;
            case "/Publisher/UpdateContactName":
                contact(query).addProperty("Name", query.get("contactName"));
                return ok;
            case "/Publisher/CreateSubscriptionInvitation":
            {
                contact(query);
                JsonObject invitation = JsonParser.parseString(body).getAsJsonObject();
                UUID subscriptionId = UUID.randomUUID();
                JsonObject subscription = new JsonObject();
                subscription.addProperty("ContactId", query.get("contactId"));
                subscription.addProperty("SubscriptionId", subscriptionId.toString());
                subscription.addProperty("InviteId", UUID.randomUUID().toString());
                subscription.addProperty("State", ACTIVE);
                subscription.add("Permissions", invitation.get("Permissions"));
                subscription.add("AlertSettings", invitation.get("AlertSettings"));
                m_subscriptions.put(subscriptionId, subscription);
                return subscriptionId;
            }
            case "/Publisher/ListPublisherAccountSubscriptions":
            {
                JsonArray list = new JsonArray();
                for (JsonObject subscription : m_subscriptions.values())
                {
                    JsonObject follower = new JsonObject();
                    follower.add("ContactId", subscription.get("ContactId"));
                    follower.add("SubscriptionId", subscription.get("SubscriptionId"));
                    follower.add("ContactName", m_contacts.get(UUID.fromString(string(subscription, "ContactId"))).get("Name"));
                    follower.add("State", subscription.get("State"));
                    follower.add("Permissions", subscription.get("Permissions"));
                    list.add(follower);
                }
                return list;
            }
            case "/Publisher/ReadSubscriptionAlerts":
                return subscription(query).get("AlertSettings");
            case "/Publisher/ReadSubscriptionInviteId":
                return subscription(query).get("InviteId");
            case "/Publisher/PauseSubscription":
            {
                JsonObject subscription = subscription(query);
                if (subscription.get("State").getAsInt() != ACTIVE)
                {
                    throw new Failure(409, "SubscriptionNotPausableState", "Only an active subscription can be paused.");
                }
                subscription.addProperty("State", PAUSED_BY_PUBLISHER);
                return ok;
            }
            case "/Publisher/ResumeSubscription":
            {
                JsonObject subscription = subscription(query);
                if (subscription.get("State").getAsInt() != PAUSED_BY_PUBLISHER)
                {
                    throw new Failure(409, "SubscriptionNotPaused", "The subscription is not paused.");
                }
                subscription.addProperty("State", ACTIVE);
                return ok;
            }
            case "/Publisher/UpdateSubscriptionPermissions":
                subscription(query).addProperty("Permissions", Integer.parseInt(query.get("permissions")));
                return ok;
            case "/Publisher/CreateNamedValue":
                if (m_namedValues.containsKey(query.get("name")))
                {
                    throw new Failure(409, "NamedValueCreateFailed", "Named value " + query.get("name") + " exists.");
                }
                m_namedValues.put(query.get("name"), LocalServer.GSON.fromJson(body, String.class));
                return ok;
            case "/Publisher/ReadNamedValue":
                if (!m_namedValues.containsKey(query.get("name")))
                {
                    throw new Failure(404, "NamedValueReadFailed", "No named value " + query.get("name") + ".");
                }
                return m_namedValues.get(query.get("name"));
            case "/Publisher/UpdateNamedValue":
                if (!m_namedValues.containsKey(query.get("name")))
                {
                    throw new Failure(404, "NamedValueUpdateFailed", "No named value " + query.get("name") + ".");
                }
                m_namedValues.put(query.get("name"), LocalServer.GSON.fromJson(body, String.class));
                return ok;
            case "/Publisher/DeleteAllNamedValues":
                m_namedValues.clear();
                return ok;
            case "/Publisher/ListValueNames":
                return new ArrayList<>(m_namedValues.keySet());
            default:
                throw new Failure(404, "UnknownException", "No such path: /share" + path);
        }
    }

    /**
     * Stores the EGVs that are neither already stored nor in the future, then reports a future or a
     * duplicate one if there was any.
     */
    private JsonObject postEgvs(JsonArray egvs) throws Failure
    {
        if (!m_monitoring)
        {
            throw new Failure(409, "MonitoringSessionNotActive", "Start the monitoring session before posting.");
        }
        boolean future = false;
        boolean duplicate = false;
        for (JsonElement element : egvs)
        {
            JsonObject egv = element.getAsJsonObject();
            long time = Long.parseLong(string(egv, "ST").replaceAll("\\D+", ""));
            if (time > System.currentTimeMillis() + FUTURE_TOLERANCE_MS)
            {
                future = true;
            }
            else if (m_egvs.putIfAbsent(time, egv) != null)
            {
                duplicate = true;
            }
        }
        if (future)
        {
            throw new Failure(400, "FutureEgvPosted", "EGVs from the future were not stored.");
        }
        if (duplicate)
        {
            throw new Failure(409, "DuplicateEgvPosted", "EGVs already stored were skipped.");
        }
        return new JsonObject();
    }

    private JsonObject contact(Map<String, String> query) throws Failure
    {
        JsonObject contact = m_contacts.get(UUID.fromString(query.get("contactId")));
        if (contact == null)
        {
            throw new Failure(404, "UnknownException", "No contact " + query.get("contactId") + ".");
        }
        return contact;
    }

    private JsonObject subscription(Map<String, String> query) throws Failure
    {
        JsonObject subscription = m_subscriptions.get(UUID.fromString(query.get("subscriptionId")));
        if (subscription == null)
        {
            throw new Failure(404, "UnknownException", "No subscription " + query.get("subscriptionId") + ".");
        }
        return subscription;
    }

    private static String string(JsonObject object, String name)
    {
        JsonElement element = object.get(name);
        return (element == null || element.isJsonNull()) ? null : element.getAsString();
    }
}
