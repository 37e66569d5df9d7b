// Stand-in for the VK API and the pages and files it names (player pages, video files, photos, YouTube,
// Coub and Instagram pages): HTTPS on 127.0.0.1:443, answers computed from vk-data.json and the request.
// Run: java -cp <org.json on the class path> stubs/server/VkStubServer.java stubs/server/vk-data.json <keystore>
// (the build makes the keystore, target/stub-server.p12, with keytool; its certificate names every host in stubs/hosts)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request runs on a pooled thread, and API answers are built under the class lock from the
 * one shared data object. fave.addVideo, fave.removeVideo and video.add change that object in
 * memory until a request to /stub/reset reloads the file, and VK's API has no such path.
 */
public class VkStubServer {
    static String dataFile;
    static JSONObject data;

    public static void main(String[] args) throws Exception {
        dataFile = args[0];
        String keystore = args[1];
        reset();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream input = new FileInputStream(keystore)) {
            store.load(input, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", VkStubServer::handle);
        server.start();
        System.out.println("VK stand-in server on https://127.0.0.1:443");
    }

    static synchronized void reset() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            query.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (host.equals("api.vk.com") && path.startsWith("/method/")) {
                String answer;
                synchronized (VkStubServer.class) {
                    answer = method(path.substring("/method/".length()), query).toString();
                }
                send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/stub/reset")) {
                reset();
                send(exchange, 200, "text/plain", "reset".getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("sun.userapi.com") || path.equals("/captcha.php")) {
                send(exchange, 200, "image/png", png(path.hashCode()));
            } else if (host.equals("vkvd.userapi.com")) {
                sendFile(exchange, path);
            } else if (host.equals("vk.com") && path.equals("/video_ext.php")) {
                html(exchange, 200, playerPage(video(query.get("oid") + "_" + query.get("id"))));
            } else if (host.equals("vk.com") && path.startsWith("/ext/")) {
                JSONObject video = video(path.substring("/ext/".length()));
                html(exchange, video.optString("page").equals("blocked") ? 451 : 200, externalPage(video));
            } else if (host.equals("www.youtube.com") && path.equals("/watch")) {
                send(exchange, 200, "application/json", youtubeFormats(query.get("v")).getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("coub.com") && path.startsWith("/embed/")) {
                String id = path.substring("/embed/".length());
                html(exchange, 200, "<html><body><script id=\"embed-data-json\" type=\"text/json\">"
                        + "{\"file_versions\":{\"html5\":{\"video\":{\"med\":{\"url\":\"https://vkvd.userapi.com/coub_" + id
                        + ".med.mp4\"},\"high\":{\"url\":\"https://vkvd.userapi.com/coub_" + id + ".high.mp4\"}}}}}"
                        + "</script></body></html>");
            } else if (host.equals("www.instagram.com") && path.endsWith("/embed")) {
                String id = path.split("/")[2];
                html(exchange, 200, "<html><body><script>var playerParams = {\"params\":[{\"extra_data\":"
                        + "\"\\/\\/vkvd.userapi.com\\/insta_" + id + ".other.mp4\"}]};</script></body></html>");
            } else if (host.equals("oauth.vk.com")) {
                html(exchange, 200, "<html><body><h1>VK sign-in</h1></body></html>");
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- API methods

    static JSONObject method(String name, Map<String, String> p) throws JSONException {
        // Only the single token stored in the data is accepted, where VK accepts any token it has
        // issued.
        if (!data.getString("token").equals(p.get("access_token"))) {
            return error(5, "User authorization failed: invalid access_token");
        }
        // A captcha is demanded on every call of the one configured method until the fixed sid and
        // key from the data come with it, not after too many requests as on VK.
        JSONObject captcha = data.getJSONObject("captcha");
        if (captcha.getString("method").equals(name) && !(captcha.getString("sid").equals(p.get("captcha_sid"))
                && captcha.getString("key").equals(p.get("captcha_key")))) {
            JSONObject answer = error(14, "Captcha needed");
            answer.getJSONObject("error").put("captcha_sid", captcha.getString("sid"))
                    .put("captcha_img", "https://api.vk.com/captcha.php?sid=" + captcha.getString("sid"));
            return answer;
        }
        JSONObject user = data.getJSONObject("user");
        String me = user.getString("id");
        switch (name) {
            // Ignores user_ids and always answers with the configured user, unlike VK, which
            // returns the users asked for.
            case "users.get":
                return response(new JSONArray().put(new JSONObject(user.toString()).put("photo_200", photo("user_" + me))));
            case "video.get": {
                List<JSONObject> videos = new ArrayList<>();
                if (p.containsKey("videos")) {
                    // An unknown key makes video() throw, so the whole call ends in an HTTP 500
                    // text reply rather than a VK error object.
                    for (String key : p.get("videos").split(",")) {
                        videos.add(video(key));
                    }
                } else if (p.containsKey("album_id")) {
                    JSONObject album = album(p.get("owner_id"), p.get("album_id"));
                    for (int i = 0; album != null && i < album.getJSONArray("videos").length(); i++) {
                        videos.add(video(album.getString("owner_id") + "_" + album.getJSONArray("videos").get(i)));
                    }
                } else {
                    String owner = p.getOrDefault("owner_id", me);
                    for (String key : ownVideos(owner)) {
                        videos.add(video(key));
                    }
                }
                return page(videos, p, false);
            }
            case "video.getAlbums": {
                JSONArray items = new JSONArray();
                JSONArray albums = data.getJSONArray("albums");
                for (int i = 0; i < albums.length(); i++) {
                    JSONObject album = albums.getJSONObject(i);
                    if (album.getString("owner_id").equals(p.get("owner_id"))) {
                        items.put(new JSONObject().put("id", album.getInt("id")).put("owner_id", album.getInt("owner_id"))
                                .put("title", album.getString("title")).put("count", album.getJSONArray("videos").length())
                                .put("photo_320", photo("album_" + album.getInt("id"))));
                    }
                }
                return response(new JSONObject().put("count", items.length()).put("items", items));
            }
            case "video.search":
                return page(search(p), p, false);
            // Ignores count and start_from, and the answer carries neither next_from nor the
            // profiles and groups lists that VK's newsfeed.get includes.
            case "newsfeed.get": {
                JSONArray items = new JSONArray();
                JSONArray news = data.getJSONArray("news");
                for (int i = 0; i < news.length(); i++) {
                    JSONObject video = apiVideo(video(news.getString(i)));
                    video.remove("player");
                    video.remove("platform");
                    items.put(new JSONObject().put("type", "video").put("source_id", video.getInt("owner_id"))
                            .put("video", new JSONObject().put("count", 1).put("items", new JSONArray().put(video))));
                }
                return response(new JSONObject().put("items", items));
            }
            case "fave.get": {
                List<JSONObject> videos = new ArrayList<>();
                JSONArray fave = data.getJSONArray("fave");
                for (int i = 0; i < fave.length(); i++) {
                    videos.add(video(fave.getString(i)));
                }
                return page(videos, p, true);
            }
            // A missing owner_id or id is stored as a key with null in it, not rejected with error
            // 100 as VK does.
            case "fave.addVideo":
                data.getJSONArray("fave").put(p.get("owner_id") + "_" + p.get("id"));
                return response(1);
            case "fave.removeVideo": {
                JSONArray fave = data.getJSONArray("fave");
                for (int i = fave.length() - 1; i >= 0; i--) {
                    if (fave.getString(i).equals(p.get("owner_id") + "_" + p.get("id"))) {
                        fave.remove(i);
                    }
                }
                return response(1);
            }
            case "video.add": {
                JSONObject copy = new JSONObject(video(p.get("owner_id") + "_" + p.get("video_id")).toString());
                copy.put("added_by", p.get("target_id"));
                data.getJSONArray("videos").put(copy);
                return response(1);
            }
            case "friends.get": {
                JSONArray items = new JSONArray();
                JSONArray friends = data.getJSONArray("friends");
                for (int i = 0; i < friends.length(); i++) {
                    JSONObject friend = new JSONObject(friends.getJSONObject(i).toString());
                    items.put(friend.put("photo_100", photo("user_" + friend.getInt("id"))).put("domain", "id" + friend.getInt("id")));
                }
                return response(new JSONObject().put("count", items.length()).put("items", items));
            }
            // Full group objects are returned whatever extended says, whereas VK gives bare ids
            // unless extended=1; this call and friends.get also ignore offset and count.
            case "groups.get": {
                JSONArray items = new JSONArray();
                JSONArray groups = data.getJSONArray("groups");
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = new JSONObject(groups.getJSONObject(i).toString());
                    items.put(group.put("photo_200", photo("group_" + group.getInt("id"))));
                }
                return response(new JSONObject().put("count", items.length()).put("items", items));
            }
            case "stories.get": {
                JSONArray stories = new JSONArray();
                JSONArray keys = data.getJSONObject("stories").optJSONArray(p.get("owner_id"));
                for (int i = 0; keys != null && i < keys.length(); i++) {
                    JSONObject video = apiVideo(video(keys.getString(i)));
                    JSONObject files = new JSONObject();
                    JSONArray qualities = video(keys.getString(i)).getJSONArray("qualities");
                    for (int q = 0; q < qualities.length(); q++) {
                        files.put("mp4_" + qualities.getInt(q), fileUrl(video, qualities.getInt(q)));
                    }
                    stories.put(new JSONObject().put("id", 900 + i).put("owner_id", video.getInt("owner_id"))
                            .put("type", "video").put("video", video.put("files", files)));
                }
                JSONArray items = new JSONArray();
                if (stories.length() > 0) {
                    items.put(stories);
                }
                return response(new JSONObject().put("count", items.length()).put("items", items));
            }
            default:
                return error(3, "Unknown method passed");
        }
    }

    static List<String> ownVideos(String owner) throws JSONException {
        List<String> keys = new ArrayList<>();
        JSONArray videos = data.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            if (owner.equals(video.optString("added_by", video.getString("owner_id")))) {
                keys.add(video.getString("owner_id") + "_" + video.getString("id"));
            }
        }
        return keys;
    }

    static List<JSONObject> search(Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray videos = data.getJSONArray("videos");
        String words = p.getOrDefault("q", "").toLowerCase();
        List<String> filters = List.of(p.getOrDefault("filters", "").split(","));
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            int duration = video.getInt("duration");
            boolean matches = video.has("added_by") ? false : video.getString("title").toLowerCase().contains(words);
            matches &= !"1".equals(p.get("hd")) || video.optInt("hd") == 1;
            matches &= !"0".equals(p.get("adult")) || !video.optBoolean("adult");
            matches &= !filters.contains("youtube") || "YouTube".equals(video.optString("platform"));
            matches &= !filters.contains("short") || duration < 600;
            matches &= !filters.contains("long") || duration >= 1200;
            if (matches) {
                found.add(video);
            }
        }
        // Any sort value other than 0 or 1 keeps the data order, whereas VK's sort 2 ranks the
        // results by relevance.
        if ("0".equals(p.get("sort"))) {
            found.sort(Comparator.comparingLong((JSONObject v) -> v.optLong("date")).reversed());
        } else if ("1".equals(p.get("sort"))) {
            found.sort(Comparator.comparingInt((JSONObject v) -> v.optInt("duration")).reversed());
        }
        return found;
    }

    static JSONObject page(List<JSONObject> videos, Map<String, String> p, boolean wrapped) throws JSONException {
        int offset = p.get("offset") == null || p.get("offset").isEmpty() ? 0 : Integer.parseInt(p.get("offset"));
        int count = p.get("count") == null ? 100 : Integer.parseInt(p.get("count"));
        JSONArray items = new JSONArray();
        for (int i = offset; i < Math.min(videos.size(), offset + count); i++) {
            JSONObject video = apiVideo(videos.get(i));
            items.put(wrapped ? new JSONObject().put("type", "video").put("video", video) : video);
        }
        return response(new JSONObject().put("count", videos.size()).put("items", items));
    }

    /** A video as the API shows it: the player page and the cover, not the stand-in's own fields. */
    static JSONObject apiVideo(JSONObject video) throws JSONException {
        String key = video.getString("owner_id") + "_" + video.getString("id");
        JSONObject api = new JSONObject().put("id", video.getInt("id")).put("owner_id", video.getInt("owner_id"))
                .put("title", video.getString("title")).put("duration", video.getInt("duration"))
                .put("views", video.getInt("views")).put("date", video.getLong("date"))
                .put("photo_320", photo("video_" + key));
        String platform = video.optString("platform", "VK");
        String external = video.optString("external_id");
        if (platform.equals("YouTube")) {
            api.put("player", "https://www.youtube.com/embed/" + external + "?autoplay=1").put("platform", platform);
        } else if (platform.equals("Coub")) {
            api.put("player", "https://coub.com/embed/" + external).put("platform", platform);
        } else if (platform.equals("Instagram")) {
            api.put("player", "https://www.instagram.com/p/" + external + "/embed").put("platform", platform);
        } else {
            api.put("player", "https://vk.com/video_ext.php?oid=" + video.getInt("owner_id") + "&id=" + video.getInt("id") + "&hash=0");
        }
        return api;
    }

    static JSONObject video(String key) throws JSONException {
        JSONArray videos = data.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            if ((video.getString("owner_id") + "_" + video.getString("id")).equals(key)) {
                return video;
            }
        }
        throw new JSONException("No video " + key);
    }

    static JSONObject album(String owner, String id) throws JSONException {
        JSONArray albums = data.getJSONArray("albums");
        for (int i = 0; i < albums.length(); i++) {
            JSONObject album = albums.getJSONObject(i);
            if (album.getString("owner_id").equals(owner) && album.getString("id").equals(id)) {
                return album;
            }
        }
        return null;
    }

    static JSONObject response(Object value) throws JSONException {
        return new JSONObject().put("response", value);
    }

    static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message));
    }

    // ---------------------------------------------------------------- pages and files

    static String photo(String name) {
        return "https://sun.userapi.com/" + name + ".png";
    }

    static String fileUrl(JSONObject video, int quality) throws JSONException {
        return "https://vkvd.userapi.com/" + video.getString("owner_id") + "_" + video.getString("id") + "." + quality + ".mp4";
    }

    /** The player page in the shape the data names: source tags, playerParams, or a link to an external page. */
    static String playerPage(JSONObject video) throws JSONException {
        JSONArray qualities = video.getJSONArray("qualities");
        StringBuilder page = new StringBuilder("<html><body><div id=\"page_wrap\">");
        switch (video.getString("page")) {
            case "sources":
                page.append("<video>");
                for (int i = 0; i < qualities.length(); i++) {
                    page.append("<source src=\"").append(fileUrl(video, qualities.getInt(i))).append("?extra=1\" type=\"video/mp4\">");
                }
                page.append("</video></div>");
                break;
            case "params":
                JSONObject params = new JSONObject();
                for (int i = 0; i < qualities.length(); i++) {
                    params.put("url" + qualities.getInt(i), fileUrl(video, qualities.getInt(i)));
                }
                page.append("</div><script>var playerParams = ").append(new JSONObject().put("params", new JSONArray().put(params)))
                        .append(";</script>");
                break;
            default:
                page.append("<a id=\"video_ext_btn\" href=\"//vk.com/ext/").append(video.getString("owner_id")).append("_")
                        .append(video.getString("id")).append("\">Open</a></div>");
        }
        return page.append("</body></html>").toString();
    }

    static String externalPage(JSONObject video) throws JSONException {
        JSONObject sources = new JSONObject();
        JSONArray qualities = video.getJSONArray("qualities");
        for (int i = 0; i < qualities.length(); i++) {
            sources.put("mp4_" + qualities.getInt(i), fileUrl(video, qualities.getInt(i)));
        }
        return "<html><body><script>var sources = " + sources.toString().replace("/", "\\/") + ";</script></body></html>";
    }

    static String youtubeFormats(String id) throws JSONException {
        JSONArray formats = new JSONArray();
        for (String note : new String[]{"360p", "720p"}) {
            formats.put(new JSONObject().put("format_note", note).put("acodec", "mp4a.40.2")
                    .put("url", "https://vkvd.userapi.com/yt_" + id + "." + note.replace("p", "") + ".mp4"));
        }
        formats.put(new JSONObject().put("format_note", "1080p").put("acodec", "none")
                .put("url", "https://vkvd.userapi.com/yt_" + id + ".1080.mp4"));
        return new JSONObject().put("formats", formats).toString();
    }

    /** A video file: 20000 bytes and more, each byte computed from the path and its index. */
    static byte[] file(String path) {
        // The bytes sent as video/mp4 do not form a playable MP4, unlike VK's video files.
        byte[] bytes = new byte[20000 + Math.floorMod(path.hashCode(), 20000)];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + path.hashCode());
        }
        return bytes;
    }

    /**
     * Every photo is one flat colour at 32 by 32, whatever size the field naming it asks for
     * (photo_100, photo_200 or photo_320).
     */
    static byte[] png(int seed) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0x406080 ^ (seed & 0x3f3f3f));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** A video whose data says "slow" comes in 1000-byte pieces a fifth of a second apart. */
    static void sendFile(HttpExchange exchange, String path) throws Exception {
        byte[] body = file(path);
        boolean slow;
        synchronized (VkStubServer.class) {
            slow = videoOrNull(path.substring(1, path.indexOf('.'))) != null
                    && videoOrNull(path.substring(1, path.indexOf('.'))).optBoolean("slow");
        }
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            for (int i = 0; i < body.length; i += 1000) {
                output.write(body, i, Math.min(1000, body.length - i));
                output.flush();
                if (slow) {
                    Thread.sleep(200);
                }
            }
        }
    }

    static JSONObject videoOrNull(String key) {
        try {
            return video(key);
        } catch (JSONException e) {
            return null;
        }
    }

    static void html(HttpExchange exchange, int status, String page) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    static Map<String, String> parse(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }
}
