/*
 * Part of the stand-in for the host's expression-language engine (see
 * StandInExpressionLanguageMetadataService); written from this project's calls.
 *
 * Loads the types declared in a type text, the text that org.mule.metadata.dw.DwTypeWriter writes:
 *
 *   script     := { "type" Name "=" type }          (lines starting with %dw, output, import or ns,
 *                                                    and everything after a "---" line, are skipped)
 *   type       := inter { "|" inter }               a union when there is more than one member
 *   inter      := single { "&" single }             an intersection when there is more than one
 *   single     := { annotation } base
 *   annotation := "@" name [ "(" [ prop { "," prop } ] ")" ]   prop := name ":" value
 *                 (typeId, label and enum are kept, other annotations are read and dropped)
 *   base       := String | Number | Boolean | Any | Nothing | Null | Binary | Date | DateTime
 *               | LocalDateTime | LocalTime | Time | TimeZone | Period | Regex | Void
 *               | Object                           an object with any fields
 *               | Array | "Array<" type ">" | "Tuple<" type { "," type } ">"
 *               | "{" [ field { "," field } ] "}"   object;  "{-" ... "-}" ordered object
 *               | "(" type ")" | "(" [ name ":" type { "," ... } ] ")" "->" type   (function)
 *               | Name                             another type declared in the same text
 *   field      := { annotation } key [ "?" ] [ "*" ] ":" type   (key: a name or a quoted string,
 *                 "{uri}local" for a namespaced key; "?" optional, "*" repeated)
 *               | "*" ":" type                     the type of the fields not listed (open object)
 *
 * Every type gets the format the loader was created with. A name that is declared nowhere is an
 * error; a type that refers back to itself is Any where it recurs.
 */
package org.mule.runtime.api.metadata.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.namespace.QName;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.annotation.EnumAnnotation;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.FunctionParameter;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultAnyType;
import org.mule.metadata.api.model.impl.DefaultArrayType;
import org.mule.metadata.api.model.impl.DefaultBinaryType;
import org.mule.metadata.api.model.impl.DefaultBooleanType;
import org.mule.metadata.api.model.impl.DefaultDateTimeType;
import org.mule.metadata.api.model.impl.DefaultDateType;
import org.mule.metadata.api.model.impl.DefaultFunctionType;
import org.mule.metadata.api.model.impl.DefaultIntersectionType;
import org.mule.metadata.api.model.impl.DefaultLocalDateTimeType;
import org.mule.metadata.api.model.impl.DefaultLocalTimeType;
import org.mule.metadata.api.model.impl.DefaultNothingType;
import org.mule.metadata.api.model.impl.DefaultNullType;
import org.mule.metadata.api.model.impl.DefaultNumberType;
import org.mule.metadata.api.model.impl.DefaultObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectKeyType;
import org.mule.metadata.api.model.impl.DefaultObjectType;
import org.mule.metadata.api.model.impl.DefaultPeriodType;
import org.mule.metadata.api.model.impl.DefaultRegexType;
import org.mule.metadata.api.model.impl.DefaultStringType;
import org.mule.metadata.api.model.impl.DefaultTimeType;
import org.mule.metadata.api.model.impl.DefaultTimeZoneType;
import org.mule.metadata.api.model.impl.DefaultTupleType;
import org.mule.metadata.api.model.impl.DefaultUnionType;
import org.mule.metadata.api.model.impl.DefaultVoidType;
import org.mule.runtime.api.metadata.standin.Lexer.Kind;
import org.mule.runtime.api.metadata.standin.Lexer.Token;

class TypeTextLoader implements TypeLoader {

    private final List<Token> tokens;
    private final MetadataFormat metadataFormat;
    private final Map<String, Integer> declarations = new LinkedHashMap<>();
    private final Set<String> loading = new HashSet<>();

    /**
     * Reads the declarations at once, so a malformed text fails here with an
     * IllegalArgumentException.
     */
    TypeTextLoader(String content, MetadataFormat metadataFormat) {
        this.tokens = Lexer.tokenize(withoutDirectives(content), true);
        this.metadataFormat = metadataFormat;
        Parser parser = new Parser(0, false);
        while (parser.peek().kind != Kind.END) {
            parser.expectName("type");
            String name = parser.next().text;
            parser.expect("=");
            if (!declarations.containsKey(name)) {
                declarations.put(name, parser.position);
            }
            parser.type();
        }
    }

    private static String withoutDirectives(String content) {
        StringBuilder body = new StringBuilder();
        for (String line : content.split("\n", -1)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("---")) {
                break;
            }
            if (trimmed.startsWith("%") || trimmed.startsWith("output ") || trimmed.startsWith("import ")
                    || trimmed.startsWith("ns ")) {
                body.append("\n");
            } else {
                body.append(line).append("\n");
            }
        }
        return body.toString();
    }

    @Override
    public Optional<MetadataType> load(String typeIdentifier) {
        Integer start = declarations.get(typeIdentifier);
        if (start == null) {
            return Optional.empty();
        }
        if (!loading.add(typeIdentifier)) {
            return Optional.of(new DefaultAnyType(metadataFormat, Collections.emptyMap()));
        }
        try {
            return Optional.of(new Parser(start, true).type());
        } finally {
            loading.remove(typeIdentifier);
        }
    }

    private class Parser extends Lexer.Cursor {

        private final boolean resolve;

        /**
         * @param resolve whether names of declared types are looked up (else they read as Any)
         */
        Parser(int position, boolean resolve) {
            super(TypeTextLoader.this.tokens, position);
            this.resolve = resolve;
        }

        Token peek(int ahead) {
            return tokens.get(Math.min(position + ahead, tokens.size() - 1));
        }

        void expect(String punct) {
            if (!accept(punct)) {
                throw error("'" + punct + "'");
            }
        }

        void expectName(String name) {
            if (!peek().isName(name)) {
                throw error("'" + name + "'");
            }
            position++;
        }

        IllegalArgumentException error(String expected) {
            Token token = peek();
            return new IllegalArgumentException("Expected " + expected + " but found " + token + " at offset " + token.offset);
        }

        MetadataType type() {
            List<MetadataType> members = new ArrayList<>();
            members.add(intersection());
            while (accept("|")) {
                members.add(intersection());
            }
            return members.size() == 1 ? members.get(0) : new DefaultUnionType(members, metadataFormat, Collections.emptyMap());
        }

        MetadataType intersection() {
            List<MetadataType> members = new ArrayList<>();
            members.add(single());
            while (accept("&")) {
                members.add(single());
            }
            return members.size() == 1 ? members.get(0)
                    : new DefaultIntersectionType(members, metadataFormat, Collections.emptyMap());
        }

        MetadataType single() {
            Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = annotations();
            Token token = peek();
            if (token.is("{") || token.is("{-")) {
                return object(annotations);
            }
            if (token.is("(")) {
                return parenthesized(annotations);
            }
            if (token.kind != Kind.NAME) {
                throw error("a type");
            }
            next();
            switch (token.text) {
                case "String":
                    return new DefaultStringType(metadataFormat, annotations);
                case "Number":
                    return new DefaultNumberType(metadataFormat, annotations);
                case "Boolean":
                    return new DefaultBooleanType(metadataFormat, annotations);
                case "Any":
                    return new DefaultAnyType(metadataFormat, annotations);
                case "Nothing":
                    return new DefaultNothingType(metadataFormat, annotations);
                case "Null":
                    return new DefaultNullType(metadataFormat, annotations);
                case "Binary":
                    return new DefaultBinaryType(metadataFormat, annotations);
                case "Date":
                    return new DefaultDateType(metadataFormat, annotations);
                case "DateTime":
                    return new DefaultDateTimeType(metadataFormat, annotations);
                case "LocalDateTime":
                    return new DefaultLocalDateTimeType(metadataFormat, annotations);
                case "LocalTime":
                    return new DefaultLocalTimeType(metadataFormat, annotations);
                case "Time":
                    return new DefaultTimeType(metadataFormat, annotations);
                case "TimeZone":
                    return new DefaultTimeZoneType(metadataFormat, annotations);
                case "Period":
                    return new DefaultPeriodType(metadataFormat, annotations);
                case "Regex":
                    return new DefaultRegexType(metadataFormat, annotations);
                case "Void":
                    return new DefaultVoidType(metadataFormat, annotations);
                case "Object":
                    return new DefaultObjectType(Collections.emptyList(), false, new DefaultAnyType(metadataFormat, Collections.emptyMap()),
                                                 metadataFormat, annotations);
                case "Array": {
                    if (!peek().is("<")) {
                        return new DefaultArrayType(() -> new DefaultAnyType(metadataFormat, Collections.emptyMap()), metadataFormat,
                                                    annotations);
                    }
                    expect("<");
                    MetadataType item = type();
                    expect(">");
                    return new DefaultArrayType(() -> item, metadataFormat, annotations);
                }
                case "Tuple": {
                    expect("<");
                    List<MetadataType> members = new ArrayList<>();
                    do {
                        members.add(type());
                    } while (accept(","));
                    expect(">");
                    return new DefaultTupleType(members, metadataFormat, annotations);
                }
                // Any name not matched above is taken as a declared type name, including
                // DataWeave's own types that this stub lacks, such as Key, Uri or Range; when such
                // a name is not declared in the text, it fails while loading instead of giving
                // that type.
                default:
                    return reference(token);
            }
        }

        MetadataType reference(Token token) {
            if (!declarations.containsKey(token.text) && resolve) {
                throw new IllegalArgumentException("Unknown type '" + token.text + "' at offset " + token.offset);
            }
            if (!resolve) {
                return new DefaultAnyType(metadataFormat, Collections.emptyMap());
            }
            return load(token.text).get();
        }

        MetadataType object(Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
            boolean ordered = next().is("{-");
            String close = ordered ? "-}" : "}";
            List<ObjectFieldType> fields = new ArrayList<>();
            MetadataType openRestriction = null;
            if (!accept(close)) {
                do {
                    Map<Class<? extends TypeAnnotation>, TypeAnnotation> fieldAnnotations = annotations();
                    if (peek().is("*") && peek(1).is(":")) {
                        next();
                        next();
                        openRestriction = type();
                        continue;
                    }
                    Token key = next();
                    if (key.kind != Kind.NAME && key.kind != Kind.STRING) {
                        position--;
                        throw error("a field name");
                    }
                    boolean optional = accept("?");
                    boolean repeated = accept("*");
                    expect(":");
                    MetadataType value = type();
                    QName name = key.text.startsWith("{") ? QName.valueOf(key.text) : new QName(key.text);
                    DefaultObjectKeyType keyType = new DefaultObjectKeyType(Optional.of(name), Optional.empty(), Collections.emptyList(),
                                                                            metadataFormat, Collections.emptyMap());
                    fields.add(new DefaultObjectFieldType(keyType, value, !optional, repeated, metadataFormat, fieldAnnotations));
                } while (accept(","));
                expect(close);
            }
            return new DefaultObjectType(fields, ordered, openRestriction, metadataFormat, annotations);
        }

        MetadataType parenthesized(Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
            boolean function = peek(1).is(")") || peek(1).kind == Kind.NAME && peek(2).is(":");
            expect("(");
            if (!function) {
                MetadataType inner = type();
                expect(")");
                return inner;
            }
            List<FunctionParameter> parameters = new ArrayList<>();
            if (!accept(")")) {
                do {
                    String name = next().text;
                    expect(":");
                    parameters.add(new FunctionParameter(name, type()));
                } while (accept(","));
                expect(")");
            }
            expect("->");
            MetadataType returnType = type();
            return new DefaultFunctionType(metadataFormat, annotations,
                                           returnType instanceof DefaultVoidType ? Optional.empty() : Optional.of(returnType),
                                           parameters);
        }

        Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations() {
            Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new LinkedHashMap<>();
            while (accept("@")) {
                String name = next().text;
                Map<String, Object> properties = new LinkedHashMap<>();
                if (accept("(")) {
                    if (!accept(")")) {
                        do {
                            String property = next().text;
                            expect(":");
                            properties.put(property, value());
                        } while (accept(","));
                        expect(")");
                    }
                }
                TypeAnnotation annotation = annotation(name, properties);
                if (annotation != null) {
                    annotations.put(annotation.getClass(), annotation);
                }
            }
            return annotations;
        }

        Object value() {
            if (accept("[")) {
                List<Object> values = new ArrayList<>();
                if (!accept("]")) {
                    do {
                        values.add(value());
                    } while (accept(","));
                    expect("]");
                }
                return values;
            }
            return next().text;
        }
    }

    private static TypeAnnotation annotation(String name, Map<String, Object> properties) {
        switch (name) {
            case "typeId":
                return new TypeIdAnnotation(String.valueOf(properties.get("value")));
            case "label":
                return new LabelAnnotation(String.valueOf(properties.get("value")));
            case "enum":
                Object values = properties.get("values");
                List<?> list = values instanceof List ? (List<?>) values : Collections.emptyList();
                return new EnumAnnotation(list.stream().map(String::valueOf).toArray(String[]::new));
            default:
                return null;
        }
    }
}
