/*
 * Stands for the app's server-side data: the collections (users, outlets, regions, products and
 * SKUs, warehouses, factories, stock, customers, sales, orders, returns, deposits, expenses, audits,
 * messages, attendance, ...) that the replacement server reads from its seed file and keeps in
 * memory while it runs. Objects are kept in the JSON field names the app's parsers read.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class Store {

    private final JsonObject db;

    Store(JsonObject seed) {
        this.db = seed;
    }

    static Store load(Path seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    JsonArray all(String collection) {
        JsonElement e = db.get(collection);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            db.add(collection, e);
        }
        return e.getAsJsonArray();
    }

    JsonObject object(String name) {
        JsonElement e = db.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    JsonElement raw(String name) {
        JsonElement e = db.get(name);
        return e == null ? new JsonArray() : e;
    }

    List<JsonObject> where(String collection, String key, long value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, key) == value) out.add(o);
        }
        return out;
    }

    JsonObject byId(String collection, String key, long id) {
        List<JsonObject> found = where(collection, key, id);
        return found.isEmpty() ? null : found.get(0);
    }

    JsonObject add(String collection, String key, JsonObject o) {
        long next = 1;
        for (JsonElement e : all(collection)) next = Math.max(next, num(e.getAsJsonObject(), key) + 1);
        o.addProperty(key, next);
        all(collection).add(o);
        return o;
    }

    /** The stock row of one owner for one SKU, created at zero when there is none. */
    JsonObject stockRow(String ownerType, long ownerID, long skuID) {
        for (JsonElement e : all("stock")) {
            JsonObject s = e.getAsJsonObject();
            if (ownerType.equals(str(s, "ownerType")) && num(s, "ownerID") == ownerID && num(s, "SkuID") == skuID) return s;
        }
        JsonObject s = new JsonObject();
        s.addProperty("ownerType", ownerType);
        s.addProperty("ownerID", ownerID);
        s.addProperty("SkuID", skuID);
        s.addProperty("currentStock", 0);
        return add("stock", "StockID", s);
    }

    List<JsonObject> stockOf(String ownerType, long ownerID) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all("stock")) {
            JsonObject s = e.getAsJsonObject();
            if (ownerType.equals(str(s, "ownerType")) && num(s, "ownerID") == ownerID) out.add(s);
        }
        return out;
    }

    /** Adds qty (negative to take away) to an owner's stock of a SKU; a null owner type does nothing. */
    void moveStock(String ownerType, long ownerID, long skuID, long qty) {
        if (ownerType == null || ownerID <= 0 || skuID <= 0 || qty == 0) return;
        JsonObject row = stockRow(ownerType, ownerID, skuID);
        row.addProperty("currentStock", num(row, "currentStock") + qty);
    }

    static long num(JsonObject o, String key) {
        if (o == null) return 0;
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) return 0;
        JsonPrimitive p = e.getAsJsonPrimitive();
        try {
            if (p.isBoolean()) return p.getAsBoolean() ? 1 : 0;
            return (long) Double.parseDouble(p.getAsString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static double dbl(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) return 0;
        try {
            return Double.parseDouble(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
