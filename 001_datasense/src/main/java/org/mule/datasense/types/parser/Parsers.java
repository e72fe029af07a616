/*
 * Supplies the pieces the Parser combinators run on. Input is a mutable cursor over a character
 * sequence, Failure is the exception that marks a failed parse, and Pair is what chained then
 * calls produce. The primitive parsers cover literal strings, regular expressions, start and end
 * of input, and constant success or failure. These primitives move Input.offset only when they
 * succeed. Backtracking parsers such as choice save the offset and put it back after a Failure.
 * The match overloads unpack the left-nested pairs from chained then calls, so a lambda can take
 * one argument per parsed part.
 */
package org.mule.datasense.types.parser;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Basic parsers and the helper types the {@link Parser} combinators work with.
 */
public final class Parsers {

    /**
     * The value of parsers that recognize something without producing a value.
     */
    public static final Object unit = new Object();

    private Parsers() {
    }

    /**
     * The text being parsed and the current position in it.
     */
    public static class Input {

        final CharSequence sequence;
        /**
         * One Input and its offset are shared by every parser in a parse; combinators that
         * backtrack write the saved value back here.
         */
        public int offset;

        public Input(CharSequence sequence, int offset) {
            this.sequence = sequence;
            this.offset = offset;
        }
    }

    public static class Failure extends Exception {

        /**
         * A shared failure for parsers that have nothing to say about why they failed.
         */
        public static final Failure exception = new Failure("Parse failure");

        public Failure(String message) {
            // Passing false for suppression and for a writable stack trace makes a Failure cheap
            // to throw on every backtrack, and lets the shared instance be reused.
            super(message, null, false, false);
        }
    }

    public static class Pair<A, B> {

        public final A first;
        public final B second;

        public Pair(A first, B second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public String toString() {
            return "(" + first + ", " + second + ")";
        }
    }

    /**
     * Parses the given parser and drops its result: {@link #then(Parser)} keeps only what follows.
     */
    public static class SkipParser {

        private final Parser<?> skipped;

        /**
         * Instances come only from Parsers.skip, which this package-private constructor backs.
         */
        SkipParser(Parser<?> skipped) {
            this.skipped = skipped;
        }

        public <U> Parser<U> then(Parser<U> next) {
            return in -> {
                // The skipped result is dropped. If the skipped parser fails, next never runs and
                // the offset is not put back here.
                skipped.parse(in);
                return next.parse(in);
            };
        }
    }

    /**
     * Function3 through Function9 each take as many arguments as the match overload of the same
     * arity passes on.
     */
    @FunctionalInterface
    public interface Function3<A, B, C, R> {

        R apply(A a, B b, C c);
    }

    @FunctionalInterface
    public interface Function4<A, B, C, D, R> {

        R apply(A a, B b, C c, D d);
    }

    @FunctionalInterface
    public interface Function5<A, B, C, D, E, R> {

        R apply(A a, B b, C c, D d, E e);
    }

    @FunctionalInterface
    public interface Function6<A, B, C, D, E, F, R> {

        R apply(A a, B b, C c, D d, E e, F f);
    }

    @FunctionalInterface
    public interface Function7<A, B, C, D, E, F, G, R> {

        R apply(A a, B b, C c, D d, E e, F f, G g);
    }

    @FunctionalInterface
    public interface Function8<A, B, C, D, E, F, G, H, R> {

        R apply(A a, B b, C c, D d, E e, F f, G g, H h);
    }

    @FunctionalInterface
    public interface Function9<A, B, C, D, E, F, G, H, I, R> {

        R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i);
    }

    public static Parser<Object> empty() {
        // Consumes nothing and always succeeds with unit.
        return in -> unit;
    }

    public static <T> Parser<T> success(T value) {
        return in -> value;
    }

    public static <T> Parser<T> failure(String message) {
        return in -> {
            throw new Failure(message);
        };
    }

    public static Parser<String> string(String expected) {
        return in -> {
            // The end index is checked against the length before subSequence is called. Matching
            // "[]" at offset 5 of "Type[]" gives end 7, which is past length 6, so it fails
            // without reading.
            int end = in.offset + expected.length();
            if (end > in.sequence.length() || !expected.contentEquals(in.sequence.subSequence(in.offset, end))) {
                throw new Failure("Expected '" + expected + "' at offset " + in.offset);
            }
            // The offset moves only after the text matched, so a failure leaves it where it was.
            in.offset = end;
            return expected;
        };
    }

    public static Parser<MatchResult> regex(String regex) {
        return regex(Pattern.compile(regex));
    }

    public static Parser<MatchResult> regex(Pattern pattern) {
        return in -> {
            Matcher matcher = pattern.matcher(in.sequence);
            // The region starts at the offset, so lookingAt requires the match to begin there but
            // not to reach the end of the text.
            matcher.region(in.offset, in.sequence.length());
            if (!matcher.lookingAt()) {
                throw new Failure("Expected /" + pattern.pattern() + "/ at offset " + in.offset);
            }
            in.offset = matcher.end();
            // toMatchResult takes a snapshot, so groups stay readable after the matcher is gone.
            return matcher.toMatchResult();
        };
    }

    /**
     * Tries the parsers in order, each from the same offset, and returns the first result.
     */
    @SafeVarargs
    public static <T> Parser<T> choice(Parser<T> first, Parser<T>... rest) {
        return in -> {
            // Every alternative starts from this saved offset. Earlier failure messages are
            // dropped, and the final failure reports only the starting offset.
            int offset = in.offset;
            try {
                return first.parse(in);
            } catch (Failure e) {
                in.offset = offset;
            }
            for (Parser<T> parser : rest) {
                try {
                    return parser.parse(in);
                } catch (Failure e) {
                    in.offset = offset;
                }
            }
            throw new Failure("No alternative matches at offset " + offset);
        };
    }

    public static SkipParser skip(Parser<?> skipped) {
        return new SkipParser(skipped);
    }

    /**
     * Defers getting the parser until it runs, so that parsers can refer to themselves.
     */
    public static <T> Parser<T> then(Supplier<Parser<T>> parser) {
        // The supplier is called each time the parser runs, not when it is built, so a rule can
        // refer to a field that is still being initialised.
        return in -> parser.get().parse(in);
    }

    public static Parser<Object> begin() {
        return in -> {
            // Succeeds only at offset 0 and consumes nothing.
            if (in.offset != 0) {
                throw new Failure("Expected the beginning of the input at offset " + in.offset);
            }
            return unit;
        };
    }

    public static Parser<Object> end() {
        return in -> {
            // Parse on a CharSequence does not demand that all text be consumed, so appending this
            // parser is how a whole-text match is required.
            if (in.offset != in.sequence.length()) {
                throw new Failure("Expected the end of the input at offset " + in.offset);
            }
            return unit;
        };
    }

    /**
     * The one-argument overload returns f unchanged, so match can be written the same way at every
     * arity.
     */
    public static <A, R> Function<A, R> match(Function<A, R> f) {
        return f;
    }

    public static <A, B, R> Function<Pair<A, B>, R> match(BiFunction<A, B, R> f) {
        return p -> f.apply(p.first, p.second);
    }

    public static <A, B, C, R> Function<Pair<Pair<A, B>, C>, R> match(Function3<A, B, C, R> f) {
        // a.then(b).then(c) yields Pair(Pair(a, b), c), so the first argument is p.first.first,
        // the second p.first.second and the third p.second.
        return p -> f.apply(p.first.first, p.first.second, p.second);
    }

    public static <A, B, C, D, R> Function<Pair<Pair<Pair<A, B>, C>, D>, R> match(Function4<A, B, C, D, R> f) {
        return p -> f.apply(p.first.first.first, p.first.first.second, p.first.second, p.second);
    }

    public static <A, B, C, D, E, R> Function<Pair<Pair<Pair<Pair<A, B>, C>, D>, E>, R> match(
            Function5<A, B, C, D, E, R> f) {
        return p -> f.apply(p.first.first.first.first, p.first.first.first.second, p.first.first.second, p.first.second,
                            p.second);
    }

    public static <A, B, C, D, E, F, R> Function<Pair<Pair<Pair<Pair<Pair<A, B>, C>, D>, E>, F>, R> match(
            Function6<A, B, C, D, E, F, R> f) {
        return p -> f.apply(p.first.first.first.first.first, p.first.first.first.first.second,
                            p.first.first.first.second, p.first.first.second, p.first.second, p.second);
    }

    public static <A, B, C, D, E, F, G, R> Function<Pair<Pair<Pair<Pair<Pair<Pair<A, B>, C>, D>, E>, F>, G>, R> match(
            Function7<A, B, C, D, E, F, G, R> f) {
        return p -> f.apply(p.first.first.first.first.first.first, p.first.first.first.first.first.second,
                            p.first.first.first.first.second, p.first.first.first.second, p.first.first.second,
                            p.first.second, p.second);
    }

    public static <A, B, C, D, E, F, G, H, R> Function<Pair<Pair<Pair<Pair<Pair<Pair<Pair<A, B>, C>, D>, E>, F>, G>, H>, R> match(
            Function8<A, B, C, D, E, F, G, H, R> f) {
        return p -> f.apply(p.first.first.first.first.first.first.first, p.first.first.first.first.first.first.second,
                            p.first.first.first.first.first.second, p.first.first.first.first.second,
                            p.first.first.first.second, p.first.first.second, p.first.second, p.second);
    }

    public static <A, B, C, D, E, F, G, H, I, R> Function<Pair<Pair<Pair<Pair<Pair<Pair<Pair<Pair<A, B>, C>, D>, E>, F>, G>, H>, I>, R> match(
            Function9<A, B, C, D, E, F, G, H, I, R> f) {
        // Same pattern as the smaller overloads: the first argument sits eight first links deep,
        // and each later one is one first link shallower.
        return p -> f.apply(p.first.first.first.first.first.first.first.first,
                            p.first.first.first.first.first.first.first.second,
                            p.first.first.first.first.first.first.second, p.first.first.first.first.first.second,
                            p.first.first.first.first.second, p.first.first.first.second, p.first.first.second,
                            p.first.second, p.second);
    }
}
