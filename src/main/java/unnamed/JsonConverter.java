/*
 * Singleton wrapping one Gson instance, which is thread-safe and so shared by every call.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

// The app's one JSON converter (Gson).
public final class JsonConverter {
    public static final JsonConverter instance = new JsonConverter();

    private final Gson gson = new Gson();

    public final String toJson(Object src) {
        return gson.toJson(src);
    }

    public final <T> T fromJson(String json, Class<T> type) {
        // Throws JsonSyntaxException on malformed text and returns null for empty input, whereas
        // parseJson returns null in both cases.
        return gson.fromJson(json, type);
    }

    // The JSON object in the text; null when there is none.
    public final JsonObject parseJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // Valid JSON that is not an object, such as "[1]" or "42", makes getAsJsonObject throw
            // IllegalStateException, so it also gives null.
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
