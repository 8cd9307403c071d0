/*
 * A small stand-in for the OpenSubtitles XML-RPC API (LogIn, SearchSubtitles, LogOut), its
 * suggest.php film search and its gzip subtitle downloads, for runs and tests on this machine.
 * It answers from its own files in data/ (catalogue.txt and the subtitle files it names) and
 * from each request; the films' video files are written from the catalogue at start so that a
 * search by movie hash and size can find them.
 *
 * Run: java stubs/opensubtitles/OpenSubtitlesServer.java [port]   (default 8899; data folder
 * from -Dopensubtitles.data, default stubs/opensubtitles/data). Tests call start(0).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OpenSubtitlesServer {

    /** One film of the catalogue with the video file written for it. */
    public record Film(String imdbId, String name, String year, String kind, String season,
                       String episode, File video, String hash) {
    }

    /** One subtitle file of the catalogue. */
    public record Sub(String id, String imdbId, String lang, File file, String encoding,
                      String release, String downloads, String rating) {
    }

    static final Map<String, String[]> LANGS = new LinkedHashMap<>();
    static final Map<String, Film> FILMS = new LinkedHashMap<>();
    static final Map<String, Sub> SUBS = new LinkedHashMap<>();
    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
        System.out.println("OpenSubtitles stand-in on http://127.0.0.1:" + server.getAddress().getPort());
        for (Film film : FILMS.values()) {
            System.out.println("  " + film.imdbId() + " " + film.name() + ": video " + film.video());
        }
    }

    /** Loads the catalogue (once) and starts the server on 127.0.0.1:port (0 = any free port). */
    public static HttpServer start(int port) throws IOException {
        load(new File(System.getProperty("opensubtitles.data", "stubs/opensubtitles/data")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/xml-rpc", OpenSubtitlesServer::xmlRpc);
        server.createContext("/libs/suggest.php", OpenSubtitlesServer::suggest);
        server.createContext("/download/", OpenSubtitlesServer::download);
        server.start();
        return server;
    }

    /** The video file written for the film with this IMDb id, for searches by hash. */
    public static File videoFile(String imdbId) {
        return FILMS.get(imdbId).video();
    }

    static synchronized void load(File dir) throws IOException {
        if (!FILMS.isEmpty()) {
            return;
        }
        Path videos = Files.createTempDirectory("opensubtitles-videos");
        videos.toFile().deleteOnExit();
        for (String line : Files.readAllLines(new File(dir, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (line.startsWith("lang|")) {
                LANGS.put(f[1], new String[]{f[2], f[3]});
            } else if (line.startsWith("film|")) {
                byte[] bytes = new byte[Integer.parseInt(f[8])];
                new Random(Long.parseLong(f[9])).nextBytes(bytes);
                File video = videos.resolve(f[7]).toFile();
                Files.write(video.toPath(), bytes);
                video.deleteOnExit();
                FILMS.put(f[1], new Film(f[1], f[2], f[3], f[4], f[5], f[6], video, hash(bytes)));
            } else if (line.startsWith("sub|")) {
                SUBS.put(f[1], new Sub(f[1], f[2], f[3], new File(dir, f[4]), f[5], f[6], f[7], f[8]));
            }
        }
    }

    /** The hash the app computes: sum of the first and last 64 KiB as little-endian longs, plus the length. */
    static String hash(byte[] bytes) {
        int chunk = 64 * 1024;
        if (bytes.length <= 2 * chunk) {
            return "";
        }
        long sum = bytes.length;
        for (int offset : new int[]{0, bytes.length - chunk}) {
            LongBuffer longs = ByteBuffer.wrap(bytes, offset, chunk).slice().order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
            while (longs.hasRemaining()) {
                sum += longs.get();
            }
        }
        return String.format("%016x", sum);
    }

    // ---- XML-RPC ----

    static void xmlRpc(HttpExchange exchange) throws IOException {
        String method;
        List<Object> params = new ArrayList<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            method = child(root, "methodName").getTextContent().trim();
            Element paramsElement = child(root, "params");
            for (Node n = paramsElement == null ? null : paramsElement.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "param".equals(n.getNodeName())) {
                    params.add(value(child((Element) n, "value")));
                }
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", ("Bad XML-RPC request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        long started = System.nanoTime();
        StringBuilder members = new StringBuilder();
        if ("LogIn".equals(method)) {
            // Any LogIn call gets a new token here, because username, password, language and user
            // agent are all ignored. The real API answers 401 Unauthorized for wrong credentials.
            String token = UUID.randomUUID().toString().replace("-", "").substring(0, 26);
            TOKENS.add(token);
            members.append(member("token", "<string>" + token + "</string>")).append(member("status", "<string>200 OK</string>"));
        } else if ("LogOut".equals(method) || "SearchSubtitles".equals(method)) {
            if (params.isEmpty() || !TOKENS.contains(params.get(0))) {
                members.append(member("status", "<string>401 Unauthorized</string>"));
            } else if ("LogOut".equals(method)) {
                TOKENS.remove(params.get(0));
                members.append(member("status", "<string>200 OK</string>"));
            } else {
                members.append(member("status", "<string>200 OK</string>"));
                // Only the query array is read. The real call's optional third parameter, a result
                // limit, is ignored, so every match is returned.
                members.append(member("data", search(params.size() > 1 ? params.get(1) : List.of(), baseUrl(exchange))));
            }
        } else {
            // Other methods of the real API, such as ServerInfo and NoOperation, are not
            // implemented here and get only this status.
            members.append(member("status", "<string>405 Method not allowed</string>"));
        }
        members.append(member("seconds", String.format("<double>%.3f</double>", (System.nanoTime() - started) / 1e9)));
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<methodResponse><params><param><value>\n<struct>\n"
                + members + "</struct>\n</value></param></params></methodResponse>\n";
        send(exchange, 200, "text/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers every query struct of the array: by imdbid (season, episode) or by moviehash and moviebytesize. */
    @SuppressWarnings("unchecked")
    static String search(Object queries, String base) {
        StringBuilder data = new StringBuilder("<array><data>\n");
        for (Object q : queries instanceof List ? (List<Object>) queries : List.of(queries)) {
            Map<String, Object> query = q instanceof Map ? (Map<String, Object>) q : Map.of();
            List<String> langs = new ArrayList<>();
            for (String lang : String.valueOf(query.getOrDefault("sublanguageid", "all")).split(",")) {
                langs.add(lang.trim());
            }
            boolean allLangs = langs.contains("all") || langs.contains("");
            for (Sub sub : SUBS.values()) {
                Film film = FILMS.get(sub.imdbId());
                String matchedBy = matches(film, query);
                if (matchedBy != null && (allLangs || langs.contains(sub.lang())) && sub.file().isFile()) {
                    data.append("<value>").append(result(sub, film, matchedBy, base)).append("</value>\n");
                }
            }
        }
        return data.append("</data></array>").toString();
    }

    /** "moviehash" or "imdbid" when the film answers the query, else null. */
    static String matches(Film film, Map<String, Object> query) {
        // The real API also searches by full-text query and by tag; such queries never match here,
        // since only moviehash with moviebytesize, or imdbid, is tested.
        if (query.containsKey("moviehash")) {
            return film.hash().equalsIgnoreCase(String.valueOf(query.get("moviehash")))
                    && String.valueOf(film.video().length()).equals(String.valueOf(query.get("moviebytesize"))) ? "moviehash" : null;
        }
        if (!query.containsKey("imdbid") || !number(query.get("imdbid")).equals(number(film.imdbId()))) {
            return null;
        }
        if (query.containsKey("season") && !number(query.get("season")).equals(number(film.season()))) {
            return null;
        }
        if (query.containsKey("episode") && !number(query.get("episode")).equals(number(film.episode()))) {
            return null;
        }
        return "imdbid";
    }

    static String result(Sub sub, Film film, String matchedBy, String base) {
        String name = sub.file().getName();
        String[] lang = LANGS.getOrDefault(sub.lang(), new String[]{"", sub.lang()});
        Map<String, String> fields = new LinkedHashMap<>();
        // The real results carry more fields, such as IDSubtitle and SubAddDate; only the fields
        // below are sent here.
        fields.put("IDSubtitleFile", sub.id());
        fields.put("SubFileName", name);
        fields.put("SubSize", String.valueOf(sub.file().length()));
        fields.put("ISO639", lang[0]);
        fields.put("SubLanguageID", sub.lang());
        fields.put("LanguageName", lang[1]);
        fields.put("SubFormat", name.substring(name.lastIndexOf('.') + 1));
        fields.put("SubEncoding", sub.encoding());
        fields.put("SubRating", sub.rating());
        fields.put("SubDownloadsCnt", sub.downloads());
        fields.put("MovieReleaseName", sub.release());
        fields.put("IDMovieImdb", film.imdbId());
        fields.put("MovieName", film.name());
        fields.put("MovieYear", film.year());
        fields.put("MovieKind", film.kind());
        fields.put("SeriesSeason", film.season());
        fields.put("SeriesEpisode", film.episode());
        fields.put("MovieHash", film.hash());
        fields.put("MovieByteSize", String.valueOf(film.video().length()));
        fields.put("MatchedBy", matchedBy);
        fields.put("SubDownloadLink", base + "/download/filead/" + sub.id() + ".gz");
        StringBuilder struct = new StringBuilder("<struct>\n");
        fields.forEach((key, value) -> struct.append(member(key, "<string>" + escape(value) + "</string>")));
        return struct.append("</struct>").toString();
    }

    static String member(String name, String value) {
        return "<member><name>" + name + "</name><value>" + value + "</value></member>\n";
    }

    /** An XML-RPC value as String (scalars), List (array) or Map (struct). */
    static Object value(Element valueElement) {
        Element typed = null;
        for (Node n = valueElement.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                typed = (Element) n;
            }
        }
        if (typed == null) {
            return valueElement.getTextContent();
        }
        if ("array".equals(typed.getNodeName())) {
            List<Object> list = new ArrayList<>();
            for (Node n = child(typed, "data").getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "value".equals(n.getNodeName())) {
                    list.add(value((Element) n));
                }
            }
            return list;
        }
        if ("struct".equals(typed.getNodeName())) {
            Map<String, Object> map = new HashMap<>();
            for (Node n = typed.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "member".equals(n.getNodeName())) {
                    map.put(child((Element) n, "name").getTextContent().trim(), value(child((Element) n, "value")));
                }
            }
            return map;
        }
        return typed.getTextContent();
    }

    static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Digits without "tt" and leading zeros, so "tt0074808", "0074808" and "74808" are one id. */
    static String number(Object text) {
        return String.valueOf(text).trim().replaceFirst("^tt", "").replaceFirst("^0+(?=.)", "");
    }

    // ---- suggest.php and downloads ----

    static void suggest(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String name = query.getOrDefault("MovieName", "").trim().toLowerCase();
        List<String> langs = List.of(query.getOrDefault("SubLanguageID", "").split(","));
        StringBuilder json = new StringBuilder("[");
        for (Film film : FILMS.values()) {
            long total = SUBS.values().stream().filter(s -> s.imdbId().equals(film.imdbId())
                    && (langs.contains(s.lang()) || langs.stream().noneMatch(LANGS::containsKey))).count();
            if (!name.isEmpty() && film.name().toLowerCase().contains(name) && total > 0) {
                json.append(json.length() > 1 ? "," : "").append(String.format(
                        "{\"name\":\"%s\",\"year\":\"%s\",\"total\":\"%d\",\"id\":%s,\"pic\":\"%s\",\"kind\":\"%s\"}",
                        jsonEscape(film.name()), film.year(), total, number(film.imdbId()), film.imdbId(), film.kind()));
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", json.append("]").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /download/filead/<IDSubtitleFile>.gz: the file's bytes as they are stored, gzip-compressed. */
    static void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Sub sub = SUBS.get(path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.gz$", ""));
        if (sub == null || !sub.file().isFile()) {
            send(exchange, 404, "text/plain", ("No subtitle file at " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
            gzip.write(Files.readAllBytes(sub.file().toPath()));
        }
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + sub.file().getName() + ".gz\"");
        send(exchange, 200, "application/x-gzip", packed.toByteArray());
    }

    static String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String jsonEscape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
