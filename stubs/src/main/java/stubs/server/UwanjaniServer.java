/*
 * Stands for the app's own server (the .../api/v1 endpoints of NortatraConfig, EnterpriseConfig and
 * the module repositories). A small replacement on loopback: it reads its data from a seed file
 * (stubs/data/seed.json), answers each request the app sends at the path and action the app uses
 * with the JSON its parsers read, computed from what it stores, and keeps what the app posts.
 * The app is pointed at it by the system property uwanjani.server (read in SabianOnlineHandler.getUrl).
 *
 * Start: java -cp <classes>:<gson.jar> stubs.server.UwanjaniServer [port] [seed.json]
 * In tests: String base = UwanjaniServer.start(); System.setProperty("uwanjani.server", base);
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Serves the app's API over HTTP on the loopback address, using a Store loaded from a JSON seed
 * file. Each request's query string, form, multipart or JSON body is flattened into one string
 * map. The route method then reduces the path after "/v1" to an endpoint name and a numeric id.
 * Login, reset and tax are answered without a token; any other path needs a user whose Token
 * equals apiToken. Reads build replies from the stored collections, while posts keep the posted
 * record and move stock or inventory counts between users, customers, warehouses and factories.
 * Routing runs under a lock on the store. A Reply exception becomes a JSON error body with its
 * status, and any other exception gives status 500 with the exception's text.
 */
public final class UwanjaniServer {

    static final int STATUS_FORBIDDEN = 403;     // NortatraConfig.STATUS_CODE_FORBIDDEN
    static final int STATUS_UNACCEPTABLE = 406;  // NortatraConfig.STATUS_CODE_UNACCEPTABLE

    private static final Gson GSON = new Gson();
    private final Store store;
    private HttpServer http;

    public UwanjaniServer(Store store) {
        this.store = store;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/data/seed.json");
        UwanjaniServer server = new UwanjaniServer(Store.load(seed));
        System.out.println("Uwanjani server replacement on " + server.listen(port)
                + " (run the app with -Duwanjani.server=" + server.baseUrl() + ")");
    }

    /** Starts a server on a free loopback port with the default seed file; returns its base URL. */
    public static String start() throws IOException {
        return start(Paths.get(System.getProperty("stub.data", "stubs/data/seed.json")));
    }

    public static String start(Path seedFile) throws IOException {
        return new UwanjaniServer(Store.load(seedFile)).listen(0);
    }

    public String listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Reply extends RuntimeException {
        final int status;
        Reply(int status, String message, String action) {
            super(message);
            this.status = status;
            this.action = action;
        }
        final String action;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> params = readParams(ex);
            JsonElement result;
            synchronized (store) {
                result = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), params, ex);
            }
            body = result.toString();
        } catch (Reply r) {
            status = r.status;
            JsonObject err = new JsonObject();
            err.addProperty("message", r.getMessage());
            err.addProperty("success", false);
            if (r.action != null) {
                JsonObject a = new JsonObject();
                a.addProperty("title", "Log in");
                a.addProperty("action", r.action);
                JsonArray actions = new JsonArray();
                actions.add(a);
                err.add("actions", actions);
            }
            body = err.toString();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> readParams(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), params);
        byte[] raw = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        String text = new String(raw, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String original = ex.getRequestHeaders().getFirst("Content-Type");
            int b = original.toLowerCase(Locale.ROOT).indexOf("boundary=");
            if (b >= 0) boundary = "--" + original.substring(b + 9).replace("\"", "").split(";")[0].trim();
            String all = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (m.find()) params.put(m.group(1),
                        new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (text.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } else {
            decodeForm(text, params);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) params.put("Authorization", auth);
        return params;
    }

    private static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- routing

    /**
     * The app's URLs put the API under differing prefixes (/uwanjani/api/v1, /app/api/v1, /api/v1,
     * /v1); everything after "/v1" names the endpoint. Numeric segments are the record id.
     */
    JsonElement route(String method, String path, Map<String, String> p, HttpExchange ex) {
        int v1 = path.indexOf("/v1");
        String rest = v1 < 0 ? path : path.substring(v1 + 3);
        StringBuilder name = new StringBuilder();
        long id = -1;
        for (String seg : rest.split("/")) {
            if (seg.isEmpty()) continue;
            if (seg.matches("-?\\d+")) { id = Long.parseLong(seg); continue; }
            if (name.length() > 0) name.append('/');
            name.append(seg);
        }
        String r = name.toString();
        String action = p.get("action");
        boolean post = "POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method);

        if (r.equals("login")) return login(p);
        if (r.equals("reset")) return reset(p);
        if (r.startsWith("tax")) return tax(p);

        JsonObject user = authenticate(p);
        return post ? handlePost(r, action, id, p, user) : handleGet(r, action, id, p, user);
    }

    private JsonObject authenticate(Map<String, String> p) {
        String token = p.get("apiToken");
        if (token == null || token.isEmpty())
            throw new Reply(STATUS_FORBIDDEN, "You are not logged in. Please log in to continue", "logIn");
        for (JsonElement e : store.all("users"))
            if (token.equals(Store.str(e.getAsJsonObject(), "Token"))) return e.getAsJsonObject();
        throw new Reply(STATUS_FORBIDDEN, "Your session has expired. Please log in again", "logIn");
    }

    // ---------------------------------------------------------------- login, reset, tax

    private JsonElement login(Map<String, String> p) {
        String login = first(p, "Email", "email", "Username", "username", "UserName", "Phone", "phone", "UserID", "login");
        String password = first(p, "Password", "password");
        if (login == null || password == null)
            throw new Reply(STATUS_UNACCEPTABLE, "Please enter your username and password", null);
        for (JsonElement e : store.all("users")) {
            JsonObject u = e.getAsJsonObject();
            boolean match = login.equalsIgnoreCase(String.valueOf(Store.str(u, "email")))
                    || login.equals(Store.str(u, "Phone")) || login.equals(Store.str(u, "UserID"));
            if (!match) continue;
            if (!password.equals(Store.str(u, "Password")))
                throw new Reply(STATUS_UNACCEPTABLE, "Wrong username or password", null);
            if (Store.str(u, "Token") == null) u.addProperty("Token", UUID.randomUUID().toString());
            return userOut(u);
        }
        throw new Reply(STATUS_UNACCEPTABLE, "Wrong username or password", null);
    }

    private JsonElement reset(Map<String, String> p) {
        String userId = first(p, "UserID", "Email", "email");
        String phone = first(p, "Phone");
        for (JsonElement e : store.all("users")) {
            JsonObject u = e.getAsJsonObject();
            boolean known = userId != null && (userId.equals(Store.str(u, "UserID")) || userId.equalsIgnoreCase(String.valueOf(Store.str(u, "email"))));
            if (known && phone != null && phone.replaceFirst("^0", "").equals(String.valueOf(Store.str(u, "Phone")).replaceFirst("^0", ""))) {
                String fresh = String.valueOf(100000 + (long) (Math.random() * 900000));
                u.addProperty("Password", fresh);
                u.remove("Token");
                System.out.println("[uwanjani-server] password of user " + Store.str(u, "UserID") + " reset to " + fresh);
                return new JsonPrimitive("A new password has been sent to " + (p.getOrDefault("Code", "") + " " + phone).trim());
            }
        }
        throw new Reply(STATUS_UNACCEPTABLE, "No user with that ID and phone number was found", null);
    }

    /** The tax signing endpoint named in the settings (sales.taxEndpoints). */
    private JsonElement tax(Map<String, String> p) {
        JsonObject auth = obj(obj(obj(store.object("settings"), "sales"), "taxEndpoints"), "auth");
        String expected = Store.str(auth, "type") + " " + Store.str(auth, "value");
        if (!expected.equals(p.get("Authorization"))) throw new Reply(STATUS_FORBIDDEN, "Invalid tax credentials", null);
        JsonObject r = new JsonObject();
        JsonObject rec = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("Authorization")) rec.addProperty(e.getKey(), e.getValue());
        store.add("taxInvoices", "ID", rec);
        String n = String.format("%010d", Store.num(rec, "ID"));
        r.addProperty("cu_invoice_number", "CU" + n);
        r.addProperty("cu_serial_number", "SN" + n);
        r.addProperty("invoice_number", p.getOrDefault("invoice_number", n));
        r.addProperty("verify_url", "http://127.0.0.1/verify/" + n);
        return r;
    }

    // ---------------------------------------------------------------- reads

    private JsonElement handleGet(String r, String action, long id, Map<String, String> p, JsonObject u) {
        switch (r) {
            case "admin/filters":
                String f = p.getOrDefault("filter", "");
                if (f.equals("regions")) return regionsOf(u);
                if (f.equals("outlets")) return outletsOf(u);
                JsonArray users = new JsonArray();
                for (JsonElement e : store.all("users")) users.add(userOut(e.getAsJsonObject()));
                return users;
            case "admin":
                JsonObject admin = context(u, p);
                long of = Store.num(obj(p), "FieldUserID");
                JsonObject summary = history(of > 0 ? of : -1, p);
                merge(admin, summary);
                admin.add("report", summary);
                admin.add("users", usersOut());
                return admin;
            case "report":
                JsonObject h = context(u, p);
                h.add("report", history(uid(u), p));
                return h;
            case "enterprise/history/sales":
            case "enterprise/history/warehouse":
                JsonObject sh = context(u, p);
                JsonObject rep = history(uid(u), p);
                rep.add("sales", saleLines(uid(u), p));
                JsonArray issued = new JsonArray();
                for (JsonObject i : store.where("issues", "SalesID", uid(u))) if (within(i, place(i), p)) issued.add(i);
                rep.add("issuedItems", issued);
                rep.add("receipts", list("receipts", "UserID", uid(u)));
                sh.add("salesReport", rep);
                sh.add("report", rep);
                return sh;
            case "messages":
                JsonObject md = context(u, p);
                JsonArray msgs = new JsonArray();
                for (JsonElement e : store.all("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    long to = Store.num(m, "Recipient");
                    if (to <= 0 || to == uid(u) || Store.num(m, "UserID") == uid(u)) msgs.add(messageOut(m));
                }
                md.add("messages", msgs);
                return md;
            case "enterprise/sales":
                if (id > 0) {
                    if ("orders".equals(action)) return list("salesOrders", "CustomerID", id, this::saleOut);
                    if ("issues".equals(action)) {
                        JsonObject vi = context(u, p);
                        vi.add("issues", stockOut("customer", id));
                        return vi;
                    }
                    if ("returns".equals(action)) {
                        JsonObject vr = context(u, p);
                        vr.add("currentStock", stockOut("customer", id));
                        vr.add("currentStockReturns", stockOut("customer", id)); // the stock the vendor holds, offered for return
                        return vr;
                    }
                    JsonObject person = store.byId("users", "UserID", id);
                    JsonObject sp = context(u, p);
                    merge(sp, salesPersonOut(person == null ? u : person));
                    return sp;
                }
                if ("warehouses".equals(action)) return warehousesOf(u);
                if ("expenses".equals(action)) return list("expenses", "UserID", uid(u));
                if ("deposits".equals(action)) return list("deposits", "UserID", uid(u));
                break;
            case "enterprise/warehouse":
                if (id > 0) return warehouseRead(action, id, p, u);
                break;
            case "enterprise/factory":
                if (id > 0) return factoryRead(action, id, p, u);
                break;
            case "enterprise/auditor":
                if (id > 0) return stockOut(p.containsKey("FactoryID") || "factory".equals(action) ? "factory" : "warehouse", id);
                break;
            case "enterprise/inventory":
                JsonObject inv = context(u, p);
                String type = ownerType(p.get("UserType"));
                long party = id > 0 ? id : uid(u);
                // the inventory (catalog items) each party holds; no warehouse or factory named: all of them
                inv.add("stock", inventoryOut(type, party));
                inv.add("factoryStock", inventoryOut("factory", Store.num(obj(p), "FactoryID")));
                inv.add("warehouseStock", inventoryOut("warehouse", Store.num(obj(p), "WarehouseID")));
                inv.add("salesPersonStock", inventoryOut("user", uid(u))); // what the issuing user holds
                inv.add("wareHouses", warehousesOf(null)); // a transfer goes to any of the company's warehouses
                return inv;
            default:
                break;
        }
        // The sync and home reads (MAIN_URL, products, enterprise, sales, warehouse, factory,
        // inventory and auditor homes) all read the same user's working set.
        return context(u, p);
    }

    private JsonElement warehouseRead(String action, long id, Map<String, String> p, JsonObject u) {
        JsonObject w = context(u, p);
        if (action == null) {
            JsonArray stock = stockOut("warehouse", id);
            for (JsonElement e : stock) e.getAsJsonObject().addProperty("orderCount", 0);
            w.add("currentStock", stock);
            w.addProperty("UnReceivedCount", pending("deliveries", "WarehouseID", id).size());
            w.addProperty("UnReceivedStockCount", pending("deliveries", "WarehouseID", id).size());
            return w;
        }
        switch (action) {
            case "unreceived": return items(pending("deliveries", "WarehouseID", id));
            case "transfers":
            case "pendingTransfers":
                List<JsonObject> incoming = pending("transfers", "ToWarehouseID", id);
                long from = "transfers".equals(action) || incoming.isEmpty() ? id : Store.num(incoming.get(0), "WarehouseID");
                w.add("from", warehouseOut(store.byId("warehouses", "ID", from)));
                w.add("stock", "transfers".equals(action) ? stockOut("warehouse", id) : items(incoming));
                w.add("warehouses", warehousesOf(null));
                return w;
            case "returns":
                w.add("currentStock", stockOut("warehouse", id));
                w.add("currentStockReturns", stockOut("warehouse", id)); // the stock that can be returned
                return w;
            case "sales":
                long wh = firstWarehouse(u);
                w.add("currentStock", stockOut("warehouse", wh));
                w.add("issues", stockOut("user", id)); // the stock the sales person holds
                return w;
            case "salesReturns":
                w.add("currentStock", stockOut("user", id));
                w.add("currentStockReturns", stockOut("user", id)); // the stock that can be returned
                return w;
            default:
                w.add("currentStock", stockOut("warehouse", id));
                return w;
        }
    }

    private JsonElement factoryRead(String action, long id, Map<String, String> p, JsonObject u) {
        if (action == null) {
            JsonObject f = context(u, p);
            f.add("currentStock", stockOut("factory", id));
            f.add("usualStock", stockOut("factory", id));
            f.addProperty("UnReceivedCount", pending("warehouseReturns", "FactoryID", id).size());
            return f;
        }
        switch (action) {
            case "warehouse":
                JsonObject f = context(u, p);
                f.add("currentStock", stockOut("warehouse", id));
                f.add("usualStock", stockOut("warehouse", id));
                return f;
            case "warehouseOrders": return items(pending("warehouseOrders", "WarehouseID", id));
            case "warehouseReturns":
                JsonArray returned = items(pending("warehouseReturns", "WarehouseID", id));
                // each line's returned amounts by return type (Returns), which the app shows and confirms
                for (JsonElement e : returned) {
                    JsonObject line = e.getAsJsonObject();
                    if (line.has("returnTypes")) line.add("Returns", line.get("returnTypes"));
                }
                return returned;
            case "warehouseHistory": return items(store.where("deliveries", "WarehouseID", id)); // what the factory issued to it
            case "warehouseVariance": return variance(id, p.get("DateFrom"), p.get("DateTo"));
            default: return stockOut("warehouse", id);
        }
    }

    // ---------------------------------------------------------------- writes

    private JsonElement handlePost(String r, String action, long id, Map<String, String> p, JsonObject u) {
        JsonObject rec = record(p, u);
        String a = action == null ? "" : action;
        switch (r) {
            case "outlets":
                switch (a) {
                    case "checkin":
                    case "checkout":
                        return attendance(rec, a.equals("checkin"), "outletID");
                    case "regionCheckOut":
                        rec.addProperty("RegionID", Store.num(rec, "regionID"));
                        return attendance(rec, false, "outletID");
                    case "update":
                        return outletOut(saveOutlet(obj(rec.get("outlet_data")), u, true));
                    default:
                        return outletOut(saveOutlet(obj(rec.get("outlet_data")), u, false));
                }
            case "audit":
                if (a.equals("survey")) return survey(rec);
                return counted(saved("audits", rec, "audit_data"));
            case "order": {
                JsonObject order = saved("orders", rec, "orderData");
                order.addProperty("OutletID", Store.num(rec, "outletID"));
                // kept as the history rows read an order: its lines and wins, each with its product and SKU, and their counts
                order.add("orders", productLines(arr(order.remove("orderData"))));
                order.add("wins", productLines(arr(order.remove("winData"))));
                java.util.Set<Long> products = new java.util.HashSet<>();
                for (JsonElement e : order.getAsJsonArray("orders")) products.add(Store.num(e.getAsJsonObject(), "ProductID"));
                order.addProperty("OrdersCount", order.getAsJsonArray("orders").size());
                order.addProperty("OrdersProductCount", products.size());
                order.addProperty("OrdersWinCount", order.getAsJsonArray("wins").size());
                // the order's photos: the images param is a JSON array of them, or empty
                order.add("images", rec.get("images") != null && rec.get("images").isJsonArray() ? rec.get("images") : new JsonArray());
                order.add("Outlet", outletOut(store.byId("outlets", "ID", Store.num(rec, "outletID"))));
                return order;
            }
            case "report": {
                if (rec.has("photos") && !rec.get("photos").isJsonPrimitive()) rec.addProperty("photos", rec.get("photos").toString());
                JsonObject eod = store.add("reports", "ReportID", rec);
                eod.addProperty("ID", Store.num(eod, "ReportID"));
                return eod;
            }
            case "messages": {
                rec.addProperty("MessageInfo", Store.str(rec, "Message"));
                rec.addProperty("MessageSource", Store.str(rec, "Source"));
                rec.addProperty("DateCreated", LocalDateTime.now().toString());
                rec.add("PhotoUrl", rec.has("photos") && rec.get("photos").isJsonArray() ? rec.get("photos") : new JsonArray());
                rec.remove("photos");
                return messageOut(store.add("messages", "ID", rec));
            }
            case "sync":
                return sync(rec, u);
            case "enterprise/sales":
                return salesPost(a, id, rec, u);
            case "enterprise/warehouse":
                return warehousePost(a, rec, u);
            case "enterprise/factory":
                return factoryPost(a, rec, u);
            case "enterprise/inventory":
                return inventoryPost(a, rec, u);
            case "enterprise/auditor": {
                String owner = rec.has("FactoryID") ? "factory" : "warehouse";
                long ownerId = Store.num(rec, owner.equals("factory") ? "FactoryID" : "WarehouseID");
                for (JsonElement e : arr(rec.get("Stock"))) {
                    JsonObject s = e.getAsJsonObject();
                    store.stockRow(owner, ownerId, skuId(s)).addProperty("currentStock", qty(s));
                }
                store.add("stockAudits", "ID", rec);
                return new JsonPrimitive(true);
            }
            default:
                // Anything else the app reports (for example the team activity notes) is kept.
                return store.add(r.isEmpty() ? "activity" : r.replace('/', '_'), "ID", rec);
        }
    }

    private JsonObject survey(JsonObject rec) {
        JsonObject survey = obj(rec.get("report"));
        merge(survey, rec);
        survey.remove("report");
        store.add("surveyResponses", "ResponseID", survey);
        // answered as the app reads it back: a survey in its context, with its respondent
        JsonObject answer = survey.deepCopy();
        answer.addProperty("ProductContextType", Store.str(rec, "Context"));
        answer.add("respondent", survey);
        return answer;
    }

    private JsonElement salesPost(String a, long id, JsonObject rec, JsonObject u) {
        switch (a) {
            case "customerAdd":
                return outletOut(saveOutlet(obj(rec.get("customer")), u, false));
            case "customerUpdate":
                return outletOut(saveOutlet(obj(rec.get("customer")), u, true));
            case "expense":
                for (JsonElement e : arr(rec.get("expenses"))) store.add("expenses", "ID", stamp(e.getAsJsonObject(), u));
                return new JsonPrimitive(true);
            case "deposit":
                for (JsonElement e : arr(rec.get("deposits"))) store.add("deposits", "ID", stamp(e.getAsJsonObject(), u));
                return new JsonPrimitive(true);
            case "customerSell":
            case "customerOrder": {
                boolean order = a.equals("customerOrder");
                String key = order ? "orders" : "sales";
                JsonArray lines = arr(rec.get(key));
                long warehouse = Store.num(rec, "WarehouseID");
                boolean deliver = !order || Boolean.parseBoolean(Store.str(rec, "IsConfirm"));
                double total = 0;
                int count = 0;
                for (JsonElement e : lines) {
                    JsonObject line = e.getAsJsonObject();
                    long q = qty(line);
                    count += q;
                    total += q * price(line);
                    if (deliver) {
                        if (warehouse > 0) store.moveStock("warehouse", warehouse, skuId(line), -q);
                        else store.moveStock("user", uid(u), skuId(line), -q);
                        store.moveStock("customer", Store.num(rec, "CustomerID"), skuId(line), q);
                    }
                }
                rec.addProperty("totalQuantity", count);
                rec.addProperty("TotalAmount", total);
                rec.addProperty("TotalPaid", Store.dbl(rec, "totalPaid"));
                rec.addProperty("DeviceTime", Store.str(rec, "date"));
                rec.addProperty("IsDelivered", deliver);
                if (order) {
                    JsonObject existing = store.byId("salesOrders", "ID", Store.num(rec, "OrderID"));
                    if (existing != null) { merge(existing, rec); return saleOut(existing); }
                    JsonObject o = store.add("salesOrders", "ID", rec);
                    o.addProperty("orderNumber", "ORD-" + Store.num(o, "ID"));
                    return saleOut(o);
                }
                return saleOut(store.add("sales", "ID", rec));
            }
            case "customerIssue": {
                long from = Store.num(rec, "WarehouseID");
                // each line's issuingUnits (issuingItems is the items per unit)
                moveAmount(arr(rec.get("Stock")), "issuingUnits", from > 0 ? "warehouse" : "user", from > 0 ? from : uid(u), "customer", Store.num(rec, "SalesID"));
                rec.add("issues", rec.remove("Stock"));
                return store.add("vendorIssues", "ID", rec);
            }
            case "customerReturn": {
                // each line's returned amount: the sum of the amounts typed per return type (issuedItems is the vendor's stock)
                for (JsonElement e : arr(rec.get("Stock"))) {
                    JsonObject s = e.getAsJsonObject();
                    long q = 0;
                    for (JsonElement t : arr(s.get("returnTypes"))) q += Store.num(t.getAsJsonObject(), "amount");
                    store.moveStock("customer", Store.num(rec, "SalesID"), skuId(s), -q);
                    store.moveStock("user", uid(u), skuId(s), q);
                }
                rec.add("currentStockReturns", rec.remove("Stock"));
                return store.add("returns", "ID", rec);
            }
            case "receiptSync": {
                JsonArray out = new JsonArray();
                for (Map.Entry<String, JsonElement> e : rec.entrySet())
                    if (e.getValue().isJsonArray())
                        for (JsonElement r : e.getValue().getAsJsonArray())
                            if (r.isJsonObject()) out.add(store.add("receipts", "ServerID", stamp(r.getAsJsonObject(), u)));
                return out;
            }
            default:
                // check-in and check-out at a customer or warehouse
                if (a.toLowerCase(Locale.ROOT).contains("check"))
                    return attendance(rec, !a.toLowerCase(Locale.ROOT).contains("out"), "outletID");
                return store.add("salesActivity", "ID", rec);
        }
    }

    private JsonElement warehousePost(String a, JsonObject rec, JsonObject u) {
        long wh = Store.num(rec, "WarehouseID");
        if (wh <= 0) wh = firstWarehouse(u);
        JsonArray lines = arr(rec.has("Stock") ? rec.get("Stock") : rec.get("stock"));
        switch (a) {
            case "salesIssue":
                moveAmount(lines, "issuingUnits", "warehouse", wh, "user", Store.num(rec, "SalesID"));
                return saveLines("issues", rec, lines, wh);
            case "salesReturns":
                moveAmount(lines, "totalAmount", "user", Store.num(rec, "SalesID"), "warehouse", wh);
                return saveLines("salesReturns", rec, lines, wh);
            case "transfer":
                for (JsonElement e : lines) {
                    JsonObject s = e.getAsJsonObject();
                    long to = Store.num(s, "ToWarehouseID") > 0 ? Store.num(s, "ToWarehouseID")
                            : Store.num(rec, "ToWarehouseID") > 0 ? Store.num(rec, "ToWarehouseID") : Store.num(rec, "SelectedWarehouseID");
                    // the amount sent is totalItems (currentStock and confirmedStock are the sender's stock)
                    long q = Store.num(s, "totalItems") > 0 ? Store.num(s, "totalItems") : qty(s);
                    store.moveStock("warehouse", wh, skuId(s), -q);
                    JsonObject t = stamp(s.deepCopy(), u);
                    t.addProperty("WarehouseID", wh);
                    t.addProperty("ToWarehouseID", to);
                    t.addProperty("currentStock", q);
                    t.addProperty("totalItems", q);
                    t.addProperty("confirmedStock", q);
                    t.addProperty("pending", true);
                    store.add("transfers", "ID", t);
                    t.addProperty("StockID", Store.num(t, "ID")); // the app's ProductStock.ID
                }
                return new JsonPrimitive(true);
            case "confirmTransfer":
                for (JsonElement e : lines) {
                    JsonObject line = e.getAsJsonObject();
                    JsonObject t = store.byId("transfers", "ID", Store.num(line, line.has("StockID") ? "StockID" : "ID"));
                    if (t != null && t.get("pending").getAsBoolean()) {
                        t.addProperty("pending", false);
                        store.moveStock("warehouse", Store.num(t, "ToWarehouseID"), skuId(t), qty(t));
                    }
                }
                return new JsonPrimitive(true);
            case "return":
                moveAmount(lines, "totalAmount", "warehouse", wh, null, 0);
                return saveLines("warehouseReturns", rec, lines, wh);
            case "order":
                return saveLines("warehouseOrders", rec, lines, wh);
            default:
                // receiving stock (confirmStock or a plain stock post): deliveries waiting for
                // this warehouse are confirmed, and the counted stock is added
                List<JsonElement> counted = new ArrayList<>();
                lines.forEach(counted::add);
                for (JsonObject d : pending("deliveries", "WarehouseID", wh)) {
                    d.addProperty("pending", false);
                    // what was counted of it: the first line left of the delivery's SKU
                    for (JsonElement e : counted)
                        if (e.isJsonObject() && skuId(e.getAsJsonObject()) == skuId(d)) {
                            d.addProperty("receivedStock", qty(e.getAsJsonObject()));
                            counted.remove(e);
                            break;
                        }
                }
                move(lines, null, 0, "warehouse", wh);
                return saveLines("receipts_warehouse", rec, lines, wh);
        }
    }

    private JsonElement factoryPost(String a, JsonObject rec, JsonObject u) {
        JsonArray lines = arr(rec.has("Stock") ? rec.get("Stock") : rec.get("stock"));
        long factory = Store.num(rec, "FactoryID");
        if (factory <= 0) factory = firstOwned("factories", u);
        long wh = Store.num(rec, "WarehouseID");
        switch (a) {
            case "issue":
            case "confirmOrder":
                move(lines, "factory", factory, null, 0);
                for (JsonObject o : pending("warehouseOrders", "WarehouseID", wh)) if (a.equals("confirmOrder")) o.addProperty("pending", false);
                for (JsonElement e : lines) {
                    JsonObject d = stamp(e.getAsJsonObject().deepCopy(), u);
                    d.addProperty("WarehouseID", wh);
                    d.addProperty("FactoryID", factory);
                    d.addProperty("pending", true);
                    store.add("deliveries", "ID", d);
                }
                return new JsonPrimitive(true);
            case "confirmReturn":
                for (JsonObject o : pending("warehouseReturns", "WarehouseID", wh)) o.addProperty("pending", false);
                moveAmount(lines, "totalAmount", null, 0, "factory", factory); // the returned amounts the app confirmed
                return new JsonPrimitive(true);
            default:
                move(lines, null, 0, "factory", factory);
                return saveLines("production", rec, lines, factory);
        }
    }

    private JsonElement inventoryPost(String a, JsonObject rec, JsonObject u) {
        JsonArray lines = arr(rec.has("Stock") ? rec.get("Stock") : rec.get("catalog"));
        String type = ownerType(Store.str(rec, "UserType"));
        long party = Store.num(rec, "SalesID") > 0 ? Store.num(rec, "SalesID") : uid(u);
        long factory = Store.num(rec, "FactoryID"), source = Store.num(rec, "SourceWarehouseID"), target = Store.num(rec, "WarehouseID");
        switch (a) {
            // the other side: the source warehouse or factory named, a warehouse transfer's WarehouseID, else the user
            case "issue":
                // an issued line's count is the quantity typed (currentStock); its conditions are what the recipient holds
                for (JsonElement e : lines) e.getAsJsonObject().remove("conditionList");
                if (source > 0 && target > 0) moveInventory(lines, "warehouse", source, "warehouse", target);
                else if (source > 0 || factory > 0) moveInventory(lines, source > 0 ? "warehouse" : "factory", source > 0 ? source : factory, type, party);
                else moveInventory(lines, type.equals("factory") ? null : "user", uid(u), type, party); // a factory's new stock leaves no one
                break;
            case "return":
                if (factory > 0 || target > 0) moveInventory(lines, type, party, factory > 0 ? "factory" : "warehouse", factory > 0 ? factory : target);
                else moveInventory(lines, type, party, "user", uid(u));
                break;
            case "audit":
                for (JsonElement e : lines) {
                    JsonObject row = inventoryRow(type, party, Store.num(obj(e.getAsJsonObject(), "inventory"), "ID"));
                    row.addProperty("currentStock", Store.num(e.getAsJsonObject(), "currentStock"));
                    JsonArray counted = arr(e.getAsJsonObject().get("conditions")); // what is counted under each condition
                    if (counted.size() > 0) row.add("conditions", counted); else row.remove("conditions");
                }
                break;
            default: {
                // a new catalog item, held by the user who adds it
                JsonObject item = store.add("catalog", "ID", obj(rec.get("catalog")));
                inventoryRow("user", uid(u), Store.num(item, "ID")).addProperty("currentStock", Math.max(0, Store.num(item, "CurrentStock")));
                break;
            }
        }
        store.add("inventory_" + (a.isEmpty() ? "add" : a), "ID", rec);
        return new JsonPrimitive(true);
    }

    /** The offline upload: a JSON file of arrays, each kept in its collection and sent back stored. */
    private JsonElement sync(JsonObject rec, JsonObject u) {
        JsonObject file = obj(rec.get("SyncFile"));
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : file.entrySet()) {
            JsonArray stored = new JsonArray();
            for (JsonElement item : arr(e.getValue())) {
                if (!item.isJsonObject()) continue;
                JsonObject o = stamp(item.getAsJsonObject(), u);
                if (e.getKey().equals("outlets")) stored.add(outletOut(saveOutlet(o, u, Store.num(o, "ID") > 0)));
                else if (e.getKey().equals("checkins")) stored.add(attendance(o, true, "outletID"));
                else if (e.getKey().equals("checkouts") || e.getKey().equals("regionCheckOuts")) stored.add(attendance(o, false, "outletID"));
                // the enterprise kinds, kept where their online requests keep them
                else if (e.getKey().equals("attendance")) stored.add(attendance(o, "CheckIn".equals(Store.str(o, "Type")), "outletID"));
                else if (e.getKey().equals("salesExpense") || e.getKey().equals("salesDeposit")) {
                    salesPost(e.getKey().equals("salesExpense") ? "expense" : "deposit", -1, o, u);
                    stored.add(o);
                }
                else if (e.getKey().equals("sales") || e.getKey().equals("confirmOrders") || e.getKey().equals("orders") && o.has("IsDelivered")) {
                    // a sale record (SaleRecord, SaleOrderRecord) holds as fields what the online sale sends as params
                    o.addProperty("totalPaid", Store.dbl(o, "TotalPaid"));
                    o.addProperty("date", Store.str(o, "DeviceTime"));
                    o.addProperty("IsConfirm", e.getKey().equals("confirmOrders"));
                    if (e.getKey().equals("confirmOrders")) o.addProperty("OrderID", Store.num(o, "ID"));
                    stored.add(salesPost(e.getKey().equals("sales") ? "customerSell" : "customerOrder", -1, o, u));
                }
                else if (e.getKey().equals("newCustomers") || e.getKey().equals("updatedCustomers"))
                    stored.add(outletOut(saveOutlet(o, u, e.getKey().equals("updatedCustomers"))));
                else if (e.getKey().equals("salesIssue") || e.getKey().equals("salesReturn")) {
                    // a vendor record (VendorIssueRecord, VendorReturnRecord): its vendor and lines
                    o.addProperty("SalesID", Store.num(o, "customerID"));
                    o.addProperty("WarehouseID", Store.num(o, "warehouseID"));
                    o.add("Stock", o.remove(e.getKey().equals("salesIssue") ? "issues" : "currentStockReturns"));
                    stored.add(salesPost(e.getKey().equals("salesIssue") ? "customerIssue" : "customerReturn", -1, o, u));
                }
                else if (e.getKey().equals("surveys")) {
                    // a queued survey: its respondent is the report the online survey sends
                    o.add("report", o.remove("respondent"));
                    o.addProperty("OutletID", Store.num(obj(o, "report"), "outletID"));
                    o.addProperty("Context", Store.str(o, "ProductContextType"));
                    stored.add(survey(o));
                }
                else stored.add(store.add(e.getKey(), "ServerID", e.getKey().equals("audits") ? counted(o) : o));
            }
            out.add(e.getKey(), stored);
        }
        return out;
    }

    // ---------------------------------------------------------------- output builders

    private JsonObject context(JsonObject u, Map<String, String> p) {
        JsonObject c = new JsonObject();
        JsonObject sp = salesPersonOut(u);
        c.add("user", sp);
        JsonArray outlets = outletsOf(u);
        c.add("outlets", outlets);
        c.add("customers", outlets);
        c.addProperty("totalCustomers", outlets.size());
        c.addProperty("currentPage", 1);
        c.addProperty("totalPages", 1);
        c.addProperty("userInBounds", true);
        c.add("routes", boundTo(regionsOf(u), p));
        c.add("regions", boundTo(regionsOf(u), p));
        JsonArray products = new JsonArray();
        for (JsonElement e : store.all("products")) products.add(productOut(e.getAsJsonObject()));
        c.add("pushProducts", products);
        c.add("products", products);
        c.add("categories", categories());
        c.add("pricings", store.all("pricings"));
        c.add("attendance", today(list("attendance", "UserID", uid(u))));
        c.add("warehouses", warehousesOf(u));
        c.add("WareHouses", warehousesOf(u));
        // the warehouse section (the drawer's transfers, new stock and orders) lists them with their counts
        JsonObject warehouseSection = new JsonObject();
        warehouseSection.add("WareHouses", c.get("WareHouses"));
        c.add("WareHouse", warehouseSection);
        if (c.getAsJsonArray("warehouses").size() > 0) c.add("currentWarehouse", c.getAsJsonArray("warehouses").get(0));
        JsonArray factories = new JsonArray();
        for (JsonElement e : store.all("factories")) factories.add(factoryOut(e.getAsJsonObject()));
        c.add("factories", factories);
        c.add("Factories", factories);
        long own = firstOwned("factories", u);
        if (own > 0) {
            // the factory section also lists the factories (FactoryHelper's list) and the user's warehouses
            JsonObject section = factoryOut(store.byId("factories", "ID", own));
            section.add("factories", factories);
            section.add("wareHouses", warehousesOf(u));
            c.add("Factory", section);
        }
        JsonArray people = new JsonArray();
        for (JsonElement e : store.all("users"))
            if (hasModule(e.getAsJsonObject(), "LEVEL_SALES_REP") || hasModule(e.getAsJsonObject(), "ENTERPRISE_VENDORS_FEATURE"))
                people.add(salesPersonOut(e.getAsJsonObject()));
        c.add("salesPeople", people);
        c.add("SalesPeople", people);
        c.add("users", usersOut());
        JsonObject records = new JsonObject();
        JsonArray pendingOrders = new JsonArray();
        for (JsonElement e : list("salesOrders", "UserID", uid(u), this::saleOut))
            if (!e.getAsJsonObject().get("IsDelivered").getAsBoolean()) pendingOrders.add(e);
        records.add("pendingOrders", pendingOrders);
        records.add("todaysSales", today(list("sales", "UserID", uid(u), this::saleOut)));
        c.add("salesRecords", records);
        c.add("currentStock", stockOut("user", uid(u)));
        c.add("stock", stockOut("user", uid(u)));
        c.add("settings", store.object("settings"));
        c.addProperty("currency", Store.str(obj(store.object("settings"), "sales"), "currency"));
        for (String k : new String[]{"distributors", "outletTypes", "outletPositions", "customerTypes", "customerPositions",
                "customerTypeCategories", "paymentTypes", "saleTypes", "stockTypes", "expenseTypes", "eodQuestions",
                "terms", "notifications", "surveys", "competitors", "posMaterials", "conditions", "stockStatuses", "returnTypes"})
            c.add(k, store.raw(k));
        c.add("PaymentTypes", store.raw("paymentTypes"));
        c.add("inventory", store.raw("catalog"));
        JsonObject sales = new JsonObject();
        sales.add("Inventory", store.raw("customerInventory"));
        c.add("Sales", sales);
        c.add("catalog", store.raw("catalog"));
        JsonObject usage = new JsonObject();
        usage.add("audits", list("audits", "UserID", uid(u)));
        c.add("history", usage);
        return c;
    }

    /** A history record as the app's history rows read it: with its outlet and its user. */
    private JsonObject withParties(JsonElement e) {
        JsonObject o = e.getAsJsonObject().deepCopy();
        JsonObject outlet = place(o);
        if (!o.has("Outlet") && outlet != null) o.add("Outlet", Store.num(outlet, "ID") > 0 ? outletOut(outlet) : outlet);
        JsonObject region = outlet == null ? null : store.byId("regions", "ID", Store.num(outlet, "RegionID"));
        if (!o.has("Region") && region != null) {
            JsonObject r = region.deepCopy();
            r.addProperty("RouteID", Store.num(region, "ID"));
            o.add("Region", r);
        }
        JsonObject user = store.byId("users", "UserID", Store.num(o, "UserID"));
        if (!o.has("User") && user != null) o.add("User", userOut(user));
        return o;
    }

    /**
     * Where a record was made: its outlet (outletID, OutletID or CustomerID), else its depot (WarehouseID) with the depot's name, region
     * and contact person, named and reached as an outlet's owner (ContactPerson, MobilePhone).
     */
    private JsonObject place(JsonObject o) {
        for (String k : new String[]{"outletID", "OutletID", "CustomerID"})
            if (Store.num(o, k) > 0) return store.byId("outlets", "ID", Store.num(o, k));
        JsonObject w = store.byId("warehouses", "ID", Store.num(o, "WarehouseID"));
        if (w == null) return null;
        JsonObject depot = new JsonObject();
        depot.add("Name", w.get("Name"));
        depot.addProperty("RegionID", Store.num(w, "RegionID"));
        depot.addProperty("WarehouseID", Store.num(w, "ID"));
        depot.add("Region", store.byId("regions", "ID", Store.num(w, "RegionID")));
        JsonObject contact = store.byId("users", "UserID", Store.num(w, "ContactPersonID"));
        if (contact != null) {
            depot.add("ContactPerson", userOut(contact).get("names"));
            depot.add("MobilePhone", contact.get("Phone"));
        }
        return depot;
    }

    /**
     * Whether a record falls within the filters the app sends: its day (serverDate, an outlet's CreatedOn)
     * from DateFrom to DateTo (the sales summary; the admin's FromDate and ToDate, base History's Date), and its place's route (RegionID), outlet (OutletID,
     * CustomerID) and depot (WarehouseID); a filter left out or -1 (All) takes every record.
     */
    private static boolean within(JsonObject o, JsonObject place, Map<String, String> p) {
        String day = Store.str(o, o.has("serverDate") ? "serverDate" : "CreatedOn");
        String from = first(p, "DateFrom", "FromDate", "Date"), to = first(p, "DateTo", "ToDate", "Date");
        if (day != null && (from != null && day.compareTo(from) < 0 || to != null && day.substring(0, Math.min(10, day.length())).compareTo(to) > 0)) return false;
        long warehouse = Store.num(o, "WarehouseID") > 0 ? Store.num(o, "WarehouseID") : Store.num(place, "WarehouseID");
        return matches(p, "RegionID", Store.num(place == null ? o : place, "RegionID")) && matches(p, "OutletID", Store.num(place, "ID"))
                && matches(p, "CustomerID", Store.num(place, "ID")) && matches(p, "WarehouseID", warehouse);
    }

    private static boolean matches(Map<String, String> p, String key, long value) {
        long wanted = Store.num(obj(p), key);
        return wanted <= 0 || wanted == value;
    }

    private JsonObject history(long userId, Map<String, String> p) {
        JsonObject h = new JsonObject();
        String[][] parts = {{"orders", "totalOrders"}, {"audits", "totalAudits"}};
        for (String[] part : parts) {
            JsonArray a = new JsonArray();
            for (JsonElement e : userId > 0 ? list(part[0], "UserID", userId) : store.all(part[0]))
                if (within(e.getAsJsonObject(), place(e.getAsJsonObject()), p)) a.add(withParties(e));
            h.add(part[0], a);
            h.addProperty(part[1], a.size());
        }
        JsonArray ins = new JsonArray(), outs = new JsonArray();
        for (JsonElement e : userId > 0 ? list("attendance", "UserID", userId) : store.all("attendance"))
            if (within(e.getAsJsonObject(), place(e.getAsJsonObject()), p))
                (e.getAsJsonObject().get("IsCheckIn").getAsBoolean() ? ins : outs).add(withParties(e));
        h.add("checkins", ins);
        h.addProperty("totalCheckIns", ins.size());
        h.add("checkouts", outs);
        h.addProperty("totalCheckOuts", outs.size());
        JsonArray outlets = new JsonArray();
        for (JsonElement e : store.all("outlets"))
            if ((userId <= 0 || Store.num(e.getAsJsonObject(), "CreatedBy") == userId) && within(e.getAsJsonObject(), e.getAsJsonObject(), p))
                outlets.add(outletOut(e.getAsJsonObject()));
        h.add("outlets", outlets);
        h.addProperty("totalOutlets", outlets.size());
        h.addProperty("totalWins", 0);
        return h;
    }

    JsonObject userOut(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("Password");
        o.remove("RegionIDs");
        o.addProperty("names", Store.str(u, "FirstName") + " " + Store.str(u, "LastName"));
        if (!o.has("PhotoUrl")) o.addProperty("PhotoUrl", "http://no-photo.example");
        o.add("company", store.byId("companies", "CompanyID", Store.num(u, "CompanyID")));
        o.add("routes", regionsOf(u));
        return o;
    }

    private JsonObject salesPersonOut(JsonObject u) {
        JsonObject o = userOut(u);
        o.add("warehouses", warehousesOf(u));
        o.add("distributors", store.raw("distributors"));
        o.add("targets", store.raw("targets"));
        o.add("currentStock", stockOut("user", uid(u)));
        return o;
    }

    private JsonArray usersOut() {
        JsonArray a = new JsonArray();
        for (JsonElement e : store.all("users")) a.add(userOut(e.getAsJsonObject()));
        return a;
    }

    /** UserIsBound on each region: whether the position the app sent (Latitude, Longitude) lies within its RadiusCover. */
    private static JsonArray boundTo(JsonArray regions, Map<String, String> p) {
        if (p == null || p.get("Latitude") == null || p.get("Longitude") == null) return regions;
        double lat = Math.toRadians(Double.parseDouble(p.get("Latitude"))), lng = Math.toRadians(Double.parseDouble(p.get("Longitude")));
        for (JsonElement e : regions) {
            JsonObject r = e.getAsJsonObject();
            double rLat = Math.toRadians(Store.dbl(r, "Latitude")), rLng = Math.toRadians(Store.dbl(r, "Longitude"));
            double h = Math.pow(Math.sin((rLat - lat) / 2), 2) + Math.cos(lat) * Math.cos(rLat) * Math.pow(Math.sin((rLng - lng) / 2), 2);
            r.addProperty("UserIsBound", 2 * 6371000 * Math.asin(Math.sqrt(h)) <= Store.dbl(r, "RadiusCover"));
        }
        return regions;
    }

    private JsonArray regionsOf(JsonObject u) {
        JsonArray out = new JsonArray();
        JsonArray ids = u == null || Store.num(u, "IsAdmin") == 1 ? null : arr(u.get("RegionIDs"));
        for (JsonElement e : store.all("regions")) {
            JsonObject r = e.getAsJsonObject();
            if (ids != null && !contains(ids, Store.num(r, "ID"))) continue;
            JsonObject o = r.deepCopy();
            o.addProperty("RouteID", Store.num(r, "ID"));
            o.addProperty("UserID", uid(u));
            String day = Store.str(r, "VisitDay");
            if (day == null || day.equals("*"))
                o.addProperty("VisitDay", LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
            out.add(o);
        }
        return out;
    }

    private JsonArray outletsOf(JsonObject u) {
        JsonArray out = new JsonArray();
        JsonArray regions = regionsOf(u);
        for (JsonElement e : store.all("outlets")) {
            long region = Store.num(e.getAsJsonObject(), "RegionID");
            for (JsonElement r : regions)
                if (Store.num(r.getAsJsonObject(), "ID") == region) { out.add(outletOut(e.getAsJsonObject())); break; }
        }
        return out;
    }

    private JsonObject outletOut(JsonObject src) {
        if (src == null) return null;
        JsonObject o = src.deepCopy();
        long id = Store.num(src, "ID");
        o.add("Region", store.byId("regions", "ID", Store.num(src, "RegionID")));
        o.add("OutletType", store.byId("outletTypes", "ID", Store.num(src, "Type")));
        o.add("OutletPosition", store.byId("outletPositions", "ID", Store.num(src, "Position")));
        int ins = 0, outs = 0;
        for (JsonElement e : today(list("attendance", "outletID", id)))
            if (e.getAsJsonObject().get("IsCheckIn").getAsBoolean()) ins++; else outs++;
        o.addProperty("TodaysCheckInCount", ins);
        o.addProperty("TodaysCheckOutCount", outs);
        o.addProperty("TodaysOrdersCount", today(list("orders", "OutletID", id)).size());
        o.addProperty("TodaysAuditCount", today(list("audits", "outletID", id)).size());
        o.addProperty("TodaysSalesCount", today(list("sales", "CustomerID", id)).size());
        int pendingOrders = 0;
        for (JsonElement e : list("salesOrders", "CustomerID", id))
            if (!e.getAsJsonObject().get("IsDelivered").getAsBoolean()) pendingOrders++;
        o.addProperty("PendingOrdersCount", pendingOrders);
        o.add("currentStock", stockOut("customer", id));
        if (Store.num(src, "WarehouseID") > 0) o.add("warehouse", warehouseOut(store.byId("warehouses", "ID", Store.num(src, "WarehouseID"))));
        return o;
    }

    private JsonObject saveOutlet(JsonObject data, JsonObject u, boolean update) {
        JsonObject existing = update ? store.byId("outlets", "ID", Store.num(data, "ID")) : null;
        if (existing != null) {
            merge(existing, data);
            existing.addProperty("LastModified", LocalDateTime.now().toString());
            return existing;
        }
        data.remove("ID");
        data.addProperty("CreatedBy", uid(u));
        data.addProperty("UserID", uid(u));
        data.addProperty("CompanyID", Store.num(u, "CompanyID"));
        data.addProperty("CreatedOn", LocalDateTime.now().toString());
        if (Store.num(data, "RegionID") <= 0 && arr(u.get("RegionIDs")).size() > 0)
            data.addProperty("RegionID", arr(u.get("RegionIDs")).get(0).getAsLong());
        return store.add("outlets", "ID", data);
    }

    private JsonObject productOut(JsonObject p) {
        JsonObject o = p.deepCopy();
        JsonArray skus = new JsonArray(), ids = new JsonArray(), names = new JsonArray();
        for (JsonObject s : store.where("skus", "ProductID", Store.num(p, "ID"))) {
            skus.add(skuOut(s));
            ids.add(Store.num(s, "ID"));
            names.add(Store.str(s, "Name"));
        }
        o.add("skus", skus);
        o.add("SkuIDS", ids);
        o.add("SkuNames", names);
        return o;
    }

    private JsonObject skuOut(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.add("Pricing", list("pricings", "SkuID", Store.num(s, "ID")));
        return o;
    }

    private JsonArray categories() {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.all("categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonArray products = new JsonArray();
            JsonArray skus = new JsonArray(); // the enterprise sync stores a category's SKUs from its own list
            for (JsonObject p : store.where("products", "CategoryID", Store.num(c, "ID"))) {
                products.add(productOut(p));
                for (JsonObject s : store.where("skus", "ProductID", Store.num(p, "ID"))) skus.add(skuOut(s));
            }
            c.add("products", products);
            c.add("skus", skus);
            JsonArray competitors = new JsonArray(); // the base app's competitor pages list a category's own
            for (JsonObject k : store.where("competitors", "CategoryID", Store.num(c, "ID"))) {
                JsonObject one = new JsonObject();
                for (String f : new String[]{"ID", "Name", "CategoryID", "CompanyID"}) one.add(f, k.get(f));
                competitors.add(one);
            }
            c.add("competitors", competitors);
            out.add(c);
        }
        return out;
    }

    private JsonArray stockOut(String ownerType, long ownerID) {
        JsonArray out = new JsonArray();
        for (JsonObject s : store.stockOf(ownerType, ownerID)) out.add(stockLine(s));
        return out;
    }

    private JsonObject stockLine(JsonObject s) {
        JsonObject o = s.deepCopy();
        JsonObject sku = store.byId("skus", "ID", Store.num(s, "SkuID"));
        if (sku != null) {
            o.add("sku", skuOut(sku));
            JsonObject product = store.byId("products", "ID", Store.num(sku, "ProductID"));
            if (product != null) {
                // the line's product with its category, as the app names a line by both
                JsonObject withCategory = product.deepCopy();
                withCategory.add("category", store.byId("categories", "ID", Store.num(product, "CategoryID")));
                o.add("product", withCategory);
            }
        }
        o.addProperty("isApproved", true);
        o.addProperty("currentStockUnits", Store.num(s, "currentStock"));
        return o;
    }

    private JsonObject warehouseOut(JsonObject w) {
        if (w == null) return null;
        JsonObject o = premisesOut(w, "warehouse");
        long id = Store.num(w, "ID");
        o.addProperty("unApprovedStock", pending("deliveries", "WarehouseID", id).size());
        o.addProperty("unApprovedReturns", pending("warehouseReturns", "WarehouseID", id).size());
        o.addProperty("unApprovedOrders", pending("warehouseOrders", "WarehouseID", id).size());
        o.addProperty("unApprovedTransfers", pending("transfers", "ToWarehouseID", id).size());
        o.add("attendances", today(list("attendance", "WarehouseID", id)));
        return o;
    }

    private JsonObject factoryOut(JsonObject f) {
        return f == null ? null : premisesOut(f, "factory");
    }

    /** A depot or factory as the app reads it: without its users, with its contact person, its stock and its region. */
    private JsonObject premisesOut(JsonObject rec, String ownerType) {
        JsonObject o = rec.deepCopy();
        o.remove("UserIDs");
        JsonObject contact = store.byId("users", "UserID", Store.num(rec, "ContactPersonID"));
        if (contact != null) o.add("ContactPerson", userOut(contact));
        o.add("currentStock", stockOut(ownerType, Store.num(rec, "ID")));
        o.add("Region", store.byId("regions", "ID", Store.num(rec, "RegionID")));
        return o;
    }

    private JsonArray warehousesOf(JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.all("warehouses")) {
            JsonObject w = e.getAsJsonObject();
            if (u == null || Store.num(u, "IsAdmin") == 1 || contains(arr(w.get("UserIDs")), uid(u)) || arr(w.get("UserIDs")).size() == 0)
                out.add(warehouseOut(w));
        }
        return out;
    }

    private JsonObject saleOut(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.add("customer", outletOut(store.byId("outlets", "ID", Store.num(s, "CustomerID"))));
        if (Store.num(s, "WarehouseID") > 0) o.add("wareHouse", warehouseOut(store.byId("warehouses", "ID", Store.num(s, "WarehouseID"))));
        return o;
    }

    private JsonObject messageOut(JsonObject m) {
        JsonObject o = m.deepCopy();
        JsonObject sender = store.byId("users", "UserID", Store.num(m, "UserID"));
        JsonObject to = store.byId("users", "UserID", Store.num(m, "Recipient"));
        o.add("Sender", sender == null ? null : userOut(sender));
        o.add("Recipient", to == null ? null : userOut(to));
        o.addProperty("UserMessage", to != null);
        o.addProperty("RouteMessage", to == null);
        return o;
    }

    private JsonObject attendance(JsonObject rec, boolean checkIn, String outletKey) {
        rec.addProperty("IsCheckIn", checkIn);
        rec.addProperty("IsCheckOut", !checkIn);
        rec.addProperty("Type", checkIn ? "CheckIn" : "CheckOut");
        for (String k : new String[]{outletKey, "OutletID", "CustomerID", "customerID"})
            if (Store.num(rec, k) > 0) { rec.addProperty("outletID", Store.num(rec, k)); break; }
        String when = Store.str(rec, "date") == null ? LocalDateTime.now().toString() : Store.str(rec, "date");
        if (!rec.has(checkIn ? "CheckInTime" : "CheckOutTime")) rec.addProperty(checkIn ? "CheckInTime" : "CheckOutTime", when);
        if (rec.has("latitude")) rec.addProperty("Latitude", Store.dbl(rec, "latitude"));
        if (rec.has("longitude")) rec.addProperty("Longitude", Store.dbl(rec, "longitude"));
        if (rec.has("warehouseID")) rec.addProperty("WarehouseID", Store.num(rec, "warehouseID"));
        rec.remove("photo");
        JsonObject a = store.add("attendance", "ID", rec);
        if (!checkIn) a.addProperty("CheckOutID", Store.num(a, "ID"));
        else a.addProperty("CheckInID", Store.num(a, "ID"));
        JsonObject out = a.deepCopy();
        out.add("Outlet", outletOut(store.byId("outlets", "ID", Store.num(a, "outletID"))));
        return out;
    }

    // ---------------------------------------------------------------- helpers

    /** The posted parameters as one record: JSON-valued parameters are kept as JSON. */
    private static JsonObject record(Map<String, String> p, JsonObject u) {
        JsonObject rec = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().equals("apiToken") || e.getKey().equals("Authorization") || e.getKey().equals("globalApiKey")) continue;
            String v = e.getValue().trim();
            JsonElement value = new JsonPrimitive(e.getValue());
            if (v.startsWith("{") || v.startsWith("[")) {
                try { value = JsonParser.parseString(v); } catch (RuntimeException ignored) { }
            }
            rec.add(e.getKey(), value);
        }
        return stamp(rec, u);
    }

    private static JsonObject stamp(JsonObject o, JsonObject u) {
        if (!o.has("UserID") || Store.num(o, "UserID") <= 0) o.addProperty("UserID", uid(u));
        if (!o.has("CompanyID")) o.addProperty("CompanyID", Store.num(u, "CompanyID"));
        o.addProperty("serverDate", LocalDate.now().toString());
        return o;
    }

    private JsonObject saved(String collection, JsonObject rec, String dataKey) {
        JsonObject data = obj(rec.get(dataKey));
        merge(rec, data);
        return store.add(collection, "ID", rec);
    }

    /** An audit as History reads it back: with how many product audits and competitors it holds. */
    private static JsonObject counted(JsonObject audit) {
        audit.addProperty("AuditsCount", arr(audit.get("audits")).size());
        audit.addProperty("CompetitorsCount", arr(audit.get("competitors")).size());
        return audit;
    }

    private JsonObject saveLines(String collection, JsonObject rec, JsonArray lines, long warehouse) {
        rec.add("stock", lines);
        rec.addProperty("WarehouseID", warehouse);
        rec.addProperty("pending", true);
        return store.add(collection, "ID", rec);
    }

    private void move(JsonArray lines, String fromType, long from, String toType, long to) {
        for (JsonElement e : lines) {
            if (!e.isJsonObject()) continue;
            JsonObject s = e.getAsJsonObject();
            store.moveStock(fromType, from, skuId(s), -qty(s));
            store.moveStock(toType, to, skuId(s), qty(s));
        }
    }

    /** Moves each line's amount as the app names it (totalAmount on returns, issuingUnits on issues). */
    private void moveAmount(JsonArray lines, String key, String fromType, long from, String toType, long to) {
        for (JsonElement e : lines) {
            JsonObject s = e.getAsJsonObject();
            store.moveStock(fromType, from, skuId(s), -Store.num(s, key));
            store.moveStock(toType, to, skuId(s), Store.num(s, key));
        }
    }

    private List<JsonObject> pending(String collection, String key, long id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : store.where(collection, key, id)) if (o.has("pending") && o.get("pending").getAsBoolean()) out.add(o);
        return out;
    }

    /**
     * Each SKU the factory issued to a warehouse from one day to another (ISO dates): the units issued
     * (receivingStock) and those the warehouse confirmed receiving (receivedStock), as a stock line.
     */
    private JsonArray variance(long warehouse, String from, String to) {
        Map<Long, JsonObject> bySku = new java.util.LinkedHashMap<>();
        for (JsonObject d : store.where("deliveries", "WarehouseID", warehouse)) {
            String day = Store.str(d, "serverDate");
            if (day == null || day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
            JsonObject line = bySku.computeIfAbsent(skuId(d), sku -> {
                JsonObject o = new JsonObject();
                o.addProperty("SkuID", sku);
                return o;
            });
            line.addProperty("receivingStock", Store.num(line, "receivingStock") + qty(d));
            line.addProperty("receivedStock", Store.num(line, "receivedStock") + Store.num(d, "receivedStock"));
        }
        JsonArray out = new JsonArray();
        for (JsonObject line : bySku.values()) out.add(stockLine(line));
        return out;
    }

    /** Pending records flattened to their stock lines, each with the record's id. */
    private JsonArray items(List<JsonObject> records) {
        JsonArray out = new JsonArray();
        for (JsonObject r : records) {
            JsonArray lines = arr(r.get("stock"));
            if (lines.size() == 0) lines.add(r);
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject().deepCopy();
                line.addProperty("SkuID", skuId(line));
                line = stockLine(line); // with its sku and product, as the app reads a stock line
                if (r.has("serverDate")) line.addProperty("createdOn", Store.str(r, "serverDate"));
                line.addProperty("ID", Store.num(r, "ID"));
                line.addProperty("WareHouseID", Store.num(r, "WarehouseID"));
                out.add(line);
            }
        }
        return out;
    }

    /** The lines of a user's sales as the sale reports read them (ProductSaleHistory): each with totalSold, its customer and depot. */
    private JsonArray saleLines(long userId, Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonObject s : store.where("sales", "UserID", userId))
            if (within(s, place(s), p)) for (JsonElement e : arr(s.get("sales"))) {
                JsonObject line = e.getAsJsonObject().deepCopy();
                line.addProperty("totalSold", qty(line));
                line.add("customer", outletOut(store.byId("outlets", "ID", Store.num(s, "CustomerID"))));
                line.add("warehouse", store.byId("warehouses", "ID", Store.num(s, "WarehouseID")));
                out.add(line);
            }
        return out;
    }

    /** An order's product lines, each with its product and SKU (by ProductID and SKUID) where the app sent none. */
    private JsonArray productLines(JsonArray lines) {
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            if (!line.has("product")) line.add("product", store.byId("products", "ID", Store.num(line, "ProductID")));
            if (!line.has("sku")) line.add("sku", store.byId("skus", "ID", Store.num(line, "SKUID")));
        }
        return lines;
    }

    private JsonArray list(String collection, String key, long id) {
        return list(collection, key, id, o -> o);
    }

    private JsonArray list(String collection, String key, long id, java.util.function.Function<JsonObject, JsonObject> map) {
        JsonArray out = new JsonArray();
        for (JsonObject o : store.where(collection, key, id)) out.add(map.apply(o));
        return out;
    }

    private static JsonArray today(JsonArray a) {
        JsonArray out = new JsonArray();
        String now = LocalDate.now().toString();
        for (JsonElement e : a) if (now.equals(Store.str(e.getAsJsonObject(), "serverDate"))) out.add(e);
        return out;
    }

    private long firstWarehouse(JsonObject u) {
        return firstOwned("warehouses", u);
    }

    private long firstOwned(String collection, JsonObject u) {
        for (JsonElement e : store.all(collection))
            if (contains(arr(e.getAsJsonObject().get("UserIDs")), uid(u))) return Store.num(e.getAsJsonObject(), "ID");
        return -1;
    }

    private static long skuId(JsonObject line) {
        if (line.has("SkuID")) return Store.num(line, "SkuID");
        if (line.get("sku") != null && line.get("sku").isJsonObject()) return Store.num(line.getAsJsonObject("sku"), "ID");
        return Store.num(line, "ID");
    }

    private static long qty(JsonObject line) {
        for (String k : new String[]{"quantity", "issuingItems", "issuingUnits", "receivingStock", "returnedStock",
                "orderCount", "confirmedStock", "issuedItems", "currentStock"})
            if (Store.num(line, k) != 0) return Store.num(line, k);
        return 0;
    }

    private double price(JsonObject line) {
        if (Store.dbl(line, "price") != 0) return Store.dbl(line, "price");
        JsonObject sku = store.byId("skus", "ID", skuId(line));
        return Store.dbl(sku, "Price");
    }

    private static boolean hasModule(JsonObject u, String module) {
        return contains(arr(u.get("modules")), module);
    }

    private static boolean contains(JsonArray a, Object v) {
        for (JsonElement e : a)
            if (v instanceof Long ? e.getAsLong() == (Long) v : e.getAsString().equals(v)) return true;
        return false;
    }

    /** The catalog items an owner holds, each line with its item; ownerID 0: every owner of the type. */
    private JsonArray inventoryOut(String ownerType, long ownerID) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.all("inventoryStock")) {
            JsonObject s = e.getAsJsonObject();
            if (!ownerType.equals(Store.str(s, "ownerType")) || ownerID > 0 && Store.num(s, "ownerID") != ownerID) continue;
            JsonObject o = s.deepCopy();
            o.add("inventory", store.byId("catalog", "ID", Store.num(s, "InventoryID")));
            if (!o.has("conditions") && store.all("conditions").size() > 0) {
                // what is held counts under the first condition (Good) unless the row says otherwise
                JsonObject held = store.all("conditions").get(0).getAsJsonObject().deepCopy();
                held.addProperty("amount", Store.num(s, "currentStock"));
                JsonArray conditions = new JsonArray();
                conditions.add(held);
                o.add("conditions", conditions);
            }
            if (ownerType.equals("warehouse")) o.addProperty("WarehouseID", Store.num(s, "ownerID"));
            if (ownerType.equals("factory")) o.addProperty("FactoryID", Store.num(s, "ownerID"));
            out.add(o);
        }
        return out;
    }

    private JsonObject inventoryRow(String ownerType, long ownerID, long item) {
        for (JsonElement e : store.all("inventoryStock")) {
            JsonObject s = e.getAsJsonObject();
            if (ownerType.equals(Store.str(s, "ownerType")) && Store.num(s, "ownerID") == ownerID && Store.num(s, "InventoryID") == item) return s;
        }
        JsonObject s = new JsonObject();
        s.addProperty("ownerType", ownerType);
        s.addProperty("ownerID", ownerID);
        s.addProperty("InventoryID", item);
        s.addProperty("currentStock", 0);
        return store.add("inventoryStock", "ID", s);
    }

    /** Moves each line's count (the amounts of its conditions, else currentStock) of its catalog item from one owner (none: made) to another. */
    private void moveInventory(JsonArray lines, String fromType, long from, String toType, long to) {
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            long item = Store.num(obj(line, "inventory"), "ID"), q = 0;
            for (JsonElement c : arr(line.get("conditionList"))) q += Store.num(c.getAsJsonObject(), "amount");
            if (arr(line.get("conditionList")).size() == 0) q = Store.num(line, "currentStock");
            JsonObject b = inventoryRow(toType, to, item);
            if (fromType != null) {
                JsonObject a = inventoryRow(fromType, from, item);
                a.addProperty("currentStock", Store.num(a, "currentStock") - q);
                held(a, line, q, -1);
            }
            b.addProperty("currentStock", Store.num(b, "currentStock") + q);
            held(b, line, q, 1);
        }
    }

    /** Where a row keeps its count per condition (an audit's), moves the line's amounts per condition (none: q under the first). */
    private void held(JsonObject row, JsonObject line, long q, long sign) {
        if (!row.has("conditions")) return;
        JsonArray moved = arr(line.get("conditionList"));
        if (moved.size() == 0) {
            JsonObject first = store.all("conditions").get(0).getAsJsonObject().deepCopy();
            first.addProperty("amount", q);
            moved.add(first);
        }
        for (JsonElement m : moved) {
            JsonObject c = null;
            for (JsonElement h : row.getAsJsonArray("conditions"))
                if (Store.num(h.getAsJsonObject(), "ID") == Store.num(m.getAsJsonObject(), "ID")) c = h.getAsJsonObject();
            if (c == null) {
                c = m.getAsJsonObject().deepCopy();
                c.addProperty("amount", 0);
                row.getAsJsonArray("conditions").add(c);
            }
            c.addProperty("amount", Store.num(c, "amount") + sign * Store.num(m.getAsJsonObject(), "amount"));
        }
    }

    /** The inventory subject types (sales, customer, warehouse, factory, factoryWarehouse) as stock owners. */
    private static String ownerType(String subjectType) {
        if (subjectType == null || subjectType.isEmpty() || subjectType.equals("sales") || subjectType.equals("unknown")) return "user";
        return subjectType.equals("factoryWarehouse") ? "warehouse" : subjectType;
    }

    private static long uid(JsonObject u) {
        return Store.num(u, "UserID");
    }

    private static JsonArray arr(JsonElement e) {
        if (e != null && e.isJsonPrimitive()) {
            try { e = JsonParser.parseString(e.getAsString()); } catch (RuntimeException ignored) { }
        }
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject obj(JsonElement e) {
        if (e != null && e.isJsonPrimitive()) {
            try { e = JsonParser.parseString(e.getAsString()); } catch (RuntimeException ignored) { }
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject obj(JsonObject o, String key) {
        return obj(o.get(key));
    }

    private static JsonObject obj(Map<String, String> p) {
        return GSON.toJsonTree(p).getAsJsonObject();
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) if (p.get(k) != null && !p.get(k).isEmpty()) return p.get(k);
        return null;
    }
}
