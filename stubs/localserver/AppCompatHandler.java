// Stand-in for the app-compatibility server: POST /appcompat/Validity decides from the posted app
// and device info against the server's unsupported-environment rule; GET /appcompat/Messages/{id}
// returns the message that rule names.
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

final class AppCompatHandler implements HttpHandler
{
    static final String NULL_GUID = "00000000-0000-0000-0000-000000000000";
    private static final Map<LocalServer, AppCompatHandler> s_handlers = Collections.synchronizedMap(new WeakHashMap<>());

    private final LocalServer m_server;
    private final Map<UUID, String> m_messages = new ConcurrentHashMap<>();
    private volatile Rule m_rule;

    AppCompatHandler(LocalServer server)
    {
        m_server = server;
        s_handlers.put(server, this);
    }

    static AppCompatHandler of(LocalServer server)
    {
        return s_handlers.get(server);
    }

    /**
     * A null value matches any; a later call replaces the rule.
     */
    void setUnsupportedEnvironment(String appVersion, String deviceModel, String deviceOsVersion, String message)
    {
        UUID messageId = UUID.randomUUID();
        m_messages.put(messageId, message);
        m_rule = new Rule(appVersion, deviceModel, deviceOsVersion, messageId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (exchange.getRequestHeaders().getFirst("ApplicationId") == null)
        {
            LocalServer.sendError(exchange, 400, "UnknownException", "No ApplicationId header");
        }
        else if (method.equals("POST") && path.equals("/appcompat/Validity"))
        {
            JsonObject info;
            try
            {
                info = JsonParser.parseString(LocalServer.readBody(exchange)).getAsJsonObject();
            }
            catch (RuntimeException e)
            {
                LocalServer.sendError(exchange, 400, "UnknownException", "The body is not the app runtime info");
                return;
            }
            Rule rule = m_rule;
            boolean invalid = rule != null && matches(rule.m_appVersion, info, "AppVersion")
                    && matches(rule.m_deviceModel, info, "DeviceModel") && matches(rule.m_deviceOsVersion, info, "DeviceOsVersion");
            ValidityResult result = new ValidityResult();
            result.Validity = invalid ? "InvalidUnsupportedEnvironment" : "ValidEnvironment";
            result.MessageId = invalid ? rule.m_messageId.toString() : NULL_GUID;
            LocalServer.send(exchange, 200, result);
        }
        else if (method.equals("GET") && path.startsWith("/appcompat/Messages/"))
        {
            String message = null;
            try
            {
                message = m_messages.get(UUID.fromString(path.substring("/appcompat/Messages/".length())));
            }
            catch (IllegalArgumentException e)
            {
                // not a message id
            }

            if (message == null)
            {
                LocalServer.sendError(exchange, 404, "UnknownException", "No such message: " + path);
            }
            else
            {
                GetMessageResult result = new GetMessageResult();
                result.Message = message;
                LocalServer.send(exchange, 200, result);
            }
        }
        else
        {
            LocalServer.sendError(exchange, 404, "UnknownException", "No such path: " + exchange.getRequestURI());
        }
    }

    private static boolean matches(String ruleValue, JsonObject info, String field)
    {
        return ruleValue == null || (info.has(field) && !info.get(field).isJsonNull() && ruleValue.equalsIgnoreCase(info.get(field).getAsString()));
    }

    private static final class Rule
    {
        final String m_appVersion;
        final String m_deviceModel;
        final String m_deviceOsVersion;
        final UUID m_messageId;

        Rule(String appVersion, String deviceModel, String deviceOsVersion, UUID messageId)
        {
            m_appVersion = appVersion;
            m_deviceModel = deviceModel;
            m_deviceOsVersion = deviceOsVersion;
            m_messageId = messageId;
        }
    }

    static final class ValidityResult
    {
        String Validity;
        String MessageId;
    }

    static final class GetMessageResult
    {
        String Message;
    }
}
