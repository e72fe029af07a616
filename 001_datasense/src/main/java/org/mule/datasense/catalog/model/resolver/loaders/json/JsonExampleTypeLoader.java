/*
 * Turns a sample JSON document into a type. load parses the text once and hands the root to infer,
 * which recurses through objects and arrays and maps each value to a type built by the shared type
 * factory. The example and alias annotations go only into the root call; every nested value is
 * inferred with an empty annotation list.
 */
package org.mule.datasense.catalog.model.resolver.loaders.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.datasense.catalog.model.annotation.ExampleAnnotation;
import org.mule.datasense.catalog.model.annotation.TypeAliasAnnotation;
import org.mule.datasense.catalog.model.resolver.loaders.TypeFactory;
import org.mule.datasense.common.loader.json.JsonUtils;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;

/**
 * Infers a type from a JSON example. Every field of an object is required; an array takes the type
 * of its first element; a whole number is an int.
 */
public class JsonExampleTypeLoader implements TypeLoader {

    private final String example;
    private final TypeFactory typeFactory;

    public JsonExampleTypeLoader(String example, TypeFactory typeFactory) {
        this.example = example;
        this.typeFactory = typeFactory;
    }

    /**
     * The example's type, annotated with the example (as compact JSON) and the catalog name.
     */
    @Override
    public Optional<MetadataType> load(String typeIdentifier) {
        // The text is parsed again on every load call; nothing is cached in the instance.
        final JsonElement root = JsonUtils.parse(example);
        return Optional.of(infer(root, Arrays.asList(new ExampleAnnotation(root.toString()), new TypeAliasAnnotation(typeIdentifier))));
    }

    private MetadataType infer(JsonElement value, List<TypeAnnotation> annotations) {
        if (value.isJsonObject()) {
            final List<ObjectFieldType> fields = new ArrayList<>();
            // Fields follow the entry order of the parsed object. Each field is marked required
            // and not repeated, and its type is inferred without annotations.
            value.getAsJsonObject().entrySet().forEach(entry -> fields.add(
                typeFactory.field(new QName(entry.getKey()), infer(entry.getValue(), Collections.emptyList()), true, false,
                                  Collections.emptyList())));
            return typeFactory.objectType(fields, false, null, annotations);
        } else if (value.isJsonArray()) {
            // Only the first element decides the item type. [] gives Any, and [3, "a"] gives a
            // number marked int, with the later string ignored.
            final MetadataType item = value.getAsJsonArray().isEmpty() ? typeFactory.anyType()
                : infer(value.getAsJsonArray().get(0), Collections.emptyList());
            return typeFactory.arrayType(item, annotations);
        } else if (value.isJsonNull()) {
            return typeFactory.nullType();
        }
        // Only primitives get here. A value that is neither boolean nor number is a JSON string
        // and falls through to the string type at the end.
        final JsonPrimitive primitive = value.getAsJsonPrimitive();
        final List<TypeAnnotation> typeAnnotations = new ArrayList<>();
        if (primitive.isBoolean()) {
            typeAnnotations.addAll(annotations);
            return typeFactory.booleanType(typeAnnotations);
        } else if (primitive.isNumber()) {
            // The int type id is added before the caller's annotations, so for a whole root number
            // it comes ahead of the example and alias.
            if (isWhole(primitive.getAsString())) {
                typeAnnotations.add(new TypeIdAnnotation("int"));
            }
            typeAnnotations.addAll(annotations);
            return typeFactory.numberType(typeAnnotations);
        }
        typeAnnotations.addAll(annotations);
        return typeFactory.stringType(typeAnnotations);
    }

    /**
     * A number written without a fraction or an exponent.
     */
    private static boolean isWhole(String number) {
        // Checks the number's text one character at a time. "-42" passes, while "4.2" fails on the
        // dot and "1e3" fails on the e.
        return number.chars().allMatch(c -> c == '-' || Character.isDigit(c));
    }
}
