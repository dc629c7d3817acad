// Stand-in for the website: under /website the FAQ (any path below /website/faq gives the list;
// /website/faq/<n>.html is an answer page), /countries (names in the asked language),
// /languages, and /legal/status, /legal/accept, /legal/popup. Legal acceptance is kept per
// account, named by the OAuth access token, which the website checks.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class WebsiteHandler implements HttpHandler
{
    private static final String[][] FAQ = {
        {"How do I invite a follower?", "Open Share, choose Invite Follower and enter the follower's name and e-mail address."},
        {"Why does a follower see no readings?", "Sharing must be on, the phone must be online and the follower's invitation must not be paused."},
        {"How do I stop sharing for a while?", "Pause the follower in the follower's settings; resume to share again."},
    };
    private static final String[] LANGUAGES = {"en-US", "de-DE", "fr-FR", "es-ES", "it-IT", "nl-NL"};

    private final LocalServer m_server;
    private final Set<String> m_acceptedTokens = new HashSet<>();

    WebsiteHandler(LocalServer server)
    {
        m_server = server;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().substring("/website".length());
        Map<String, String> query = ShareHandler.parseForm(exchange.getRequestURI().getRawQuery());
        if (path.matches("/faq/\\d+\\.html") && Integer.parseInt(path.replaceAll("\\D", "")) < FAQ.length)
        {
            String[] item = FAQ[Integer.parseInt(path.replaceAll("\\D", ""))];
            byte[] page = ("<html><body><h1>" + item[0] + "</h1><p>" + item[1] + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(page);
            }
        }
        else if (path.startsWith("/faq"))
        {
            JsonArray items = new JsonArray();
            for (int i = 0; i < FAQ.length; i++)
            {
                JsonObject item = new JsonObject();
                item.addProperty("Title", FAQ[i][0]);
                item.addProperty("WebViewUrl", m_server.getUrl() + "/website/faq/" + i + ".html");
                items.add(item);
            }
            LocalServer.send(exchange, 200, items);
        }
        else if (path.equals("/countries"))
        {
            Locale language = Locale.forLanguageTag(query.getOrDefault("language", "en"));
            TreeMap<String, String> countries = new TreeMap<>();
            for (String code : Locale.getISOCountries())
            {
                countries.put(new Locale("", code).getDisplayCountry(language), code);
            }
            JsonArray items = new JsonArray();
            for (Map.Entry<String, String> country : countries.entrySet())
            {
                JsonObject item = new JsonObject();
                item.addProperty("Key", country.getValue());
                item.addProperty("Value", country.getKey());
                items.add(item);
            }
            LocalServer.send(exchange, 200, items);
        }
        else if (path.equals("/languages"))
        {
            JsonArray items = new JsonArray();
            for (String tag : LANGUAGES)
            {
                Locale locale = Locale.forLanguageTag(tag);
                JsonObject item = new JsonObject();
                item.addProperty("Name", tag);
                item.addProperty("NativeName", locale.getDisplayName(locale));
                item.addProperty("EnglishName", locale.getDisplayName(Locale.ENGLISH));
                items.add(item);
            }
            LocalServer.send(exchange, 200, items);
        }
        else if (path.equals("/legal/status") || path.equals("/legal/accept"))
        {
            String token = query.get("accessToken");
            if (!OAuthHandler.of(m_server).isToken(token))
            {
                LocalServer.sendError(exchange, 403, "UnknownException", "No valid access token.");
            }
            else if (path.equals("/legal/status"))
            {
                LocalServer.send(exchange, 200, m_acceptedTokens.contains(token));
            }
            else
            {
                m_acceptedTokens.add(token);
                LocalServer.send(exchange, 200, new JsonObject());
            }
        }
        else if (path.equals("/legal/popup"))
        {
            JsonObject strings = new JsonObject();
            strings.addProperty("body", "The terms of use and the privacy policy have changed. Please read them.");
            strings.addProperty("acknowledgeButton", "OK");
            strings.addProperty("viewButton", "View");
            LocalServer.send(exchange, 200, strings);
        }
        else
        {
            LocalServer.sendError(exchange, 404, "UnknownException", "No such path: " + exchange.getRequestURI());
        }
    }
}
