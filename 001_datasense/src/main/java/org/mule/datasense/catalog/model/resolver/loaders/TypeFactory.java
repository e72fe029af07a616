/*
 * Builds metadata types from the library's default implementations, stamping each one with a
 * single fixed format and an annotation map made from a list. Loaders build types bottom-up:
 * scalars first, then arrays, unions and objects over them. Fields are wrapped through field,
 * which also creates their key. The static annotations helper is the one place where lists become
 * maps, so every type follows the same ordering and null rules.
 */
package org.mule.datasense.catalog.model.resolver.loaders;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultAnyType;
import org.mule.metadata.api.model.impl.DefaultArrayType;
import org.mule.metadata.api.model.impl.DefaultBinaryType;
import org.mule.metadata.api.model.impl.DefaultBooleanType;
import org.mule.metadata.api.model.impl.DefaultDateTimeType;
import org.mule.metadata.api.model.impl.DefaultDateType;
import org.mule.metadata.api.model.impl.DefaultNothingType;
import org.mule.metadata.api.model.impl.DefaultNullType;
import org.mule.metadata.api.model.impl.DefaultNumberType;
import org.mule.metadata.api.model.impl.DefaultObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectKeyType;
import org.mule.metadata.api.model.impl.DefaultObjectType;
import org.mule.metadata.api.model.impl.DefaultStringType;
import org.mule.metadata.api.model.impl.DefaultTimeType;
import org.mule.metadata.api.model.impl.DefaultUnionType;

/**
 * Makes the types of one format with their annotations, for the shape readers. The annotations of
 * a type keep the order they are given in.
 */
public class TypeFactory {

    /**
     * Every type and field key made by this instance carries this format; a loader that needs
     * another format needs another factory.
     */
    private final MetadataFormat format;

    public TypeFactory(MetadataFormat format) {
        this.format = format;
    }

    /**
     * The given annotations in order; null entries are left out.
     */
    public static Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations(List<TypeAnnotation> typeAnnotations) {
        // The LinkedHashMap keeps insertion order. Because it is keyed by annotation class, a
        // later annotation of the same class replaces an earlier one but keeps the first one's
        // position; for example [A1, B, A2] gives {A: A2, B: B}.
        final Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new LinkedHashMap<>();
        typeAnnotations.stream()
            .filter(typeAnnotation -> typeAnnotation != null)
            .forEach(typeAnnotation -> annotations.put(typeAnnotation.getClass(), typeAnnotation));
        return annotations;
    }

    public MetadataType stringType(List<TypeAnnotation> typeAnnotations) {
        return new DefaultStringType(format, annotations(typeAnnotations));
    }

    public MetadataType numberType(List<TypeAnnotation> typeAnnotations) {
        return new DefaultNumberType(format, annotations(typeAnnotations));
    }

    public MetadataType booleanType(List<TypeAnnotation> typeAnnotations) {
        return new DefaultBooleanType(format, annotations(typeAnnotations));
    }

    public MetadataType binaryType(List<TypeAnnotation> typeAnnotations) {
        return new DefaultBinaryType(format, annotations(typeAnnotations));
    }

    public MetadataType dateTimeType(List<TypeAnnotation> typeAnnotations) {
        return new DefaultDateTimeType(format, annotations(typeAnnotations));
    }

    public MetadataType dateType(List<TypeAnnotation> typeAnnotations) {
        return new DefaultDateType(format, annotations(typeAnnotations));
    }

    public MetadataType timeType(List<TypeAnnotation> typeAnnotations) {
        return new DefaultTimeType(format, annotations(typeAnnotations));
    }

    public MetadataType anyType() {
        // The any, null and nothing types take no annotations, so each gets an empty map.
        return new DefaultAnyType(format, annotations(Collections.emptyList()));
    }

    public MetadataType nullType() {
        return new DefaultNullType(format, annotations(Collections.emptyList()));
    }

    public MetadataType nothingType() {
        return new DefaultNothingType(format, annotations(Collections.emptyList()));
    }

    public MetadataType arrayType(MetadataType item, List<TypeAnnotation> typeAnnotations) {
        // The array holds a supplier that always returns this same item instance, so the item has
        // to be fully built before this call.
        return new DefaultArrayType(() -> item, format, annotations(typeAnnotations));
    }

    public MetadataType unionType(List<MetadataType> types, List<TypeAnnotation> typeAnnotations) {
        // Member types keep the list's order; the union is built as given, with no flattening or
        // removal of duplicates here.
        return new DefaultUnionType(types, format, annotations(typeAnnotations));
    }

    /**
     * @param openRestriction the type of the values of fields not listed, or null for a closed object
     */
    public MetadataType objectType(List<ObjectFieldType> fields, boolean ordered, MetadataType openRestriction,
                                   List<TypeAnnotation> typeAnnotations) {
        // The CSV, copybook and fixed width loaders all pass false and null here, giving closed,
        // unordered objects.
        return new DefaultObjectType(fields, ordered, openRestriction, format, annotations(typeAnnotations));
    }

    /**
     * @param fieldAnnotations the annotations of the field itself, printed before its name
     */
    public ObjectFieldType field(QName name, MetadataType value, boolean required, boolean repeated,
                                 List<TypeAnnotation> fieldAnnotations) {
        // The key carries only the name: no pattern, no key attributes and no annotations of its
        // own; the field's annotations go on the field instead.
        final DefaultObjectKeyType key = new DefaultObjectKeyType(Optional.of(name), Optional.empty(), Collections.emptyList(), format,
                                                                  annotations(Collections.emptyList()));
        // required and repeated are passed through as given; the copybook and fixed width loaders
        // mark every field optional, and the CSV loader marks every field required.
        return new DefaultObjectFieldType(key, value, required, repeated, format, annotations(fieldAnnotations));
    }
}
