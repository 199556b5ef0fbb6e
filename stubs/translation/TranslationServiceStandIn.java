package translation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside translation service that TranslationRequester asks how far a language
 * is translated (the setting "TranslationServiceUrl"; out of the box the language list of the
 * translation platform the app's texts are translated on). No registry serves that service, so this
 * plain HTTP server on 127.0.0.1 answers the request the requester makes:
 * GET &lt;path&gt;?language=&lt;code&gt;, with the service's JSON language list
 * {"response":{...},"result":{"languages":[{"name","code","translations","percentage"}]}}.
 *
 * It holds a translation project: the number of terms to translate and, per language, the number
 * of terms translated so far. The percentage of each language is computed from them (translated
 * terms / all terms * 100, two decimals). A language it does not hold is not in the list.
 */
public class TranslationServiceStandIn implements Closeable {

    public static final String PATH = "/v2/languages/list";

    private final int terms;
    private final Map<String, Integer> translated = new LinkedHashMap<>();
    private final Map<String, String> names = new LinkedHashMap<>();
    private final ServerSocket server;

    /** Starts serving at once on a free port of 127.0.0.1, for a project of the given number of terms. */
    public TranslationServiceStandIn(int terms) throws IOException {
        this.terms = terms;
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "translation-service-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Records that the given number of the project's terms are translated into a language. */
    public synchronized TranslationServiceStandIn translated(String code, String name, int count) {
        translated.put(code, Math.min(count, terms));
        names.put(code, name);
        return this;
    }

    /** The address to put into the setting "TranslationServiceUrl". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getLocalPort() + PATH;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                answer(socket);
            } catch (IOException e) {
                // Closed, or the client went away: the next request is served as usual.
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        // The headers are read and ignored; the request has no body.
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
        }
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        if (parts.length < 2 || !parts[0].equals("GET")) {
            reply(socket.getOutputStream(), 405, "{\"response\":{\"status\":\"fail\",\"code\":\"405\",\"message\":\"Method not allowed\"}}");
            return;
        }
        String target = parts[1];
        int query = target.indexOf('?');
        String path = query < 0 ? target : target.substring(0, query);
        if (!path.equals(PATH)) {
            reply(socket.getOutputStream(), 404, "{\"response\":{\"status\":\"fail\",\"code\":\"404\",\"message\":\"Not found\"}}");
            return;
        }
        String language = null;
        if (query >= 0) {
            for (String pair : target.substring(query + 1).split("&")) {
                if (pair.startsWith("language=")) {
                    language = URLDecoder.decode(pair.substring("language=".length()), "UTF-8");
                }
            }
        }
        try {
            reply(socket.getOutputStream(), 200, languageList(language).toString());
        } catch (JSONException e) {
            reply(socket.getOutputStream(), 500, "{\"response\":{\"status\":\"fail\",\"code\":\"500\",\"message\":\"" + e.getMessage() + "\"}}");
        }
    }

    /** The held languages, or only the asked one when a language is given. */
    private synchronized JSONObject languageList(String language) throws JSONException {
        JSONArray languages = new JSONArray();
        for (Map.Entry<String, Integer> entry : translated.entrySet()) {
            if (language != null && !language.equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            double percentage = terms == 0 ? 0 : Math.round(entry.getValue() * 10000.0 / terms) / 100.0;
            languages.put(new JSONObject()
                    .put("name", names.get(entry.getKey()))
                    .put("code", entry.getKey())
                    .put("translations", entry.getValue())
                    .put("percentage", percentage));
        }
        return new JSONObject()
                .put("response", new JSONObject().put("status", "success").put("code", "200").put("message", "OK"))
                .put("result", new JSONObject().put("languages", languages));
    }

    private static void reply(OutputStream out, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }
}
