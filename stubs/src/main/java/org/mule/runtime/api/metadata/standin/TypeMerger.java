/*
 * Part of the stand-in for the host's expression-language engine (see
 * StandInExpressionLanguageMetadataService); written from this project's calls.
 *
 * Merges types: unify gives a type holding the values of every given type, intersect a type whose
 * values satisfy every given type.
 */
package org.mule.runtime.api.metadata.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NothingType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.model.impl.DefaultAnyType;
import org.mule.metadata.api.model.impl.DefaultArrayType;
import org.mule.metadata.api.model.impl.DefaultNothingType;
import org.mule.metadata.api.model.impl.DefaultObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectType;
import org.mule.metadata.api.model.impl.DefaultUnionType;

class TypeMerger {

    private TypeMerger() {
    }

    /**
     * Unions are flattened and equal members kept once, in the order first seen. Any absorbs
     * everything and Nothing adds nothing. Objects (and arrays) merge into one: objects field by
     * field, a field missing from some of them becoming optional; arrays by unifying their items.
     * What is left of different kinds becomes a union; a single member is returned as it is.
     */
    static MetadataType unify(List<MetadataType> types) {
        List<MetadataType> members = new ArrayList<>();
        flatten(types, members);
        MetadataFormat metadataFormat = formatOf(members);
        if (members.stream().anyMatch(type -> type instanceof AnyType)) {
            return new DefaultAnyType(metadataFormat, Collections.emptyMap());
        }
        members.removeIf(type -> type instanceof NothingType);
        if (members.isEmpty()) {
            return new DefaultNothingType(metadataFormat, Collections.emptyMap());
        }
        List<MetadataType> objects = members.stream().filter(TypeMerger::isPlainObject).collect(Collectors.toList());
        if (objects.size() > 1) {
            members.removeAll(objects.subList(1, objects.size()));
            members.set(members.indexOf(objects.get(0)), mergeObjects(objects, false));
        }
        List<MetadataType> arrays = members.stream().filter(type -> type instanceof ArrayType).collect(Collectors.toList());
        if (arrays.size() > 1) {
            MetadataType item = unify(arrays.stream().map(type -> ((ArrayType) type).getType()).collect(Collectors.toList()));
            members.removeAll(arrays.subList(1, arrays.size()));
            members.set(members.indexOf(arrays.get(0)), new DefaultArrayType(() -> item, arrays.get(0).getMetadataFormat(),
                                                                              annotationsOf(arrays.get(0))));
        }
        List<MetadataType> distinct = members.stream().distinct().collect(Collectors.toList());
        return distinct.size() == 1 ? distinct.get(0) : new DefaultUnionType(distinct, metadataFormat, Collections.emptyMap());
    }

    /**
     * Any adds no requirement. Equal types meet in themselves; objects meet field by field (every
     * field of every object, required where any of them requires it, a shared field's type being
     * the intersection); arrays meet in their items; a union meets another type member by member.
     * Types that have no value in common give Nothing.
     */
    static MetadataType intersect(List<MetadataType> types) {
        List<MetadataType> members = types.stream().filter(type -> !(type instanceof AnyType)).distinct().collect(Collectors.toList());
        MetadataFormat metadataFormat = formatOf(types);
        if (members.isEmpty()) {
            return new DefaultAnyType(metadataFormat, Collections.emptyMap());
        }
        MetadataType result = members.get(0);
        for (MetadataType type : members.subList(1, members.size())) {
            result = meet(result, type, metadataFormat);
        }
        return result;
    }

    private static MetadataType meet(MetadataType left, MetadataType right, MetadataFormat metadataFormat) {
        if (left instanceof AnyType) {
            return right;
        } else if (right instanceof AnyType || left.equals(right)) {
            return left;
        } else if (left instanceof UnionType || right instanceof UnionType) {
            List<MetadataType> leftMembers = left instanceof UnionType ? ((UnionType) left).getTypes() : Collections.singletonList(left);
            List<MetadataType> rightMembers = right instanceof UnionType ? ((UnionType) right).getTypes() : Collections.singletonList(right);
            List<MetadataType> meets = new ArrayList<>();
            for (MetadataType leftMember : leftMembers) {
                for (MetadataType rightMember : rightMembers) {
                    meets.add(meet(leftMember, rightMember, metadataFormat));
                }
            }
            return unify(meets);
        } else if (isPlainObject(left) && isPlainObject(right)) {
            return mergeObjects(List.of(left, right), true);
        } else if (left instanceof ArrayType && right instanceof ArrayType) {
            MetadataType item = meet(((ArrayType) left).getType(), ((ArrayType) right).getType(), metadataFormat);
            return new DefaultArrayType(() -> item, left.getMetadataFormat(), annotationsOf(left));
        } else if (left.getClass() == right.getClass() && !(left instanceof ObjectType)) {
            return left;
        }
        return new DefaultNothingType(metadataFormat, Collections.emptyMap());
    }

    /**
     * Objects other than message or event types (those keep their own shape).
     */
    private static boolean isPlainObject(MetadataType type) {
        return type instanceof ObjectType && type.getClass() == DefaultObjectType.class;
    }

    /**
     * Fields in the order first seen. For unify a field is required only when every object has it
     * required, repeated when any of them is, and its types are unified; for intersect it is required
     * when any object requires it, and its types are intersected. Annotations shared by all the
     * objects are kept.
     */
    private static MetadataType mergeObjects(List<MetadataType> objects, boolean intersect) {
        Map<QName, List<ObjectFieldType>> fieldsByName = new LinkedHashMap<>();
        for (MetadataType object : objects) {
            for (ObjectFieldType field : ((ObjectType) object).getFields()) {
                fieldsByName.computeIfAbsent(field.getKey().getName(), name -> new ArrayList<>()).add(field);
            }
        }
        MetadataFormat metadataFormat = objects.get(0).getMetadataFormat();
        List<ObjectFieldType> fields = new ArrayList<>();
        fieldsByName.forEach((name, sameNameFields) -> {
            List<MetadataType> values = sameNameFields.stream().map(ObjectFieldType::getValue).collect(Collectors.toList());
            boolean required = intersect ? sameNameFields.stream().anyMatch(ObjectFieldType::isRequired)
                    : sameNameFields.size() == objects.size() && sameNameFields.stream().allMatch(ObjectFieldType::isRequired);
            ObjectFieldType first = sameNameFields.get(0);
            boolean repeated = intersect ? first.isRepeated() : sameNameFields.stream().anyMatch(ObjectFieldType::isRepeated);
            MetadataType value = intersect ? intersect(values) : unify(values);
            fields.add(new DefaultObjectFieldType(first.getKey(), value, required, repeated, first.getMetadataFormat(),
                                                  annotationsOf(first)));
        });
        boolean ordered = objects.stream().allMatch(object -> ((ObjectType) object).isOrdered());
        List<MetadataType> openRestrictions = objects.stream().map(object -> ((ObjectType) object).getOpenRestriction())
                .filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
        MetadataType openRestriction = openRestrictions.isEmpty() ? null : intersect ? intersect(openRestrictions) : unify(openRestrictions);
        Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = annotationsOf(objects.get(0));
        for (MetadataType object : objects) {
            Set<TypeAnnotation> objectAnnotations = object.getAnnotations();
            annotations.values().removeIf(annotation -> !objectAnnotations.contains(annotation));
        }
        return new DefaultObjectType(fields, ordered, openRestriction, metadataFormat, annotations);
    }

    private static void flatten(List<MetadataType> types, List<MetadataType> members) {
        for (MetadataType type : types) {
            if (type instanceof UnionType) {
                flatten(((UnionType) type).getTypes(), members);
            } else if (type != null && !members.contains(type)) {
                members.add(type);
            }
        }
    }

    private static MetadataFormat formatOf(List<MetadataType> types) {
        return types.stream().filter(Objects::nonNull).map(MetadataType::getMetadataFormat).filter(Objects::nonNull).findFirst()
                .orElse(MetadataFormat.JAVA);
    }

    static Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotationsOf(MetadataType type) {
        Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new LinkedHashMap<>();
        type.getAnnotations().forEach(annotation -> annotations.put(annotation.getClass(), annotation));
        return annotations;
    }
}
