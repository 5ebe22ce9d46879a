// Stand-in for the survey server at http://survey.example/gsa/, which can't be had here: a small
// HTTP server on the JDK's com.sun.net.httpserver that keeps records and images in memory.
// The app keeps its URLs and reaches it through the JVM's http.proxyHost and http.proxyPort.
package example.survey;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Nothing outlives stop(): each new server starts with no records and no images.
 */
public class SurveyServer {

    /** The record fields in the order upload.sync sends them as b to n. */
    private static final String[] FIELDS = {"serial", "district", "block", "phone", "count_people", "count_people1",
            "lpg", "light", "led", "bima1", "bima11", "bima2", "bima22"};

    private final HttpServer server;
    private final List<Map<String, String>> records = new ArrayList<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    /** Runs the stand-in alone: java -cp target/classes example.survey.SurveyServer [port]. */
    public static void main(String[] args) throws IOException {
        SurveyServer server = new SurveyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Survey server stand-in on 127.0.0.1:" + server.port());
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public SurveyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        post("/gsa/sync.php", this::sync);
        post("/gsa/upload_img.php", this::uploadImage);
        post("/gsa/get_report.php", this::report);
        post("/gsa/get_pic_id.php", this::nextRecord);
        post("/gsa/update_db.php", this::update);
        server.createContext("/gsa/images/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] image = images.get(path.substring(path.lastIndexOf('/') + 1));
            respond(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the records held, each with its fields and "updated". */
    public synchronized List<Map<String, String>> records() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> record : records) {
            copy.add(new HashMap<>(record));
        }
        return copy;
    }

    public byte[] image(String name) {
        return images.get(name);
    }

    private synchronized String sync(Map<String, String> form) {
        Map<String, String> record = new HashMap<>();
        for (int i = 0; i < FIELDS.length; i++) {
            record.put(FIELDS[i], form.get(String.valueOf((char) ('b' + i))));
        }
        record.put("updated", "no");
        records.add(record);
        return "success";
    }

    private String uploadImage(Map<String, String> form) {
        String name = form.get("img_name");
        if (name == null || form.get("image") == null) {
            return "missing image";
        }
        try {
            images.put(name, Base64.getMimeDecoder().decode(form.get("image")));
            return "success";
        } catch (IllegalArgumentException e) {
            return "image not Base64";
        }
    }

    /** "(T)/U/": the records of that district and block, and how many of them are updated. */
    private synchronized String report(Map<String, String> form) {
        int total = 0, updated = 0;
        for (Map<String, String> record : records) {
            if (inPlace(record, form)) {
                total++;
                if (record.get("updated").equals("yes")) {
                    updated++;
                }
            }
        }
        return "(" + total + ")/" + updated + "/";
    }

    /** The serial of the first record of that district and block not yet updated. */
    private synchronized String nextRecord(Map<String, String> form) {
        for (Map<String, String> record : records) {
            if (inPlace(record, form) && record.get("updated").equals("no")) {
                return record.get("serial");
            }
        }
        return "";
    }

    private synchronized String update(Map<String, String> form) {
        for (Map<String, String> record : records) {
            if (record.get("serial").equals(form.get("s_no"))) {
                record.putAll(form);
                record.put("updated", "yes");
                return "success";
            }
        }
        return "no record " + form.get("s_no");
    }

    private static boolean inPlace(Map<String, String> record, Map<String, String> form) {
        return record.get("district").equals(form.get("district")) && record.get("block").equals(form.get("village"));
    }

    private void post(String path, Function<Map<String, String>, String> answer) {
        server.createContext(path, exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
            respond(exchange, 200, answer.apply(form).getBytes(StandardCharsets.UTF_8));
        });
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
