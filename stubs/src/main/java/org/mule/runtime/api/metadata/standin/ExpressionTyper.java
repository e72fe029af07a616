/*
 * Part of the stand-in for the host's expression-language engine (see
 * StandInExpressionLanguageMetadataService); written from this project's calls.
 *
 * Reads the small part of the expression language the stand-in types:
 *
 *   expr    := postfix { "++" postfix }
 *   postfix := primary { "." name | "." string | "[" expr "]" }
 *   primary := string | number | true | false | null | name | "(" expr ")"
 *            | "{" [ key ":" expr { "," key ":" expr } ] "}" | "[" [ expr { "," expr } ] "]"
 *
 * A "#[...]" wrapper and a "%dw ... ---" header are dropped first. Text outside this part is not an
 * error: its type is Any.
 */
package org.mule.runtime.api.metadata.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.model.impl.DefaultAnyType;
import org.mule.metadata.api.model.impl.DefaultArrayType;
import org.mule.metadata.api.model.impl.DefaultBooleanType;
import org.mule.metadata.api.model.impl.DefaultNothingType;
import org.mule.metadata.api.model.impl.DefaultNullType;
import org.mule.metadata.api.model.impl.DefaultNumberType;
import org.mule.metadata.api.model.impl.DefaultObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectKeyType;
import org.mule.metadata.api.model.impl.DefaultObjectType;
import org.mule.metadata.api.model.impl.DefaultStringType;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService.MessageCallback;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService.MessageLocation;
import org.mule.runtime.api.metadata.standin.Lexer.Kind;
import org.mule.runtime.api.metadata.standin.Lexer.Token;

class ExpressionTyper {

    /**
     * Text outside the part of the language that is read.
     */
    static class Unsupported extends RuntimeException {

        Unsupported(String message) {
            super(message);
        }
    }

    abstract static class Node {

        final int offset;

        Node(int offset) {
            this.offset = offset;
        }
    }

    static class Literal extends Node {

        final MetadataType type;
        final String text;

        Literal(int offset, MetadataType type, String text) {
            super(offset);
            this.type = type;
            this.text = text;
        }
    }

    static class Reference extends Node {

        final String name;

        Reference(int offset, String name) {
            super(offset);
            this.name = name;
        }
    }

    static class Selection extends Node {

        final Node base;
        final String field;

        Selection(int offset, Node base, String field) {
            super(offset);
            this.base = base;
            this.field = field;
        }
    }

    static class Index extends Node {

        final Node base;
        final Node index;

        Index(int offset, Node base, Node index) {
            super(offset);
            this.base = base;
            this.index = index;
        }
    }

    static class Concatenation extends Node {

        final Node left;
        final Node right;

        Concatenation(int offset, Node left, Node right) {
            super(offset);
            this.left = left;
            this.right = right;
        }
    }

    static class ObjectLiteral extends Node {

        final Map<String, Node> entries;

        ObjectLiteral(int offset, Map<String, Node> entries) {
            super(offset);
            this.entries = entries;
        }
    }

    static class ArrayLiteral extends Node {

        final List<Node> items;

        ArrayLiteral(int offset, List<Node> items) {
            super(offset);
            this.items = items;
        }
    }

    private static final MetadataFormat FORMAT = MetadataFormat.JAVA;

    private ExpressionTyper() {
    }

    /**
     * The expression text without a "#[...]" wrapper or a "%dw ... ---" header.
     */
    static String body(String expression) {
        String body = expression.trim();
        if (body.startsWith("#[") && body.endsWith("]")) {
            body = body.substring(2, body.length() - 1).trim();
        }
        if (body.startsWith("%dw")) {
            int separator = body.indexOf("\n---");
            body = separator < 0 ? "" : body.substring(separator + 4).trim();
        }
        return body;
    }

    /**
     * The tokens of the expression, or none when it cannot even be split into tokens.
     */
    static List<Token> tokens(String expression) {
        try {
            return Lexer.tokenize(body(expression), false);
        } catch (IllegalArgumentException e) {
            return Collections.singletonList(new Token(Kind.END, "", 0));
        }
    }

    /**
     * The expression read as a tree; empty when it is outside the part that is read.
     */
    static Optional<Node> parse(String expression) {
        List<Token> tokens = tokens(expression);
        try {
            Parser parser = new Parser(tokens);
            Node node = parser.expression();
            if (parser.peek().kind != Kind.END) {
                throw new Unsupported("Unexpected " + parser.peek());
            }
            return Optional.of(node);
        } catch (Unsupported e) {
            return Optional.empty();
        }
    }

    private static class Parser extends Lexer.Cursor {

        Parser(List<Token> tokens) {
            super(tokens, 0);
        }

        void expect(String punct) {
            if (!accept(punct)) {
                throw new Unsupported("Expected '" + punct + "' but found " + peek());
            }
        }

        Node expression() {
            Node left = postfix();
            while (peek().is("++")) {
                int offset = next().offset;
                left = new Concatenation(offset, left, postfix());
            }
            return left;
        }

        Node postfix() {
            Node node = primary();
            while (true) {
                if (peek().is(".")) {
                    int offset = next().offset;
                    Token field = next();
                    if (field.kind != Kind.NAME && field.kind != Kind.STRING) {
                        throw new Unsupported("Unsupported selector " + field);
                    }
                    node = new Selection(offset, node, field.text);
                } else if (peek().is("[")) {
                    int offset = next().offset;
                    Node index = expression();
                    expect("]");
                    node = index instanceof Literal && ((Literal) index).type instanceof StringType
                            ? new Selection(offset, node, ((Literal) index).text)
                            : new Index(offset, node, index);
                } else {
                    return node;
                }
            }
        }

        Node primary() {
            Token token = next();
            switch (token.kind) {
                case STRING:
                    return new Literal(token.offset, new DefaultStringType(FORMAT, Collections.emptyMap()), token.text);
                case NUMBER:
                    return new Literal(token.offset, new DefaultNumberType(FORMAT, Collections.emptyMap()), token.text);
                case NAME:
                    if (token.text.equals("true") || token.text.equals("false")) {
                        return new Literal(token.offset, new DefaultBooleanType(FORMAT, Collections.emptyMap()), token.text);
                    } else if (token.text.equals("null")) {
                        return new Literal(token.offset, new DefaultNullType(FORMAT, Collections.emptyMap()), token.text);
                    }
                    return new Reference(token.offset, token.text);
                case PUNCT:
                    if (token.is("(")) {
                        Node inner = expression();
                        expect(")");
                        return inner;
                    } else if (token.is("{")) {
                        Map<String, Node> entries = new LinkedHashMap<>();
                        if (!accept("}")) {
                            do {
                                Token key = next();
                                if (key.kind != Kind.NAME && key.kind != Kind.STRING) {
                                    throw new Unsupported("Unsupported key " + key);
                                }
                                expect(":");
                                // Keys go into a map, so a repeated key keeps only its last value,
                                // whereas the host's expression language keeps every pair of an
                                // object, repeats included; for example {a: 1, a: "x"} types here
                                // as an object with one field a of type String.
                                entries.put(key.text, expression());
                            } while (accept(","));
                            expect("}");
                        }
                        return new ObjectLiteral(token.offset, entries);
                    } else if (token.is("[")) {
                        List<Node> items = new ArrayList<>();
                        if (!accept("]")) {
                            do {
                                items.add(expression());
                            } while (accept(","));
                            expect("]");
                        }
                        return new ArrayLiteral(token.offset, items);
                    }
                    throw new Unsupported("Unsupported " + token);
                default:
                    throw new Unsupported("Unexpected end of expression");
            }
        }
    }

    /**
     * The type of the expression's value. Names are looked up in the bindings; a name that is not
     * bound is reported as an error, a field that a closed object does not have as a warning, and
     * both are typed Any.
     */
    static MetadataType type(Node node, TypeBindings typeBindings, MessageCallback callback) {
        if (node instanceof Literal) {
            return ((Literal) node).type;
        } else if (node instanceof Reference) {
            String name = ((Reference) node).name;
            Optional<MetadataType> bound = typeBindings.lookup(name);
            if (!bound.isPresent()) {
                callback.error("Unable to resolve reference of: " + name + ".", location(node, name.length()));
                return any();
            }
            return bound.get();
        } else if (node instanceof Selection) {
            Selection selection = (Selection) node;
            MetadataType base = type(selection.base, typeBindings, callback);
            return select(base, selection.field).orElseGet(() -> {
                callback.warning("Field '" + selection.field + "' is not defined in the selected value.",
                                 location(node, selection.field.length() + 1));
                return any();
            });
        } else if (node instanceof Index) {
            Index index = (Index) node;
            MetadataType base = type(index.base, typeBindings, callback);
            type(index.index, typeBindings, callback);
            if (base instanceof ArrayType) {
                return ((ArrayType) base).getType();
            }
            // An object indexed by a number, which the host's language answers with the value at
            // that position, is typed Any here, as is every other base that is neither an array
            // nor a string.
            return base instanceof StringType ? base : any();
        } else if (node instanceof Concatenation) {
            Concatenation concatenation = (Concatenation) node;
            return concatenate(type(concatenation.left, typeBindings, callback), type(concatenation.right, typeBindings, callback));
        } else if (node instanceof ObjectLiteral) {
            List<ObjectFieldType> fields = new ArrayList<>();
            ((ObjectLiteral) node).entries.forEach((key, value) -> fields.add(field(key, type(value, typeBindings, callback))));
            return new DefaultObjectType(fields, false, null, FORMAT, Collections.emptyMap());
        } else {
            List<MetadataType> items = ((ArrayLiteral) node).items.stream().map(item -> type(item, typeBindings, callback))
                    .collect(Collectors.toList());
            MetadataType item = items.isEmpty() ? new DefaultNothingType(FORMAT, Collections.emptyMap()) : TypeMerger.unify(items);
            return new DefaultArrayType(() -> item, FORMAT, Collections.emptyMap());
        }
    }

    /**
     * Selecting a field: of an object, its value (an open object gives the type of its other
     * fields); of an array, an array of the selections on its items; of a union, the union of the
     * selections on its members; of Any, Any. Empty when there is no such field.
     */
    private static Optional<MetadataType> select(MetadataType base, String field) {
        if (base instanceof AnyType) {
            return Optional.of(base);
        } else if (base instanceof ObjectType) {
            ObjectType objectType = (ObjectType) base;
            Optional<MetadataType> value = objectType.getFieldByName(field).map(ObjectFieldType::getValue);
            return value.isPresent() ? value : objectType.getOpenRestriction();
        } else if (base instanceof ArrayType) {
            return select(((ArrayType) base).getType(), field)
                    .map(item -> new DefaultArrayType(() -> item, base.getMetadataFormat(), Collections.emptyMap()));
        } else if (base instanceof UnionType) {
            List<MetadataType> selections = ((UnionType) base).getTypes().stream().map(member -> select(member, field))
                    .filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
            return selections.isEmpty() ? Optional.empty() : Optional.of(TypeMerger.unify(selections));
        }
        // A base of type Null ends here, so with a of type Null, a.b warns and types Any in this
        // stub; the host's language selects from null safely and gives null. A union member of
        // type Null is dropped the same way.
        return Optional.empty();
    }

    /**
     * "++" joins two strings into a string, two arrays into an array of either's items and two
     * objects into one with the fields of both (the right one's where both have a field).
     */
    private static MetadataType concatenate(MetadataType left, MetadataType right) {
        if (left instanceof StringType && right instanceof StringType) {
            return left;
        } else if (left instanceof ArrayType && right instanceof ArrayType) {
            MetadataType item = TypeMerger.unify(List.of(((ArrayType) left).getType(), ((ArrayType) right).getType()));
            return new DefaultArrayType(() -> item, left.getMetadataFormat(), Collections.emptyMap());
        } else if (left instanceof ObjectType && right instanceof ObjectType) {
            // Keyed by field name, so a field of the right object replaces the left one's; the
            // host's language keeps both pairs instead, so {a: 1} ++ {a: "x"} has two fields a
            // there but one, typed String, here.
            Map<QName, ObjectFieldType> fields = new LinkedHashMap<>();
            ((ObjectType) left).getFields().forEach(field -> fields.put(field.getKey().getName(), field));
            ((ObjectType) right).getFields().forEach(field -> fields.put(field.getKey().getName(), field));
            return new DefaultObjectType(new ArrayList<>(fields.values()), false, null, left.getMetadataFormat(), Collections.emptyMap());
        }
        return any();
    }

    private static ObjectFieldType field(String name, MetadataType value) {
        DefaultObjectKeyType key = new DefaultObjectKeyType(Optional.of(new QName(name)), Optional.empty(), Collections.emptyList(),
                                                            FORMAT, Collections.emptyMap());
        return new DefaultObjectFieldType(key, value, true, false, FORMAT, Collections.emptyMap());
    }

    static MetadataType any() {
        return new DefaultAnyType(FORMAT, Collections.emptyMap());
    }

    private static MessageLocation location(Node node, int length) {
        return new MessageLocation(node.offset, node.offset + length);
    }
}
