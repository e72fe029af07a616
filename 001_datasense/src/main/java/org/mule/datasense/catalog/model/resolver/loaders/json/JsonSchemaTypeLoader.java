/*
 * Converts a JSON schema document into a type by recursive descent. load requires an object root;
 * read then works out which kinds a schema object allows, builds one type per kind through the
 * shared type factory and joins several kinds into a union. Nested schemas under items, properties
 * and additionalProperties go back through read with no alias, so only the outermost type carries
 * the catalog name.
 */
package org.mule.datasense.catalog.model.resolver.loaders.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.mule.datasense.catalog.model.annotation.DescriptionAnnotation;
import org.mule.datasense.catalog.model.annotation.IntAnnotation;
import org.mule.datasense.catalog.model.annotation.NumberRangeAnnotation;
import org.mule.datasense.catalog.model.annotation.TypeAliasAnnotation;
import org.mule.datasense.catalog.model.resolver.loaders.TypeFactory;
import org.mule.datasense.common.loader.json.JsonMatcher;
import org.mule.datasense.common.loader.json.JsonUtils;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.annotation.EnumAnnotation;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;

/**
 * Reads the type a JSON schema describes. It knows the types object, array, string, number,
 * integer, boolean and null (also several at once, which give a union), properties with required
 * and additionalProperties, items, enum, minimum and maximum, title (a label of the type) and
 * description (of the field, for a property). Other keywords are ignored.
 */
public class JsonSchemaTypeLoader implements TypeLoader {

    private final String schema;
    private final TypeFactory typeFactory;

    public JsonSchemaTypeLoader(String schema, TypeFactory typeFactory) {
        this.schema = schema;
        this.typeFactory = typeFactory;
    }

    /**
     * The schema's type, with the catalog name as its last annotation.
     */
    @Override
    public Optional<MetadataType> load(String typeIdentifier) {
        final JsonElement root = JsonUtils.parse(schema);
        // Any other root, such as an array or a bare string, is rejected before reading starts.
        if (!root.isJsonObject()) {
            throw new IllegalArgumentException("A JSON schema must be an object.");
        }
        return Optional.of(read(root.getAsJsonObject(), new TypeAliasAnnotation(typeIdentifier)));
    }

    private MetadataType read(JsonObject schema, TypeAnnotation lastAnnotation) {
        final JsonMatcher matcher = JsonMatcher.createRequiredMatcher(schema);
        final List<TypeAnnotation> typeAnnotations = new ArrayList<>();
        matcher.matchString("title").map(LabelAnnotation::new).ifPresent(typeAnnotations::add);
        final List<String> kinds = kinds(matcher);
        final List<MetadataType> types = new ArrayList<>();
        for (String kind : kinds) {
            // With one kind, the title and alias go onto that kind's type. With several kinds,
            // each member is built bare and the annotations move to the union. For example, type
            // ["string", "null"] gives a union of a plain string and null that carries the title
            // and alias.
            types.add(read(kind, matcher, kinds.size() == 1 ? typeAnnotations : Collections.emptyList(),
                           kinds.size() == 1 ? lastAnnotation : null));
        }
        if (types.size() == 1) {
            return types.get(0);
        }
        // A schema with no type keyword and none of properties, items or enum yields Any, and its
        // title is dropped.
        if (types.isEmpty()) {
            return typeFactory.anyType();
        }
        typeAnnotations.add(lastAnnotation);
        return typeFactory.unionType(types, typeAnnotations);
    }

    /**
     * The types the schema allows: its type keyword, else what its other keywords imply.
     */
    private List<String> kinds(JsonMatcher matcher) {
        // The explicit type keyword wins. Otherwise the keywords are checked in this order:
        // properties implies object, then items implies array, then enum implies string. A schema
        // with both properties and items is therefore read as an object.
        final Optional<JsonMatcher> type = matcher.match("type");
        if (type.isPresent()) {
            return type.get().element().isJsonArray()
                ? JsonMatcher.jsonArrayStream(type.get().element().getAsJsonArray()).map(JsonElement::getAsString)
                .collect(Collectors.toList())
                : Collections.singletonList(type.get().element().getAsString());
        } else if (matcher.match("properties").isPresent()) {
            return Collections.singletonList("object");
        } else if (matcher.match("items").isPresent()) {
            return Collections.singletonList("array");
        } else if (matcher.match("enum").isPresent()) {
            return Collections.singletonList("string");
        }
        return Collections.emptyList();
    }

    private MetadataType read(String kind, JsonMatcher matcher, List<TypeAnnotation> typeAnnotations, TypeAnnotation lastAnnotation) {
        // The list is copied because the caller passes either its own list or the immutable empty
        // list, and adding to the empty list directly would throw.
        final List<TypeAnnotation> annotations = new ArrayList<>(typeAnnotations);
        switch (kind) {
            case "object":
                annotations.add(lastAnnotation);
                return readObject(matcher, annotations);
            case "array":
                annotations.add(lastAnnotation);
                // Only a single schema object under items is read. An absent items, or an array of
                // schemas, gives Any as the item type.
                return typeFactory.arrayType(matcher.match("items")
                                                 .filter(items -> items.element().isJsonObject())
                                                 .map(items -> read(items.element().getAsJsonObject(), null))
                                                 .orElseGet(typeFactory::anyType), annotations);
            case "string":
                // Enum entries are taken as strings, and the enum annotation is placed before the
                // alias.
                matcher.matchMany("enum")
                    .map(values -> values.map(value -> value.element().getAsString()).toArray(String[]::new))
                    .map(EnumAnnotation::new)
                    .ifPresent(annotations::add);
                annotations.add(lastAnnotation);
                return typeFactory.stringType(annotations);
            case "number":
            case "integer":
                // Range bounds are read for both number and integer. A single bound still gives a
                // range with the other side null: minimum 0 alone gives the range from 0 to null.
                final Optional<BigDecimal> minimum = matcher.matchAttribute("minimum").map(value -> value.getAsBigDecimal());
                final Optional<BigDecimal> maximum = matcher.matchAttribute("maximum").map(value -> value.getAsBigDecimal());
                if (minimum.isPresent() || maximum.isPresent()) {
                    annotations.add(new NumberRangeAnnotation(minimum.orElse(null), maximum.orElse(null)));
                }
                // integer is read as a number plus an int annotation, which is added after the
                // range.
                if (kind.equals("integer")) {
                    annotations.add(new IntAnnotation());
                }
                annotations.add(lastAnnotation);
                return typeFactory.numberType(annotations);
            case "boolean":
                annotations.add(lastAnnotation);
                return typeFactory.booleanType(annotations);
            case "null":
                // The null kind returns the plain null type, so neither title nor alias is
                // attached to it.
                return typeFactory.nullType();
            default:
                // An unsupported type name, for example "date", stops the whole load.
                throw new IllegalArgumentException(String.format("Unknown JSON schema type '%s'.", kind));
        }
    }

    /**
     * Properties not listed are allowed, as Any, unless additionalProperties is false or a schema.
     */
    private MetadataType readObject(JsonMatcher matcher, List<TypeAnnotation> annotations) {
        // Names under required are collected into a set, so repeated names collapse. A name with
        // no matching property has no effect.
        final Set<String> required = matcher.matchMany("required")
            .map(names -> names.map(name -> name.element().getAsString()).collect(Collectors.toSet()))
            .orElse(Collections.emptySet());
        final List<ObjectFieldType> fields = new ArrayList<>();
        // Fields keep the written order of properties, and each property schema must be an object.
        // A property's description goes on the field, while its title goes on the field's type
        // through read.
        matcher.match("properties").ifPresent(properties -> properties.element().getAsJsonObject().entrySet().forEach(property -> {
            final JsonObject propertySchema = property.getValue().getAsJsonObject();
            final List<TypeAnnotation> fieldAnnotations = new ArrayList<>();
            JsonMatcher.createRequiredMatcher(propertySchema).matchString("description").map(DescriptionAnnotation::new)
                .ifPresent(fieldAnnotations::add);
            fields.add(typeFactory.field(new QName(property.getKey()), read(propertySchema, null), required.contains(property.getKey()),
                                         false, fieldAnnotations));
        }));
        final JsonElement additionalProperties = matcher.element().getAsJsonObject().get("additionalProperties");
        final MetadataType openRestriction;
        // A missing or true additionalProperties leaves the object open to Any values. A schema
        // object makes extra properties take that type. false leaves no open type, so the object
        // is closed.
        if (additionalProperties == null || (additionalProperties.isJsonPrimitive() && additionalProperties.getAsBoolean())) {
            openRestriction = typeFactory.anyType();
        } else if (additionalProperties.isJsonObject()) {
            openRestriction = read(additionalProperties.getAsJsonObject(), null);
        } else {
            openRestriction = null;
        }
        return typeFactory.objectType(fields, false, openRestriction, annotations);
    }
}
