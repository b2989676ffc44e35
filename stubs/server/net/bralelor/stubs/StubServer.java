/*
 * Stand-in for every server the app calls, which can't be reached from here: the WOT rating API
 * (api.mywot.com), the WOT scorecard and forum feeds (www.mywot.com), five search engines, the
 * URL-expanding service (api.longurl.org) and the short-link hosts. One HTTPS server on
 * 127.0.0.1:443 answers by Host header, computing each answer from the request and from the
 * editable data files in stubs/data. stubs/hosts points the host names here (jdk.net.hosts.file)
 * and the build makes a certificate for them (see pom.xml).
 */
package net.bralelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes each request in handle by its Host header, with any port stripped, to one of five answer
 * builders: rating JSONP, RSS feeds, the expanding service, short-link redirects, or a search page
 * for any other host. Each builder rereads its data file through rows on every request, and a
 * runtime failure becomes a 500 whose body is the exception text. The search pages hold only bare
 * result markup, far less than the engines' real pages. Only Google and Baidu get previous and
 * next links, and every engine pages by ten through its own query parameter.
 */
public class StubServer {

    private static final int PAGE_SIZE = 10;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Path data;

    private StubServer(HttpsServer server, ExecutorService executor, Path data) {
        this.server = server;
        this.executor = executor;
        this.data = data;
    }

    /**
     * Starts the server with the keystore, password and data folder given by the system
     * properties stub.keystore, stub.password and stub.data.
     */
    public static StubServer start() throws Exception {
        char[] password = System.getProperty("stub.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService executor = Executors.newFixedThreadPool(4);
        https.setExecutor(executor);
        StubServer stub = new StubServer(https, executor, Paths.get(System.getProperty("stub.data")));
        https.createContext("/", stub::handle);
        https.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            switch (host) {
                case "api.mywot.com":
                    send(exchange, 200, "application/javascript", ratings(query.get("hosts")));
                    break;
                case "www.mywot.com":
                    feed(exchange, path);
                    break;
                case "api.longurl.org":
                    expand(exchange, query.get("url"));
                    break;
                case "bit.ly":
                case "goo.gl":
                case "t.co":
                    redirect(exchange, host + path);
                    break;
                default:
                    send(exchange, 200, "text/html; charset=UTF-8", search(host, query));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- WOT public API -------------------------------------------------------------------

    /**
     * One line in the API's JSONP form, e.g. process({ "a.com": { "target": "a.com", "0": [ 93, 45 ],
     * "4": [ 88, 40 ], "categories": { "501": 94 } } } ), with the hosts asked, in order.
     */
    private String ratings(String hosts) throws IOException {
        Map<String, String[]> known = new HashMap<>();
        for (String[] row : rows("ratings.txt", "\\s+")) {
            known.put(row[0], row);
        }
        List<String> entries = new ArrayList<>();
        for (String host : (hosts == null ? "" : hosts).split("/")) {
            if (host.isEmpty()) continue;
            StringBuilder entry = new StringBuilder("\"" + host + "\": { \"target\": \"" + host + "\"");
            String[] row = known.get(host);
            if (row != null) {
                if (!row[1].equals("-")) {
                    entry.append(", \"0\": [ ").append(row[1]).append(", ").append(row[2]).append(" ]");
                }
                if (!row[3].equals("-")) {
                    entry.append(", \"4\": [ ").append(row[3]).append(", ").append(row[4]).append(" ]");
                }
                if (row.length > 5) {
                    List<String> categories = new ArrayList<>();
                    for (String category : row[5].split(",")) {
                        String[] codeAndConfidence = category.split(":");
                        categories.add("\"" + codeAndConfidence[0] + "\": " + codeAndConfidence[1]);
                    }
                    entry.append(", \"categories\": { ").append(String.join(", ", categories)).append(" }");
                }
            }
            entries.add(entry.append(" }").toString());
        }
        return "process({ " + String.join(", ", entries) + " } )";
    }

    // ---- WOT feeds --------------------------------------------------------------------------

    /**
     * /en/scorecard/DOMAIN/feed, /en/crss/forum and /en/crss/forum/THREAD as RSS 2.0, from the
     * rows of comments.txt whose feed is scorecard/DOMAIN, forum or forum/THREAD.
     */
    private void feed(HttpExchange exchange, String path) throws IOException {
        String feed;
        if (path.startsWith("/en/scorecard/") && path.endsWith("/feed")) {
            feed = "scorecard/" + path.substring("/en/scorecard/".length(), path.length() - "/feed".length());
        } else if (path.startsWith("/en/crss/")) {
            feed = path.substring("/en/crss/".length());
        } else {
            send(exchange, 404, "text/plain", "no such feed");
            return;
        }
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>"
                + xml(feed) + "</title>\n");
        for (String[] row : rows("comments.txt", "\\s*\\|\\s*")) {
            if (!row[0].equals(feed)) continue;
            boolean thread = feed.equals("forum");
            String link = thread ? "https://www.mywot.com/en/forum/" + row[1]
                    : "https://www.mywot.com/en/" + feed + "#" + row[1];
            rss.append("<item><title>").append(xml(row[2])).append("</title>")
                    .append("<link>").append(xml(link)).append("</link>")
                    .append("<description>").append(xml(row[5])).append("</description>")
                    .append(row[4].isEmpty() ? "" : "<pubDate>" + xml(row[4]) + "</pubDate>")
                    .append("<dc:creator>").append(xml(row[3])).append("</dc:creator>")
                    .append("<guid isPermaLink=\"").append(!thread).append("\">").append(xml(row[1])).append("</guid>")
                    .append("</item>\n");
        }
        send(exchange, 200, "text/xml; charset=UTF-8", rss.append("</channel></rss>\n").toString());
    }

    // ---- short links and the URL-expanding service ------------------------------------------

    private void redirect(HttpExchange exchange, String shortLink) throws IOException {
        for (String[] row : rows("shortlinks.txt", "\\s+")) {
            if (row[0].equals(shortLink)) {
                exchange.getResponseHeaders().set("Location", row[1]);
                send(exchange, 301, "text/plain", row[1]);
                return;
            }
        }
        send(exchange, 404, "text/plain", "unknown short link");
    }

    /**
     * Follows the link's redirects for real, up to ten, and answers the last address reached:
     * the first that answers without a redirect, or whose host can't be reached from here.
     */
    private void expand(HttpExchange exchange, String url) throws IOException {
        String current = url;
        int hops = 0;
        while (hops < 10) {
            String location;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(2000);
                location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
                connection.disconnect();
            } catch (IOException unreachable) {
                location = null;
            }
            if (location == null) break;
            current = new URL(new URL(current), location).toString();
            hops++;
        }
        if (hops == 0) {
            send(exchange, 400, "application/json", "{\"messages\": [{\"message\": \"Could not expand URL.\", \"type\": \"error\"}]}");
        } else {
            send(exchange, 200, "application/json", "{\"long-url\": \"" + current.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
        }
    }

    // ---- search engines ---------------------------------------------------------------------

    /**
     * The pages of pages.txt whose title or description holds every word of the query, ten to
     * a page, in each engine's markup and with its paging parameter.
     */
    private String search(String host, Map<String, String> query) throws IOException {
        String words;
        int offset;
        switch (host) {
            case "search.yahoo.com":
                words = query.get("p");
                offset = Integer.parseInt(query.getOrDefault("b", "1")) - 1;
                break;
            case "www.yandex.com":
                words = query.get("text");
                offset = Integer.parseInt(query.getOrDefault("p", "0")) * PAGE_SIZE;
                break;
            case "www.bing.com":
                words = query.get("q");
                offset = Integer.parseInt(query.getOrDefault("first", "1")) - 1;
                break;
            case "www.baidu.com":
                words = query.get("wd");
                offset = Integer.parseInt(query.getOrDefault("pn", "0"));
                break;
            default:
                words = query.get("q");
                offset = Integer.parseInt(query.getOrDefault("start", "0"));
        }
        List<String[]> matches = new ArrayList<>();
        for (String[] row : rows("pages.txt", "\\s*\\|\\s*")) {
            if (matches(row, words)) matches.add(row);
        }
        List<String[]> page = matches.subList(Math.min(offset, matches.size()), Math.min(offset + PAGE_SIZE, matches.size()));
        boolean hasNext = offset + PAGE_SIZE < matches.size();
        boolean hasPrev = offset > 0;
        String q = URLEncoder.encode(words == null ? "" : words, StandardCharsets.UTF_8);

        StringBuilder html = new StringBuilder("<html><body>\n");
        for (String[] row : page) {
            String url = xml(row[0]), title = xml(row[1]), description = xml(row[2]);
            switch (host) {
                case "search.yahoo.com":
                    html.append("<section class=\"dd algo Sr\"><h3 class=\"title\"><a href=\"https://r.search.yahoo.com/_ylt=A0/RU=")
                            .append(URLEncoder.encode(row[0], StandardCharsets.UTF_8)).append("/RK=2/RS=0\">").append(title)
                            .append("</a></h3><div class=\"compText\"><p>").append(description).append("</p></div></section>\n");
                    break;
                case "www.yandex.com":
                    html.append("<div class=\"serp-item serp-item_plain_yes\"><h2 class=\"serp-item__title\"><a href=\"").append(url)
                            .append("\">").append(title).append("</a></h2><div class=\"serp-item__text\">").append(description).append("</div></div>\n");
                    break;
                case "www.bing.com":
                    html.append("<li class=\"b_algo\"><h2><a href=\"").append(url).append("\">").append(title)
                            .append("</a></h2><div class=\"b_caption\"><p>").append(description).append("</p></div></li>\n");
                    break;
                case "www.baidu.com":
                    html.append("<div class=\"resitem\"><a class=\"result_title\"><div>").append(title).append("</div></a><span class=\"site\">")
                            .append(xml(row[0].replaceFirst("^https?://", ""))).append("</span><div class=\"abs\">").append(description).append("</div></div>\n");
                    break;
                default:
                    boolean card = row[0].startsWith("https://play.google.com");
                    html.append(card ? "<li class=\"card-section\">" : "<div class=\"rc\">").append("<h3 class=\"r\"><a href=\"").append(url)
                            .append("\">").append(title).append("</a></h3>").append(card ? "<div class=\"st\">" : "<span class=\"st\">")
                            .append(description).append(card ? "</div></li>\n" : "</span></div>\n");
            }
        }
        if (host.equals("www.google.com")) {
            if (hasPrev) html.append("<a id=\"pnprev\" href=\"/search?q=").append(q).append("&amp;start=").append(offset - PAGE_SIZE).append("\">Previous</a>\n");
            if (hasNext) html.append("<a id=\"pnnext\" href=\"/search?q=").append(q).append("&amp;start=").append(offset + PAGE_SIZE).append("\">Next</a>\n");
        } else if (host.equals("www.baidu.com")) {
            if (hasPrev) html.append("<a class=\"prev\" href=\"https://www.baidu.com/s?wd=").append(q).append("&amp;pn=").append(offset - PAGE_SIZE).append("\">&lt;</a>\n");
            if (hasNext) html.append("<a class=\"next\" href=\"https://www.baidu.com/s?wd=").append(q).append("&amp;pn=").append(offset + PAGE_SIZE).append("\">&gt;</a>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    /**
     * Unlike a real engine's ranking, a row matches only when every query word appears,
     * case-insensitively, as a substring of its title plus description. An empty or missing query
     * matches nothing.
     */
    private static boolean matches(String[] row, String words) {
        if (words == null || words.trim().isEmpty()) return false;
        String text = (row[1] + " " + row[2]).toLowerCase(Locale.ROOT);
        for (String word : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) return false;
        }
        return true;
    }

    // ---- helpers ----------------------------------------------------------------------------

    /**
     * The lines of a data file split into fields, leaving out blank lines and # comments.
     */
    private List<String[]> rows(String file, String separator) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.trim().split(separator));
        }
        return rows;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
