package com.dorbevan.utilities.gson;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Lenient Gson type adapters.
 */
public class TypeAdapters {

    /**
     * Reads a long from a number or a numeric string ("12", "12.0"); null and "" read as null, so a
     * primitive long field keeps its default.
     */
    public static class LongTypeAdapter extends TypeAdapter<Long> {

        @Override
        public void write(JsonWriter out, Long value) throws IOException {
            if (value == null) out.nullValue();
            else out.value(value);
        }

        @Override
        public Long read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.BOOLEAN) {
                return in.nextBoolean() ? 1L : 0L;
            }
            String text = in.nextString().trim();
            if (text.isEmpty()) return null;
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                try {
                    return new BigDecimal(text).toBigInteger().longValueExact();
                } catch (NumberFormatException | ArithmeticException e2) {
                    throw new JsonSyntaxException("Expected a long but was " + text, e2);
                }
            }
        }
    }
}
