package org.mule.datasense.catalog.loader.json;

import com.google.gson.JsonElement;

import java.io.File;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.datasense.catalog.builder.TypeDefinition;
import org.mule.datasense.catalog.builder.TypeFormats;
import org.mule.datasense.catalog.builder.TypeShapeDefinition;
import org.mule.datasense.catalog.loader.BaseTypesCatalogLoader;
import org.mule.datasense.catalog.loader.TypesCatalogLoaderContext;
import org.mule.datasense.common.loader.json.JsonMatcher;
import org.mule.datasense.common.loader.json.JsonUtils;

/**
 * Reads the type definitions of JSON types documents:
 *
 * <pre>
 * { "types": [
 *     { "name": "Type1", "format": "Json", "shape": { "format": "json-schema", "location": "schemas/type1.json" } },
 *     { "name": "Type2", "format": "Json", "shape": { "format": "json-schema", "content": { ...schema... } } } ] }
 * </pre>
 *
 * The content of a shape is a string, or any other JSON value, which stands for its own JSON
 * text; the other simple properties of a shape are settings of the shape format. Everything else
 * in the document is ignored.
 */
public class TypesCatalogJsonLoader extends BaseTypesCatalogLoader {

    private static final String TYPES = "types";
    private static final String SHAPE = "shape";
    private static final String NAME = "name";
    private static final String FORMAT = "format";
    private static final String LOCATION = "location";
    private static final String CONTENT = "content";

    /**
     * Relative locations resolve against the file they are written in.
     */
    @Override
    protected void loadFiles(List<File> files, TypesCatalogLoaderContext typesCatalogLoaderContext) throws Exception {
        for (File file : files) {
            load(JsonUtils.parse(file), file.toURI(), typesCatalogLoaderContext);
        }
    }

    /**
     * Relative locations resolve against the base URI of the catalog builder.
     */
    @Override
    protected void loadData(List<String> data, TypesCatalogLoaderContext typesCatalogLoaderContext) {
        for (String typesData : data) {
            load(JsonUtils.parse(typesData), null, typesCatalogLoaderContext);
        }
    }

    private void load(JsonElement root, URI baseUri, TypesCatalogLoaderContext typesCatalogLoaderContext) {
        if (!root.isJsonObject()) {
            return;
        }
        JsonMatcher.createRequiredMatcher(root).matchMany(TYPES).ifPresent(types -> types
            .forEach(type -> loadType(type, baseUri).ifPresent(typesCatalogLoaderContext.getTypesCatalogBuilder()::addType)));
    }

    /**
     * A type without a name or without a shape is not one this loader knows, and is skipped.
     */
    private Optional<TypeDefinition> loadType(JsonMatcher type, URI baseUri) {
        if (!type.element().isJsonObject()) {
            return Optional.empty();
        }
        final Optional<String> name = type.matchString(NAME);
        final Optional<JsonMatcher> shape = type.match(SHAPE).filter(matcher -> matcher.element().isJsonObject());
        if (!name.isPresent() || !shape.isPresent()) {
            return Optional.empty();
        }
        return Optional.of(new TypeDefinition(name.get(), type.matchString(FORMAT).map(TypeFormats::fromLabel).orElse(null),
                                              loadShape(shape.get(), baseUri)));
    }

    private TypeShapeDefinition loadShape(JsonMatcher shape, URI baseUri) {
        final Map<String, String> attributes = new LinkedHashMap<>();
        shape.element().getAsJsonObject().entrySet().stream()
            .filter(entry -> entry.getValue().isJsonPrimitive())
            .filter(entry -> !FORMAT.equals(entry.getKey()) && !LOCATION.equals(entry.getKey()) && !CONTENT.equals(entry.getKey()))
            .forEach(entry -> attributes.put(entry.getKey(), entry.getValue().getAsString()));
        final Optional<String> content = shape.match(CONTENT)
            .map(JsonMatcher::element)
            .map(element -> element.isJsonPrimitive() ? element.getAsString() : element.toString());
        return new TypeShapeDefinition(shape.matchString(FORMAT).orElse(null), content.orElse(null),
                                       shape.matchString(LOCATION).orElse(null), attributes, baseUri);
    }
}
