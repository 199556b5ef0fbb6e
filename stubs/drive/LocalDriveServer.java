/*
 * Stand-in for the Google Drive v3 server (https://www.googleapis.com/), which cannot be had here.
 * A local HTTP server on 127.0.0.1 that does for real the calls the app makes through the served
 * Drive client (google-api-services-drive with google-api-client 2.7.2), and nothing more:
 *   POST drive/v3/files                                  create a file or folder from JSON metadata
 *   POST upload/drive/v3/files?uploadType=resumable      start a resumable media upload (the
 *   PUT  <the Location it returns>                       client's default), then send the bytes
 *   GET  drive/v3/files?q=..&pageToken=..                list, 100 a page; q clauses joined by "and":
 *        '<id>' in parents, [not] name contains '<x>', name = '<x>', modifiedTime > '<RFC 3339>'
 *   GET  download/drive/v3/files/<id>?alt=media          the content (the client's media path)
 *   POST drive/v3/files/<id>/permissions                 share with a user (emailAddress, role)
 * Files live in memory. Each request must carry the bearer token of the sign-in stand-in
 * (com.google.android.gms.auth.GoogleAuthUtil: "local-token-" + account name); the account is the
 * user. A user sees and writes what he owns or what was shared with him, directly or through a
 * parent folder; anything else is "not found", as on Drive. "name contains" matches name
 * prefixes, as Drive documents it. The "fields" parameter is not applied: every answer holds the
 * stored metadata (kind, id, name, mimeType, parents, modifiedTime, owners).
 * The app takes the Drive root from the setting "DriveRootUrl" (SettingsManager.driveRootUrlKey,
 * default https://www.googleapis.com/); a run sets it to LocalDriveServer.shared().getRootUrl().
 * findByName, childNames, content and permissions read what the server holds.
 */
package drive;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class LocalDriveServer {

    private static final String TOKEN_PREFIX = "Bearer local-token-";
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final Pattern IN_PARENTS = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)' in parents");
    private static final Pattern COMPARISON = Pattern.compile("(name contains|name =|modifiedTime >) '((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");

    private static LocalDriveServer shared;

    /** A file or folder: its metadata, its content and who it is shared with (address -> role). */
    private static final class Item {
        final String id = UUID.randomUUID().toString().replace("-", "");
        String name;
        String mimeType;
        List<String> parents = new ArrayList<>();
        String owner;
        long modifiedTime;
        byte[] content = new byte[0];
        final Map<String, String> permissions = new LinkedHashMap<>();
    }

    /** A resumable upload begun but not yet complete. */
    private static final class Upload {
        Item item;
        ByteArrayOutputStream received = new ByteArrayOutputStream();
    }

    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final HttpServer server;
    private final JacksonFactory json = JacksonFactory.getDefaultInstance();

    private LocalDriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                error(exchange, 500, "backendError", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** The one server of this process, started on first use; it lives as long as the process. */
    public static synchronized LocalDriveServer shared() throws IOException {
        if (shared == null) {
            shared = new LocalDriveServer();
        }
        return shared;
    }

    /** The root URL, in the form of Drive's "https://www.googleapis.com/". */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Ids of the stored files and folders with this name, oldest first. */
    public synchronized List<String> findByName(String name) {
        List<String> ids = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.name.equals(name)) {
                ids.add(item.id);
            }
        }
        return ids;
    }

    /** Names of the files in the folder, oldest first. */
    public synchronized List<String> childNames(String folderId) {
        List<String> names = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.parents.contains(folderId)) {
                names.add(item.name);
            }
        }
        return names;
    }

    /** The content of the file of this name in the folder, as text. */
    public synchronized String content(String folderId, String name) {
        for (Item item : items.values()) {
            if (item.parents.contains(folderId) && item.name.equals(name)) {
                return new String(item.content, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Addresses the file or folder is shared with, mapped to their role. */
    public synchronized Map<String, String> permissions(String id) {
        return new LinkedHashMap<>(items.get(id).permissions);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith(TOKEN_PREFIX) || auth.length() == TOKEN_PREFIX.length()) {
            error(exchange, 401, "authError", "Invalid Credentials");
            return;
        }
        String user = auth.substring(TOKEN_PREFIX.length());
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String[] parts = path.substring(1).split("/");

        if (path.equals("/upload/drive/v3/files")) {
            if (!"resumable".equals(query.get("uploadType"))) {
                error(exchange, 400, "invalid", "Only uploadType=resumable is served");
            } else if (method.equals("POST")) {
                startUpload(exchange, user);
            } else if (method.equals("PUT")) {
                continueUpload(exchange, query.get("upload_id"));
            } else {
                error(exchange, 405, "methodNotAllowed", method);
            }
        } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
            Item item = newItem(readJson(exchange), user);
            if (item == null) {
                error(exchange, 404, "notFound", "Parent not found");
                return;
            }
            store(item);
            send(exchange, 200, toJson(item));
        } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
            list(exchange, user, query);
        } else if (parts.length == 5 && path.startsWith("/download/drive/v3/files/") && method.equals("GET") && "media".equals(query.get("alt"))) {
            Item item = items.get(parts[4]);
            if (item == null || !canRead(user, item)) {
                error(exchange, 404, "notFound", "File not found: " + parts[4]);
            } else if (FOLDER.equals(item.mimeType)) {
                error(exchange, 403, "fileNotDownloadable", "Only files with binary content can be downloaded");
            } else {
                exchange.getResponseHeaders().set("Content-Type", item.mimeType == null ? "application/octet-stream" : item.mimeType);
                sendBytes(exchange, 200, item.content);
            }
        } else if (parts.length == 5 && path.startsWith("/drive/v3/files/") && parts[4].equals("permissions") && method.equals("POST")) {
            Item item = items.get(parts[3]);
            if (item == null || !canRead(user, item)) {
                error(exchange, 404, "notFound", "File not found: " + parts[3]);
                return;
            }
            if (!canWrite(user, item)) {
                error(exchange, 403, "insufficientFilePermissions", "The user does not have sufficient permissions for this file.");
                return;
            }
            GenericJson body = readJson(exchange);
            Object address = body.get("emailAddress");
            Object role = body.get("role");
            if (!"user".equals(body.get("type")) || address == null || role == null) {
                error(exchange, 400, "invalid", "A user permission needs emailAddress and role");
                return;
            }
            item.permissions.put(address.toString(), role.toString());
            Map<String, Object> permission = new LinkedHashMap<>();
            permission.put("kind", "drive#permission");
            permission.put("id", Integer.toString(address.toString().hashCode() & 0x7fffffff));
            permission.put("type", "user");
            permission.put("role", role);
            permission.put("emailAddress", address);
            send(exchange, 200, permission);
        } else {
            error(exchange, 404, "notFound", "Not found: " + method + " " + path);
        }
    }

    /** A new item from the request metadata, or null when a named parent is not writable. */
    private Item newItem(GenericJson metadata, String user) {
        Item item = new Item();
        item.name = metadata.get("name") == null ? "Untitled" : metadata.get("name").toString();
        item.mimeType = metadata.get("mimeType") == null ? null : metadata.get("mimeType").toString();
        if (metadata.get("parents") instanceof List) {
            for (Object parent : (List<?>) metadata.get("parents")) {
                Item folder = items.get(String.valueOf(parent));
                if (folder == null || !canWrite(user, folder)) {
                    return null;
                }
                item.parents.add(folder.id);
            }
        }
        item.owner = user;
        return item;
    }

    private void store(Item item) {
        item.modifiedTime = System.currentTimeMillis();
        items.put(item.id, item);
    }

    private void startUpload(HttpExchange exchange, String user) throws IOException {
        Item item = newItem(readJson(exchange), user);
        if (item == null) {
            error(exchange, 404, "notFound", "Parent not found");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
        if (item.mimeType == null && type != null) {
            item.mimeType = type;
        }
        Upload upload = new Upload();
        upload.item = item;
        String uploadId = UUID.randomUUID().toString();
        uploads.put(uploadId, upload);
        exchange.getResponseHeaders().set("Location", getRootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
        sendBytes(exchange, 200, new byte[0]);
    }

    private void continueUpload(HttpExchange exchange, String uploadId) throws IOException {
        Upload upload = uploadId == null ? null : uploads.get(uploadId);
        if (upload == null) {
            error(exchange, 404, "notFound", "No such upload session");
            return;
        }
        byte[] bytes = readBody(exchange);
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        long total = -1;
        if (range != null) {
            Matcher matcher = CONTENT_RANGE.matcher(range.trim());
            if (!matcher.matches() || (matcher.group(1) != null && Long.parseLong(matcher.group(1)) != upload.received.size())) {
                error(exchange, 400, "invalid", "Unexpected Content-Range: " + range);
                return;
            }
            total = matcher.group(3).equals("*") ? -1 : Long.parseLong(matcher.group(3));
        }
        upload.received.write(bytes);
        if (total >= 0 && upload.received.size() < total) {
            // 308 Resume Incomplete tells the client how much has arrived.
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.received.size() - 1));
            sendBytes(exchange, 308, new byte[0]);
            return;
        }
        uploads.remove(uploadId);
        upload.item.content = upload.received.toByteArray();
        store(upload.item);
        send(exchange, 200, toJson(upload.item));
    }

    private void list(HttpExchange exchange, String user, Map<String, String> query) throws IOException {
        List<String[]> clauses = new ArrayList<>();
        String q = query.get("q");
        if (q != null && !q.trim().isEmpty()) {
            for (String clause : splitAnd(q.trim())) {
                String[] parsed = parseClause(clause);
                if (parsed == null) {
                    error(exchange, 400, "invalid", "Invalid Value: q (" + clause + ")");
                    return;
                }
                clauses.add(parsed);
            }
        }
        List<Item> found = new ArrayList<>();
        for (Item item : items.values()) {
            if (canRead(user, item) && matchesAll(item, clauses)) {
                found.add(item);
            }
        }
        int pageSize = 100;
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int end = Math.min(found.size(), start + pageSize);
        List<Object> files = new ArrayList<>();
        for (Item item : found.subList(Math.min(start, end), end)) {
            files.add(toJson(item));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("kind", "drive#fileList");
        if (end < found.size()) {
            answer.put("nextPageToken", Integer.toString(end));
        }
        answer.put("incompleteSearch", false);
        answer.put("files", files);
        send(exchange, 200, answer);
    }

    /** Splits a query at the "and" joining its clauses, outside quoted values. */
    private static List<String> splitAnd(String q) {
        List<String> clauses = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (quoted && c == '\\' && i + 1 < q.length()) {
                current.append(c).append(q.charAt(++i));
                continue;
            }
            if (c == '\'') {
                quoted = !quoted;
            }
            if (!quoted && q.regionMatches(true, i, " and ", 0, 5)) {
                clauses.add(current.toString().trim());
                current.setLength(0);
                i += 4;
                continue;
            }
            current.append(c);
        }
        clauses.add(current.toString().trim());
        return clauses;
    }

    /** A clause as {negated, kind, value}, or null when it is none this server knows. */
    private static String[] parseClause(String clause) {
        boolean negated = clause.startsWith("not ");
        String body = negated ? clause.substring(4).trim() : clause;
        Matcher parents = IN_PARENTS.matcher(body);
        if (parents.matches()) {
            return new String[]{Boolean.toString(negated), "in parents", unescape(parents.group(1))};
        }
        Matcher comparison = COMPARISON.matcher(body);
        if (comparison.matches()) {
            String value = unescape(comparison.group(2));
            if (comparison.group(1).equals("modifiedTime >")) {
                try {
                    value = Long.toString(OffsetDateTime.parse(value).toInstant().toEpochMilli());
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return new String[]{Boolean.toString(negated), comparison.group(1), value};
        }
        return null;
    }

    private static boolean matchesAll(Item item, List<String[]> clauses) {
        for (String[] clause : clauses) {
            if (matches(item, clause) == Boolean.parseBoolean(clause[0])) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(Item item, String[] clause) {
        String value = clause[2];
        switch (clause[1]) {
            case "in parents":
                return item.parents.contains(value);
            case "name contains":
                // Drive matches name terms by prefix: the name or one of its words starts with it.
                String name = item.name.toLowerCase(Locale.ROOT);
                String term = value.toLowerCase(Locale.ROOT);
                return name.startsWith(term) || name.contains(" " + term);
            case "name =":
                return item.name.equals(value);
            default:
                return item.modifiedTime > Long.parseLong(value);
        }
    }

    private static String unescape(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    /** Read access: the owner, or a user the item or one of its parent folders is shared with. */
    private boolean canRead(String user, Item item) {
        return hasRole(user, item, false);
    }

    private boolean canWrite(String user, Item item) {
        return hasRole(user, item, true);
    }

    private boolean hasRole(String user, Item item, boolean write) {
        if (user.equals(item.owner)) {
            return true;
        }
        String role = item.permissions.get(user);
        if (role != null && (!write || !role.equals("reader") && !role.equals("commenter"))) {
            return true;
        }
        for (String parent : item.parents) {
            Item folder = items.get(parent);
            if (folder != null && hasRole(user, folder, write)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> toJson(Item item) {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("kind", "drive#file");
        file.put("id", item.id);
        file.put("name", item.name);
        if (item.mimeType != null) {
            file.put("mimeType", item.mimeType);
        }
        file.put("parents", new ArrayList<>(item.parents));
        file.put("modifiedTime", Instant.ofEpochMilli(item.modifiedTime).toString());
        Map<String, Object> owner = new LinkedHashMap<>();
        owner.put("kind", "drive#user");
        owner.put("emailAddress", item.owner);
        file.put("owners", Collections.singletonList(owner));
        return file;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private GenericJson readJson(HttpExchange exchange) throws IOException {
        byte[] body = readBody(exchange);
        if (body.length == 0) {
            return new GenericJson();
        }
        return json.createJsonParser(new String(body, StandardCharsets.UTF_8)).parse(GenericJson.class);
    }

    private void error(HttpExchange exchange, int code, String reason, String message) throws IOException {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("domain", "global");
        detail.put("reason", reason);
        detail.put("message", message);
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        error.put("errors", Collections.singletonList(detail));
        send(exchange, code, Collections.singletonMap("error", error));
    }

    private void send(HttpExchange exchange, int code, Object body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        sendBytes(exchange, code, json.toByteArray(body));
    }

    private static void sendBytes(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
