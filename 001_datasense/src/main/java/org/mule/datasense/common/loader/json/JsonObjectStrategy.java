package org.mule.datasense.common.loader.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Looks up the properties of a JSON object by name. A property that is absent or JSON null is not
 * matched.
 */
public class JsonObjectStrategy implements JsonMatcherStrategy {

    private final JsonObject jsonObject;

    public JsonObjectStrategy(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    private Optional<JsonElement> property(String name) {
        final JsonElement jsonElement = jsonObject.get(name);
        return jsonElement == null || jsonElement.isJsonNull() ? Optional.empty() : Optional.of(jsonElement);
    }

    @Override
    public Optional<JsonMatcher> match(String name) {
        return property(name).map(JsonMatcher::new);
    }

    /**
     * An array property gives one matcher per element; any other value gives a single matcher.
     */
    @Override
    public Optional<Stream<JsonMatcher>> matchMany(String name) {
        return property(name).map(jsonElement -> jsonElement.isJsonArray()
            ? JsonMatcher.jsonArrayStream(jsonElement.getAsJsonArray()).map(JsonMatcher::new)
            : Stream.of(new JsonMatcher(jsonElement)));
    }

    /**
     * One matcher per property value, in document order.
     */
    @Override
    public Optional<Stream<JsonMatcher>> matchMany() {
        return Optional.of(jsonObject.entrySet().stream().map(entry -> new JsonMatcher(entry.getValue())));
    }

    @Override
    public Optional<JsonPrimitive> matchAttribute(String name) {
        return property(name).filter(JsonElement::isJsonPrimitive).map(JsonElement::getAsJsonPrimitive);
    }

    @Override
    public JsonElement element() {
        return jsonObject;
    }
}
