/*
 * Stands in for the outside type model's MetadataTypeWriter: renders a type as text.
 * Written from this project's calls and the texts its tests expect; holds only the members the
 * project uses.
 *
 * The text: "%type _:<format label> = <type>". Objects are "{", one field per line indented by two
 * spaces per level, fields separated by ", " and a line break, then "}" at the object's own
 * indentation ("{{ }}" for ordered objects, an open object ends with the entry "* : <type>"). A field
 * is [field annotations] key [(attributes)] [? when optional] [* when repeated] " : " [type annotations]
 * type, the key "name" or /pattern/, an attribute key [? when optional] " : " type.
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
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.AttributeKeyType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.DateType;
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
import org.mule.metadata.api.model.impl.DefaultIntersectionType;
import org.mule.metadata.api.model.impl.DefaultTupleType;
import org.mule.metadata.message.api.LocationAnnotation;

public class MetadataTypeWriter {

    private static final String INDENT = "  ";

    /**
     * The text being written.
     */
    protected StringBuilder text = new StringBuilder();
    private int level;

    public MetadataTypeWriter() {
    }

    public String toString(MetadataType metadataType) {
        text = new StringBuilder("%type _:");
        text.append(formatLabel(metadataType != null ? metadataType.getMetadataFormat() : null));
        text.append(" = ");
        level = 0;
        write(metadataType);
        return text.toString();
    }

    private String formatLabel(MetadataFormat metadataFormat) {
        if (metadataFormat == null) {
            return "";
        }
        Optional<String> label = metadataFormat.getLabel();
        return label != null && label.isPresent() ? label.get() : String.valueOf(metadataFormat.getId());
    }

    protected void write(MetadataType metadataType) {
        if (metadataType == null) {
            text.append("null");
            return;
        }
        if (metadataType instanceof ObjectFieldType) {
            writeField((ObjectFieldType) metadataType);
            return;
        }
        writeAnnotations(metadataType.getAnnotations());
        if (metadataType instanceof ObjectType) {
            writeObject((ObjectType) metadataType);
        } else if (metadataType instanceof ArrayType) {
            text.append("[");
            writeNested(((ArrayType) metadataType).getType());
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
        } else if (metadataType instanceof ObjectKeyType) {
            ObjectKeyType key = (ObjectKeyType) metadataType;
            text.append(keyName(key.isName(), key.getName(), key.isPattern(), key.getPattern()));
        } else if (metadataType instanceof AttributeKeyType) {
            AttributeKeyType key = (AttributeKeyType) metadataType;
            text.append(keyName(key.isName(), key.getName(), key.isPattern(), key.getPattern()));
        } else if (metadataType instanceof AttributeFieldType) {
            AttributeFieldType attribute = (AttributeFieldType) metadataType;
            write(attribute.getKey());
            text.append(attribute.isRequired() ? "" : "?").append(" : ");
            writeNested(attribute.getValue());
        } else if (metadataType instanceof VoidType) {
            text.append("void");
        } else {
            text.append(simpleName(metadataType).orElse(metadataType.getClass().getSimpleName()));
        }
    }

    private void writeNested(MetadataType metadataType) {
        level++;
        write(metadataType);
        level--;
    }

    private String keyName(boolean isName, Object name, boolean isPattern, Pattern pattern) {
        return !isName && isPattern ? "/" + (pattern != null ? pattern.pattern() : null) + "/" : "\"" + name + "\"";
    }

    /**
     * The name of a simple type other than void, as both this text and the expression language's type
     * text write it.
     */
    public static Optional<String> simpleName(MetadataType metadataType) {
        if (metadataType instanceof StringType) {
            return Optional.of("String");
        } else if (metadataType instanceof NumberType) {
            return Optional.of("Number");
        } else if (metadataType instanceof BooleanType) {
            return Optional.of("Boolean");
        } else if (metadataType instanceof AnyType) {
            return Optional.of("Any");
        } else if (metadataType instanceof NothingType) {
            return Optional.of("Nothing");
        } else if (metadataType instanceof BinaryType) {
            return Optional.of("Binary");
        } else if (metadataType instanceof NullType) {
            return Optional.of("Null");
        } else if (metadataType instanceof DateTimeType) {
            return Optional.of("DateTime");
        } else if (metadataType instanceof DateType) {
            return Optional.of("Date");
        } else if (metadataType instanceof TimeType) {
            return Optional.of("Time");
        } else if (metadataType instanceof LocalDateTimeType) {
            return Optional.of("LocalDateTime");
        } else if (metadataType instanceof LocalTimeType) {
            return Optional.of("LocalTime");
        } else if (metadataType instanceof TimeZoneType) {
            return Optional.of("TimeZone");
        } else if (metadataType instanceof PeriodType) {
            return Optional.of("Period");
        } else if (metadataType instanceof RegexType) {
            return Optional.of("Regex");
        }
        return Optional.empty();
    }

    private void writeMembers(List<? extends MetadataType> members, String separator) {
        for (int i = 0; i < members.size(); i++) {
            if (i > 0) {
                text.append(separator);
            }
            write(members.get(i));
        }
    }

    protected void writeObject(ObjectType objectType) {
        boolean ordered = objectType.isOrdered();
        text.append(ordered ? "{{" : "{").append("\n");
        level++;
        boolean first = true;
        Collection<ObjectFieldType> fields = objectType.getFields();
        if (fields != null) {
            for (ObjectFieldType field : fields) {
                first = separate(first);
                writeField(field);
            }
        }
        Optional<MetadataType> openRestriction = objectType.getOpenRestriction();
        if (openRestriction != null && openRestriction.isPresent()) {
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

    private void writeField(ObjectFieldType field) {
        writeAnnotations(field.getAnnotations());
        ObjectKeyType key = field.getKey();
        if (key == null) {
            text.append("\"null\"");
        } else {
            text.append(keyName(key.isName(), key.getName(), key.isPattern(), key.getPattern()));
            writeAttributes(key);
        }
        if (!field.isRequired()) {
            text.append("?");
        }
        if (field.isRepeated()) {
            text.append("*");
        }
        text.append(" : ");
        write(field.getValue());
    }

    /**
     * The attributes of a key, in parentheses after it.
     */
    protected void writeAttributes(ObjectKeyType objectKeyType) {
        Collection<AttributeFieldType> attributes = objectKeyType.getAttributes();
        if (attributes != null && !attributes.isEmpty()) {
            text.append("(");
            writeMembers(new ArrayList<>(attributes), ", ");
            text.append(")");
        }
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
        if (returnType != null && returnType.isPresent()) {
            write(returnType.get());
        } else {
            text.append("void");
        }
    }

    /**
     * Location annotations record where in the application a value was set; they are not part of
     * the type's text. Annotations without a name are not printed either.
     */
    private void writeAnnotations(Collection<TypeAnnotation> annotations) {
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

    private String indent() {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < level; i++) {
            indent.append(INDENT);
        }
        return indent.toString();
    }
}
