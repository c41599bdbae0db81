// A stand-in for the poll server (its api.ashx handler), which can't be had: it answers the MIDlet's
// requests on loopback from the polls in polls.xml beside it, keeping votes, profiles, feedback and
// uploaded logs in memory. JDK only. Start: java stubs/PollServer.java [port] [options]
//   --polls FILE        the polls data file (default stubs/polls.xml)
//   --ad FILE           an image sent before every response body (AdsSize header)
//   --setting Key=Value a setting pushed with every response (repeatable)
//   --stored Key=Value  stored data sent with every response (repeatable)
//   --message Itext     a message sent once, on the next response ('I' info, 'E' error)
//   --redirect BASE     send every request to the same path and query on BASE
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PollServer {
    static class Poll {
        String id, title, desc;
        List<String> choices = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
    }

    final List<Poll> polls = new ArrayList<>();
    final Map<String, String> settings = new LinkedHashMap<>(), stored = new LinkedHashMap<>();
    final Map<String, Map<String, String>> profiles = new LinkedHashMap<>();
    final Map<String, List<String>> feedback = new LinkedHashMap<>(), logs = new LinkedHashMap<>();
    byte[] ad;
    String message, redirect;

    public static void main(String[] args) throws Exception {
        PollServer s = new PollServer();
        int port = 8080;
        String pollsFile = "stubs/polls.xml";
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--polls")) pollsFile = args[++i];
            else if (a.equals("--ad")) s.ad = Files.readAllBytes(new File(args[++i]).toPath());
            else if (a.equals("--setting")) put(s.settings, args[++i]);
            else if (a.equals("--stored")) put(s.stored, args[++i]);
            else if (a.equals("--message")) s.message = args[++i];
            else if (a.equals("--redirect")) s.redirect = args[++i];
            else port = Integer.parseInt(a);
        }
        s.load(new File(pollsFile));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", ex -> {
            try {
                s.handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
        http.start();
        System.out.println("poll server stand-in on http://localhost:" + port);
    }

    static void put(Map<String, String> map, String keyValue) {
        int eq = keyValue.indexOf('=');
        map.put(keyValue.substring(0, eq), keyValue.substring(eq + 1));
    }

    void load(File file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        NodeList pollNodes = root.getChildNodes();
        for (int i = 0; i < pollNodes.getLength(); i++) {
            if (!(pollNodes.item(i) instanceof Element)) continue;
            Element e = (Element) pollNodes.item(i);
            Poll p = new Poll();
            p.id = e.getAttribute("id");
            p.title = e.getAttribute("title");
            p.desc = e.getAttribute("desc");
            NodeList choiceNodes = e.getElementsByTagName("*");
            for (int j = 0; j < choiceNodes.getLength(); j++) {
                Element c = (Element) choiceNodes.item(j);
                p.choices.add(c.getAttribute("title"));
                p.counts.add(Integer.parseInt(c.getAttribute("count")));
            }
            polls.add(p);
        }
    }

    /** The client's Util.decodeHex reads four hex digits a character. */
    static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) sb.append(String.format("%04x", (int) c));
        return sb.toString();
    }

    static String attr(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String user = ex.getRequestHeaders().getFirst("userid");
        String op = q.get("op");
        StringBuilder line = new StringBuilder(op + " userid=" + user);

        byte[] posted = ex.getRequestBody().readAllBytes();
        if (posted.length > 0) {
            List<String> kept = logs.computeIfAbsent(user, k -> new ArrayList<>());
            int n = 0;
            for (String entry : new String(posted, StandardCharsets.UTF_8).split("##")) {
                if (!entry.isEmpty()) {
                    kept.add(entry);
                    n++;
                }
            }
            line.append(" logs=").append(n);
        }
        String storedCount = ex.getRequestHeaders().getFirst("StoredDataCount");
        if (storedCount != null) {
            for (int i = 0; i < Integer.parseInt(storedCount); i++) {
                line.append(" stored:").append(ex.getRequestHeaders().getFirst("StoredDataKeys" + i))
                    .append('=').append(ex.getRequestHeaders().getFirst("StoredDataValues" + i));
            }
        }

        if (redirect != null) {
            String target = redirect + ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query);
            ex.getResponseHeaders().add("RedirectCount", "1");
            ex.getResponseHeaders().add("RedirectURLs0", target);
            System.out.println(line.append(" redirected to ").append(target));
            ex.sendResponseHeaders(200, -1);
            return;
        }

        String body = "";
        int status = 200;
        if ("get_polls".equals(op)) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<polls>\n");
            for (Poll p : polls) {
                xml.append("<poll id=\"").append(attr(p.id)).append("\" title=\"").append(attr(p.title))
                    .append("\" desc=\"").append(attr(p.desc)).append("\">\n");
                for (int i = 0; i < p.choices.size(); i++) {
                    xml.append("<choice title=\"").append(attr(p.choices.get(i))).append("\" count=\"")
                        .append(p.counts.get(i)).append("\"/>\n");
                }
                xml.append("</poll>\n");
            }
            body = xml.append("</polls>\n").toString();
            line.append(" polls=").append(polls.size());
        } else if ("vote".equals(op)) {
            Poll poll = null;
            for (Poll p : polls) if (p.id.equals(q.get("poll_id"))) poll = p;
            int index = -1;
            try {
                index = Integer.parseInt(q.get("index"));
            } catch (NumberFormatException e) {
                // answered below as out of range
            }
            if (poll == null || index < 0 || index >= poll.choices.size()) {
                status = 404;
                line.append(" unknown poll or choice: ").append(q.get("poll_id")).append('/').append(q.get("index"));
            } else {
                poll.counts.set(index, poll.counts.get(index) + 1);
                line.append(" poll=").append(poll.id).append(" index=").append(index)
                    .append(" count=").append(poll.counts.get(index));
            }
        } else if ("register".equals(op)) {
            Map<String, String> profile = new LinkedHashMap<>(q);
            profile.remove("op");
            profiles.put(user, profile);
            line.append(" profile=").append(profile);
        } else if ("feedback".equals(op)) {
            feedback.computeIfAbsent(user, k -> new ArrayList<>()).add(q.get("feedback"));
            line.append(" feedback=").append(q.get("feedback"));
        } else {
            status = 400;
            line.append(" unknown op");
        }

        if (status == 200) {
            addArray(ex, "SettingsCount", "SettingsKeys", "SettingsValues", settings, true);
            addArray(ex, "StoredDataCount", "StoredDataKeys", "StoredDataValues", stored, false);
            if (message != null) {
                ex.getResponseHeaders().add("InfoHeadersCount", "1");
                ex.getResponseHeaders().add("InfoHeaders0", message.charAt(0) + hex(message.substring(1)));
                line.append(" message=").append(message);
                message = null;
            }
        }
        System.out.println(line);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (status == 200 && ad != null) {
            ex.getResponseHeaders().add("AdsSize", String.valueOf(ad.length));
            out.write(ad);
        }
        out.write(body.getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, out.size() == 0 ? -1 : out.size());
        try (OutputStream os = ex.getResponseBody()) {
            out.writeTo(os);
        }
    }

    static void addArray(HttpExchange ex, String count, String keys, String values, Map<String, String> map, boolean hexValues) {
        if (map.isEmpty()) return;
        ex.getResponseHeaders().add(count, String.valueOf(map.size()));
        int i = 0;
        for (Map.Entry<String, String> e : map.entrySet()) {
            ex.getResponseHeaders().add(keys + i, e.getKey());
            ex.getResponseHeaders().add(values + i, hexValues ? hex(e.getValue()) : e.getValue());
            i++;
        }
    }
}
