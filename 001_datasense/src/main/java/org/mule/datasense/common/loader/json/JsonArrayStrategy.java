/*
 * Backs a JsonMatcher whose element is a JSON array. Only the nameless matchMany gives results,
 * wrapping each element in its own matcher. Every lookup by name throws IllegalStateException
 * instead of returning empty.
 */
package org.mule.datasense.common.loader.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Walks the elements of a JSON array. An array has no named properties, so the lookups by name
 * are illegal here.
 */
public class JsonArrayStrategy implements JsonMatcherStrategy {

    private final JsonArray jsonArray;

    public JsonArrayStrategy(JsonArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    @Override
    public Optional<JsonMatcher> match(String name) {
        // Because this throws rather than returning empty, require on an array matcher never
        // reaches its missing-element report.
        throw new IllegalStateException(String.format("Cannot match property '%s' on a JSON array.", name));
    }

    @Override
    public Optional<Stream<JsonMatcher>> matchMany(String name) {
        throw new IllegalStateException(String.format("Cannot match property '%s' on a JSON array.", name));
    }

    @Override
    public Optional<Stream<JsonMatcher>> matchMany() {
        // The stream is built lazily from the array's spliterator. Every element becomes a
        // matcher, JSON null and primitives included, since nothing is filtered here.
        return Optional.of(JsonMatcher.jsonArrayStream(jsonArray).map(JsonMatcher::new));
    }

    @Override
    public Optional<JsonPrimitive> matchAttribute(String name) {
        throw new IllegalStateException(String.format("Cannot match attribute '%s' on a JSON array.", name));
    }

    @Override
    public JsonElement element() {
        return jsonArray;
    }
}
