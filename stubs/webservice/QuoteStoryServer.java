// STAND-IN: not the app's web service. The real GetWellSoon web service cannot be had, so this small server
// answers the two requests AlarmNotificationService makes, in the JSON shapes the app reads:
//   GET /GetWellSoon/api/quotes/{quote id}          -> the quote after that one (statusCode 100, qId, qText, qBy)
//   GET /GetWellSoon/api/story/{story number}/{page} -> the next page of that story (21, pageData),
//       or, when the story is finished, the next story with its first page (100, storyData and pageData)
// and statusCode 10 to what it cannot answer. Quotes and stories are read from quotes.txt and stories.txt.
// Start it with the JDK alone:  java stubs/webservice/QuoteStoryServer.java <port> [data dir]
// It listens on 127.0.0.1 only; the data dir defaults to stubs/webservice.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class QuoteStoryServer {

    static final String BASE = "/GetWellSoon/api/";

    // quote id -> {text, by}
    final TreeMap<Long, String[]> quotes = new TreeMap<>();
    // story number -> story; its pages are numbered from 1
    final TreeMap<Long, Story> stories = new TreeMap<>();

    static class Story {
        String name;
        List<List<String>> pages = new ArrayList<>();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/webservice/QuoteStoryServer.java <port> [data dir]");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/webservice");
        System.out.println("Stand-in web service on http://127.0.0.1:" + server.getAddress().getPort() + BASE);
    }

    // Starts the server on 127.0.0.1 (port 0: a free port, see getAddress().getPort()); stop it with stop(0).
    public static HttpServer start(int port, String dataDir) throws IOException {
        QuoteStoryServer service = new QuoteStoryServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, service::handle);
        server.start();
        return server;
    }

    QuoteStoryServer(String dataDir) throws IOException {
        // quotes.txt: "id|text|by" a line
        for (String line : Files.readAllLines(Paths.get(dataDir, "quotes.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", 3);
            quotes.put(Long.parseLong(f[0].trim()), new String[] {f[1].trim(), f[2].trim()});
        }
        // stories.txt: "story number|name" starts a story, "page" starts its next page, other lines are paragraphs
        Story story = null;
        for (String line : Files.readAllLines(Paths.get(dataDir, "stories.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("story ")) {
                String[] f = line.substring(6).split("\\|", 2);
                story = new Story();
                story.name = f[1].trim();
                stories.put(Long.parseLong(f[0].trim()), story);
            } else if (line.trim().equals("page")) {
                story.pages.add(new ArrayList<>());
            } else {
                story.pages.get(story.pages.size() - 1).add(line.trim());
            }
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(String path) {
        String[] p = path.substring(BASE.length()).split("/");
        try {
            if (p.length == 2 && p[0].equals("quotes")) return quoteAfter(Long.parseLong(p[1]));
            if (p.length == 3 && p[0].equals("story")) return storyAfter(Long.parseLong(p[1]), Integer.parseInt(p[2]));
        } catch (NumberFormatException e) {
            // not a number: cannot answer
        }
        return "{\"statusCode\":10}";
    }

    // The quote after the one asked; after the last one, the first again.
    String quoteAfter(long qId) {
        Map.Entry<Long, String[]> q = quotes.higherEntry(qId);
        if (q == null) q = quotes.firstEntry();
        if (q == null) return "{\"statusCode\":10}";
        return "{\"statusCode\":100,\"qId\":" + q.getKey() + ",\"qText\":" + str(q.getValue()[0])
                + ",\"qBy\":" + str(q.getValue()[1]) + "}";
    }

    // The next page of the story asked when it has one; otherwise (it is finished, or it is one this server
    // does not hold, such as the story the app is installed with) the next story with its first page.
    String storyAfter(long storyNum, int pageNum) {
        Story story = stories.get(storyNum);
        if (story != null && pageNum >= 0 && pageNum < story.pages.size()) {
            return "{\"statusCode\":21,\"pageData\":" + page(pageNum + 1, story.pages.get(pageNum)) + "}";
        }
        Map.Entry<Long, Story> next = stories.higherEntry(storyNum);
        if (next == null || next.getValue().pages.isEmpty()) return "{\"statusCode\":10}";
        String first = page(1, next.getValue().pages.get(0));
        return "{\"statusCode\":100,\"storyData\":{\"storyName\":" + str(next.getValue().name) + ",\"storyId\":"
                + next.getKey() + ",\"pages\":[" + first + "]},\"pageData\":" + first + "}";
    }

    static String page(int pageId, List<String> paras) {
        StringBuilder sb = new StringBuilder("{\"pageId\":" + pageId + ",\"paras\":[");
        for (int i = 0; i < paras.size(); i++) sb.append(i > 0 ? "," : "").append(str(paras.get(i)));
        return sb.append("]}").toString();
    }

    // A JSON string; everything outside printable ASCII is escaped, so the answer is plain ASCII.
    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
