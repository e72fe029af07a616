package org.mule.datasense.catalog.builder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.IOUtils;

/**
 * How a catalog type is described: the shape format (for example json-schema or xml-example), the
 * description itself, given inline as content or by a location, and the format's own settings
 * (for example the root element of an XML schema).
 */
public class TypeShapeDefinition {

    private final String format;
    private final String content;
    private final String location;
    private final Map<String, String> attributes;
    private final URI baseUri;

    /**
     * @param format the shape format id
     * @param content the inline description, or null
     * @param location where the description is, relative to baseUri unless absolute; or null
     * @param attributes the settings of the shape format
     * @param baseUri what a relative location is resolved against, or null when unknown
     */
    public TypeShapeDefinition(String format, String content, String location, Map<String, String> attributes, URI baseUri) {
        this.format = format;
        this.content = content;
        this.location = location;
        this.attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
        this.baseUri = baseUri;
    }

    public String getFormat() {
        return format;
    }

    public Optional<String> getLocation() {
        return Optional.ofNullable(location);
    }

    public Optional<String> getAttribute(String name) {
        return Optional.ofNullable(attributes.get(name));
    }

    public Optional<URI> getBaseUri() {
        return Optional.ofNullable(baseUri);
    }

    public TypeShapeDefinition withBaseUri(URI baseUri) {
        return new TypeShapeDefinition(format, content, location, attributes, baseUri);
    }

    /**
     * The location as an absolute URI. The location is a path, so characters such as spaces need
     * no escaping.
     */
    public Optional<URI> resolveLocation() {
        return getLocation().map(location -> {
            if (isAbsolute(location)) {
                return URI.create(location);
            }
            if (baseUri == null) {
                throw new IllegalStateException(String.format("Cannot resolve relative location '%s' without a base URI.", location));
            }
            try {
                return baseUri.resolve(new URI(null, null, location, null));
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(String.format("Invalid location '%s'.", location), e);
            }
        });
    }

    private static boolean isAbsolute(String location) {
        try {
            return new URI(location).isAbsolute();
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * The description: the inline content, else what the location holds (read as UTF-8).
     */
    public String loadContent() {
        if (content != null) {
            return content;
        }
        final URI uri = resolveLocation()
            .orElseThrow(() -> new IllegalStateException("The shape has neither content nor location."));
        try (InputStream inputStream = uri.toURL().openStream()) {
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(String.format("Cannot read %s: %s", uri, e), e);
        }
    }
}
