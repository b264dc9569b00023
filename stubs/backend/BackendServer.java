/*
 * Stand-in for the app's backend (its REST API under Constants.base_url), which cannot be had
 * here: a small server on this machine that does the real work on data loaded from
 * stubs/backend/data.json and kept in memory. Run alone with the README's command; the tests and
 * the start command start it in their own process.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId;

    /** Thrown by a handler to answer with an error status and a JSON body. */
    private static class Reply extends Exception {
        final int status;
        final JSONObject body;

        Reply(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private BackendServer(int port, String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        for (String table : new String[]{"users", "posts", "elearning", "jobs", "comments", "likes", "hires", "updates"}) {
            if (!data.has(table)) data.put(table, new JSONArray());
            for (JSONObject row : rows(table)) nextId = Math.max(nextId, row.optInt("id"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException, JSONException {
        return new BackendServer(port, "stubs/backend/data.json");
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored rows of a table (users, posts, elearning, jobs, comments, likes, hires, updates). */
    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data.optJSONArray(table);
        for (int i = 0; i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        start(port);
        System.out.println("backend stand-in listening on http://localhost:" + port + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            body = route(exchange);
            if (body instanceof byte[]) {
                send(exchange, 200, (byte[]) body, "application/octet-stream");
                return;
            }
            if ("POST".equals(exchange.getRequestMethod())) status = 201;
        } catch (Reply reply) {
            status = reply.status;
            body = reply.body;
        } catch (Exception e) {
            status = 500;
            body = "{\"detail\": " + JSONObject.quote(e.toString()) + "}";
        }
        send(exchange, status, String.valueOf(body).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JSONObject user = currentUser(exchange);
        if (path.startsWith("/media/")) {
            byte[] file = files.get(path.substring("/media/".length()));
            if (file == null) throw error(404, "detail", "Not found.");
            return file;
        }
        switch (path) {
            case "/rest-auth/login/":
                return login(readJson(exchange));
            case "/rest-auth/registration/":
                return register(readJson(exchange));
            case "/api/v1/user-post/":
                if (post) return createPost(exchange, needUser(user));
                List<JSONObject> posts = filterPosts("posts", query);
                // A shared link's id may name an e-learning post: both share one id sequence.
                if (query.get("id") != null) posts.addAll(filterPosts("elearning", query));
                return page(exchange, query, posts);
            case "/api/v1/elearning-post/":
                return page(exchange, query, filterPosts("elearning", query));
            case "/api/v1/job-post/":
                return page(exchange, query, jobs(query));
            case "/api/v1/like/":
                return like(readForm(exchange), needUser(user));
            case "/api/v1/views/":
                JSONObject viewed = findPost(readForm(exchange).get("userpost"));
                viewed.put("views", viewed.optInt("views") + 1);
                return postJson(exchange, viewed, user);
            case "/api/v1/comment/":
                if (post) return comment(exchange, readForm(exchange), needUser(user));
                return page(exchange, query, comments(exchange, query.get("userpost")));
            case "/api/v1/users/":
                List<JSONObject> self = new ArrayList<>();
                if ("true".equals(query.get("show_self"))) self.add(userJson(exchange, needUser(user)));
                return page(exchange, query, self);
            case "/api/v1/user-profile/":
                if (post) return updateProfile(exchange, needUser(user));
                JSONObject owner = query.containsKey("user") ? findRow("users", query.get("user")) : needUser(user);
                List<JSONObject> profiles = new ArrayList<>();
                if (owner != null) profiles.add(profile(exchange, owner));
                return page(exchange, query, profiles);
            case "/api/v1/hire/":
                return hire(readJson(exchange));
            case "/api/v1/app-updates":
                List<JSONObject> updates = rows("updates");
                updates.sort((a, b) -> b.optString("created").compareTo(a.optString("created")));
                return page(exchange, query, updates);
            default:
                if (path.startsWith("/api/v1/users/")) {
                    JSONObject found = findRow("users", path.substring("/api/v1/users/".length()).replace("/", ""));
                    if (found == null) throw error(404, "detail", "Not found.");
                    return userJson(exchange, found);
                }
                throw error(404, "detail", "Not found.");
        }
    }

    // ---- accounts ----

    private JSONObject login(JSONObject body) throws Exception {
        for (JSONObject user : rows("users")) {
            if (user.optString("email").equalsIgnoreCase(body.optString("email"))
                    && user.optString("password").equals(body.optString("password"))) {
                return new JSONObject().put("key", newToken(user));
            }
        }
        throw error(400, "non_field_errors", "Unable to log in with provided credentials.");
    }

    private JSONObject register(JSONObject body) throws Exception {
        JSONObject errors = new JSONObject();
        for (String field : new String[]{"username", "password1", "password2", "email", "first_name", "last_name"}) {
            if (body.optString(field).trim().isEmpty()) errors.put(field, new JSONArray().put("This field may not be blank."));
        }
        if (!body.optString("password1").equals(body.optString("password2"))) {
            errors.put("non_field_errors", new JSONArray().put("The two password fields didn't match."));
        }
        for (JSONObject user : rows("users")) {
            if (user.optString("email").equalsIgnoreCase(body.optString("email"))) {
                errors.put("email", new JSONArray().put("A user is already registered with this e-mail address."));
            }
        }
        if (errors.length() > 0) throw new Reply(400, errors);
        JSONObject user = new JSONObject()
                .put("id", ++nextId)
                .put("username", body.optString("username"))
                .put("email", body.optString("email"))
                .put("password", body.optString("password1"))
                .put("first_name", body.optString("first_name"))
                .put("last_name", body.optString("last_name"))
                .put("profile_pic", "")
                .put("about", "")
                .put("photo1", "");
        data.getJSONArray("users").put(user);
        return new JSONObject().put("key", newToken(user));
    }

    private String newToken(JSONObject user) {
        String key = UUID.randomUUID().toString().replace("-", "");
        tokens.put(key, user.optString("id"));
        return key;
    }

    private JSONObject currentUser(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Token ")) return null;
        String id = tokens.get(header.substring("Token ".length()).trim());
        return id == null ? null : findRow("users", id);
    }

    private static JSONObject needUser(JSONObject user) throws Reply {
        if (user == null) throw error(401, "detail", "Authentication credentials were not provided.");
        return user;
    }

    private JSONObject userJson(HttpExchange exchange, JSONObject user) throws JSONException {
        return new JSONObject()
                .put("id", user.optInt("id"))
                .put("username", user.optString("username"))
                .put("first_name", user.optString("first_name"))
                .put("last_name", user.optString("last_name"))
                .put("profile_pic", url(exchange, user.optString("photo1")));
    }

    private JSONObject profile(HttpExchange exchange, JSONObject user) throws JSONException {
        int likes = 0, views = 0;
        for (JSONObject post : rows("posts")) {
            if (post.optString("user").equals(user.optString("id"))) {
                likes += post.optInt("likes");
                views += post.optInt("views");
            }
        }
        return new JSONObject()
                .put("id", user.optInt("id"))
                .put("user", user.optInt("id"))
                .put("about", user.optString("about"))
                .put("photo1", url(exchange, user.optString("photo1")))
                .put("likes", likes)
                .put("views", views);
    }

    private JSONObject updateProfile(HttpExchange exchange, JSONObject user) throws Exception {
        Map<String, Object> form = readMultipart(exchange);
        if (form.containsKey("about")) user.put("about", form.get("about"));
        if (form.get("photo1") instanceof byte[]) user.put("photo1", store((byte[]) form.get("photo1"), form.get("photo1.filename")));
        return profile(exchange, user);
    }

    // ---- posts ----

    private List<JSONObject> filterPosts(String table, Map<String, String> query) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject post : newestFirst(rows(table))) {
            if (!matches(post.optString("tags"), query.get("tags"), true)
                    || !matches(post.optString("posttype"), query.get("posttype"), false)
                    || !matches(post.optString("category"), query.get("category"), false)
                    || !matches(post.optString("id"), query.get("id"), false)
                    || !matches(post.optString("user"), query.get("user_id"), false)) {
                continue;
            }
            String search = query.get("search");
            JSONObject author = findRow("users", post.optString("user"));
            String haystack = post.optString("title") + " " + post.optString("tags") + " "
                    + author.optString("first_name") + " " + author.optString("last_name");
            if (!matches(haystack, search, true)) continue;
            found.add(post);
        }
        return found;
    }

    /** An absent or empty filter matches everything. */
    private static boolean matches(String value, String filter, boolean contains) {
        if (filter == null || filter.isEmpty()) return true;
        return contains ? value.toLowerCase().contains(filter.toLowerCase()) : value.equalsIgnoreCase(filter);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        list.sort((a, b) -> b.optString("created").compareTo(a.optString("created")));
        return list;
    }

    private JSONObject postJson(HttpExchange exchange, JSONObject post, JSONObject user) throws JSONException {
        JSONObject json = new JSONObject(post.toString());
        for (String field : new String[]{"photo1", "photo2", "photo3", "video_thumbnail"}) {
            json.put(field, url(exchange, post.optString(field)));
        }
        json.put("id", post.optInt("id"));
        json.put("user", userJson(exchange, findRow("users", post.optString("user"))));
        json.put("is_liked_by_current_user", user != null && liked(user, post.optString("id")));
        return json;
    }

    private JSONObject findPost(String id) throws Reply {
        JSONObject post = findRow("posts", id);
        if (post == null) post = findRow("elearning", id);
        if (post == null) throw error(400, "userpost", "Invalid pk \"" + id + "\" - object does not exist.");
        return post;
    }

    private JSONObject createPost(HttpExchange exchange, JSONObject user) throws Exception {
        Map<String, Object> form = readMultipart(exchange);
        if (String.valueOf(form.getOrDefault("title", "")).isEmpty() || !(form.get("photo1") instanceof byte[])) {
            throw error(400, "detail", "title and photo1 are required.");
        }
        String name = store((byte[]) form.get("photo1"), form.get("photo1.filename"));
        String time = now();
        JSONObject post = new JSONObject()
                .put("id", ++nextId)
                .put("created", time)
                .put("modified", time)
                .put("title", form.get("title"))
                .put("photo1", name)
                .put("photo2", "")
                .put("photo3", "")
                .put("video_thumbnail", "")
                .put("tags", form.getOrDefault("tags", ""))
                .put("category", form.getOrDefault("category", ""))
                .put("posttype", form.getOrDefault("posttype", name.endsWith(".mp4") ? "video" : "photo"))
                .put("likes", 0)
                .put("views", 0)
                .put("user", user.optString("id"));
        data.getJSONArray("posts").put(post);
        return postJson(exchange, post, user);
    }

    private boolean liked(JSONObject user, String postId) {
        for (JSONObject like : rows("likes")) {
            if (like.optString("user").equals(user.optString("id")) && like.optString("userpost").equals(postId)) return true;
        }
        return false;
    }

    private JSONObject like(Map<String, String> form, JSONObject user) throws Exception {
        JSONObject post = findPost(form.get("userpost"));
        if (liked(user, post.optString("id"))) throw error(400, "non_field_errors", "Post Already Liked");
        data.getJSONArray("likes").put(new JSONObject().put("id", ++nextId).put("user", user.optString("id")).put("userpost", post.optString("id")));
        post.put("likes", post.optInt("likes") + 1);
        return new JSONObject().put("userpost", post.optInt("id")).put("likes", post.optInt("likes"));
    }

    private List<JSONObject> comments(HttpExchange exchange, String postId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject comment : rows("comments")) {
            if (postId == null || comment.optString("userpost").equals(postId)) {
                JSONObject json = new JSONObject(comment.toString());
                json.put("user", userJson(exchange, findRow("users", comment.optString("user"))));
                list.add(json);
            }
        }
        return list;
    }

    private JSONObject comment(HttpExchange exchange, Map<String, String> form, JSONObject user) throws Exception {
        JSONObject post = findPost(form.get("userpost"));
        String text = form.get("comment");
        if (text == null || text.isEmpty()) throw error(400, "comment", "This field may not be blank.");
        JSONObject comment = new JSONObject().put("id", ++nextId).put("userpost", post.optString("id"))
                .put("comment", text).put("created", now()).put("user", user.optString("id"));
        data.getJSONArray("comments").put(comment);
        return new JSONObject(comment.toString()).put("user", userJson(exchange, user));
    }

    // ---- jobs and hiring ----

    private List<JSONObject> jobs(Map<String, String> query) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject job : newestFirst(rows("jobs"))) {
            if (matches(job.optString("category"), query.get("category"), false)) {
                JSONObject json = new JSONObject(job.toString());
                JSONObject author = findRow("users", job.optString("user"));
                json.put("user", new JSONObject().put("id", author.optInt("id"))
                        .put("first_name", author.optString("first_name")).put("last_name", author.optString("last_name")));
                list.add(json);
            }
        }
        return list;
    }

    private JSONObject hire(JSONObject body) throws Exception {
        JSONObject errors = new JSONObject();
        for (String field : new String[]{"user", "first_name", "last_name", "email", "compensation", "description", "start_date", "end_date"}) {
            if (body.optString(field).trim().isEmpty()) errors.put(field, new JSONArray().put("This field is required."));
        }
        if (errors.length() > 0) throw new Reply(400, errors);
        body.put("id", ++nextId);
        data.getJSONArray("hires").put(body);
        return body;
    }

    // ---- paging, files, parsing ----

    /** A page of results: limit/offset paging where "limit" is given, else all of them. */
    private JSONObject page(HttpExchange exchange, Map<String, String> query, List<JSONObject> all) throws JSONException {
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : all.size();
        JSONArray results = new JSONArray();
        JSONObject user = currentUser(exchange);
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            JSONObject row = all.get(i);
            results.put(row.has("posttype") ? postJson(exchange, row, user) : row);
        }
        return new JSONObject()
                .put("count", all.size())
                .put("next", offset + limit < all.size() ? pageUrl(exchange, query, offset + limit) : JSONObject.NULL)
                .put("previous", offset > 0 && query.containsKey("limit") ? pageUrl(exchange, query, Math.max(0, offset - limit)) : JSONObject.NULL)
                .put("results", results);
    }

    /** The same request with another offset, as an absolute URL. */
    private static String pageUrl(HttpExchange exchange, Map<String, String> query, int offset) {
        Map<String, String> next = new LinkedHashMap<>(query);
        next.put("offset", String.valueOf(offset));
        StringBuilder url = new StringBuilder(base(exchange)).append(exchange.getRequestURI().getPath().substring(1)).append('?');
        for (Map.Entry<String, String> entry : next.entrySet()) {
            url.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8)).append('&');
        }
        return url.substring(0, url.length() - 1);
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
    }

    /** Stored media paths go out as absolute URLs on this server. */
    private static String url(HttpExchange exchange, String value) {
        return value.startsWith("media/") ? base(exchange) + value : value;
    }

    private String store(byte[] bytes, Object fileName) {
        String name = (++nextId) + "-" + (fileName == null ? "file" : fileName.toString().replaceAll("[^A-Za-z0-9._-]", ""));
        files.put(name, bytes);
        return "media/" + name;
    }

    private JSONObject findRow(String table, String id) {
        for (JSONObject row : rows(table)) {
            if (row.optString("id").equals(id)) return row;
        }
        return null;
    }

    private static Reply error(int status, String field, String message) {
        JSONObject body = new JSONObject();
        try {
            body.put(field, field.equals("detail") ? message : new JSONArray().put(message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(status, body);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static JSONObject readJson(HttpExchange exchange) throws IOException, Reply {
        try {
            return new JSONObject(new String(readBody(exchange), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw error(400, "detail", "JSON parse error.");
        }
    }

    /** The text fields of a multipart form. */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, Object> entry : readMultipart(exchange).entrySet()) {
            form.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return form;
    }

    /**
     * Parses multipart/form-data: text fields as strings, files as bytes with their name under
     * "field.filename".
     */
    private static Map<String, Object> readMultipart(HttpExchange exchange) throws IOException {
        Map<String, Object> form = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readBody(exchange), StandardCharsets.ISO_8859_1);
        if (type == null || !type.contains("boundary=")) return form;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name == null) continue;
            if (fileName != null) {
                form.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                form.put(name + ".filename", fileName);
            } else {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String attribute(String headers, String key) {
        int start = headers.indexOf(" " + key + "=\"");
        if (start < 0) start = headers.indexOf(";" + key + "=\"");
        if (start < 0) return null;
        start += key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
