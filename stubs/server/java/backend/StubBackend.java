/*
 * Loads the whole data file into memory once. It then starts a plain HttpServer and an HttpsServer
 * on free loopback ports, plus a front ServerSocket on the requested port, whose daemon thread
 * gives each accepted connection its own tunnel thread. A tunnel reads the first request line byte
 * by byte. For CONNECT it drops the headers and answers 200 before piping raw bytes to the TLS
 * server; otherwise it replays that consumed line to the plain server, and a second thread copies
 * the reply back until either side ends its stream. Both servers share handle, which sends
 * /images/ paths to files in the files folder beside the data file and /api/ paths through answer
 * to the endpoint methods, each answer wrapped by envelope: a Refused exception still gets HTTP
 * 200 with Status false, an unknown endpoint 404 and any other runtime failure 500. Accepted posts
 * append one line to a synchronized list that received copies, and stop closes the front socket
 * and both servers.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's REST backend. Answers the endpoints of network.BinovationInterface and
 * games.helpers.ApiInterface under /api/ from one data file, and serves files under /images/.
 * Rows with CouncilID 0 belong to every council. DateModified values in the data file are UTC.
 * Clients reach it as their proxy: plain requests are answered as they are, and a CONNECT tunnel
 * (how a client sends https through a proxy) ends in TLS with the certificate in tls.p12, made for
 * admin.wastecollect.example; trust.p12 holds that certificate for the client's trust store.
 */
public class StubBackend {
    private static final DateTimeFormatter ROW_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter CHANGED_SINCE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSZ");
    /** How many upcoming dates each collection route lists. */
    private static final int ROUTE_DATES = 12;
    /** Most products one bin game level shows; the game lays out five. */
    private static final int GAME_PRODUCTS = 5;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final Path files;
    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket front;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** A request the backend refuses: answered with Status false and this message as Error. */
    private static class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StubBackend listening on 127.0.0.1:" + backend.port());
        Thread.currentThread().join();
    }

    /**
     * Loads the data file (system property stub.data, default stubs/server/data.json) and listens
     * on 127.0.0.1 at the given port, 0 for any free one.
     */
    public static StubBackend start(int port) throws IOException {
        return new StubBackend(Paths.get(System.getProperty("stub.data", "stubs/server/data.json")), port);
    }

    private StubBackend(Path dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        files = dataFile.toAbsolutePath().getParent().resolve("files").normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls(dataFile.toAbsolutePath().getParent().resolve("tls.p12"))));
        secure.createContext("/", this::handle);
        secure.start();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "StubBackend proxy");
        accept.setDaemon(true);
        accept.start();
    }

    private static SSLContext tls(Path keyStore) throws IOException {
        try (InputStream in = Files.newInputStream(keyStore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "stubtls".toCharArray());
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, "stubtls".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // Already closed.
        }
        server.stop(0);
        secure.stop(0);
    }

    /** The one-line records of accepted posts, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    // ---- Proxy front ----

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                Thread tunnel = new Thread(() -> tunnel(client), "StubBackend tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (IOException e) {
                // Closed by stop().
            }
        }
    }

    /** A CONNECT request is tunnelled to the TLS server, any other request to the plain one. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
                line.write(b);
            }
            line.write('\n');
            boolean connect = line.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            if (connect) {
                // Skip the CONNECT request's headers, up to the empty line.
                for (int newlines = 1, b = in.read(); b >= 0; b = in.read()) {
                    newlines = b == '\n' ? newlines + 1 : b == '\r' ? newlines : 0;
                    if (newlines == 2) {
                        break;
                    }
                }
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            try (Socket target = new Socket("127.0.0.1", (connect ? secure : server).getAddress().getPort())) {
                if (!connect) {
                    line.writeTo(target.getOutputStream());
                }
                Thread back = new Thread(() -> copy(target, c), "StubBackend tunnel back");
                back.setDaemon(true);
                back.start();
                copy(c, target);
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // The client or the server closed the connection.
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // The other side closed first.
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Proxy requests carry an absolute URI; its path is what matters.
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.startsWith("/images/")) {
                serveFile(exchange, path.substring("/images/".length()));
                return;
            }
            String endpoint = path.startsWith("/api/") ? path.substring(5).replaceAll("/$", "") : null;
            JsonObject answer;
            int code = 200;
            try {
                answer = endpoint == null ? null : answer(endpoint, params(exchange));
                if (answer == null) {
                    code = 404;
                    answer = fail("No such endpoint: " + path, null);
                }
            } catch (Refused e) {
                answer = fail(e.getMessage(), null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                answer = fail("Server error: " + e, null);
            }
            send(exchange, code, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Query parameters and form fields together; form fields win. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decodeInto(params, exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decodeInto(params, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void decodeInto(Map<String, String> params, String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange exchange, String relative) throws IOException {
        Path file = files.resolve(relative).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", ("Not found: " + relative).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- Routing ----

    /** Endpoint paths are relative to /api/, without a trailing slash. Null for an unknown one. */
    private JsonObject answer(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "Council/Summary": return councilSummary(p);
            case "Council": return ok(data.getAsJsonArray("Councils"));
            case "Bin": return ok(changedRows("Bins", council(p, "CouncilID"), p));
            case "Product": return ok(changedRows("Products", council(p, "CouncilID"), p));
            case "Notice": return ok(changedRows("Notices", council(p, "CouncilID"), p));
            case "Tip": return ok(changedRows("Tips", council(p, "CouncilID"), p));
            case "News": return ok(changedRows("News", council(p, "CouncilID"), p));
            // The app sends the council id of the categories call under CategoryID.
            case "Category": return ok(changedRows("Categories", council(p, "CategoryID"), p));
            case "CollectionAddress/Search": return addressSearch(p);
            case "Device": return device(p);
            case "ContactForm": return contactForm(p);
            case "DrawEntry": return drawEntry(p);
            case "EnviReport": return enviReport(p);
            case "games/search": return quiz(p);
            case "bingames/detail": return binGame(p);
            case "notification/detail": return notifications(p);
            case "news/prioritydetail": return priorityArticle(p);
            case "appdata/detail": return appData();
            default: break;
        }
        if (endpoint.startsWith("Council/")) {
            long id = number(endpoint.substring("Council/".length()), "council id");
            return ok(find("Councils", "CouncilID", id, "Unknown council " + id));
        }
        if (endpoint.startsWith("CollectionAddress/")) {
            long id = number(endpoint.substring("CollectionAddress/".length()), "address id");
            return ok(address(find("Addresses", "CollectionAddressID", id, "Unknown address " + id)));
        }
        return null;
    }

    // ---- Lists ----

    private JsonObject councilSummary(Map<String, String> p) {
        String include = p.get("includeInactive");
        boolean all = include != null && !include.isEmpty() && number(include, "includeInactive") != 0;
        JsonArray councils = new JsonArray();
        for (JsonObject council : rows("Councils")) {
            if (all || council.get("Active").getAsInt() == 1) {
                // The summary carries the council's own fields, not its child arrays and maps.
                JsonObject summary = new JsonObject();
                for (Map.Entry<String, JsonElement> field : council.entrySet()) {
                    if (field.getValue().isJsonPrimitive()) {
                        summary.add(field.getKey(), field.getValue());
                    }
                }
                councils.add(summary);
            }
        }
        return ok(councils);
    }

    /** The council's rows of a table, only those modified after changedSince when it is given. */
    private JsonArray changedRows(String table, long councilId, Map<String, String> p) {
        Instant since = null;
        String changedSince = p.get("changedSince");
        if (changedSince != null && !changedSince.isEmpty()) {
            try {
                since = OffsetDateTime.parse(changedSince, CHANGED_SINCE).toInstant();
            } catch (DateTimeParseException e) {
                throw new Refused("changedSince must look like 2024-03-01 09:00:00.000+0000");
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject row : councilRows(table, "CouncilID", councilId)) {
            if (since == null || LocalDateTime.parse(row.get("DateModified").getAsString(), ROW_TIME).toInstant(ZoneOffset.UTC).isAfter(since)) {
                result.add(row);
            }
        }
        return result;
    }

    // ---- Addresses ----

    private JsonObject addressSearch(Map<String, String> p) {
        long councilId = council(p, "CouncilID");
        String postcode = required(p, "Postcode").replaceAll("\\s", "");
        String number = p.getOrDefault("Number", "").trim();
        JsonArray found = new JsonArray();
        for (JsonObject address : councilRows("Addresses", "CouncilID", councilId)) {
            if (address.get("Postcode").getAsString().replaceAll("\\s", "").equalsIgnoreCase(postcode)
                    && (number.isEmpty() || address.get("Number").getAsString().equalsIgnoreCase(number))) {
                found.add(address(address));
            }
        }
        return ok(found);
    }

    /** The address as the app reads it: its routes with dates computed from today. */
    private JsonObject address(JsonObject row) {
        JsonObject address = row.deepCopy();
        JsonArray routes = new JsonArray();
        for (JsonElement routeId : address.remove("RouteIDs").getAsJsonArray()) {
            routes.add(route(find("CollectionRoutes", "CollectionRouteID", routeId.getAsLong(), "Unknown route " + routeId)));
        }
        address.add("CollectionRoutes", routes);
        return address;
    }

    /** A route collects on FirstDate and every IntervalDays after it; lists the next dates from today. */
    private static JsonObject route(JsonObject rule) {
        LocalDate first = LocalDate.parse(rule.get("FirstDate").getAsString());
        int interval = rule.get("IntervalDays").getAsInt();
        LocalDate today = LocalDate.now();
        LocalDate next = first;
        if (first.isBefore(today)) {
            long periods = (ChronoUnit.DAYS.between(first, today) + interval - 1) / interval;
            next = first.plusDays(periods * interval);
        }
        JsonArray dates = new JsonArray();
        for (int i = 0; i < ROUTE_DATES; i++) {
            dates.add(next.plusDays((long) i * interval).toString());
        }
        JsonObject route = new JsonObject();
        route.add("CollectionRouteID", rule.get("CollectionRouteID"));
        route.add("BinID", rule.get("BinID"));
        route.addProperty("NextCollection", next.toString());
        route.add("Dates", dates);
        return route;
    }

    // ---- Posts ----

    private JsonObject device(Map<String, String> p) {
        long councilId = council(p, "CouncilID");
        String type = required(p, "DeviceType");
        String token = required(p, "FCMDeviceIdentifier");
        long route = number(p.getOrDefault("CollectionRouteID", "0"), "CollectionRouteID");
        return record("Device", "council", councilId, "type", type, "token", token, "route", route,
                "api", p.getOrDefault("ApiVersion", ""), "modified", p.getOrDefault("DateModified", ""));
    }

    private JsonObject contactForm(Map<String, String> p) {
        long councilId = council(p, "CouncilID");
        String name = required(p, "Name");
        String type = required(p, "ContactType");
        String[] emailPhone = emailOrPhone(p);
        return record("ContactForm", "council", councilId, "type", type, "name", name, "email", emailPhone[0],
                "phone", emailPhone[1], "reason", p.getOrDefault("Reason", ""),
                "appReason", p.getOrDefault("ContactBinovationReason", ""), "comments", p.getOrDefault("Comments", ""));
    }

    private JsonObject drawEntry(Map<String, String> p) {
        long councilId = council(p, "CouncilID");
        String name = required(p, "Name");
        String[] emailPhone = emailOrPhone(p);
        return record("DrawEntry", "council", councilId, "name", name, "email", emailPhone[0], "phone", emailPhone[1]);
    }

    private JsonObject enviReport(Map<String, String> p) {
        long councilId = council(p, "CouncilID");
        String classification = required(p, "Classification");
        boolean known = false;
        for (JsonElement c : find("Councils", "CouncilID", councilId, "").getAsJsonArray("ReportClassifications")) {
            known |= c.getAsJsonObject().get("Name").getAsString().equals(classification);
        }
        if (!known) {
            throw new Refused("Unknown classification " + classification);
        }
        int imageBytes;
        try {
            imageBytes = Base64.getMimeDecoder().decode(p.getOrDefault("Image", "")).length;
        } catch (IllegalArgumentException e) {
            throw new Refused("Image is not valid Base64");
        }
        return record("EnviReport", "council", councilId, "classification", classification,
                "location", p.getOrDefault("Location", ""), "email", p.getOrDefault("ReportedByEmail", ""),
                "note", p.getOrDefault("Note", ""), "ref", p.getOrDefault("ReportedByRef", ""), "imageBytes", imageBytes);
    }

    private static String[] emailOrPhone(Map<String, String> p) {
        String email = p.getOrDefault("Email", "").trim();
        String phone = p.getOrDefault("Phone", "").trim();
        if (email.isEmpty() && phone.isEmpty()) {
            throw new Refused("Missing field Email or Phone");
        }
        return new String[] {email, phone};
    }

    /** Prints and keeps one line for an accepted post: its kind, then key=value pairs. */
    private JsonObject record(String kind, Object... pairs) {
        StringBuilder line = new StringBuilder(kind);
        for (int i = 0; i < pairs.length; i += 2) {
            line.append(' ').append(pairs[i]).append('=').append(gson.toJson(pairs[i + 1]));
        }
        received.add(line.toString());
        System.out.println(line);
        System.out.flush();
        return ok(null);
    }

    // ---- Retrofit 2 endpoints ----

    private JsonObject quiz(Map<String, String> p) {
        long councilId;
        try {
            councilId = council(p, "CouncilID");
        } catch (Refused e) {
            // The quiz screen reads Data before anything else, so a refusal still carries a list.
            return fail(e.getMessage(), new JsonArray());
        }
        return ok(toArray(councilRows("Quiz", "CouncilID", councilId)));
    }

    /**
     * Three bin colours of the council (in bin order, each with game products) and up to five
     * products for those bins, shuffled, so every product has a bin to go in.
     */
    private JsonObject binGame(Map<String, String> p) {
        long councilId = council(p, "CouncilID");
        List<JsonObject> products = councilRows("GameProducts", "CouncilID", councilId);
        Set<String> colours = new LinkedHashSet<>();
        List<JsonObject> bins = councilRows("Bins", "CouncilID", councilId);
        bins.sort((a, b) -> a.get("Order").getAsInt() - b.get("Order").getAsInt());
        for (JsonObject bin : bins) {
            String colour = bin.get("Colour").getAsString();
            if (colours.size() < 3 && products.stream().anyMatch(g -> g.get("bincolor").getAsString().equals(colour))) {
                colours.add(colour);
            }
        }
        if (colours.size() < 3) {
            throw new Refused("Council " + councilId + " has fewer than three bins for the game");
        }
        products.removeIf(g -> !colours.contains(g.get("bincolor").getAsString()));
        Collections.shuffle(products);
        JsonArray binColor = new JsonArray();
        colours.forEach(binColor::add);
        JsonObject game = new JsonObject();
        game.add("bin_color", binColor);
        game.add("bin_data", toArray(products.subList(0, Math.min(GAME_PRODUCTS, products.size()))));
        game.addProperty("winCount", Math.min(GAME_PRODUCTS, products.size()));
        return ok(game);
    }

    /** The council's notifications for every device plus those for the given device_id, newest first. */
    private JsonObject notifications(Map<String, String> p) {
        long councilId = council(p, "CouncilID");
        String device = p.getOrDefault("device_id", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : rows("Notifications")) {
            String to = n.get("DeviceID").getAsString();
            if (n.get("council_id").getAsLong() == councilId && (to.isEmpty() || to.equals(device))) {
                list.add(n);
            }
        }
        list.sort((a, b) -> b.get("date_time").getAsString().compareTo(a.get("date_time").getAsString()));
        return ok(toArray(list));
    }

    private JsonObject priorityArticle(Map<String, String> p) {
        long councilId = council(p, "CouncilID");
        long order = number(required(p, "order"), "order");
        for (JsonObject article : councilRows("PriorityArticles", "CouncilID", councilId)) {
            if (article.get("Order").getAsLong() == order) {
                return ok(article);
            }
        }
        throw new Refused("No priority article with order " + order);
    }

    private JsonObject appData() {
        JsonObject appData = new JsonObject();
        appData.add("intro_content", data.get("IntroText"));
        return ok(appData);
    }

    // ---- Data helpers ----

    private List<JsonObject> rows(String table) {
        List<JsonObject> rows = new ArrayList<>();
        data.getAsJsonArray(table).forEach(row -> rows.add(row.getAsJsonObject()));
        return rows;
    }

    /** Rows of the council, and rows with council 0 that belong to every council. */
    private List<JsonObject> councilRows(String table, String key, long councilId) {
        List<JsonObject> rows = rows(table);
        rows.removeIf(row -> row.get(key).getAsLong() != councilId && row.get(key).getAsLong() != 0);
        return rows;
    }

    private JsonObject find(String table, String key, long id, String notFound) {
        for (JsonObject row : rows(table)) {
            if (row.get(key).getAsLong() == id) {
                return row;
            }
        }
        throw new Refused(notFound);
    }

    /** The id of an existing council sent under the given key. */
    private long council(Map<String, String> p, String key) {
        long id = number(required(p, key), key);
        find("Councils", "CouncilID", id, "Unknown council " + id);
        return id;
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Refused("Missing field " + key);
        }
        return value.trim();
    }

    private static long number(String text, String what) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new Refused(what + " must be a number, not " + text);
        }
    }

    private static JsonArray toArray(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    private static JsonObject ok(JsonElement data) {
        return envelope(true, "OK", "", data);
    }

    private static JsonObject fail(String error, JsonElement data) {
        return envelope(false, error, error, data);
    }

    /** The envelope every answer uses; Data is left out when null. */
    private static JsonObject envelope(boolean status, String message, String error, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Status", status);
        answer.addProperty("Message", message);
        answer.addProperty("Error", error);
        if (data != null) {
            answer.add("Data", data);
        }
        return answer;
    }
}
