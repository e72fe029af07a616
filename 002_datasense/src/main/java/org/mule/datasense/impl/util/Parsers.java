/*
 * Mirrors the static factory of the type-expression parser library for this package. Each basic
 * parser is built by the inherited factory and passed through adapt, which wraps it in a lambda of
 * this package's Parser and rethrows its failures as this package's Failure. The nested Input,
 * Failure and Pair classes only forward their constructors, and the Function3 to Function9
 * interfaces give match typed shapes for taking nested pairs apart. skip returns a SkipParser, and
 * then(Supplier) delays looking up a parser so that grammars can refer to themselves.
 */
package org.mule.datasense.impl.util;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

/**
 * This package's form of the type-expression {@link org.mule.datasense.types.parser.Parsers}: the same
 * basic parsers and helper types, for the {@link Parser}s of this package.
 */
public class Parsers {

    /**
     * The text being parsed and the current position in it.
     */
    public static class Input extends org.mule.datasense.types.parser.Parsers.Input {

        /**
         * offset is where reading starts; Parser.parse on plain text passes 0.
         */
        public Input(CharSequence chars, int offset) {
            super(chars, offset);
        }
    }

    /**
     * Thrown by the parsers of this package; since it extends the inherited Failure, code that
     * catches the inherited type also catches these.
     */
    public static class Failure extends org.mule.datasense.types.parser.Parsers.Failure {

        /**
         * A shared failure for parsers that have nothing to say about why they failed.
         */
        public static final Failure exception = new Failure("Parse failure");

        public Failure(String message) {
            super(message);
        }

        static Failure of(org.mule.datasense.types.parser.Parsers.Failure failure) {
            // A failure of this package is returned as is; any other failure becomes a new one
            // that carries only its message, not its cause or stack trace.
            return failure instanceof Failure ? (Failure) failure : new Failure(failure.getMessage());
        }
    }

    public static class Pair<A, B> extends org.mule.datasense.types.parser.Parsers.Pair<A, B> {

        public Pair(A first, B second) {
            super(first, second);
        }
    }

    /**
     * Parses the given parser and drops its result: {@link #then(Parser)} keeps only what follows.
     */
    public static class SkipParser {

        private final org.mule.datasense.types.parser.Parsers.SkipParser skipParser;

        /**
         * The inherited skip parser does the work; this class only adapts what its then returns.
         */
        SkipParser(Parser<?> skipped) {
            this.skipParser = org.mule.datasense.types.parser.Parsers.skip(skipped);
        }

        public <U> Parser<U> then(org.mule.datasense.types.parser.Parser<U> next) {
            return adapt(skipParser.then(next));
        }
    }

    /**
     * match takes these to destructure the left-nested pairs that chained then calls build:
     * p.then(q).then(r) yields ((a, b), c), which is passed on as three arguments.
     */
    @FunctionalInterface
    public interface Function3<A, B, C, R> extends org.mule.datasense.types.parser.Parsers.Function3<A, B, C, R> {
    }

    @FunctionalInterface
    public interface Function4<A, B, C, D, R>
            extends org.mule.datasense.types.parser.Parsers.Function4<A, B, C, D, R> {
    }

    @FunctionalInterface
    public interface Function5<A, B, C, D, E, R>
            extends org.mule.datasense.types.parser.Parsers.Function5<A, B, C, D, E, R> {
    }

    @FunctionalInterface
    public interface Function6<A, B, C, D, E, F, R>
            extends org.mule.datasense.types.parser.Parsers.Function6<A, B, C, D, E, F, R> {
    }

    @FunctionalInterface
    public interface Function7<A, B, C, D, E, F, G, R>
            extends org.mule.datasense.types.parser.Parsers.Function7<A, B, C, D, E, F, G, R> {
    }

    @FunctionalInterface
    public interface Function8<A, B, C, D, E, F, G, H, R>
            extends org.mule.datasense.types.parser.Parsers.Function8<A, B, C, D, E, F, G, H, R> {
    }

    @FunctionalInterface
    public interface Function9<A, B, C, D, E, F, G, H, I, R>
            extends org.mule.datasense.types.parser.Parsers.Function9<A, B, C, D, E, F, G, H, I, R> {
    }

    /**
     * Runs a type-expression parser as a parser of this package: its failures become failures of
     * this package.
     */
    static <T> Parser<T> adapt(org.mule.datasense.types.parser.Parser<T> parser) {
        // The catch takes only the inherited Failure type, which includes this package's own;
        // other exceptions pass through unchanged.
        return in -> {
            try {
                return parser.parse(in);
            } catch (org.mule.datasense.types.parser.Parsers.Failure e) {
                throw Failure.of(e);
            }
        };
    }

    /**
     * Each factory from here to regex builds the inherited parser and adapts it, so its failures
     * are of this package.
     */
    public static Parser<Object> empty() {
        return adapt(org.mule.datasense.types.parser.Parsers.empty());
    }

    public static Parser<Object> begin() {
        return adapt(org.mule.datasense.types.parser.Parsers.begin());
    }

    public static Parser<Object> end() {
        return adapt(org.mule.datasense.types.parser.Parsers.end());
    }

    public static <T> Parser<T> success(T value) {
        return adapt(org.mule.datasense.types.parser.Parsers.success(value));
    }

    public static <T> Parser<T> failure(String message) {
        return adapt(org.mule.datasense.types.parser.Parsers.failure(message));
    }

    public static Parser<String> string(String expected) {
        return adapt(org.mule.datasense.types.parser.Parsers.string(expected));
    }

    public static Parser<MatchResult> regex(String regex) {
        return adapt(org.mule.datasense.types.parser.Parsers.regex(regex));
    }

    public static Parser<MatchResult> regex(Pattern pattern) {
        return adapt(org.mule.datasense.types.parser.Parsers.regex(pattern));
    }

    /**
     * Tries the parsers in order, each from the same offset, and returns the first result.
     */
    @SafeVarargs
    public static <T> Parser<T> choice(Parser<T> first, Parser<T>... rest) {
        return adapt(org.mule.datasense.types.parser.Parsers.choice(first, rest));
    }

    public static SkipParser skip(Parser<?> skipped) {
        return new SkipParser(skipped);
    }

    /**
     * Defers getting the parser until it runs, so that parsers can refer to themselves.
     */
    public static <T> Parser<T> then(Supplier<Parser<T>> parser) {
        // parser.get() runs on every parse, not once, so a parser that is still null when this one
        // is built is found once it has been set; MetadataTypeReader reaches its own parseType
        // this way.
        return in -> parser.get().parse(in);
    }

    public static <A, R> Function<A, R> match(Function<A, R> f) {
        // For a result that is not a pair.
        return org.mule.datasense.types.parser.Parsers.match(f);
    }

    public static <A, B, R> Function<org.mule.datasense.types.parser.Parsers.Pair<A, B>, R> match(BiFunction<A, B, R> f) {
        // For the pair from p.then(q): f receives first and second as two arguments, for example
        // the name and the optional properties in MetadataTypeReader.parseAnnotation.
        return org.mule.datasense.types.parser.Parsers.match(f);
    }

    public static <A, B, C, R> Function<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<A, B>, C>, R> match(
            Function3<A, B, C, R> f) {
        // For three chained values, ((a, b), c).
        return org.mule.datasense.types.parser.Parsers.match(f);
    }

    public static <A, B, C, D, R> Function<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<A, B>, C>, D>, R> match(
            Function4<A, B, C, D, R> f) {
        // For four chained values, (((a, b), c), d); MetadataTypeReader.parseField reads its
        // annotations, key, optional "?" and value type this way.
        return org.mule.datasense.types.parser.Parsers.match(f);
    }

    public static <A, B, C, D, E, R> Function<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<A, B>, C>, D>, E>, R> match(
            Function5<A, B, C, D, E, R> f) {
        return org.mule.datasense.types.parser.Parsers.match(f);
    }

    public static <A, B, C, D, E, F, R> Function<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<A, B>, C>, D>, E>, F>, R> match(
            Function6<A, B, C, D, E, F, R> f) {
        return org.mule.datasense.types.parser.Parsers.match(f);
    }

    public static <A, B, C, D, E, F, G, R> Function<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<A, B>, C>, D>, E>, F>, G>, R> match(
            Function7<A, B, C, D, E, F, G, R> f) {
        return org.mule.datasense.types.parser.Parsers.match(f);
    }

    public static <A, B, C, D, E, F, G, H, R> Function<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<A, B>, C>, D>, E>, F>, G>, H>, R> match(
            Function8<A, B, C, D, E, F, G, H, R> f) {
        return org.mule.datasense.types.parser.Parsers.match(f);
    }

    public static <A, B, C, D, E, F, G, H, I, R> Function<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<org.mule.datasense.types.parser.Parsers.Pair<A, B>, C>, D>, E>, F>, G>, H>, I>, R> match(
            Function9<A, B, C, D, E, F, G, H, I, R> f) {
        // Nine values is the longest chain that one function can take apart here.
        return org.mule.datasense.types.parser.Parsers.match(f);
    }
}
