// Stand-in for the OAuth server: POST /oauth/token with the password grant (form fields grant_type,
// username, password, client_id) checks the share account's current credentials and answers
// {"access_token":...,"token_type":"bearer"}. The account has one token for the server's life.
package localserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

final class OAuthHandler implements HttpHandler
{
    private static final Map<LocalServer, OAuthHandler> s_handlers = Collections.synchronizedMap(new WeakHashMap<>());

    private final LocalServer m_server;
    private final String m_token = UUID.randomUUID().toString();

    OAuthHandler(LocalServer server)
    {
        m_server = server;
        s_handlers.put(server, this);
    }

    static OAuthHandler of(LocalServer server)
    {
        return s_handlers.get(server);
    }

    boolean isToken(String token)
    {
        return m_token.equals(token);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = ShareHandler.parseForm(LocalServer.readBody(exchange));
        if (!exchange.getRequestURI().getPath().equals("/oauth/token"))
        {
            LocalServer.sendError(exchange, 404, "UnknownException", "No such path: " + exchange.getRequestURI());
            return;
        }
        if (!"password".equals(form.get("grant_type")) || form.get("client_id") == null)
        {
            LocalServer.sendError(exchange, 400, "UnknownException", "Only the password grant with a client_id is served.");
            return;
        }
        try
        {
            ShareHandler.of(m_server).checkCredentials(form.get("username"), form.get("password"));
        }
        catch (ShareHandler.Failure failure)
        {
            LocalServer.sendError(exchange, failure.m_status, failure.m_code, failure.getMessage());
            return;
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", m_token);
        token.addProperty("token_type", "bearer");
        LocalServer.send(exchange, 200, token);
    }
}
