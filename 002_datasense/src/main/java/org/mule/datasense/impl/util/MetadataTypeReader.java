/*
 * Parses the text form of a metadata type back into type builders, using combinators from this
 * package's Parsers. Small parsers for blanks, words, quoted names and values feed the type
 * grammar. Primaries are joined by '&' into intersections, and those are joined by '|' into
 * unions, so '&' binds tighter. Nested types go through type(), which looks up parseType only when
 * it runs. parse reads a whole text, and any annotations read along the way become
 * ReadTypeAnnotation instances.
 */
package org.mule.datasense.impl.util;

import static org.mule.datasense.impl.util.Parsers.begin;
import static org.mule.datasense.impl.util.Parsers.choice;
import static org.mule.datasense.impl.util.Parsers.end;
import static org.mule.datasense.impl.util.Parsers.match;
import static org.mule.datasense.impl.util.Parsers.regex;
import static org.mule.datasense.impl.util.Parsers.skip;
import static org.mule.datasense.impl.util.Parsers.string;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.MatchResult;
import java.util.stream.Stream;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.IntersectionTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.builder.TupleTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.builder.UnionTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;

/**
 * Reads the text {@link MetadataTypeWriter} writes back into type builders of the Java format:
 * "%type _:Java = &lt;type&gt;", where a type is a union of intersections of String, Number,
 * Boolean, arrays "[type]", tuples "&lt;type, ...&gt;", objects "{[annotations] key[?] : type, ...}"
 * (the key a word or a quoted name) or a type in parentheses. An annotation is
 * "@name(key : value, ...)".
 */
@SuppressWarnings("rawtypes")
public class MetadataTypeReader {

    /**
     * Every token parser skips these first, so blanks are allowed before any token and are
     * consumed by that token.
     */
    private static final Parser<MatchResult> blanks = regex("\\s*");

    /**
     * A letter or underscore, then letters, digits or underscores; the regex is greedy, so
     * "Numbers" is read as one word.
     */
    public static final Parser<String> parseWord = skip(blanks).then(regex("[A-Za-z_][A-Za-z0-9_]*")).map(MatchResult::group);

    /**
     * Group 1 is the text between the quotes, where a backslash escapes the next character; the
     * replace then drops each escaping backslash, so the quoted text a\"b reads as a"b.
     */
    private static final Parser<String> parseQuoted =
            skip(blanks).then(regex("\"((?:[^\"\\\\]|\\\\.)*)\"")).map(matchResult -> matchResult.group(1)
                    .replaceAll("\\\\(.)", "$1"));

    /**
     * A word is tried before a quoted name, so a key that holds blanks or punctuation must be
     * quoted.
     */
    private static final Parser<String> parseKey = parseWord.or(parseQuoted);

    /**
     * An unquoted value runs up to a comma, a parenthesis or a blank; a value holding any of those
     * must be quoted.
     */
    private static final Parser<String> parseValue =
            parseQuoted.or(skip(blanks).then(regex("[^,()\\s]+")).map(MatchResult::group));

    /**
     * keyword compares the whole word, so "NumberX" is not read as Number; each basic type is
     * built in the Java format.
     */
    public static final Parser<TypeBuilder> parseNumber = keyword("Number").map(word -> typeBuilder().numberType());

    public static final Parser<TypeBuilder> parseString = keyword("String").map(word -> typeBuilder().stringType());

    public static final Parser<TypeBuilder> parseBoolean = keyword("Boolean").map(word -> typeBuilder().booleanType());

    public static final Parser<TypeBuilder> parseBasicType = choice(parseNumber, parseString, parseBoolean);

    public static final Parser<TypeAnnotation> parseAnnotation =
            skip(token("@")).then(parseWord)
                    .then(skip(token("(")).then(parseKey.skip(token(":")).then(parseValue).zeroOrMore(token(",")))
                                  .skip(token(")")).optional())
                    .map(match((String name, Optional<List<org.mule.datasense.types.parser.Parsers.Pair<String, String>>> properties) -> {
                        Map<String, Object> values = new LinkedHashMap<>();
                        properties.ifPresent(pairs -> pairs.forEach(pair -> values.put(pair.first, pair.second)));
                        return new ReadTypeAnnotation(name, values);
                    }));

    public static final Parser<TypeBuilder> parseArray =
            skip(token("[")).then(type()).skip(token("]")).map(item -> typeBuilder().arrayType().of(item));

    /**
     * At least one member is needed: "<>" is not a tuple, while "<String, Number>" has two members
     * in written order.
     */
    public static final Parser<TypeBuilder> parseTuple =
            skip(token("<")).then(type().oneOrMore(token(","))).skip(token(">")).map(members -> {
                TupleTypeBuilder tupleTypeBuilder = typeBuilder().tupleType();
                members.forEach(member -> tupleTypeBuilder.of((TypeBuilder<?>) member));
                return tupleTypeBuilder;
            });

    /**
     * The field is returned as a consumer because field builders exist only once parseObject calls
     * the object builder's addField; annotations are applied to the field before its key.
     */
    private static final Parser<Consumer<ObjectFieldTypeBuilder>> parseField =
            parseAnnotation.zeroOrMore().then(parseKey).then(token("?").optional()).skip(token(":")).then(type())
                    .map(match((List<TypeAnnotation> annotations, String key, Optional<String> optional, TypeBuilder value) -> field -> {
                        annotations.forEach(field::with);
                        // A "?" after the key makes the field optional; for example, "id? :
                        // Number" reads as key id, not required, of type Number.
                        field.key(key).required(!optional.isPresent()).value((TypeBuilder<?>) value);
                    }));

    /**
     * Zero or more fields are allowed, so "{}" is an empty object; fields are added in the order
     * written.
     */
    public static final Parser<TypeBuilder> parseObject =
            skip(token("{")).then(parseField.zeroOrMore(token(","))).skip(token("}")).map(fields -> {
                ObjectTypeBuilder objectTypeBuilder = typeBuilder().objectType();
                fields.forEach(field -> field.accept(objectTypeBuilder.addField()));
                return objectTypeBuilder;
            });

    /**
     * Parentheses only group, and the inner builder is returned as is; for example, "(String |
     * Number) & Boolean" intersects a union with Boolean.
     */
    public static final Parser<TypeBuilder> parseParenthesis = skip(token("(")).then(type()).skip(token(")"));

    private static final Parser<TypeBuilder> parsePrimary =
            choice(parseBasicType, parseArray, parseTuple, parseObject, parseParenthesis);

    /**
     * A single member is read as itself.
     */
    public static final Parser<TypeBuilder> parseIntersection = parsePrimary.oneOrMore(token("&")).map(members -> {
        if (members.size() == 1) {
            return members.get(0);
        }
        IntersectionTypeBuilder intersectionTypeBuilder = typeBuilder().intersectionType();
        members.forEach(member -> intersectionTypeBuilder.of((TypeBuilder<?>) member));
        return intersectionTypeBuilder;
    });

    /**
     * A single member is read as itself.
     */
    public static final Parser<TypeBuilder> parseUnion = parseIntersection.oneOrMore(token("|")).map(members -> {
        if (members.size() == 1) {
            return members.get(0);
        }
        // Members are already intersections, so "String | Number & Boolean" is a union of String
        // and a two-member intersection.
        UnionTypeBuilder unionTypeBuilder = typeBuilder().unionType();
        members.forEach(member -> unionTypeBuilder.of((TypeBuilder<?>) member));
        return unionTypeBuilder;
    });

    public static final Parser<TypeBuilder> parseType = parseUnion;

    /**
     * "%type &lt;name&gt;: &lt;format&gt;", read as a builder of that format.
     */
    public static final Parser<TypeBuilder> parseHeader =
            skip(token("%type")).then(parseWord).skip(token(":")).then(parseWord)
                    .map(match((String name, String format) -> BaseTypeBuilder.create(metadataFormat(format))));

    /**
     * Only the type after '=' gives the result: the header must read, but the builder it makes is
     * dropped.
     */
    public static final Parser<TypeBuilder> parseMetadataTypeDefinition = skip(parseHeader.skip(token("="))).then(parseType);

    /**
     * A whole text: a definition with its header, or a bare type.
     */
    public static final Parser<TypeBuilder> parse =
            skip(begin()).then(parseMetadataTypeDefinition.or(parseType)).skip(blanks).skip(end());

    private static Parser<String> token(String token) {
        return skip(blanks).then(string(token));
    }

    private static Parser<String> keyword(String keyword) {
        return parseWord.filter(keyword::equals);
    }

    /**
     * The type parser, looked up when it runs, since types nest.
     */
    private static Parser<TypeBuilder> type() {
        // Reading parseType directly here would give null, because the parsers that nest types are
        // initialized before parseType is assigned; the supplier defers the read to parse time.
        return Parsers.then(() -> MetadataTypeReader.parseType);
    }

    private static BaseTypeBuilder typeBuilder() {
        return BaseTypeBuilder.create(MetadataFormat.JAVA);
    }

    private static MetadataFormat metadataFormat(String label) {
        // A label equal to the label of one of the four known formats returns that format; any
        // other label gets a new format named by the label.
        return Stream.of(MetadataFormat.JAVA, MetadataFormat.JSON, MetadataFormat.XML, MetadataFormat.CSV)
                .filter(metadataFormat -> metadataFormat.getLabel().map(label::equals).orElse(false))
                .findFirst()
                .orElseGet(() -> new MetadataFormat(label, label));
    }

    /**
     * An annotation read from text: its name and its properties as written.
     */
    private static class ReadTypeAnnotation implements TypeAnnotation {

        private final String name;
        private final Map<String, Object> properties;

        ReadTypeAnnotation(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Map<String, Object> getProperties() {
            return properties;
        }
    }
}
