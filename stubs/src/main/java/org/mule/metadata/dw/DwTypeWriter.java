/*
 * Stands in for the outside writer of the expression language's type text: writes a type as a
 * declaration that the expression-language service's createTypeLoader reads back.
 * Written from this project's calls; holds only the members the project uses.
 *
 * The text: "type <name> = <type>", with String, Number, ... for simple types, Array<T>,
 * Tuple<A, B>, "A | B", "A & B", "{ key: T, key?: T, key*: T, * : T }" (ordered objects in
 * "{- -}"), "(name: T) -> R" and annotations as "@name(property: value)" in front of a type or a
 * field. Keys that are not plain names are quoted. Type parameters are written as Any. The grammar
 * is described in full at the stand-in service's type loader.
 */
package org.mule.metadata.dw;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.FunctionParameter;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.model.VoidType;
import org.mule.metadata.api.model.impl.DefaultIntersectionType;
import org.mule.metadata.api.model.impl.DefaultTupleType;
import org.mule.metadata.internal.utils.MetadataTypeWriter;
import org.mule.metadata.message.api.LocationAnnotation;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class DwTypeWriter {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");

    /**
     * @param expressionLanguageMetadataService the service whose type language is written
     */
    public DwTypeWriter(ExpressionLanguageMetadataService expressionLanguageMetadataService) {
    }

    public String write(MetadataType metadataType, String name) {
        StringBuilder text = new StringBuilder("type ").append(name).append(" = ");
        write(metadataType, text);
        return text.append("\n").toString();
    }

    private void write(MetadataType metadataType, StringBuilder text) {
        writeAnnotations(metadataType.getAnnotations(), text);
        if (metadataType instanceof ObjectType) {
            ObjectType objectType = (ObjectType) metadataType;
            List<String> entries = new ArrayList<>();
            for (ObjectFieldType field : objectType.getFields()) {
                StringBuilder entry = new StringBuilder();
                writeAnnotations(field.getAnnotations(), entry);
                entry.append(key(field.getKey().getName().toString()));
                entry.append(field.isRequired() ? "" : "?").append(field.isRepeated() ? "*" : "").append(": ");
                write(field.getValue(), entry);
                entries.add(entry.toString());
            }
            objectType.getOpenRestriction().ifPresent(openRestriction -> {
                StringBuilder entry = new StringBuilder("* : ");
                write(openRestriction, entry);
                entries.add(entry.toString());
            });
            boolean ordered = objectType.isOrdered();
            text.append(ordered ? "{-" : "{").append(String.join(", ", entries)).append(ordered ? "-}" : "}");
        } else if (metadataType instanceof ArrayType) {
            text.append("Array<");
            write(((ArrayType) metadataType).getType(), text);
            text.append(">");
        } else if (metadataType instanceof UnionType) {
            writeMembers(((UnionType) metadataType).getTypes(), " | ", text);
        } else if (metadataType instanceof DefaultIntersectionType) {
            writeMembers(((DefaultIntersectionType) metadataType).getTypes(), " & ", text);
        } else if (metadataType instanceof DefaultTupleType) {
            text.append("Tuple<");
            writeMembers(((DefaultTupleType) metadataType).getTypes(), ", ", text);
            text.append(">");
        } else if (metadataType instanceof FunctionType) {
            FunctionType functionType = (FunctionType) metadataType;
            text.append("(");
            List<FunctionParameter> parameters = functionType.getParameters();
            for (int i = 0; i < parameters.size(); i++) {
                text.append(i > 0 ? ", " : "").append(parameters.get(i).getName()).append(": ");
                write(parameters.get(i).getType(), text);
            }
            text.append(") -> ");
            Optional<MetadataType> returnType = functionType.getReturnType();
            if (returnType.isPresent()) {
                write(returnType.get(), text);
            } else {
                text.append("Void");
            }
        } else if (metadataType instanceof VoidType) {
            text.append("Void");
        } else {
            // Any, and type parameters, which the type text has no way to declare
            text.append(MetadataTypeWriter.simpleName(metadataType).orElse("Any"));
        }
    }

    private void writeMembers(List<MetadataType> members, String separator, StringBuilder text) {
        for (int i = 0; i < members.size(); i++) {
            text.append(i > 0 ? separator : "");
            boolean nested = members.get(i) instanceof UnionType || members.get(i) instanceof DefaultIntersectionType
                    || members.get(i) instanceof FunctionType;
            text.append(nested ? "(" : "");
            write(members.get(i), text);
            text.append(nested ? ")" : "");
        }
    }

    private String key(String name) {
        return NAME.matcher(name).matches() ? name : quote(name);
    }

    private void writeAnnotations(Collection<TypeAnnotation> annotations, StringBuilder text) {
        for (TypeAnnotation annotation : annotations) {
            if (annotation instanceof LocationAnnotation || annotation.getName() == null) {
                continue;
            }
            text.append("@").append(annotation.getName());
            Map<String, Object> properties = annotation.getProperties();
            if (properties != null && !properties.isEmpty()) {
                text.append("(").append(properties.entrySet().stream().filter(entry -> entry.getValue() != null)
                        .map(entry -> entry.getKey() + ": " + value(entry.getValue())).collect(Collectors.joining(", ")))
                        .append(")");
            }
            text.append(" ");
        }
    }

    private String value(Object value) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(this::value).collect(Collectors.joining(", ", "[", "]"));
        } else if (value instanceof Optional) {
            return value(((Optional<?>) value).map(Object.class::cast).orElse(""));
        }
        return quote(String.valueOf(value));
    }

    private String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
