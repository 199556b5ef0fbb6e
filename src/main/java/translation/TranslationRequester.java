package translation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import app.settings.SettingsManager;
import app.util2.AppLogger;

/**
 * Asks the translation service how far a language is translated and stores the answer as
 * "LanguageState<lang>" = "percent;millis" (e.g. "85.5;1700000000000"), which
 * LanguageManager.getTranslationStatus reads: it renews the value after 5 days and offers the
 * translation link while the percentage is at most 99.
 *
 * The service is asked with GET &lt;url&gt;?language=&lt;lang&gt;, where url is the setting
 * SettingsManager.translationServiceUrlKey. The reply is JSON and carries the percentage either at
 * the top level ({"percentage": 85.5}) or, as in the service's language list, in the entry of
 * result.languages whose "code" is the language. A failed or unusable reply stores nothing, so the
 * next check asks again.
 */
public class TranslationRequester {

    private static final int TIMEOUT_MILLIS = 15000;

    private final SettingsManager settings;
    /**
     * Languages with a request under way; a second check for the same language starts no second
     * request.
     */
    private final Set<String> pending = new HashSet<>();

    public TranslationRequester(SettingsManager settings) {
        this.settings = settings;
    }

    /**
     * Returns at once; the request runs on its own thread, and the state is stored when the answer
     * arrives.
     */
    public void requestLanguageState(final String language) {
        synchronized (pending) {
            if (!pending.add(language)) {
                return;
            }
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Double percent = fetchPercentage(language);
                    if (percent != null) {
                        settings.setString("LanguageState" + language, percent + ";" + System.currentTimeMillis(), false);
                    }
                } finally {
                    synchronized (pending) {
                        pending.remove(language);
                    }
                }
            }
        }.start();
    }

    private Double fetchPercentage(String language) {
        String serviceUrl = settings.getString(SettingsManager.translationServiceUrlKey);
        if (serviceUrl.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            String separator = serviceUrl.contains("?") ? "&" : "?";
            URL url = new URL(serviceUrl + separator + "language=" + URLEncoder.encode(language, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("GET");
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                AppLogger.logError("TranslationRequester", "language state " + language + ": HTTP " + status);
                return null;
            }
            String body = readAll(connection.getInputStream());
            Double percent = parsePercentage(new JSONObject(body), language);
            if (percent == null) {
                AppLogger.logError("TranslationRequester", "language state " + language + ": no percentage in reply");
            }
            return percent;
        } catch (IOException | JSONException e) {
            AppLogger.logException("TranslationRequester", "language state " + language, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Double parsePercentage(JSONObject reply, String language) throws JSONException {
        if (reply.has("percentage")) {
            return reply.getDouble("percentage");
        }
        JSONObject result = reply.optJSONObject("result");
        JSONArray languages = result == null ? null : result.optJSONArray("languages");
        if (languages == null) {
            return null;
        }
        for (int i = 0; i < languages.length(); i++) {
            JSONObject entry = languages.getJSONObject(i);
            if (language.equalsIgnoreCase(entry.optString("code")) && entry.has("percentage")) {
                return entry.getDouble("percentage");
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
