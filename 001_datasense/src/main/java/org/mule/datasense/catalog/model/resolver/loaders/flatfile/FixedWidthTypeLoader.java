package org.mule.datasense.catalog.model.resolver.loaders.flatfile;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.datasense.catalog.model.annotation.DescriptionAnnotation;
import org.mule.datasense.catalog.model.annotation.FieldFormatAnnotation;
import org.mule.datasense.catalog.model.annotation.IntAnnotation;
import org.mule.datasense.catalog.model.resolver.loaders.TypeFactory;
import org.mule.datasense.common.loader.json.JsonMatcher;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads the type of the segment of a fixed width flat file definition (a YAML document with the
 * segment's id and its values). A value with values of its own is a group and becomes an object
 * (an array of them with count); any other value is a field of the given type (String, Integer,
 * Decimal or Boolean; String by default), with its length and alignment (LEFT by default). Every
 * field is optional and described by its name.
 */
public class FixedWidthTypeLoader implements TypeLoader {

    private static final String DEFAULT_ALIGN = "LEFT";

    private final String definition;
    private final String schemaPath;
    private final TypeFactory typeFactory;

    public FixedWidthTypeLoader(String definition, String schemaPath, TypeFactory typeFactory) {
        this.definition = definition;
        this.schemaPath = schemaPath;
        this.typeFactory = typeFactory;
    }

    @Override
    public Optional<MetadataType> load(String typeIdentifier) {
        final JsonElement root = new Gson().toJsonTree(new Yaml().load(definition));
        if (!root.isJsonObject()) {
            throw new IllegalArgumentException("A flat file definition must be a mapping.");
        }
        final JsonMatcher segment = JsonMatcher.createRequiredMatcher(root);
        return Optional.of(FlatFileSegments.segmentType(typeFactory, recordType(segment), typeIdentifier,
                                                        segment.matchString("id").orElse(null), schemaPath));
    }

    private MetadataType recordType(JsonMatcher group) {
        final List<ObjectFieldType> fields = new ArrayList<>();
        group.requireMany("values").forEach(value -> {
            final String name = value.requireString("name");
            final MetadataType type;
            final List<TypeAnnotation> fieldAnnotations = new ArrayList<>();
            if (value.match("values").isPresent()) {
                final MetadataType record = recordType(value);
                type = value.matchAttribute("count").isPresent() ? typeFactory.arrayType(record, Collections.emptyList()) : record;
            } else {
                type = fieldType(value.matchString("type").orElse("String"));
                fieldAnnotations.add(new FieldFormatAnnotation(value.requireAttribute("length").getAsInt(),
                                                               value.matchString("align").orElse(DEFAULT_ALIGN)));
            }
            fieldAnnotations.add(new DescriptionAnnotation(name));
            fields.add(typeFactory.field(new QName(name), type, false, false, fieldAnnotations));
        });
        return typeFactory.objectType(fields, false, null, Collections.emptyList());
    }

    private MetadataType fieldType(String type) {
        switch (type) {
            case "Integer":
                return typeFactory.numberType(Collections.singletonList(new IntAnnotation()));
            case "Decimal":
                return typeFactory.numberType(Collections.emptyList());
            case "Boolean":
                return typeFactory.booleanType(Collections.emptyList());
            default:
                return typeFactory.stringType(Collections.emptyList());
        }
    }
}
