/*
 * Stand-in for Welvivan's PHP backend (api.php, reg.php, users/user_update_app.php, users/last_opp.php)
 * and for Google's Directions API, neither of which can be had here: a small HTTP server on 127.0.0.1
 * that keeps its data in memory and answers in the JSON the app reads. A refused request gets
 * HTTP 200 with status "Error" and a message.
 */
package no.welvivan.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ReplacementServer {

    // A registered user; the transient fields are the server's own and never sent
    public static class Account {
        public String firstName, lastName, phoneNumber, email, userId, expires;
        public boolean approved;
        public transient String pwhash;
        public transient boolean loggedIn;
        public transient String position;
        public transient Map<String, String> answer;
        public transient byte[] proof;
    }

    // The registered users by their id, and the requests received, by name or else by path
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final JsonElement defibrillators;
    private final HttpServer server;

    public ReplacementServer() throws IOException {
        defibrillators = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("defibrillators.json"), UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account register(String firstName, String lastName, String phone, String email, String pwhash) {
        if (byPhone(phone) != null) {
            return null;
        }
        Account account = new Account();
        account.userId = String.valueOf(accounts.size() + 1);
        account.firstName = firstName;
        account.lastName = lastName;
        account.phoneNumber = phone;
        account.email = email;
        account.pwhash = pwhash;
        accounts.put(account.userId, account);
        return account;
    }

    private Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (account.phoneNumber.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = contentType.startsWith("multipart/form-data")
                ? multipart(contentType, body)
                : form(exchange.getRequestURI().getRawQuery() + "&" + new String(body, UTF_8));
        requests.add(fields.containsKey("request") ? fields.get("request") : path);

        Map<String, Object> answer;
        switch (path) {
            case "/api.php":
                answer = api(fields);
                break;
            case "/reg.php":
                answer = register(fields.get("fornavn"), fields.get("etternavn"), fields.get("tlf"),
                        fields.get("epost"), fields.get("passord")) != null
                        ? answer("OK", "Brukeren er registrert")
                        : answer("Error", "Telefonnummeret er allerede registrert");
                break;
            case "/users/user_update_app.php":
                answer = update(fields);
                break;
            case "/users/last_opp.php":
                answer = upload(fields);
                break;
            case "/maps/api/directions/json":
                answer = directions(fields);
                break;
            default:
                answer = answer("Error", "Ukjent adresse");
        }
        byte[] json = new Gson().toJson(answer).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        exchange.getResponseBody().write(json);
        exchange.close();
    }

    private Map<String, Object> api(Map<String, String> fields) {
        String request = String.valueOf(fields.get("request"));
        Map<String, Object> answer = answer("OK", null);
        if (request.equals("login")) {
            Account account = byPhone(fields.get("telefonnr"));
            if (account == null || !account.pwhash.equals(fields.get("pwhash"))) {
                return answer("Error", "Feil telefonnummer eller passord");
            }
            account.loggedIn = true;
            answer.put("user", account);
            answer.put("user_id", account.userId);
            return answer;
        }
        if (request.equals("defibrillators")) {
            answer.put("defibrillators", defibrillators);
            return answer;
        }
        Account account = accounts.get(String.valueOf(fields.get("user_id")));
        if (account == null) {
            return answer("Error", "Ukjent bruker");
        }
        switch (request) {
            case "logout":
                account.loggedIn = false;
                return answer;
            case "location":
                account.position = fields.get("latitude") + "," + fields.get("longitude");
                return answer;
            case "folkehjelp":
                fields.remove("request");
                fields.remove("user_id");
                account.answer = fields;
                return answer;
            default:
                return answer("Error", "Ukjent forespørsel");
        }
    }

    private Map<String, Object> update(Map<String, String> fields) {
        Account account = accounts.get(String.valueOf(fields.get("user_id")));
        if (account == null || !account.pwhash.equals(fields.get("old_pwhash"))) {
            return answer("Error", "Feil passord");
        }
        if ("updateDetails".equals(fields.get("request"))) {
            account.firstName = fields.get("firstName");
            account.lastName = fields.get("lastName");
            account.phoneNumber = fields.get("phoneNumber");
            account.email = fields.get("email");
        }
        else if (!"updatePassword".equals(fields.get("request"))) {
            return answer("Error", "Ukjent forespørsel");
        }
        account.pwhash = fields.get("new_pwhash");
        return answer("OK", "Endringene er lagret");
    }

    private Map<String, Object> upload(Map<String, String> fields) {
        Account account = byPhone(fields.get("telefon"));
        if (account == null || fields.get("fileToUpload") == null) {
            return answer("Error", "Fant ingen bruker med det telefonnummeret");
        }
        account.proof = fields.get("fileToUpload").getBytes(ISO_8859_1);
        return answer("OK", "Kursbeviset er lastet opp");
    }

    // One walking route, straight from the origin to the destination
    private Map<String, Object> directions(Map<String, String> fields) {
        Map<String, Object> answer = new LinkedHashMap<>();
        // Like the Directions API, a missing origin or destination gives INVALID_REQUEST; unlike
        // it, mode, key and every other field are ignored, so a request without a key is still
        // answered.
        if (fields.get("origin") == null || fields.get("destination") == null) {
            answer.put("status", "INVALID_REQUEST");
            return answer;
        }
        // Origin and destination must each be "lat,lng" numbers here, since encode parses every
        // value as a double; the Directions API also takes place names and addresses, which here
        // throw NumberFormatException.
        String points = encode(fields.get("origin") + "," + fields.get("destination"));
        answer.put("status", "OK");
        // The Directions API returns routes that follow roads, with distances, durations and
        // locations per step, and defaults to driving; this gives one route with one leg and one
        // step, always WALKING whatever mode was asked, whose polyline is a single straight
        // segment between the two points.
        answer.put("routes", List.of(Map.of("legs", List.of(Map.of("steps", List.of(
                Map.of("travel_mode", "WALKING", "polyline", Map.of("points", points))))))));
        return answer;
    }

    // Google's encoded polyline format, for "lat,lng,lat,lng,..."
    static String encode(String coordinates) {
        StringBuilder points = new StringBuilder();
        long[] last = new long[2];
        String[] values = coordinates.split(",");
        for (int i = 0; i < values.length; i++) {
            long value = Math.round(Double.parseDouble(values[i]) * 1e5);
            long delta = value - last[i % 2];
            last[i % 2] = value;
            long chunks = delta < 0 ? ~(delta << 1) : delta << 1;
            while (chunks >= 0x20) {
                points.append((char) ((0x20 | (chunks & 0x1f)) + 63));
                chunks >>= 5;
            }
            points.append((char) (chunks + 63));
        }
        return points.toString();
    }

    private static Map<String, Object> answer(String status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        return answer;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), UTF_8));
            }
        }
        return fields;
    }

    // The parts of a multipart body by name, each byte as one character
    private static Map<String, String> multipart(String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (name.find() && start >= 0) {
                fields.put(name.group(1), part.substring(start + 4, part.length() - 2));
            }
        }
        return fields;
    }
}
