// Stand-in for the app's servers: the share server, the website (FAQ, countries, languages, legal
// texts), the app-compatibility server, the bulk-data server and the OAuth server. One small HTTP
// server on 127.0.0.1 that answers the app's paths and keeps its state in memory. Sign-in is a
// plain stand-in: one account and password given at the start.
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LocalServer
{
    static final Gson GSON = new Gson();

    final String m_account;
    final String m_password;
    private final HttpServer m_server;

    private LocalServer(HttpServer server, String account, String password)
    {
        m_server = server;
        m_account = account;
        m_password = password;
    }

    /**
     * Starts the server on the given port, 0 for a free one.
     */
    public static LocalServer start(int port, String account, String password) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LocalServer localServer = new LocalServer(server, account, password);
        server.createContext("/share", new ShareHandler(localServer));
        server.createContext("/website", new WebsiteHandler(localServer));
        server.createContext("/appcompat", new AppCompatHandler(localServer));
        server.createContext("/bulkdata", new BulkDataHandler(localServer));
        server.createContext("/oauth", new OAuthHandler(localServer));
        server.start();
        return localServer;
    }

    public int getPort()
    {
        return m_server.getAddress().getPort();
    }

    /**
     * @return The base URL, e.g. http://127.0.0.1:8080, to which the handlers' paths are added.
     */
    public String getUrl()
    {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * From now on the app-compatibility server answers InvalidUnsupportedEnvironment, with a
     * message of the given text, to app and device info matching all three values (null matches
     * any; case is ignored). Until then every environment is valid.
     */
    public void setUnsupportedEnvironment(String appVersion, String deviceModel, String deviceOsVersion, String message)
    {
        AppCompatHandler.of(this).setUnsupportedEnvironment(appVersion, deviceModel, deviceOsVersion, message);
    }

    public void stop()
    {
        m_server.stop(0);
    }

    static String readBody(HttpExchange exchange) throws IOException
    {
        try (InputStream in = exchange.getRequestBody())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Sends the object as JSON.
     */
    static void send(HttpExchange exchange, int status, Object body) throws IOException
    {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /**
     * Sends an error as the app's clients read it: {"Code":"<error type>","Message":"…"}.
     */
    static void sendError(HttpExchange exchange, int status, String code, String message) throws IOException
    {
        JsonError error = new JsonError();
        error.Code = code;
        error.Message = message;
        send(exchange, status, error);
    }

    static final class JsonError
    {
        String Code;
        String Message;
    }
}
