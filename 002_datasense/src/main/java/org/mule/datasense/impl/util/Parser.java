/*
 * Narrows the type-expression parser interface so that each combinator hands back a parser of this
 * package. Every default override calls the inherited default and wraps the result with
 * Parsers.adapt, which turns inherited failures into this package's Failure. A lambda implements
 * only parse(Input), and the overloads for the inherited Input and for plain text lead into it, so
 * chains built here keep to this package's types.
 */
package org.mule.datasense.impl.util;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.mule.datasense.impl.util.Parsers.Failure;
import org.mule.datasense.impl.util.Parsers.Input;

/**
 * This package's form of the type-expression {@link org.mule.datasense.types.parser.Parser}: the
 * combinators are those of that parser, returned as parsers of this package, which read an
 * {@link Input} and fail with a {@link Failure} of this package.
 */
@FunctionalInterface
public interface Parser<T> extends org.mule.datasense.types.parser.Parser<T> {

    /**
     * The one method a lambda implements, as in Parsers.adapt and Parsers.then.
     */
    T parse(Input in) throws Failure;

    /**
     * The parsers of this package are only run on inputs of this package.
     */
    @Override
    default T parse(org.mule.datasense.types.parser.Parsers.Input in) throws Failure {
        // An inherited Input that is not this package's Input fails the cast with a
        // ClassCastException.
        return parse((Input) in);
    }

    @Override
    default T parse(CharSequence s) throws Failure {
        // Plain text is read from offset 0.
        return parse(new Input(s, 0));
    }

    default Optional<T> tryParse(Input in) {
        // The super call picks the inherited overload, so this method does not call itself.
        return org.mule.datasense.types.parser.Parser.super.tryParse(in);
    }

    @Override
    default Optional<T> tryParse(org.mule.datasense.types.parser.Parsers.Input in) {
        return tryParse((Input) in);
    }

    default Optional<T> tryParse(CharSequence s) {
        return tryParse(new Input(s, 0));
    }

    @Override
    default <R> Parser<R> map(Function<? super T, ? extends R> f) {
        return Parsers.adapt(org.mule.datasense.types.parser.Parser.super.map(f));
    }

    @Override
    default <R> Parser<R> flatMap(Function<? super T, org.mule.datasense.types.parser.Parser<R>> f) {
        return Parsers.adapt(org.mule.datasense.types.parser.Parser.super.flatMap(f));
    }

    @Override
    default Parser<T> filter(Predicate<? super T> predicate) {
        return Parsers.adapt(org.mule.datasense.types.parser.Parser.super.filter(predicate));
    }

    @Override
    default Parser<Optional<T>> optional() {
        return Parsers.adapt(org.mule.datasense.types.parser.Parser.super.optional());
    }

    /**
     * Takes any supplier of parsers of this kind of value.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    default Parser<T> or(Supplier alternative) {
        // The parameter is raw because, under Java generics, a supplier of this package's
        // Parser<T> is not a supplier of the inherited parser type.
        return Parsers.adapt(org.mule.datasense.types.parser.Parser.super.or(alternative));
    }

    default Parser<T> or(org.mule.datasense.types.parser.Parser<T> alternative) {
        // Wraps the parser in a supplier so that both forms take the same adapted path.
        return or(() -> alternative);
    }

    @Override
    default <U> Parser<org.mule.datasense.types.parser.Parsers.Pair<T, U>> then(
            org.mule.datasense.types.parser.Parser<U> next) {
        // The pair is the inherited Pair type, which is the type Parsers.match destructures.
        return Parsers.adapt(org.mule.datasense.types.parser.Parser.super.then(next));
    }

    @Override
    default Parser<T> skip(org.mule.datasense.types.parser.Parser<?> skipped) {
        return Parsers.adapt(org.mule.datasense.types.parser.Parser.super.skip(skipped));
    }

    @Override
    default Parser<T> skip(Supplier<org.mule.datasense.types.parser.Parser<?>> skipped) {
        return Parsers.adapt(org.mule.datasense.types.parser.Parser.super.skip(skipped));
    }

    @Override
    default Parser<List<T>> zeroOrMore() {
        return Parsers.adapt(org.mule.datasense.types.parser.Parser.super.zeroOrMore());
    }

    @Override
    default Parser<List<T>> zeroOrMore(org.mule.datasense.types.parser.Parser<?> separator) {
        return Parsers.adapt(org.mule.datasense.types.parser.Parser.super.zeroOrMore(separator));
    }

    @Override
    default Parser<List<T>> oneOrMore(org.mule.datasense.types.parser.Parser<?> separator) {
        return Parsers.adapt(org.mule.datasense.types.parser.Parser.super.oneOrMore(separator));
    }
}
