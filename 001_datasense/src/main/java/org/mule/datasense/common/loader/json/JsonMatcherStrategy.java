package org.mule.datasense.common.loader.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * How a {@link JsonMatcher} looks inside the element it wraps: by property name for an object, by
 * position for an array.
 */
public interface JsonMatcherStrategy {

    Optional<JsonMatcher> match(String name);

    Optional<Stream<JsonMatcher>> matchMany(String name);

    Optional<Stream<JsonMatcher>> matchMany();

    Optional<JsonPrimitive> matchAttribute(String name);

    JsonElement element();
}
