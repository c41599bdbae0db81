/*
 * Opens HTTP requests and returns the body stream. Each attempt adds the client headers, may
 * upload queued logs as a POST and requires status 200. It then applies the settings, stored data
 * and messages the server sent in headers, and follows a redirect list if one is given. Failures
 * close the connection and retry. openStream then strips the ad prefix through AdLoader and wraps
 * the stream together with its connection.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher {
    /**
     * Appended to every URL that is opened, redirect targets included.
     */
    private static String connectionPostFix = "";

    public static void setConnectionPostFix(String postFix) {
        connectionPostFix = postFix;
    }

    public static InputStream openStream(String url)
            throws IOException {
        HttpConnection conn = null;
        try {
            conn = connect(url);
            InputStream in = AdLoader.openAdStream(conn);
            return new HttpDataInputStream(in, conn);
        } catch (IOException ex) {
            // When AdLoader fails it has already closed the stream, so only the connection is
            // closed here.
            if (conn != null) {
                conn.close();
            }
            throw ex;
        }
    }

    private static void applyRequestHeaders(HttpConnection conn) throws IOException {
        conn.setRequestProperty("userid", getUserId());
        conn.setRequestProperty("width", AppContext.getScreenWidth() + "");
        conn.setRequestProperty("height", AppContext.getScreenHeight() + "");
        conn.setRequestProperty("lang", Settings.getString("Lang", "en"));

        String[] storedDataKeys = Settings.getStrings("StoredDataKeys");
        // Stored data goes back as indexed headers. Two keys, for example, give StoredDataCount=2
        // plus StoredDataKeys0, StoredDataKeys1, StoredDataValues0 and StoredDataValues1. The
        // values list must hold at least as many entries as the keys.
        if (storedDataKeys.length > 0) {
            conn.setRequestProperty("StoredDataCount", storedDataKeys.length + "");
            String[] storedDataValues = Settings.getStrings("StoredDataValues");
            for (int i = 0; i < storedDataKeys.length; ++i) {
                conn.setRequestProperty("StoredDataKeys" + i, storedDataKeys[i]);
                conn.setRequestProperty("StoredDataValues" + i, storedDataValues[i]);
            }
        }
    }

    /**
     * Reads a list encoded as a count header plus one header per index; a count of 2 reads prefix0
     * and prefix1. A missing count gives an empty array, and a missing indexed header leaves a
     * null entry.
     */
    private static String[] readHeaderArray(HttpConnection conn, String countHeader, String valuesHeaderPrefix) throws IOException {
        String valuesCount = conn.getHeaderField(countHeader);
        if (valuesCount != null) {
            int count = Integer.parseInt(valuesCount);
            String[] array = new String[count];
            for (int i = 0; i < count; ++i) {
                array[i] = conn.getHeaderField(valuesHeaderPrefix + i);
            }

            return array;
        } else {
            return new String[0];
        }
    }

    private static void applyServerSettings(HttpConnection conn) throws IOException {
        boolean changed = false;
        String[] storedDataKeys = readHeaderArray(conn, "StoredDataCount", "StoredDataKeys");
        if (storedDataKeys.length > 0) {
            // Keys and values share one count header, so both arrays have the same length.
            String[] storedDataValues = readHeaderArray(conn, "StoredDataCount", "StoredDataValues");
            Settings.putStrings("StoredDataKeys", storedDataKeys);
            Settings.putStrings("StoredDataValues", storedDataValues);

            changed = true;
        }

        String[] keys = readHeaderArray(conn, "SettingsCount", "SettingsKeys");
        if (keys.length > 0) {
            String[] values = readHeaderArray(conn, "SettingsCount", "SettingsValues");
            for (int i = 0; i < keys.length; ++i) {
                // Setting values arrive hex-encoded and are decoded before they are stored.
                Settings.put(keys[i], Util.decodeHex(values[i]));
            }
            changed = true;
        }

        // A leading 'E' marks an error message
        String[] msgs = readHeaderArray(conn, "InfoHeadersCount", "InfoHeaders");
        for (int i = 0; i < msgs.length; ++i) {
            boolean error = msgs[i].charAt(0) == 'E';
            // The text after the marker character is hex-encoded.
            XmlParser.showMessage(Util.decodeHex(msgs[i].substring(1, msgs[i].length())), error);
        }
        if (msgs.length > 0) {
            changed = true;
        }

        // Settings are written at most once per response, and only when something was received.
        if (changed) {
            Settings.save();
        }
    }

    private static HttpConnection connect(String url)
            throws IOException {
        // TryTimes sets the number of attempts, two by default.
        return connectWithRetry(url, Settings.getInt("TryTimes", 2));
    }


    private static HttpConnection connectWithRetry(String url, int retry)
            throws IOException {
        Logger.log("Fetch URl", url, Logger.LEVEL_DEBUG);
        HttpConnection base = null;
        try {
            base = (HttpConnection) Connector.open(url + connectionPostFix);
            applyRequestHeaders(base);
            String ua = Settings.getString("UserAgent", null);
            if (ua != null) {
                base.setRequestProperty("UserAgent", ua);
            }

            boolean logsSent = false;
            // Logs go in the request body only once enough have built up. They are cleared only
            // after a 200 reply, so a failed attempt keeps them for the next one.
            if (Logger.shouldUpload()) {
                base.setRequestMethod(HttpConnection.POST);
                OutputStream out = base.openOutputStream();
                try {
                    out.write(Logger.getAllLogs());
                    out.flush();
                    logsSent = true;
                } finally {
                    out.close();
                }
            }
            int r = base.getResponseCode();
            if (r != HttpConnection.HTTP_OK) {
                throw new IOException("Error connectiong " + "Response:" + r + " M:" + base.getResponseMessage());
            }
            if (logsSent) {
                Logger.clearLogs();
            }
            applyServerSettings(base);

            // An IOException from following redirects is also caught below, so a failed redirect
            // list makes the original URL be retried.
            return followRedirects(base);
        } catch (IOException ex) {
            if (base != null) {
                base.close();
            }
            // Example: with TryTimes 2, the first failure recurses with retry 1, and a failure
            // there is rethrown.
            if (retry == 1) {
                throw ex;
            }
            return connectWithRetry(url, retry - 1);
        }
    }

    private static HttpConnection followRedirects(HttpConnection base)
            throws IOException {
        String[] urls = readHeaderArray(base, "RedirectCount", "RedirectURLs");
        if (urls.length > 0) {
            base.close();
            HttpConnection con = null;
            // Targets are tried in order and the first that connects wins. Each goes through
            // connect, so it gets its own retries, headers and redirect handling.
            for (int i = 0; i < urls.length && con == null; ++i) {
                try {
                    con = connect(urls[i]);
                } catch (IOException ex) {
                    Logger.log("FailedToRedirectTo:", urls[i], Logger.LEVEL_INFO);
                }
            }
            if (con != null) {
                return con;
            }
            throw new IOException("Can't find any redirect URL(s)"
                    + " count:" + urls.length
                    + " base URL:" + base.getURL());
        }
        return base;
    }

    public static String getUserId() {
        String id = Settings.getString("UserId", null);
        if (id == null) {
            String imei = getImei();
            // The id is created once and persisted: the current time formatted by Util, plus an
            // underscore and the IMEI when the device exposes one.
            id = Util.formatTimestamp(System.currentTimeMillis())
                    + ((imei != null) ? "_" + imei : "");
            Settings.put("UserId", id);
            Settings.save();
        }
        return id;
    }

    public static String getImei() {
        String[] properties = new String[]{
            "phone.imei",
            "com.nokia.IMEI",
            "com.sonyericsson.imei",
            "com.motorola.IMEI",
            "com.samsung.imei",
            "com.siemens.imei"
        };

        String imei = null;
        // Takes the first non-null value among the listed system properties, or null when none is
        // set.
        for (int i = 0; i < properties.length; i++) {
            imei = System.getProperty(properties[i]);
            if (imei != null) {
                break;
            }
        }
        return imei;
    }
}
