package org.mule.datasense.types.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.mule.datasense.types.parser.Parsers.Failure;
import org.mule.datasense.types.parser.Parsers.Input;
import org.mule.datasense.types.parser.Parsers.Pair;

/**
 * A parser reads from the current offset of an {@link Input}, advances it past what it consumed and returns a value, or
 * throws {@link Failure}. The default methods combine parsers.
 */
@FunctionalInterface
public interface Parser<T> {

    T parse(Input in) throws Failure;

    /**
     * Parses from the start of the given text. It does not require the whole text to be consumed.
     */
    default T parse(CharSequence s) throws Failure {
        return parse(new Input(s, 0));
    }

    /**
     * Parses, and on failure puts the offset back where it was and returns empty.
     */
    default Optional<T> tryParse(Input in) {
        int offset = in.offset;
        try {
            return Optional.of(parse(in));
        } catch (Failure e) {
            in.offset = offset;
            return Optional.empty();
        }
    }

    default <R> Parser<R> map(Function<? super T, ? extends R> f) {
        return in -> f.apply(parse(in));
    }

    default <R> Parser<R> flatMap(Function<? super T, Parser<R>> f) {
        return in -> f.apply(parse(in)).parse(in);
    }

    default Parser<T> filter(Predicate<? super T> predicate) {
        return in -> {
            T result = parse(in);
            if (!predicate.test(result)) {
                throw new Failure("Unexpected " + result + " at offset " + in.offset);
            }
            return result;
        };
    }

    default Parser<Optional<T>> optional() {
        return in -> tryParse(in);
    }

    /**
     * Tries this parser and, when it fails, goes back and tries the supplied one from the same offset.
     */
    default Parser<T> or(Supplier<Parser<T>> alternative) {
        return in -> {
            int offset = in.offset;
            try {
                return parse(in);
            } catch (Failure e) {
                in.offset = offset;
                return alternative.get().parse(in);
            }
        };
    }

    default <U> Parser<Pair<T, U>> then(Parser<U> next) {
        return in -> {
            T first = parse(in);
            U second = next.parse(in);
            return new Pair<>(first, second);
        };
    }

    /**
     * Parses this, then the given parser, and keeps only this parser's result.
     */
    default Parser<T> skip(Parser<?> skipped) {
        return in -> {
            T result = parse(in);
            skipped.parse(in);
            return result;
        };
    }

    default Parser<T> skip(Supplier<Parser<?>> skipped) {
        return in -> {
            T result = parse(in);
            skipped.get().parse(in);
            return result;
        };
    }

    default Parser<List<T>> zeroOrMore() {
        return in -> {
            List<T> results = new ArrayList<>();
            Optional<T> result;
            while ((result = tryParse(in)).isPresent()) {
                results.add(result.get());
            }
            return results;
        };
    }

    default Parser<List<T>> zeroOrMore(Parser<?> separator) {
        return in -> {
            List<T> results = new ArrayList<>();
            Optional<T> first = tryParse(in);
            if (first.isPresent()) {
                results.add(first.get());
                results.addAll(separated(separator, in));
            }
            return results;
        };
    }

    default Parser<List<T>> oneOrMore(Parser<?> separator) {
        return in -> {
            List<T> results = new ArrayList<>();
            results.add(parse(in));
            results.addAll(separated(separator, in));
            return results;
        };
    }

    /**
     * Reads (separator element)* and stops, restoring the offset before the separator, at the first separator or element
     * that does not parse.
     */
    private List<T> separated(Parser<?> separator, Input in) {
        List<T> results = new ArrayList<>();
        while (true) {
            int offset = in.offset;
            if (!separator.tryParse(in).isPresent()) {
                break;
            }
            Optional<T> element = tryParse(in);
            if (!element.isPresent()) {
                in.offset = offset;
                break;
            }
            results.add(element.get());
        }
        return results;
    }
}
