/*
 * Navigates a parsed Gson tree. A matcher wraps one element and hands each lookup to a strategy
 * picked by the element's kind, object or array. The strategy is built on the first lookup and
 * then kept. The match methods return Optional values or Optional streams. The require methods
 * turn an empty result into a JsonMatcherException that names the missing part and the wrapped
 * element. Static helpers build matchers from elements that may be null.
 */
package org.mule.datasense.common.loader.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Optional;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Reads a JSON document step by step. The match methods give an empty result when a part is
 * missing; the require methods throw {@link JsonMatcherException}.
 */
public class JsonMatcher {

    private final JsonElement jsonElement;
    /**
     * Created on first use, so that a matcher can wrap a primitive, for which no strategy exists.
     */
    private JsonMatcherStrategy jsonMatcherStrategy;

    public JsonMatcher(JsonElement jsonElement) {
        this.jsonElement = jsonElement;
    }

    public static Stream<JsonElement> jsonArrayStream(JsonArray jsonArray) {
        return StreamSupport.stream(jsonArray.spliterator(), false);
    }

    public static Optional<JsonMatcher> createMatcher(JsonElement jsonElement) {
        // Both Java null (an absent property) and JSON null give empty, so the result of
        // JsonObject.get can be passed straight in.
        return jsonElement == null || jsonElement.isJsonNull() ? Optional.empty() : Optional.of(new JsonMatcher(jsonElement));
    }

    public static JsonMatcher createRequiredMatcher(JsonElement jsonElement) {
        // Unlike require, a missing element here raises IllegalArgumentException, not
        // JsonMatcherException.
        return createMatcher(jsonElement).orElseThrow(() -> new IllegalArgumentException("A JSON element is required."));
    }

    public static Optional<JsonMatcher> match(JsonElement jsonElement, String name) {
        return createMatcher(jsonElement).flatMap(jsonMatcher -> jsonMatcher.match(name));
    }

    public static JsonMatcherStrategy createStrategy(JsonElement jsonElement) {
        if (jsonElement.isJsonObject()) {
            return new JsonObjectStrategy(jsonElement.getAsJsonObject());
        } else if (jsonElement.isJsonArray()) {
            return new JsonArrayStrategy(jsonElement.getAsJsonArray());
        }
        // Primitives end up here, so any lookup on a matcher that wraps a string or number throws.
        // element() still works on it.
        throw new IllegalArgumentException(String.format("No matcher strategy for JSON element %s.", jsonElement));
    }

    private JsonMatcherStrategy strategy() {
        // Cached after the first call, so the element's kind is checked once per matcher.
        if (jsonMatcherStrategy == null) {
            jsonMatcherStrategy = createStrategy(jsonElement);
        }
        return jsonMatcherStrategy;
    }

    public Optional<JsonMatcher> match(String name) {
        return strategy().match(name);
    }

    public JsonMatcher require(String name) {
        return match(name).orElseThrow(() -> missing(name));
    }

    public Optional<Stream<JsonMatcher>> matchMany(String name) {
        return strategy().matchMany(name);
    }

    public Optional<Stream<JsonMatcher>> matchMany() {
        return strategy().matchMany();
    }

    public Stream<JsonMatcher> requireMany(String name) {
        // On an object, a property that is not an array still gives a one-element stream. So this
        // throws only when the property is absent or JSON null.
        return matchMany(name).orElseThrow(() -> missing(name));
    }

    public Optional<JsonPrimitive> matchAttribute(String name) {
        return strategy().matchAttribute(name);
    }

    public JsonPrimitive requireAttribute(String name) {
        return matchAttribute(name).orElseThrow(() -> missing(name));
    }

    public Optional<String> matchString(String name) {
        // Only primitive values match, so a property that holds an object or array gives empty
        // rather than a string.
        return matchAttribute(name).map(JsonPrimitive::getAsString);
    }

    public String requireString(String name) {
        return requireAttribute(name).getAsString();
    }

    public JsonElement element() {
        return jsonElement;
    }

    private JsonMatcherException missing(String name) {
        return new JsonMatcherException(String.format("Required element '%s' not found in %s.", name, jsonElement));
    }
}
