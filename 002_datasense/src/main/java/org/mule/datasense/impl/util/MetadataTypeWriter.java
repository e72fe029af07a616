package org.mule.datasense.impl.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Stack;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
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

/**
 * Writes a type as text, in the form {@link MetadataTypeReader} reads: "%type _:&lt;format&gt; =
 * &lt;type&gt;". Objects are "{", one field a line, indented two spaces a level, fields separated by
 * ", " and a line break, then "}" ("{{ }}" when ordered; an open object ends with "* : &lt;type&gt;").
 * A field is [annotations] key [(attributes)] [? when optional] [* when repeated] " : " type, the key
 * "name" or /pattern/. Arrays are "[item]", unions "A | B", intersections "A & B", tuples "&lt;A,
 * B&gt;", functions "(name:type,...) -&gt; type". A type met again inside itself is written "...".
 */
public class MetadataTypeWriter {

    private static final String INDENT = "  ";
    private static final String RECURSION = "...";

    /**
     * The types being written, the innermost on top.
     */
    private Stack<MetadataType> typeStack = new Stack<>();
    private StringBuilder text = new StringBuilder();
    private int level;

    public String toString(MetadataType metadataType) {
        typeStack = new Stack<>();
        text = new StringBuilder("%type _:").append(formatLabel(metadataType.getMetadataFormat())).append(" = ");
        level = 0;
        write(metadataType);
        return text.toString();
    }

    private String formatLabel(MetadataFormat metadataFormat) {
        if (metadataFormat == null) {
            return "";
        }
        return metadataFormat.getLabel().orElse(metadataFormat.getId());
    }

    private void write(MetadataType metadataType) {
        if (typeStack.stream().anyMatch(type -> type == metadataType)) {
            text.append(RECURSION);
            return;
        }
        typeStack.push(metadataType);
        try {
            writeAnnotations(metadataType.getAnnotations());
            if (metadataType instanceof ObjectType) {
                writeObject((ObjectType) metadataType);
            } else if (metadataType instanceof ArrayType) {
                text.append("[");
                level++;
                write(((ArrayType) metadataType).getType());
                level--;
                text.append("]");
            } else if (metadataType instanceof UnionType) {
                writeMembers(((UnionType) metadataType).getTypes(), " | ");
            } else if (metadataType instanceof DefaultIntersectionType) {
                writeMembers(((DefaultIntersectionType) metadataType).getTypes(), " & ");
            } else if (metadataType instanceof DefaultTupleType) {
                text.append("<");
                writeMembers(((DefaultTupleType) metadataType).getTypes(), ", ");
                text.append(">");
            } else if (metadataType instanceof FunctionType) {
                writeFunction((FunctionType) metadataType);
            } else if (metadataType instanceof TypeParameterType) {
                text.append(((TypeParameterType) metadataType).getName());
            } else {
                text.append(simpleName(metadataType));
            }
        } finally {
            typeStack.pop();
        }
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

    private void writeMembers(List<MetadataType> members, String separator) {
        for (int i = 0; i < members.size(); i++) {
            if (i > 0) {
                text.append(separator);
            }
            write(members.get(i));
        }
    }

    private void writeObject(ObjectType objectType) {
        boolean ordered = objectType.isOrdered();
        text.append(ordered ? "{{" : "{").append("\n");
        level++;
        boolean first = true;
        for (ObjectFieldType field : objectType.getFields()) {
            first = separate(first);
            writeAnnotations(field.getAnnotations());
            ObjectKeyType key = field.getKey();
            text.append(keyName(key.isName(), key.isName() ? key.getName().toString() : null, key.isPattern(),
                                key.isPattern() ? key.getPattern() : null));
            writeAttributes(key);
            text.append(field.isRequired() ? "" : "?").append(field.isRepeated() ? "*" : "").append(" : ");
            write(field.getValue());
        }
        Optional<MetadataType> openRestriction = objectType.getOpenRestriction();
        if (openRestriction.isPresent()) {
            separate(first);
            text.append("* : ");
            write(openRestriction.get());
        }
        level--;
        text.append("\n").append(indent()).append(ordered ? "}}" : "}");
    }

    /**
     * Starts an entry of an object on its own line, after a separator unless it is the first.
     */
    private boolean separate(boolean first) {
        if (!first) {
            text.append(", \n");
        }
        text.append(indent());
        return false;
    }

    /**
     * The attributes of a key, in parentheses after it: [? when optional] " : " type each.
     */
    private void writeAttributes(ObjectKeyType objectKeyType) {
        Collection<AttributeFieldType> attributes = objectKeyType.getAttributes();
        if (attributes.isEmpty()) {
            return;
        }
        text.append("(");
        boolean first = true;
        for (AttributeFieldType attribute : attributes) {
            if (!first) {
                text.append(", ");
            }
            first = false;
            AttributeKeyType key = attribute.getKey();
            text.append(keyName(key.isName(), key.isName() ? key.getName().toString() : null, key.isPattern(),
                                key.isPattern() ? key.getPattern() : null));
            text.append(attribute.isRequired() ? "" : "?").append(" : ");
            write(attribute.getValue());
        }
        text.append(")");
    }

    private String keyName(boolean isName, String name, boolean isPattern, Pattern pattern) {
        if (isName) {
            return "\"" + name + "\"";
        }
        return isPattern ? "/" + pattern.pattern() + "/" : "";
    }

    private void writeFunction(FunctionType functionType) {
        text.append("(");
        List<FunctionParameter> parameters = functionType.getParameters();
        for (int i = 0; i < parameters.size(); i++) {
            if (i > 0) {
                text.append(",");
            }
            text.append(parameters.get(i).getName()).append(":");
            write(parameters.get(i).getType());
        }
        text.append(") -> ");
        Optional<MetadataType> returnType = functionType.getReturnType();
        if (returnType.isPresent()) {
            write(returnType.get());
        } else {
            text.append("void");
        }
    }

    /**
     * Location annotations tell where in the application a value was set; they are not part of
     * the type's text.
     */
    private void writeAnnotations(Collection<TypeAnnotation> annotations) {
        for (TypeAnnotation annotation : annotations) {
            if (annotation instanceof LocationAnnotation || annotation.getName() == null) {
                continue;
            }
            text.append("@").append(annotation.getName());
            List<String> properties = new ArrayList<>();
            annotation.getProperties().forEach((name, value) -> {
                Object shown = value instanceof Optional ? ((Optional<?>) value).orElse(null) : value;
                if (shown != null) {
                    properties.add("\"" + name + "\" : " + value(shown));
                }
            });
            if (!properties.isEmpty()) {
                text.append("(").append(String.join(", ", properties)).append(")");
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

    private String indent() {
        return StringUtils.repeat(INDENT, level);
    }
}
