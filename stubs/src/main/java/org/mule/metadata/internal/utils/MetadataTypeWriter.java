/*
 * Stands in for the outside type model's MetadataTypeWriter: renders a type as text.
 * Written from this project's calls and the texts its tests expect; holds only the members the
 * project uses.
 *
 * The text: "%type _:<format label> = <type>". Objects are "{", one field per line indented by two
 * spaces per level, fields separated by ", " and a line break, then "}" at the object's own
 * indentation ("{{ }}" for ordered objects, an open object ends with the entry "* : <type>"). A field
 * is [field annotations] "name" [? when optional] [* when repeated] " : " [type annotations] type.
 * Arrays are "[item]", unions "A | B", intersections "A & B", tuples "<A, B>", functions
 * "(name:type,...) -> type" ("void" when there is no return type). Annotations are
 * "@name(\"property\" : value, ...)", or "@name" when they have no properties.
 */
package org.mule.metadata.internal.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.AttributeKeyType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.FunctionParameter;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.LocalDateTimeType;
import org.mule.metadata.api.model.LocalTimeType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NothingType;
import org.mule.metadata.api.model.NullType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectKeyType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.PeriodType;
import org.mule.metadata.api.model.RegexType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.TimeType;
import org.mule.metadata.api.model.TimeZoneType;
import org.mule.metadata.api.model.TypeParameterType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.model.VoidType;
import org.mule.metadata.api.model.impl.DefaultDateType;
import org.mule.metadata.api.model.impl.DefaultIntersectionType;
import org.mule.metadata.api.model.impl.DefaultTupleType;
import org.mule.metadata.message.api.LocationAnnotation;

public class MetadataTypeWriter {

    private static final String INDENT = "  ";

    public MetadataTypeWriter() {
    }

    public String toString(MetadataType metadataType) {
        StringBuilder text = new StringBuilder("%type _:");
        text.append(formatLabel(metadataType != null ? metadataType.getMetadataFormat() : null));
        text.append(" = ");
        write(metadataType, 0, text);
        return text.toString();
    }

    private String formatLabel(MetadataFormat metadataFormat) {
        if (metadataFormat == null) {
            return "";
        }
        Optional<String> label = metadataFormat.getLabel();
        return label != null && label.isPresent() ? label.get() : String.valueOf(metadataFormat.getId());
    }

    private void write(MetadataType metadataType, int level, StringBuilder text) {
        if (metadataType == null) {
            text.append("null");
            return;
        }
        if (metadataType instanceof ObjectFieldType) {
            writeField((ObjectFieldType) metadataType, level, text);
            return;
        }
        writeAnnotations(metadataType.getAnnotations(), text);
        if (metadataType instanceof ObjectType) {
            writeObject((ObjectType) metadataType, level, text);
        } else if (metadataType instanceof ArrayType) {
            text.append("[");
            write(((ArrayType) metadataType).getType(), level + 1, text);
            text.append("]");
        } else if (metadataType instanceof UnionType) {
            writeMembers(((UnionType) metadataType).getTypes(), " | ", level, text);
        } else if (metadataType instanceof DefaultIntersectionType) {
            writeMembers(((DefaultIntersectionType) metadataType).getTypes(), " & ", level, text);
        } else if (metadataType instanceof DefaultTupleType) {
            text.append("<");
            writeMembers(((DefaultTupleType) metadataType).getTypes(), ", ", level, text);
            text.append(">");
        } else if (metadataType instanceof FunctionType) {
            writeFunction((FunctionType) metadataType, level, text);
        } else if (metadataType instanceof TypeParameterType) {
            text.append(((TypeParameterType) metadataType).getName());
        } else if (metadataType instanceof ObjectKeyType) {
            text.append(keyName(((ObjectKeyType) metadataType).isPattern(), ((ObjectKeyType) metadataType).getPattern() != null
                    ? ((ObjectKeyType) metadataType).getPattern().pattern() : null, String.valueOf(((ObjectKeyType) metadataType).getName())));
        } else if (metadataType instanceof AttributeKeyType) {
            AttributeKeyType key = (AttributeKeyType) metadataType;
            text.append(keyName(key.isPattern(), key.getPattern() != null ? key.getPattern().pattern() : null, String.valueOf(key.getName())));
        } else if (metadataType instanceof AttributeFieldType) {
            AttributeFieldType attribute = (AttributeFieldType) metadataType;
            write(attribute.getKey(), level, text);
            text.append(attribute.isRequired() ? "" : "?").append(" : ");
            write(attribute.getValue(), level + 1, text);
        } else {
            text.append(simpleName(metadataType));
        }
    }

    private String keyName(boolean isPattern, String pattern, String name) {
        return isPattern ? "/" + pattern + "/" : "\"" + name + "\"";
    }

    private String simpleName(MetadataType metadataType) {
        if (metadataType instanceof StringType) {
            return "String";
        } else if (metadataType instanceof NumberType) {
            return "Number";
        } else if (metadataType instanceof BooleanType) {
            return "Boolean";
        } else if (metadataType instanceof AnyType) {
            return "Any";
        } else if (metadataType instanceof NothingType) {
            return "Nothing";
        } else if (metadataType instanceof BinaryType) {
            return "Binary";
        } else if (metadataType instanceof VoidType) {
            return "void";
        } else if (metadataType instanceof NullType) {
            return "Null";
        } else if (metadataType instanceof DateTimeType) {
            return "DateTime";
        } else if (metadataType instanceof DefaultDateType) {
            return "Date";
        } else if (metadataType instanceof TimeType) {
            return "Time";
        } else if (metadataType instanceof LocalDateTimeType) {
            return "LocalDateTime";
        } else if (metadataType instanceof LocalTimeType) {
            return "LocalTime";
        } else if (metadataType instanceof TimeZoneType) {
            return "TimeZone";
        } else if (metadataType instanceof PeriodType) {
            return "Period";
        } else if (metadataType instanceof RegexType) {
            return "Regex";
        }
        return metadataType.getClass().getSimpleName();
    }

    private void writeMembers(List<MetadataType> members, String separator, int level, StringBuilder text) {
        for (int i = 0; i < members.size(); i++) {
            if (i > 0) {
                text.append(separator);
            }
            write(members.get(i), level, text);
        }
    }

    private void writeObject(ObjectType objectType, int level, StringBuilder text) {
        boolean ordered = objectType.isOrdered();
        text.append(ordered ? "{{" : "{").append("\n");
        List<String> entries = new ArrayList<>();
        Collection<ObjectFieldType> fields = objectType.getFields();
        if (fields != null) {
            for (ObjectFieldType field : fields) {
                StringBuilder entry = new StringBuilder(indent(level + 1));
                writeField(field, level + 1, entry);
                entries.add(entry.toString());
            }
        }
        Optional<MetadataType> openRestriction = objectType.getOpenRestriction();
        if (openRestriction != null && openRestriction.isPresent()) {
            StringBuilder entry = new StringBuilder(indent(level + 1)).append("* : ");
            write(openRestriction.get(), level + 1, entry);
            entries.add(entry.toString());
        }
        text.append(String.join(", \n", entries));
        text.append("\n").append(indent(level)).append(ordered ? "}}" : "}");
    }

    private void writeField(ObjectFieldType field, int level, StringBuilder text) {
        writeAnnotations(field.getAnnotations(), text);
        ObjectKeyType key = field.getKey();
        if (key == null) {
            text.append("\"null\"");
        } else {
            text.append(keyName(key.isPattern(), key.getPattern() != null ? key.getPattern().pattern() : null, String.valueOf(key.getName())));
        }
        if (!field.isRequired()) {
            text.append("?");
        }
        if (field.isRepeated()) {
            text.append("*");
        }
        text.append(" : ");
        write(field.getValue(), level, text);
    }

    private void writeFunction(FunctionType functionType, int level, StringBuilder text) {
        text.append("(");
        List<FunctionParameter> parameters = functionType.getParameters();
        for (int i = 0; i < parameters.size(); i++) {
            if (i > 0) {
                text.append(",");
            }
            text.append(parameters.get(i).getName()).append(":");
            write(parameters.get(i).getType(), level, text);
        }
        text.append(") -> ");
        Optional<MetadataType> returnType = functionType.getReturnType();
        if (returnType != null && returnType.isPresent()) {
            write(returnType.get(), level, text);
        } else {
            text.append("void");
        }
    }

    /**
     * Location annotations record where in the application a value was set; they are not part of
     * the type's text. Annotations without a name are not printed either.
     */
    private void writeAnnotations(Collection<TypeAnnotation> annotations, StringBuilder text) {
        if (annotations == null) {
            return;
        }
        for (TypeAnnotation annotation : annotations) {
            if (annotation instanceof LocationAnnotation || annotation.getName() == null) {
                continue;
            }
            text.append("@").append(annotation.getName());
            Map<String, Object> properties = annotation.getProperties();
            List<String> written = new ArrayList<>();
            if (properties != null) {
                properties.forEach((name, value) -> {
                    Object shown = value instanceof Optional ? ((Optional<?>) value).orElse(null) : value;
                    if (shown != null) {
                        written.add("\"" + name + "\" : " + value(shown));
                    }
                });
            }
            if (!written.isEmpty()) {
                text.append("(").append(String.join(", ", written)).append(")");
            }
            text.append(" ");
        }
    }

    private String value(Object value) {
        if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        } else if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(this::value).collect(Collectors.joining(",", "[", "]"));
        } else if (value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
            return value(items);
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return String.valueOf(value);
    }

    private String indent(int level) {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < level; i++) {
            indent.append(INDENT);
        }
        return indent.toString();
    }
}
