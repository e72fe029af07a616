/*
 * Stand-in for the host runtime's Either (a value that is a left, a right, or neither).
 * Written from this project's own calls. Not final: the project's tests mock it.
 * In this project a parameter value's left is an expression, its right a literal.
 */
package org.mule.runtime.api.functional;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public class Either<L, R> {

    private final L left;
    private final R right;

    protected Either(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value);
    }

    /**
     * @param leftType only fixes the left type
     */
    public static <L, R> Either<L, R> right(Class<L> leftType, R value) {
        return new Either<>(null, value);
    }

    /**
     * @return a value with neither side present
     */
    public static <L, R> Either<L, R> empty() {
        return new Either<>(null, null);
    }

    public boolean isLeft() {
        return left != null;
    }

    /**
     * An absent value is not right.
     */
    public boolean isRight() {
        return right != null;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }

    public <T> Either<T, R> mapLeft(Function<? super L, T> function) {
        return isLeft() ? new Either<>(function.apply(left), null) : new Either<>(null, right);
    }

    public <T> Either<L, T> mapRight(Function<? super R, T> function) {
        return isRight() ? new Either<>(null, function.apply(right)) : new Either<>(left, null);
    }

    public void applyLeft(Consumer<? super L> consumer) {
        if (isLeft()) {
            consumer.accept(left);
        }
    }

    public void applyRight(Consumer<? super R> consumer) {
        if (isRight()) {
            consumer.accept(right);
        }
    }

    /**
     * @return whichever side is present, empty when neither is
     */
    @SuppressWarnings("unchecked")
    public <T> Optional<T> getValue() {
        return isLeft() ? Optional.of((T) left) : Optional.ofNullable((T) right);
    }

    @Override
    public String toString() {
        return isLeft() ? "Left(" + left + ")" : isRight() ? "Right(" + right + ")" : "Empty";
    }
}
