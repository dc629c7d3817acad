// Stand-in for the bulk-data server: POST /bulkdata/DataPosts stores the posted JSON. Basic
// credentials, when sent, must be the server's account and password; posts without them are
// taken as anonymous. Tests read what was stored with getPosts(server).
package localserver;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class BulkDataHandler implements HttpHandler
{
    private static final Map<LocalServer, BulkDataHandler> s_handlers = Collections.synchronizedMap(new WeakHashMap<>());

    private final LocalServer m_server;
    private final List<String> m_posts = Collections.synchronizedList(new ArrayList<>());

    BulkDataHandler(LocalServer server)
    {
        m_server = server;
        s_handlers.put(server, this);
    }

    /**
     * The JSON bodies the server has taken, oldest first.
     */
    public static List<String> getPosts(LocalServer server)
    {
        BulkDataHandler handler = s_handlers.get(server);
        synchronized (handler.m_posts)
        {
            return new ArrayList<>(handler.m_posts);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals("/bulkdata/DataPosts"))
        {
            LocalServer.sendError(exchange, 404, "UnknownException", "No such path: " + exchange.getRequestURI());
            return;
        }

        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (m_server.m_account + ":" + m_server.m_password).getBytes(StandardCharsets.ISO_8859_1));
        String body = LocalServer.readBody(exchange);
        if (exchange.getRequestHeaders().getFirst("ApplicationId") == null)
        {
            LocalServer.sendError(exchange, 400, "UnknownException", "No ApplicationId header");
        }
        else if (authorization != null && !authorization.equals(expected))
        {
            LocalServer.sendError(exchange, 401, "SSO_AuthenticatePasswordInvalid", "The account or password is wrong");
        }
        else if (!isJsonObject(body))
        {
            LocalServer.sendError(exchange, 400, "UnknownException", "The body is not a JSON object");
        }
        else
        {
            m_posts.add(body);
            LocalServer.send(exchange, 200, Collections.singletonMap("Status", "Stored"));
        }
    }

    private static boolean isJsonObject(String body)
    {
        try
        {
            return JsonParser.parseString(body).isJsonObject();
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }
}
