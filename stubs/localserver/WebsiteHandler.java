// Stand-in for the website: under /website the FAQ (any path below /website/faq gives the list;
// /website/faq/<n>.html is an answer page), /countries (names in the asked language),
// /languages, and /legal/status, /legal/accept, /legal/popup. Legal acceptance is kept per
// account, named by the OAuth access token, which the website checks. /legal/<culture>/ is the
// legal agreements page, whose controls call the script interface the app adds to its web view
// (fendariaAndroid), with a back control when canGoBack is true. The help screens' pages
// (/<page>/ or /<page>/<culture>/ for the names in PAGES) are short HTML pages, and
// /user-guide/<culture>/ is a one-page PDF.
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
    private static final String[][] PAGES = {
        {"privacy-policy", "Privacy Policy"},
        {"terms-of-use", "Terms of Use"},
        {"safety-statement", "CGM System Safety Statement"},
        {"share-safety-statement", "Share Safety Statement"},
        {"compatibility", "System Compatibility"},
    };

    private final LocalServer m_server;
    private final Set<String> m_acceptedTokens = new HashSet<>();

    WebsiteHandler(LocalServer server)
    {
        m_server = server;
    }

    private static String pageTitle(String path)
    {
        for (String[] page : PAGES)
        {
            if (path.matches("/" + page[0] + "(/[^/]+)?/?")) { return page[1]; }
        }
        return null;
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /**
     * A one-page PDF that says "User Guide", with the byte offsets its cross-reference table needs.
     */
    static byte[] userGuidePdf()
    {
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length 41 >>\nstream\nBT /F1 24 Tf 72 700 Td (User Guide) Tj ET\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++)
        {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefOffset = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xrefOffset).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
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
        else if (path.matches("/user-guide/[^/]+/?"))
        {
            send(exchange, "application/pdf", userGuidePdf());
        }
        else if (pageTitle(path) != null)
        {
            send(exchange, "text/html; charset=utf-8", ("<html><body><h1>" + pageTitle(path) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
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
        else if (path.matches("/legal/[^/]+/?"))
        {
            String back = "true".equals(query.get("canGoBack")) ? "<button onclick=\"history.back()\">Back</button>" : "";
            send(exchange, "text/html; charset=utf-8", ("<html><body>" + back + "<h1>Legal Agreements</h1>"
                    + "<p><a href=\"#\" onclick=\"fendariaAndroid.showTermsOfUse()\">Terms of Use</a></p>"
                    + "<p><a href=\"#\" onclick=\"fendariaAndroid.showPrivacyPolicy()\">Privacy Policy</a></p>"
                    + "<button onclick=\"fendariaAndroid.agree()\">Agree</button></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        else
        {
            LocalServer.sendError(exchange, 404, "UnknownException", "No such path: " + exchange.getRequestURI());
        }
    }
}
